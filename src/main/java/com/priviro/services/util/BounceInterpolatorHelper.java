package com.priviro.services.util;

import android.view.animation.Interpolator;

/** A bounce that overshoots and settles: the swing shrinks by the amplitude and repeats at the frequency. */
public class BounceInterpolatorHelper implements Interpolator {

    private final double amplitude;
    private final double frequency;

    public BounceInterpolatorHelper(double amplitude, double frequency) {
        this.amplitude = amplitude;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        return (float) (-1 * Math.pow(Math.E, -time / amplitude) * Math.cos(frequency * time) + 1);
    }
}
