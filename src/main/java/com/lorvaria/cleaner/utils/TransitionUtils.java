/*
 * Supplies an abstract adapter over Transition.TransitionListener whose five callbacks do nothing,
 * so a subclass overrides just the events it handles.
 */
package com.lorvaria.cleaner.utils;

import android.transition.Transition;

/**
 * Transition helpers.
 */
public class TransitionUtils {

    /** A transition listener with empty methods; subclasses override what they need. */
    public abstract static class TransitionListener implements Transition.TransitionListener {
        /**
         * Overriding methods need not call super, since these bodies do nothing.
         */
        @Override
        public void onTransitionStart(Transition transition) {
        }

        @Override
        public void onTransitionEnd(Transition transition) {
        }

        @Override
        public void onTransitionCancel(Transition transition) {
        }

        @Override
        public void onTransitionPause(Transition transition) {
        }

        @Override
        public void onTransitionResume(Transition transition) {
        }
    }
}
