/*
 * Creates the top-level rows of the junk page, one per junk type, each with a localised name and a
 * drawable. Every row starts with zero size and no package, path or selection.
 */
package com.lorvaria.cleaner.junkclean;

import android.content.Context;

import com.lorvaria.cleaner.R;
import com.lorvaria.cleaner.junkclean.bean.JunkCleanInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the six group rows of the junk clean page, one per {@link IJunkType}, in display order.
 */
public class JunkCleanInfoFactory {

    /**
     * Returns a new list on each call, so a caller may change it without affecting other callers.
     */
    public static List<JunkCleanInfo> createGroupInfos(Context context) {
        List<JunkCleanInfo> groups = new ArrayList<>();
        groups.add(group(context, IJunkType.CACHE, R.string.junk_clean_group_cache, R.drawable.junk_clean_group_cache));
        groups.add(group(context, IJunkType.RESIDUAL_FILE, R.string.junk_clean_group_residual, R.drawable.junk_clean_group_residual));
        groups.add(group(context, IJunkType.AD_JUNK, R.string.junk_clean_group_ad, R.drawable.junk_clean_group_ad));
        groups.add(group(context, IJunkType.MEMORY, R.string.junk_clean_group_memory, R.drawable.junk_clean_group_memory));
        groups.add(group(context, IJunkType.APK_FILE, R.string.junk_clean_group_apk, R.drawable.junk_clean_group_apk));
        groups.add(group(context, IJunkType.BIG_FILE, R.string.junk_clean_group_big, R.drawable.junk_clean_group_big));
        return groups;
    }

    private static JunkCleanInfo group(Context context, IJunkType type, int name, int icon) {
        // Group rows carry no package or path and are never system rows, so under
        // JunkCleanInfo.equals two groups differ only by type and name.
        return new JunkCleanInfo(type, context.getString(name), icon, null, null, 0, false);
    }
}
