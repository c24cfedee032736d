/*
 * Builds its own children in code: an image, a text and a refresh button stacked vertically and
 * centered. Setters change the picture, the text and whether the button shows, and a click on the
 * button calls the registered OnRefreshClickListener, if any.
 */
package com.cmcm.cmgame.misc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.cmcm.cmgame.R;

/**
 * The network-error view of the game page: icon, text and a refresh button.
 */
public class RefreshNotifyView extends LinearLayout {
    public interface OnRefreshClickListener {
        void onRefreshClick();
    }

    private final ImageView image;
    private final TextView text;
    private final Button button;
    /**
     * Read at click time, so setting or clearing it later takes effect at once; while it is null
     * the button does nothing.
     */
    private OnRefreshClickListener listener;

    public RefreshNotifyView(Context context) {
        // Passes null attributes so both constructors build the same children.
        this(context, null);
    }

    public RefreshNotifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Children stack top to bottom in the order they are added: image, text, button.
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        image = new ImageView(context);
        text = new TextView(context);
        button = new Button(context);
        button.setText(R.string.cmgame_sdk_refresh);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRefreshClick();
                }
            }
        });
        addView(image);
        addView(text);
        addView(button);
    }

    public void setRefreshText(@StringRes int resId) {
        text.setText(resId);
    }

    public void setRefreshImage(@DrawableRes int resId) {
        image.setImageResource(resId);
    }

    public void setRefreshButtonShown(boolean shown) {
        // GONE rather than INVISIBLE, so a hidden button gives up its space in the layout.
        button.setVisibility(shown ? VISIBLE : GONE);
    }

    public void setOnRefreshClick(OnRefreshClickListener listener) {
        this.listener = listener;
    }
}
