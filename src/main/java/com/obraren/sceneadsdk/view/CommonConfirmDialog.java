/*
 * Collects the texts and a listener through setters, then builds a fresh non-cancelable
 * AlertDialog on each show() call, and dismiss() closes the latest one. The setters take effect
 * only at the next show(), and both buttons report through the one listener, which may be null.
 */
package com.obraren.sceneadsdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A confirm dialog with a title, a text and cancel/confirm buttons.
 */
public class CommonConfirmDialog {

    private final Activity mActivity;
    /**
     * Holds the dialog from the latest show(); null until then.
     */
    private AlertDialog mDialog;
    private String mTitle;
    private String mContent;
    private String mCancelText;
    private String mConfirmText;
    private OnclickListener mListener;

    public CommonConfirmDialog(Activity activity) {
        mActivity = activity;
    }

    public void setTitleText(String title) {
        mTitle = title;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public void setCancelText(String cancelText) {
        mCancelText = cancelText;
    }

    public void setConfirmText(String confirmText) {
        mConfirmText = confirmText;
    }

    public void setListener(OnclickListener listener) {
        mListener = listener;
    }

    /** Shown only over a live activity. */
    public void show() {
        // An activity that is finishing gets no dialog, and the call returns without telling the
        // caller.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        // Not cancelable, so back presses and outside taps do not close it; only the buttons do,
        // and the platform dismisses it after either click.
        mDialog = new AlertDialog.Builder(mActivity)
                .setTitle(mTitle)
                .setMessage(mContent)
                .setCancelable(false)
                .setNegativeButton(mCancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener is read at click time, so a setListener call made after
                        // show still takes effect.
                        if (mListener != null) {
                            mListener.onCancel();
                        }
                    }
                })
                .setPositiveButton(mConfirmText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            mListener.onConfirm();
                        }
                    }
                })
                .create();
        mDialog.show();
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public interface OnclickListener {

        void onConfirm();

        void onCancel();
    }
}
