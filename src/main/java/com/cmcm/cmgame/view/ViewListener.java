/*
 * Adds nothing to CmGameTopView; construction wraps the view the same way.
 */
package com.cmcm.cmgame.view;

import android.view.View;

/**
 * CmGameSdk's name for the floating top view: a CmGameTopView.
 */
public class ViewListener extends CmGameTopView {
    public ViewListener(View view) {
        super(view);
    }
}
