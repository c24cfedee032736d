// Stand-in for the app-lock module com.fafa.* (an outside module that no registry serves): a small
// working replacement. Lists the launchable apps, each with a lock switch whose state is saved.
package com.fafa.applocker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fafa.home.manager.AppLockDataManager;
import com.fafa.home.model.entity.AppLockInfo;
import com.lorvaria.cleaner.R;

import java.util.ArrayList;
import java.util.List;

public class AppLockMainActivity extends AppCompatActivity {
    private final List<AppLockInfo> apps = new ArrayList<>();
    private AppLockDataManager manager;
    private TextView countView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applock_activity_main);
        countView = findViewById(R.id.applock_count);
        manager = AppLockDataManager.getInstance(this);
        manager.reload();
        apps.addAll(manager.getAppList());
        RecyclerView list = findViewById(R.id.applock_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new RecyclerView.Adapter<Holder>() {
            @Override
            public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.applock_item_app, parent, false));
            }

            @Override
            public void onBindViewHolder(Holder holder, int position) {
                final AppLockInfo info = apps.get(position);
                try {
                    holder.icon.setImageDrawable(getPackageManager().getApplicationIcon(info.getPackageName()));
                } catch (Exception e) {
                    holder.icon.setImageDrawable(null);
                }
                holder.name.setText(info.getAppName());
                holder.lock.setOnCheckedChangeListener(null);
                holder.lock.setChecked(info.isLocked());
                holder.lock.setOnCheckedChangeListener((button, checked) -> {
                    info.setLocked(checked);
                    manager.setLocked(info.getPackageName(), checked);
                    refreshCount();
                });
            }

            @Override
            public int getItemCount() {
                return apps.size();
            }
        });
        refreshCount();
    }

    private void refreshCount() {
        int locked = 0;
        for (AppLockInfo info : apps) {
            if (info.isLocked()) {
                locked++;
            }
        }
        countView.setText(getString(R.string.applock_count, locked, apps.size()));
    }

    private static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final CompoundButton lock;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.applock_item_icon);
            name = itemView.findViewById(R.id.applock_item_name);
            lock = itemView.findViewById(R.id.applock_item_switch);
        }
    }
}
