/*
 * Adapts a list of per-app cache rows to a list view. It inflates a row layout or reuses one, then
 * binds the name, the formatted size and a fixed cache icon. The data list is held by reference
 * and can be swapped with setData; telling the view about the change is left to the caller. A
 * row's clean button navigates to the app-details page first, and only then passes the package to
 * the listener, if one is set.
 */
package com.lorvaria.cleaner.junkclean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvaria.cleaner.R;
import com.lorvaria.cleaner.junkclean.bean.JunkCleanInfo;
import com.lorvaria.cleaner.utils.PageNavigator;
import com.lorvaria.cleaner.utils.SizeFormatter;

import java.util.List;

/**
 * The per-app cache rows under the system cache item. Another app's cache can only be cleared from
 * its app-details page, so a row's clean button opens that page and reports the package, which the
 * junk page queries again when it resumes.
 */
public class JunkSecondAdapter extends BaseAdapter {

    public interface Listener {
        void onPackageClean(String packageName);
    }

    private final Context context;
    private List<JunkCleanInfo> data;
    private Listener listener;
    /**
     * When true every row shows its divider; when false only the last row hides it.
     */
    private boolean showDivider = true;

    public JunkSecondAdapter(Context context, List<JunkCleanInfo> data) {
        this.context = context;
        this.data = data;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public List<JunkCleanInfo> getData() {
        return data;
    }

    public void setData(List<JunkCleanInfo> data) {
        this.data = data;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    @Override
    public int getCount() {
        // A null list counts as empty here, but getItem and getView still assume a non-null list
        // and a position in range.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is rebound in full, including a new click listener, so it never acts on
        // the item it showed before.
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.junk_clean_second_item, parent, false);
        }
        // Final so the click listener below captures this row's own item.
        final JunkCleanInfo info = data.get(position);
        ((TextView) view.findViewById(R.id.junk_second_item_name)).setText(info.getName());
        ((TextView) view.findViewById(R.id.junk_second_item_size)).setText(SizeFormatter.formatSize(info.getFileSize()));
        ((ImageView) view.findViewById(R.id.junk_second_item_icon)).setImageResource(R.drawable.junk_clean_group_cache);
        // Example: with three rows and showDivider false, positions 0 and 1 are VISIBLE and
        // position 2 is INVISIBLE, so it keeps its space in the layout.
        view.findViewById(R.id.junk_second_item_divider).setVisibility(
                showDivider || position < getCount() - 1 ? View.VISIBLE : View.INVISIBLE);
        view.findViewById(R.id.junk_second_item_clean).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.openAppDetails(context, info.getPackageName());
                if (listener != null) {
                    listener.onPackageClean(info.getPackageName());
                }
            }
        });
        return view;
    }
}
