/*
 * Lists app-lock suggestions in a RecyclerView, one cell per AppLockInfo with the app's icon above
 * its name. Cells are built in code rather than inflated. The holder keeps the icon and name
 * views, so binding only sets the icon from the package name and the name text. setData replaces
 * the whole list and redraws.
 */
package com.lorvaria.cleaner.main.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fafa.home.model.entity.AppLockInfo;
import com.lorvaria.cleaner.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/** The app-lock card's suggestions: each app's icon and name. */
public class HomeProtectPrivacyAppListAdapter extends RecyclerView.Adapter<HomeProtectPrivacyAppListAdapter.Holder> {
    private final List<AppLockInfo> data = new ArrayList<>();

    public void setData(List<AppLockInfo> list) {
        data.clear();
        if (list != null) {
            // The adapter keeps its own copy; a null list empties it.
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        // 40 dp converted to pixels and truncated: at density 2.75 it is 110 px.
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        ImageView icon = new ImageView(context);
        item.addView(icon, new LinearLayout.LayoutParams(size, size));
        TextView name = new TextView(context);
        // Single line so that long names do not change the cell height.
        name.setSingleLine(true);
        name.setTextSize(11);
        item.addView(name);
        return new Holder(item, icon, name);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        AppLockInfo info = data.get(position);
        // The icon is looked up by package name on every bind.
        holder.icon.setImageDrawable(AppUtils.getAppIcon(holder.itemView.getContext(), info.getPackageName()));
        holder.name.setText(info.getAppName());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        Holder(LinearLayout itemView, ImageView icon, TextView name) {
            super(itemView);
            this.icon = icon;
            this.name = name;
        }
    }
}
