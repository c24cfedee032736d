/*
 * The activity registers a main-looper handler with the shared AppManager on create and scans user
 * apps on every resume. A finished scan replaces the list, sorts it, drops selections of packages
 * no longer present, and refreshes the title and button. A removed-apps message shows a toast with
 * the count. The check boxes edit the set of selected packages, which drives the uninstall button,
 * and uninstall launches one system delete screen per selected package.
 */
package com.lorvaria.cleaner.appmanager;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvaria.cleaner.R;
import com.lorvaria.cleaner.appmanager.comparator.AppComparator;
import com.lorvaria.cleaner.appmanager.data.AppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * App manager: lists the installed user apps, largest first, and uninstalls the checked ones
 * through the system's uninstall screen. The list is scanned again on every return to the page,
 * so apps removed meanwhile drop out of it.
 */
public class AppManagerActivity extends AppCompatActivity {

    private final List<AppInfo> apps = new ArrayList<>();
    /**
     * Package names in the order they were checked. They are kept across rescans only while the
     * package is still listed.
     */
    private final Set<String> selected = new LinkedHashSet<>();
    private AppManager appManager;
    private TextView titleView;
    private TextView uninstallButton;
    private AppAdapter adapter;

    /**
     * Bound to the main looper, so the list and views change on the UI thread even though
     * AppManager sends from its scan thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            if (msg.what == AppManager.MSG_SCAN_FINISHED) {
                apps.clear();
                // msg.obj is this handler's own copy of the scanned list.
                apps.addAll((List<AppInfo>) msg.obj);
                Collections.sort(apps, new AppComparator());
                Set<String> installed = new LinkedHashSet<>();
                for (AppInfo app : apps) {
                    installed.add(app.getPackageName());
                }
                // Drops checked packages that are no longer installed; for example, three checked
                // with one removed leaves two.
                selected.retainAll(installed);
                adapter.notifyDataSetChanged();
                refresh();
            } else if (msg.what == AppManager.MSG_APPS_REMOVED) {
                int count = ((List<?>) msg.obj).size();
                Toast.makeText(AppManagerActivity.this, getString(R.string.app_manager_removed, count), Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_manager);
        findViewById(R.id.app_manager_back).setOnClickListener(v -> finish());
        titleView = findViewById(R.id.app_manager_title);
        uninstallButton = findViewById(R.id.app_manager_uninstall);
        uninstallButton.setOnClickListener(v -> uninstallSelected());
        RecyclerView list = findViewById(R.id.app_manager_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AppAdapter();
        list.setAdapter(adapter);
        appManager = AppManager.getInstance(this);
        appManager.registerHandler(handler);
        // Shown until the first scan result reaches refresh.
        titleView.setText(R.string.app_manager_scanning);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the delete screens, so removed apps drop
        // out and bring the removed toast.
        appManager.scanApps(false);
    }

    private void refresh() {
        // The sizes of all listed apps are summed and shown in the title with the app count.
        long total = 0;
        for (AppInfo app : apps) {
            total += app.getSize();
        }
        titleView.setText(getString(R.string.app_manager_summary, apps.size(), Formatter.formatFileSize(this, total)));
        uninstallButton.setText(getString(R.string.app_manager_uninstall, selected.size()));
        // The button is disabled while nothing is checked.
        uninstallButton.setEnabled(!selected.isEmpty());
    }

    private void uninstallSelected() {
        // Starts one delete intent per checked package. selected is not changed here; the next
        // scan drops the packages that were removed.
        for (String packageName : selected) {
            startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName)));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering and clearing queued messages keeps scan results from reaching a destroyed
        // page.
        appManager.unregisterHandler(handler);
        handler.removeCallbacksAndMessages(null);
    }

    private class AppAdapter extends RecyclerView.Adapter<AppHolder> {
        @Override
        public AppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AppHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_manager, parent, false));
        }

        @Override
        public void onBindViewHolder(AppHolder holder, int position) {
            final AppInfo app = apps.get(position);
            holder.icon.setImageDrawable(app.getIcon());
            holder.name.setText(app.getAppName());
            holder.size.setText(Formatter.formatFileSize(holder.itemView.getContext(), app.getSize()));
            // The listener is cleared before setChecked, so rebinding a recycled row does not fire
            // the previous row's listener and alter the selection.
            holder.check.setOnCheckedChangeListener(null);
            holder.check.setChecked(selected.contains(app.getPackageName()));
            holder.check.setOnCheckedChangeListener((button, checked) -> {
                if (checked) {
                    selected.add(app.getPackageName());
                } else {
                    selected.remove(app.getPackageName());
                }
                refresh();
            });
            // Tapping anywhere on the row toggles the box, which runs the listener above.
            holder.itemView.setOnClickListener(v -> holder.check.toggle());
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }
    }

    private static class AppHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView size;
        final CheckBox check;

        AppHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.app_item_icon);
            name = itemView.findViewById(R.id.app_item_name);
            size = itemView.findViewById(R.id.app_item_size);
            check = itemView.findViewById(R.id.app_item_check);
        }
    }
}
