/*
 * A plain dialog built from a fixed layout. The title and message views are looked up once in the
 * constructor, while the buttons are looked up on every setter call. Callers create it, set texts
 * and listeners in any order, then show it.
 */
package com.lorvaria.cleaner.junkclean.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lorvaria.cleaner.R;

/**
 * The dialog of one junk item: its name and details, with cancel and clean buttons, and for a
 * running app also details and add-to-white-list buttons (shown once their listener is set).
 */
public class JunkCleanDialog extends Dialog {
    private final TextView titleView;
    private final TextView messageView;

    public JunkCleanDialog(Context context) {
        super(context);
        // The platform requires window features to be requested before setContentView, so this
        // call must stay first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.junk_clean_dialog);
        titleView = findViewById(R.id.junk_dialog_title);
        messageView = findViewById(R.id.junk_dialog_message);
    }

    /**
     * Writes into the layout's own title view, not the window title, which is turned off in the
     * constructor.
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setCleanText(String text) {
        ((TextView) findViewById(R.id.junk_dialog_clean)).setText(text);
    }

    public void setCancelListener(View.OnClickListener listener) {
        findViewById(R.id.junk_dialog_cancel).setOnClickListener(listener);
    }

    public void setCleanListener(View.OnClickListener listener) {
        findViewById(R.id.junk_dialog_clean).setOnClickListener(listener);
    }

    /**
     * Nothing here ever hides the button again; a dialog built without this call keeps the
     * visibility the layout gives it.
     */
    public void setDetailListener(View.OnClickListener listener) {
        View detail = findViewById(R.id.junk_dialog_detail);
        detail.setVisibility(View.VISIBLE);
        detail.setOnClickListener(listener);
    }

    /**
     * Same pattern as the detail button: the call both shows the button and wires it.
     */
    public void setAddListener(View.OnClickListener listener) {
        View add = findViewById(R.id.junk_dialog_add);
        add.setVisibility(View.VISIBLE);
        add.setOnClickListener(listener);
    }
}
