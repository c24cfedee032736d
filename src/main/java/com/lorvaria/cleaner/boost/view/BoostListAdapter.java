/*
 * Shows BoostItems below a fixed CPU row and reports row clicks, check changes and the CPU clean
 * button through listeners that the page supplies. The list is held by reference, so changes to an
 * item's checked flag made elsewhere show up in getSelectedItems. The CPU row is always at
 * position 0, and every app row is bound from the item at its position minus 1.
 */
package com.lorvaria.cleaner.boost.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvaria.cleaner.R;
import com.lorvaria.cleaner.boost.model.BoostItem;
import com.lorvaria.cleaner.utils.SizeFormatter;
import com.lorvaria.cleaner.view.recycler.RecyclerItemClickListener;

import java.util.ArrayList;

/**
 * The boost list: the CPU row first, then one row per running app with a check box. Item indexes
 * (removeItemAt) count the apps only; adapter positions are one more.
 */
public class BoostListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_CPU = 0;
    private static final int TYPE_APP = 1;

    private final Context context;
    /**
     * setItems stores the list it is given, not a copy, and getItems returns that same list.
     */
    private ArrayList<BoostItem> items = new ArrayList<>();
    private RecyclerItemClickListener itemClickListener;
    private CompoundButton.OnCheckedChangeListener checkedListener;
    private View.OnClickListener cleanClickListener;
    private String cpuTempText;
    private int selectedCount;

    public BoostListAdapter(Context context) {
        this.context = context;
    }

    public void setItemClickListener(RecyclerItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setCheckedListener(CompoundButton.OnCheckedChangeListener listener) {
        checkedListener = listener;
    }

    public void setCleanClickListener(View.OnClickListener listener) {
        cleanClickListener = listener;
    }

    public ArrayList<BoostItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<BoostItem> items) {
        // Null becomes an empty list, so the adapter then shows the CPU row alone.
        this.items = items == null ? new ArrayList<BoostItem>() : items;
        notifyDataSetChanged();
    }

    public ArrayList<BoostItem> getSelectedItems() {
        // Builds a new list on every call, in list order, so hasChecked also walks the whole list.
        ArrayList<BoostItem> selected = new ArrayList<>();
        for (BoostItem item : items) {
            if (item.isChecked()) {
                selected.add(item);
            }
        }
        return selected;
    }

    public boolean hasChecked() {
        return !getSelectedItems().isEmpty();
    }

    public void removeItemAt(int index) {
        // Out-of-range indexes, including -1 when removeItem finds nothing, are ignored.
        if (index >= 0 && index < items.size()) {
            items.remove(index);
            // Shifted by one for the CPU row, so removing index 2, the third app, notifies adapter
            // position 3.
            notifyItemRemoved(index + 1);
        }
    }

    public void removeItem(BoostItem item) {
        // BoostItem does not override equals, so indexOf matches the same object only.
        removeItemAt(items.indexOf(item));
    }

    public void setSelectedCount(int count) {
        selectedCount = count;
    }

    public void setCpuTemp(double temperature, String text) {
        cpuTempText = text;
        // Rebinds only the CPU row at position 0, which shows the new text.
        notifyItemChanged(0);
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_CPU : TYPE_APP;
    }

    @Override
    public int getItemCount() {
        // The extra one is the CPU row, which is there even when no apps are listed.
        return items.size() + 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_CPU) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.boost_cpu_item, parent, false)) {
            };
        }
        // The click listener is set once per holder and reads the position at click time, so it
        // stays right after rows are removed above it. CPU rows get no click listener.
        final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(inflater.inflate(R.layout.boost_list_item, parent, false)) {
        };
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // Passes the adapter position, which is the item index plus 1, and it can be
                    // NO_POSITION while the row is being removed.
                    itemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        if (position == 0) {
            TextView temp = view.findViewById(R.id.boost_cpu_temp);
            temp.setText(cpuTempText == null ? context.getString(R.string.boost_cpu_temp_unknown) : cpuTempText);
            // Rebinding the CPU row sets this listener again, so a listener set later takes effect
            // on the next bind.
            view.findViewById(R.id.boost_cpu_clean).setOnClickListener(cleanClickListener);
            return;
        }
        BoostItem item = items.get(position - 1);
        // The row carries its item, so a click handler can read it from the view instead of using
        // the position.
        view.setTag(item);
        ((TextView) view.findViewById(R.id.boost_item_name)).setText(item.getAppName());
        ((TextView) view.findViewById(R.id.boost_item_size)).setText(SizeFormatter.formatSize(item.getSize()));
        ImageView icon = view.findViewById(R.id.boost_item_icon);
        try {
            icon.setImageDrawable(context.getPackageManager().getApplicationIcon(item.getPackageName()));
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is gone falls back to the app's own icon.
            icon.setImageResource(R.drawable.app_icon);
        }
        CheckBox checkBox = view.findViewById(R.id.boost_item_check);
        // Detached first, because a recycled row's old listener would otherwise fire when
        // setChecked restores this item's state.
        checkBox.setOnCheckedChangeListener(null);
        // The listener gets the CheckBox, so this tag is how it finds the item whose flag to
        // change.
        checkBox.setTag(item);
        checkBox.setChecked(item.isChecked());
        checkBox.setOnCheckedChangeListener(checkedListener);
    }
}
