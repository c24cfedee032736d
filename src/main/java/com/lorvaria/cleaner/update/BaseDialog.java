/*
 * A dialog that inflates the layout id given at construction when it is first created, and shows
 * no title bar.
 */
package com.lorvaria.cleaner.update;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

/**
 * A dialog without a title that shows one layout.
 */
public class BaseDialog extends Dialog {

    private final int layoutRes;

    public BaseDialog(Context context, int layoutRes) {
        super(context);
        this.layoutRes = layoutRes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, as the window cannot change
        // features once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutRes);
    }
}
