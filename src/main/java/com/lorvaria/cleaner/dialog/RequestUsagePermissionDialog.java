/*
 * A dialog fragment with no title and two buttons, allow and deny; each reports to an optional
 * callback, and allow first opens the usage-access settings. The answered flag makes sure at most
 * one callback method runs per dialog, because a back press or a touch outside reaches onCancel
 * apart from the buttons.
 */
package com.lorvaria.cleaner.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.lorvaria.cleaner.R;
import com.lorvaria.cleaner.utils.PermissionUtils;

/**
 * Asks the user for usage access: allow opens the system's usage-access settings; every answer
 * (allow, deny, or dismissing the dialog) is reported to the callback.
 */
public class RequestUsagePermissionDialog extends DialogFragment {

    public interface Callback {
        void onAllow();

        void onDeny();

        void onCancel();
    }

    private Callback callback;
    /**
     * answered is set before any callback runs, and onCancel checks it, so a cancel that comes
     * after an answer reports nothing more.
     */
    private boolean answered;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_request_usage_permission);
        dialog.findViewById(R.id.usage_permission_allow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answered = true;
                // The settings are opened while the fragment is still attached, because
                // requireContext throws once it is not.
                PermissionUtils.requestUsageAccess(requireContext());
                dismissAllowingStateLoss();
                if (callback != null) {
                    callback.onAllow();
                }
            }
        });
        dialog.findViewById(R.id.usage_permission_deny).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answered = true;
                dismissAllowingStateLoss();
                if (callback != null) {
                    callback.onDeny();
                }
            }
        });
        return dialog;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // onCancel is reached on a back press or a touch outside, not on the dismiss the buttons
        // call; with no callback set, nothing is reported.
        if (!answered && callback != null) {
            answered = true;
            callback.onCancel();
        }
    }
}
