/*
 * Lists the package names AppManager keeps as its ignore list, sorted by package name, with an
 * icon, label and remove button on each row. The list is reloaded from AppManager in onResume and
 * after each removal, so the screen never edits its own copy, and the adapter built in onCreate
 * only reads that copy. An empty list shows the empty view instead.
 */
package com.lorvaria.cleaner.setting.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvaria.cleaner.R;
import com.lorvaria.cleaner.appmanager.AppManager;
import com.lorvaria.cleaner.base.activity.BaseActivity;
import com.lorvaria.cleaner.view.CommonActionBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The boost ignore list: the apps the boost leaves running; each can be taken off the list.
 */
public class BlankTaskIgnoreActivity extends BaseActivity {
    /**
     * Local copy of the ignore list; refresh replaces it in full, so it always matches AppManager
     * as of the last refresh.
     */
    private final List<String> packages = new ArrayList<>();
    private BaseAdapter adapter;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ignore_list);
        CommonActionBar actionBar = findViewById(R.id.ignore_actionbar);
        actionBar.setTitle(getString(R.string.ignore_list_title));
        actionBar.setActionItemVisible(false);
        actionBar.setBackButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        emptyView = findViewById(R.id.ignore_empty);
        // Built here, before onResume runs, so refresh always has an adapter and an empty view to
        // update.
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return packages.size();
            }

            @Override
            public Object getItem(int position) {
                return packages.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled, and every field, including the click listener, is set again
                // for each position so a reused row never keeps another package's data.
                View view = convertView != null ? convertView
                        : LayoutInflater.from(BlankTaskIgnoreActivity.this).inflate(R.layout.item_ignore_app, parent, false);
                final String pkg = packages.get(position);
                PackageManager pm = getPackageManager();
                ImageView icon = view.findViewById(R.id.ignore_app_icon);
                String name = pkg;
                // Label and icon come from the package manager. A package that is no longer
                // installed keeps its package name as the label and shows the app's own icon.
                try {
                    ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
                    name = String.valueOf(pm.getApplicationLabel(info));
                    icon.setImageDrawable(pm.getApplicationIcon(info));
                } catch (PackageManager.NameNotFoundException e) {
                    icon.setImageResource(R.drawable.app_icon);
                }
                ((TextView) view.findViewById(R.id.ignore_app_name)).setText(name);
                view.findViewById(R.id.ignore_app_remove).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // pkg is captured at each bind, so the button removes the package the row
                        // shows now; refresh then reloads the list.
                        AppManager.getInstance(BlankTaskIgnoreActivity.this).removeFromIgnoreList(pkg);
                        refresh();
                    }
                });
                return view;
            }
        };
        ((ListView) findViewById(R.id.ignore_list)).setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    private void refresh() {
        packages.clear();
        packages.addAll(AppManager.getInstance(this).getIgnoreList());
        // Sorted by package name, not by label, so the order does not follow the names the rows
        // display.
        Collections.sort(packages);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(packages.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
