/*
 * Reads one category's path-to-size map from the shared WechatCacheCleaner and lists it, sorted by
 * path, as checkable rows with a file count and total size. Delete reports the checked files to
 * the cleaner, deletes them from disk and reloads everything from the cleaner. paths and the
 * adapter rows are filled in the same order, so a checked row position is also an index into
 * paths. loadFiles needs the views and the adapter set up first.
 */
package com.lorvaria.cleaner.wechat.activity;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.lorvaria.cleaner.R;
import com.lorvaria.cleaner.utils.SizeFormatter;
import com.lorvaria.cleaner.utils.StatisticsUtils;
import com.lorvaria.cleaner.view.CommonActionBar;
import com.lorvaria.cleaner.wechat.WechatCacheCleaner;
import com.lorvaria.cleaner.wechat.WechatCleanConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Deep clean of one WeChat category (extra "type": 1 photo, 2 video, 3 file, 4 emoji, 5 voice, as
 * PageNavigator.openWechatFileList passes it): the user picks files and deletes them; the cleaner's
 * category is updated, which refreshes the clean page behind.
 */
public class WechatFileListActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Indexed by the type extra; slot 0 is a placeholder so that type n maps to KEYS[n], and
     * onCreate rejects 0.
     */
    private static final String[] KEYS = {null, WechatCleanConstants.KEY_CHAT_PHOTO, WechatCleanConstants.KEY_CHAT_VIDEO,
            WechatCleanConstants.KEY_CHAT_FILE, WechatCleanConstants.KEY_CHAT_EMOJI, WechatCleanConstants.KEY_CHAT_VOICE};
    /**
     * Page titles in the same order as KEYS, also used as the page name sent to statistics.
     */
    private static final String[] TITLES = {"", "微信图片", "微信视频", "微信文件", "微信表情包", "微信语音"};

    private String categoryKey;
    private final List<String> paths = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView listView;
    private TextView sizeText;
    private TextView emptyText;
    private TextView deleteButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_file_list);
        int type = getIntent().getIntExtra("type", 0);
        // Any type outside 1..5 closes the page at once, including 0, the default when the extra
        // is missing.
        if (type < 1 || type >= KEYS.length) {
            finish();
            return;
        }
        categoryKey = KEYS[type];

        CommonActionBar actionBar = findViewById(R.id.wechat_file_list_actionbar);
        actionBar.setTitle(TITLES[type]);
        actionBar.setBackButtonImg(R.drawable.wechat_clean_back_black);
        actionBar.setBackButtonOnClickListener(this);

        sizeText = findViewById(R.id.tv_file_list_size);
        emptyText = findViewById(R.id.tv_file_list_empty);
        deleteButton = findViewById(R.id.btn_delete_files);
        listView = findViewById(R.id.lv_wechat_files);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, new ArrayList<String>());
        listView.setAdapter(adapter);
        deleteButton.setOnClickListener(this);
        StatisticsUtils.trackPageView(TITLES[type]);
        loadFiles();
    }

    private void loadFiles() {
        paths.clear();
        adapter.clear();
        // Checked positions belong to the old rows, so they are cleared before the list is
        // rebuilt.
        listView.clearChoices();
        Map<String, Long> files = WechatCacheCleaner.getInstance().getCategoryResult(categoryKey);
        long total = 0;
        if (files != null) {
            paths.addAll(files.keySet());
            // Sorting fixes the row order, which deleteCheckedFiles relies on to map a checked
            // position back to its path.
            Collections.sort(paths);
            for (String path : paths) {
                Long size = files.get(path);
                // A null size counts as 0 in both the total and the row text.
                total += size == null ? 0 : size;
                adapter.add(new File(path).getName() + "  " + SizeFormatter.formatSize(size == null ? 0 : size));
            }
        }
        adapter.notifyDataSetChanged();
        sizeText.setText("共" + paths.size() + "个文件，" + SizeFormatter.formatSize(total));
        boolean empty = paths.isEmpty();
        listView.setVisibility(empty ? View.GONE : View.VISIBLE);
        emptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
        // With nothing listed, the empty text replaces the list and the delete button is disabled.
        deleteButton.setEnabled(!empty);
    }

    private void deleteCheckedFiles() {
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        List<File> chosen = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            // Positions that were never checked read as false.
            if (checked != null && checked.get(i)) {
                chosen.add(new File(paths.get(i)));
            }
        }
        if (chosen.isEmpty()) {
            // With no row checked there is no call to the cleaner and no reload.
            return;
        }
        // The cleaner reads each file's length, so it is told before the files go.
        WechatCacheCleaner.getInstance().removeFilesFromCategory(chosen, categoryKey);
        for (File file : chosen) {
            // Only regular files are deleted; a path that is a directory or already gone is
            // skipped, though the cleaner has already been told about it.
            if (file.isFile()) {
                file.delete();
            }
        }
        // Rows are reloaded from the cleaner's updated map rather than removed one by one, so the
        // list, the total and the button state all come from one source.
        loadFiles();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_delete_files) {
            StatisticsUtils.trackClick("微信文件页", "删除");
            deleteCheckedFiles();
        } else if (id == R.id.back_button) {
            finish();
        }
    }
}
