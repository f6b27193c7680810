// Stand-in for the Zopim chat SDK (not served): the fades that the chat log animates its rows with.
package com.zopim.android.sdk.anim;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

public class AnimatorPack {

    private AnimatorPack() {
    }

    public static Animator fadeIn(View view) {
        return ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
    }

    public static Animator fadeOut(View view) {
        return ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
    }
}
