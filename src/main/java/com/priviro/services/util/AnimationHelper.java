/*
 * Plays the bounce animation resource on a view with its interpolator replaced by a
 * BounceInterpolatorHelper built from 0.1 and 40.
 */
package com.priviro.services.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.priviro.services.R;

public class AnimationHelper {

    private AnimationHelper() {
        // this class is not publicly instantiable
    }

    public static void animateBounce(Context context, View v){
        // loadAnimation builds a new Animation on each call, so setting the interpolator here does
        // not change the animation of any other view.
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.bounce);
        BounceInterpolatorHelper interpolator = new BounceInterpolatorHelper(0.1, 40);
        anim.setInterpolator(interpolator);
        v.startAnimation(anim);
    }
}
