/*
 * Configures a new dialog either for a scanned item or for a big file. Texts come from string
 * resources, with the size formatted in. Listeners are left to the caller.
 */
package com.lorvaria.cleaner.junkclean.dialog;

import android.content.Context;

import com.lorvaria.cleaner.R;
import com.lorvaria.cleaner.junkclean.IJunkType;
import com.lorvaria.cleaner.junkclean.bean.JunkCleanInfo;
import com.lorvaria.cleaner.utils.SizeFormatter;

/**
 * Builds the item dialogs of the junk clean page.
 */
public class JunkCleanDialogFactory {

    public static JunkCleanDialog createCleanDialog(Context context, JunkCleanInfo info) {
        JunkCleanDialog dialog = new JunkCleanDialog(context);
        dialog.setTitle(info.getName());
        String size = context.getString(R.string.junk_clean_dialog_size, SizeFormatter.formatSize(info.getFileSize()));
        // Memory rows and any row without a path show only the size line.
        if (info.getType() == IJunkType.MEMORY || info.getPath() == null) {
            dialog.setMessage(size);
        } else {
            // Residual rows join several folders with commas, and each folder gets its own line.
            // Example: path "a,b" gives three lines: the size, then a, then b.
            dialog.setMessage(size + "\n" + info.getPath().replace(",", "\n"));
        }
        return dialog;
    }

    /**
     * Relabels the clean button as delete and names the file in the message; no listener is set
     * here.
     */
    public static JunkCleanDialog createBigFileDialog(Context context, JunkCleanInfo info) {
        JunkCleanDialog dialog = new JunkCleanDialog(context);
        dialog.setTitle(context.getString(R.string.junk_clean_big_file_dialog_title));
        dialog.setMessage(context.getString(R.string.junk_clean_big_file_dialog_message, info.getName()));
        dialog.setCleanText(context.getString(R.string.junk_clean_big_file_dialog_delete));
        return dialog;
    }
}
