package com.renrino.appviewer.controller;

import android.animation.Animator;

class HalfFadeListener implements Animator.AnimatorListener
{
    final HalfFadeRunnable task;
    
    HalfFadeListener(final HalfFadeRunnable task) {
        this.task = task;
    }
    
    @Override
    public void onAnimationCancel(final Animator animator) {
    }
    
    @Override
    public void onAnimationEnd(final Animator animator) {
        // Runs highlightFadeRunnable when the half-alpha fade ends. Animator also calls onAnimationEnd
        // after a cancel, so this runs then too.
        this.task.controller.highlightFadeRunnable.run();
    }
    
    @Override
    public void onAnimationRepeat(final Animator animator) {
    }
    
    @Override
    public void onAnimationStart(final Animator animator) {
    }
}
