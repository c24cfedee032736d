/*
 * Started through start with an UpdateConfig extra, it shows the version and update text, and on
 * confirm downloads the APK to app-specific external storage through the default Volley queue. The
 * downloading flag and the disabled button allow one download at a time, and a failure resets both
 * so the user can retry. At 100 percent progress it posts the event and closes; installing is left
 * to whoever receives the event.
 */
package com.lorvaria.cleaner.update;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvaria.cleaner.R;
import com.lorvaria.cleaner.bean.UpdateBean;
import com.lorvaria.cleaner.net.DownloadCallback;
import com.lorvaria.cleaner.net.FileDownloadRequest;
import com.lorvaria.cleaner.net.VolleyManager;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/**
 * Shows a published update; confirming downloads the APK and posts an {@link ApkDownloadEvent}
 * when it is written, which the home screen turns into the install screen.
 */
public class UpdateDialogActivity extends AppCompatActivity {

    private static final String EXTRA_CONFIG = "update_config";

    private UpdateBean.UpdateConfig config;
    private TextView confirmButton;
    private TextView progressView;
    private boolean downloading;

    public static void start(Activity activity, UpdateBean.UpdateConfig config) {
        Intent intent = new Intent(activity, UpdateDialogActivity.class);
        // The config goes as a Serializable extra, which onCreate reads back with
        // getSerializableExtra.
        intent.putExtra(EXTRA_CONFIG, config);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = (UpdateBean.UpdateConfig) getIntent().getSerializableExtra(EXTRA_CONFIG);
        // Without a config or an APK URL there is nothing to download, so the screen closes before
        // any view is set.
        if (config == null || TextUtils.isEmpty(config.getApkUrl())) {
            finish();
            return;
        }
        setContentView(R.layout.activity_update_dialog);
        TextView title = findViewById(R.id.update_title);
        // A null version name is formatted as an empty string rather than "null".
        title.setText(getString(R.string.update_title, config.getApkVersionName() == null ? "" : config.getApkVersionName()));
        TextView content = findViewById(R.id.update_content);
        content.setText(config.getUpdateText());
        progressView = findViewById(R.id.update_progress);
        confirmButton = findViewById(R.id.update_confirm);
        confirmButton.setOnClickListener(v -> download());
        findViewById(R.id.update_cancel).setOnClickListener(v -> finish());
    }

    private void download() {
        // Ignores a second tap while a download is running.
        if (downloading) {
            return;
        }
        File dir = new File(getExternalFilesDir(null), "update");
        dir.mkdirs();
        // The file is named by version code, for example cleaner_57.apk in the update folder, so
        // every download of the same version writes to the same path.
        final String path = new File(dir, "cleaner_" + config.getApkVersionCode() + ".apk").getAbsolutePath();
        downloading = true;
        confirmButton.setEnabled(false);
        progressView.setText(getString(R.string.update_progress, 0));
        VolleyManager.getDefaultQueue(this).add(new FileDownloadRequest(config.getApkUrl(), path, new DownloadCallback() {
            @Override
            public void onError(String msg) {
                // Resets the guard and the button so the confirm button can start a new download.
                downloading = false;
                confirmButton.setEnabled(true);
                progressView.setText(R.string.update_failed);
                Toast.makeText(UpdateDialogActivity.this, R.string.update_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onProgress(int progress, String filePath) {
                progressView.setText(getString(R.string.update_progress, progress));
                // Only 100 counts as done; the event carries the callback's filePath, and the
                // screen closes after posting it.
                if (progress == 100) {
                    EventBus.getDefault().post(new ApkDownloadEvent(true, filePath));
                    finish();
                }
            }
        }));
    }
}
