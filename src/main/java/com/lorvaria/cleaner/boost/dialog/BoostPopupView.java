/*
 * A title-less dialog pinned to the bottom of the window. It exposes its check box and two button
 * hooks for the caller to wire.
 */
package com.lorvaria.cleaner.boost.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;

import com.lorvaria.cleaner.R;

/**
 * The bottom sheet that asks for usage access before a boost: a check box to turn it on, with
 * cancel and enable buttons.
 */
public class BoostPopupView extends Dialog {
    private final CheckBox checkBox;

    public BoostPopupView(Context context) {
        super(context);
        // requestWindowFeature must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.boost_confirm_dialog);
        // Guarded, so a dialog without a window keeps the default gravity instead of throwing.
        if (getWindow() != null) {
            getWindow().setGravity(Gravity.BOTTOM);
        }
        checkBox = findViewById(R.id.boost_confirm_check);
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }

    /**
     * Each setter replaces that button's listener; nothing here dismisses the sheet, so the
     * listener has to.
     */
    public void setCancelListener(View.OnClickListener listener) {
        findViewById(R.id.boost_confirm_cancel).setOnClickListener(listener);
    }

    public void setEnableListener(View.OnClickListener listener) {
        findViewById(R.id.boost_confirm_enable).setOnClickListener(listener);
    }
}
