/*
 * Shows the welcome page with the app name appended to its title and logs a page view. The start
 * button logs a click, opens HomeActivity and finishes this activity, so Back from home does not
 * return here.
 */
package com.lorvaria.cleaner.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorvaria.cleaner.R;
import com.lorvaria.cleaner.base.activity.BaseActivity;
import com.lorvaria.cleaner.utils.StatisticsUtils;

/** The first-launch screen: the welcome, leading on to HomeActivity. */
public class CleanerStartActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cleaner_start);
        TextView title = findViewById(R.id.cleaner_start_title);
        // The welcome string is followed directly by the app name, with no separator.
        title.setText(getString(R.string.cleaner_start_title) + getString(R.string.app_name));
        findViewById(R.id.cleaner_start_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsUtils.trackClick("启动页", "立即体验");
                startActivity(new Intent(CleanerStartActivity.this, HomeActivity.class));
                finish();
            }
        });
        StatisticsUtils.trackPageView("启动页");
    }
}
