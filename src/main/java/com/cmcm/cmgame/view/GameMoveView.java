/*
 * Container that adopts the host's top view, makes it draggable and stays invisible until show.
 * setCmGameTopView must come before show, or show does nothing; release empties the container and
 * forgets the view.
 */
package com.cmcm.cmgame.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds the host's floating top view on the game page; shown once the game has loaded.
 */
public class GameMoveView extends FrameLayout {
    private CmGameTopView topView;

    public GameMoveView(Context context) {
        super(context);
    }

    public GameMoveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCmGameTopView(final CmGameTopView topView) {
        this.topView = topView;
        View view = topView.getView();
        // A view can have only one parent, so it is detached from any previous one; addView would
        // throw otherwise.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        addView(view);
        view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning the handler's result consumes the gesture only while it is a drag that
                // began on the view.
                return topView.getMoveTouchHandler().onTouchEvent(event);
            }
        });
        setVisibility(INVISIBLE);
    }

    public void show() {
        if (topView != null) {
            setVisibility(VISIBLE);
        }
    }

    public void release() {
        removeAllViews();
        topView = null;
    }
}
