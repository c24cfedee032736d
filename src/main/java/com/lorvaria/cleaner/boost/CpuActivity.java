/*
 * Shows the CPU page in one pass in onCreate. It reads the temperature and the running apps once
 * from BoostEngine, keeps only the apps that are not system apps, and shows their count. The cool
 * button boosts exactly that list and closes the page.
 */
package com.lorvaria.cleaner.boost;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaria.cleaner.R;
import com.lorvaria.cleaner.base.activity.BaseActivity;
import com.lorvaria.cleaner.boost.model.BoostItem;
import com.lorvaria.cleaner.view.CommonActionBar;
import com.lorvaria.cleaner.view.CommonCleanButton;

import java.util.ArrayList;

/**
 * The CPU page: the CPU temperature and the running apps that heat it; cooling stops those apps'
 * background processes.
 */
public class CpuActivity extends BaseActivity {
    private final ArrayList<BoostItem> apps = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cpu);
        CommonActionBar actionBar = findViewById(R.id.cpu_actionbar);
        actionBar.setTitle(getString(R.string.cpu_title));
        actionBar.setActionItemVisible(false);
        actionBar.setBackButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both the temperature read and the app scan run on the main thread, so the page appears
        // only after both finish.
        final BoostEngine manager = BoostEngine.getInstance(this);
        // Null shows the unknown text; otherwise the value is given one decimal place, so 46.75
        // shows as "46.8".
        Double temperature = manager.readCpuTemperature();
        ((TextView) findViewById(R.id.cpu_temp)).setText(temperature == null
                ? getString(R.string.boost_cpu_temp_unknown)
                : String.format(getString(R.string.boost_cpu_temp_celsius_format), String.format("%.1f", temperature)));
        for (BoostItem item : manager.scanRunningApps()) {
            // System apps are left out, so the count shown and the apps cooled are the same list.
            if (!item.isSystem()) {
                apps.add(item);
            }
        }
        ((TextView) findViewById(R.id.cpu_apps)).setText(getString(R.string.cpu_apps_format, apps.size()));
        CommonCleanButton coolButton = findViewById(R.id.cpu_cool_button);
        coolButton.setButtonTitle(getString(R.string.cpu_cool_button));
        coolButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Boosts the list captured in onCreate without a result page; the engine still
                // sends 30202 and 30201 to its handlers before the toast and finish.
                manager.cleanItemList(apps, false);
                Toast.makeText(getApplicationContext(), R.string.cpu_cooled_toast, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
