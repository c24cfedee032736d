/*
 * Starts a DuplicateScanTask on the DCIM folder when the screen is created, and copies each
 * reported group into the groups list and the RecyclerView. Scan callbacks arrive on a background
 * thread and are posted to mainHandler, so groups, selected and the views only change on the main
 * thread. selected holds paths from all groups and is the one source for the check boxes, the
 * title counts and deletion. deleteSelected deletes the checked files on disk and drops them from
 * the lists, then records how many were removed.
 */
package com.lorvaria.cleaner.duplicate;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lorvaria.cleaner.R;
import com.lorvaria.cleaner.utils.CacheReleaser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Photo clean: scans the DCIM folder for identical photos and lists each group. In every group
 * one photo stays (the oldest, unless the user keeps another); the checked copies are deleted
 * on disk and counted for the home card.
 */
public class PhotoCleanActivity extends AppCompatActivity {

    /**
     * Moves scan callbacks onto the main thread; onDestroy clears its queue, so no posted update
     * reaches a finished activity.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds one entry per duplicate group, in the order the scan found them, so an adapter
     * position is an index into this list.
     */
    private final List<List<DuplicateImage>> groups = new ArrayList<>();
    /** Paths checked for deletion. */
    private final Set<String> selected = new HashSet<>();

    private TextView titleView;
    private TextView deleteButton;
    private GroupAdapter adapter;
    private DuplicateScanTask scanTask;
    /**
     * scanning is true from startScan until the post from onScanFinished runs, and the delete
     * button stays disabled for that whole time.
     */
    private boolean scanning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_clean);
        findViewById(R.id.photo_clean_back).setOnClickListener(v -> finish());
        titleView = findViewById(R.id.photo_clean_title);
        deleteButton = findViewById(R.id.photo_clean_delete);
        deleteButton.setOnClickListener(v -> deleteSelected());
        RecyclerView list = findViewById(R.id.photo_clean_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new GroupAdapter();
        list.setAdapter(adapter);
        startScan();
    }

    private void startScan() {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        scanning = true;
        refreshTitle();
        scanTask = new DuplicateScanTask(new DuplicateScanTask.DuplicateScanListener() {
            @Override
            public void onScanFinished(int photoCount, long scanned) {
                mainHandler.post(() -> {
                    scanning = false;
                    refreshTitle();
                });
            }

            @Override
            public void onScanFile(String path, int photoCount) {
            }

            @Override
            public void onProgress(double progress) {
            }

            @Override
            public void onScanDirectory(String path, long scanned) {
            }

            @Override
            public void onGroupFound(DuplicateScanTask.DuplicateScanResult result) {
                // The list is copied before posting, so the list the activity keeps and edits is
                // its own.
                final List<DuplicateImage> images = new ArrayList<>(result.getImages());
                mainHandler.post(() -> {
                    groups.add(images);
                    // every copy but the first is chosen for deletion
                    for (int i = 1; i < images.size(); i++) {
                        selected.add(images.get(i).getPath());
                    }
                    // Only the new row is inserted, so rows already shown keep their state.
                    adapter.notifyItemInserted(groups.size() - 1);
                    refreshTitle();
                });
            }
        }, this);
        scanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dcim.getAbsolutePath());
    }

    private void refreshTitle() {
        if (scanning) {
            // While the scan runs, the title shows the number of groups found so far; afterwards
            // it shows either the none-found text or the group and selection counts.
            titleView.setText(getString(R.string.photo_clean_scanning, groups.size()));
        } else if (groups.isEmpty()) {
            titleView.setText(R.string.photo_clean_none);
        } else {
            titleView.setText(getString(R.string.photo_clean_found, groups.size(), selected.size()));
        }
        // Example: a finished scan with 3 paths selected enables deletion; while scanning, or with
        // nothing selected, the button stays off.
        deleteButton.setEnabled(!scanning && !selected.isEmpty());
    }

    /** Checks or unchecks one photo; the last unchecked photo of a group cannot be checked. */
    void setChosen(List<DuplicateImage> group, DuplicateImage image, boolean delete) {
        if (delete) {
            // Counts the photos of this group that are still kept; example: a group of 3 with 2
            // already checked has 1 kept, so checking that last one is refused.
            int kept = 0;
            for (DuplicateImage other : group) {
                if (!selected.contains(other.getPath())) {
                    kept++;
                }
            }
            if (kept <= 1) {
                Toast.makeText(this, R.string.photo_clean_keep_one, Toast.LENGTH_SHORT).show();
                // The check box has already toggled itself on the click, so the row is bound again
                // to show it unchecked.
                adapter.notifyItemChanged(groups.indexOf(group));
                return;
            }
            selected.add(image.getPath());
        } else {
            selected.remove(image.getPath());
        }
        refreshTitle();
    }

    /**
     * Goes through every group and, for each checked path, unchecks it and tries to delete the
     * file, dropping the image only when the delete succeeds. A group left with fewer than two
     * images is removed. Example: in a group of 3 with two copies checked and deleted, 1 image is
     * left, so the group goes.
     */
    private void deleteSelected() {
        int deleted = 0;
        for (Iterator<List<DuplicateImage>> it = groups.iterator(); it.hasNext(); ) {
            List<DuplicateImage> group = it.next();
            for (Iterator<DuplicateImage> images = group.iterator(); images.hasNext(); ) {
                DuplicateImage image = images.next();
                // The remove runs first, so a photo whose file could not be deleted stays in its
                // group but unchecked.
                if (selected.remove(image.getPath()) && new File(image.getPath()).delete()) {
                    deleted++;
                    images.remove();
                }
            }
            if (group.size() < 2) {
                it.remove();
            }
        }
        // Reports only the files that were really removed, which may be zero.
        CacheReleaser.recordCleanedPhotoCount(deleted);
        adapter.notifyDataSetChanged();
        refreshTitle();
        // This is set after refreshTitle, so the deleted count replaces the group summary until
        // the next refresh.
        titleView.setText(getString(R.string.photo_clean_deleted, deleted));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (scanTask != null) {
            // The cancel stops the walk and the hashing at their next check; the next line drops
            // any callbacks already posted.
            scanTask.cancel(true);
        }
        mainHandler.removeCallbacksAndMessages(null);
    }

    private class GroupAdapter extends RecyclerView.Adapter<GroupHolder> {
        @Override
        public GroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GroupHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_group, parent, false));
        }

        @Override
        public void onBindViewHolder(GroupHolder holder, int position) {
            final List<DuplicateImage> group = groups.get(position);
            holder.title.setText(getString(R.string.photo_clean_group, group.size()));
            // A recycled row still holds cells from an earlier group, so they are cleared before
            // this group's cells are added.
            holder.images.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(holder.itemView.getContext());
            for (final DuplicateImage image : group) {
                View cell = inflater.inflate(R.layout.item_photo_cell, holder.images, false);
                ImageView photo = cell.findViewById(R.id.photo_cell_image);
                Glide.with(photo).load(new File(image.getPath())).centerCrop().into(photo);
                CheckBox check = cell.findViewById(R.id.photo_cell_check);
                check.setChecked(selected.contains(image.getPath()));
                // isChecked is read after the click has toggled the box, so true means the user
                // wants this photo deleted.
                check.setOnClickListener(v -> setChosen(group, image, check.isChecked()));
                holder.images.addView(cell);
            }
        }

        @Override
        public int getItemCount() {
            return groups.size();
        }
    }

    private static class GroupHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final LinearLayout images;

        GroupHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.photo_group_title);
            images = itemView.findViewById(R.id.photo_group_images);
        }
    }
}
