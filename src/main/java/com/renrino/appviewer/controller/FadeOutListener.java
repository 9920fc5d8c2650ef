/*
 * Animation listener that runs the controller's highlightPulseRunnable once the highlighter's
 * fade-out ends. Start, repeat and cancel do nothing.
 */
package com.renrino.appviewer.controller;

import android.animation.Animator;

class FadeOutListener implements Animator.AnimatorListener
{
    /**
     * The runnable that started the fade. Its controller owns highlightPulseRunnable.
     */
    final FadeOutRunnable task;
    
    FadeOutListener(final FadeOutRunnable task) {
        this.task = task;
    }
    
    @Override
    public void onAnimationCancel(final Animator animator) {
    }
    
    @Override
    public void onAnimationEnd(final Animator animator) {
        // Runs highlightPulseRunnable when the fade-out ends. Animator also calls onAnimationEnd after
        // a cancel.
        this.task.controller.highlightPulseRunnable.run();
    }
    
    @Override
    public void onAnimationRepeat(final Animator animator) {
    }
    
    @Override
    public void onAnimationStart(final Animator animator) {
    }
}
