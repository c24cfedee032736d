/*
 * Drives the photo-cleanup card. It scans the public DCIM directory in the background for groups
 * of duplicate photos, then shows one of three views: the duplicate count with preview images, a
 * no-duplicates view, or a cleaned-count view. onShow calls refreshState, which starts a scan only
 * when the cleaned count is zero and no scan task is kept. Scan callbacks build up paths and a
 * count, and the finish callback renders them on the UI thread. onHide sets stopped and cancels a
 * running scan, while a finished scan is kept so the next show reuses its count.
 */
package com.lorvaria.cleaner.main.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.lorvaria.cleaner.R;
import com.lorvaria.cleaner.duplicate.DuplicateConstants;
import com.lorvaria.cleaner.duplicate.DuplicateImage;
import com.lorvaria.cleaner.duplicate.DuplicateScanTask;
import com.lorvaria.cleaner.notificationListen.util.PreferenceHelper;
import com.lorvaria.cleaner.utils.CacheReleaser;
import com.lorvaria.cleaner.utils.PageNavigator;
import com.lorvaria.cleaner.utils.StatisticsUtils;
import com.lorvaria.cleaner.view.ImageLayoutView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.obraren.sceneadsdk.thread.TaskRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoCleanViewModel extends BaseViewModel implements View.OnClickListener {
    private Context context;
    private View rootView;

    private ImageLayoutView imageLayout;
    private TextView title;

    private File dcimDir;
    private DuplicateScanTask scanTask;
    private int duplicateCount;
    private boolean stopped;
    private View normalLayout;
    private View finishLayout;
    private View noPhotoLayout;
    private TextView finishHint;

    public PhotoCleanViewModel(LayoutInflater inflater, ViewGroup parent, Context context) {
        super(inflater, parent, context);
        this.context = context;
        dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        rootView = inflater.inflate(R.layout.view_model_photo_layout, parent, false);
        imageLayout = rootView.findViewById(R.id.imageLayout);
        title = rootView.findViewById(R.id.title);
        normalLayout = rootView.findViewById(R.id.normal_layout);
        finishLayout = rootView.findViewById(R.id.finish_layout);
        noPhotoLayout = rootView.findViewById(R.id.no_photo_layout);
        finishHint = rootView.findViewById(R.id.finish_hint);
        rootView.setOnClickListener(this);

    }

    private void refreshState() {
        // A nonzero cleaned count goes straight to the finish view, and no scan runs.
        if (CacheReleaser.getCleanedPhotoCount() == 0) {
            normalLayout.setVisibility(View.VISIBLE);
            noPhotoLayout.setVisibility(View.GONE);
            finishLayout.setVisibility(View.GONE);
            // A kept task is not restarted; the layouts follow the current duplicateCount, which a
            // finished scan leaves in place.
            if (scanTask != null) {
                if (duplicateCount == 0) {
                    normalLayout.setVisibility(View.GONE);
                    noPhotoLayout.setVisibility(View.VISIBLE);
                } else {
                    normalLayout.setVisibility(View.VISIBLE);
                    noPhotoLayout.setVisibility(View.GONE);
                }
                return;
            }
            // Filled by onGroupFound and read by the finish callback, so the preview shows only
            // images collected during this scan.
            final List<String> paths = new ArrayList<>();
            if (dcimDir != null) {
                String path = dcimDir.getAbsolutePath();
                // Cleared before each new scan so that this task's finish callback is not ignored.
                stopped = false;
                scanTask = new DuplicateScanTask(new DuplicateScanTask.DuplicateScanListener() {
                    @Override
                    public void onScanFinished(int photoCount, long scanned) {
                        // Keeps late results from touching the views after onHide.
                        if (stopped || imageLayout == null) {
                            return;
                        }
                        // Views may only be changed on the UI thread, so the rendering is posted
                        // there.
                        TaskRunner.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (duplicateCount == 0) {
                                    normalLayout.setVisibility(View.GONE);
                                    noPhotoLayout.setVisibility(View.VISIBLE);
                                    finishLayout.setVisibility(View.GONE);
                                } else {
                                    normalLayout.setVisibility(View.VISIBLE);
                                    noPhotoLayout.setVisibility(View.GONE);
                                    finishLayout.setVisibility(View.GONE);
                                    String content = String.format("智能识别，删除%1$s张重复相片", duplicateCount);
                                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(content);
                                    // The range 7 to length - 5 skips the seven-character prefix
                                    // and the five-character suffix, so only the number is bold
                                    // and doubled in size. For 12 duplicates, the span covers just
                                    // the two digits "12".
                                    spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 7, content.length() - 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    spannableStringBuilder.setSpan(new RelativeSizeSpan(2f), 7, content.length() - 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    title.setText(spannableStringBuilder);
                                    // The preview width is the screen width minus 50dp, and every
                                    // size here is converted from dp to pixels.
                                    imageLayout.setDimensions(ScreenUtils.getScreenWidth() - SizeUtils.dp2px(50), SizeUtils.dp2px(44), SizeUtils.dp2px(10), SizeUtils.dp2px(6))
                                            .setBorder(Color.WHITE, 4)
                                            .setImageListFromPath(paths);
                                }
                            }
                        });
                    }

                    @Override
                    public void onScanFile(String path, int photoCount) {

                    }

                    @Override
                    public void onProgress(double progress) {

                    }

                    @Override
                    public void onScanDirectory(String groupKey, long scanned) {

                    }

                    @Override
                    public void onGroupFound(DuplicateScanTask.DuplicateScanResult result) {

                        // Paths are only added while fewer than 10 duplicates have been counted,
                        // so later groups add no previews. A single large group can still add many
                        // paths at once.
                        if (duplicateCount < 10) {
                            for (DuplicateImage image : result.getImages()) {
                                paths.add(image.getPath());
                            }
                        }
                        // Every image but one in a group counts as a duplicate: a group of 4 adds
                        // 3.
                        duplicateCount += (result.getImages().size() - 1);
                    }
                }, context);
                // Uses the shared thread pool rather than the default serial executor.
                scanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);
            }
        } else {
            normalLayout.setVisibility(View.GONE);
            noPhotoLayout.setVisibility(View.GONE);
            finishLayout.setVisibility(View.VISIBLE);
            finishHint.setText("已清理" + CacheReleaser.getCleanedPhotoCount() + "张相片");
        }
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void onShow() {
        super.onShow();
        refreshState();
    }

    @Override
    public void onHide() {
        stopped = true;
        if (scanTask != null && !scanTask.isCancelled()) {
            // cancel returns false for a task that has already completed, so a finished scan and
            // its count are kept for the next show.
            if (scanTask.cancel(true)) {
                // cancelled mid-scan: the next show scans again from zero
                scanTask = null;
                duplicateCount = 0;
            }
        }
        super.onHide();
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        StatisticsUtils.trackClick("清理", "相册瘦身");
        PageNavigator.openPhotoClean(context.getApplicationContext());
        // Clears the first-use flag on the first click; the flag defaults to true.
        if (PreferenceHelper.getBoolean(context.getApplicationContext(), DuplicateConstants.KEY_FIRST_USE, true)) {
            PreferenceHelper.putBoolean(context.getApplicationContext(), DuplicateConstants.KEY_FIRST_USE, false);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
