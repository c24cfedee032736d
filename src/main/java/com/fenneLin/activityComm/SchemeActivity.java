/*
 * Opens the reader for a matching deep link, then finishes at once without showing any UI.
 */
package com.fenneLin.activityComm;

import android.app.Activity;
import android.os.Bundle;

import com.fenneLin.utils.CommonUtils;
import com.fenneLin.utils.StringUtils;
import com.fenneLin.views.YmConfig;

public class SchemeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleScheme();
		finish();
	}

	private void handleScheme(){
		String scheme = getIntent().getScheme();
		// The scheme check ignores case; a non-blank url query parameter opens that page, and
		// otherwise the reader opens with no URL.
		if ((getPackageName() + ".novel").equalsIgnoreCase(scheme) || "yuemeng".equalsIgnoreCase(scheme)){
			Bundle bundle = CommonUtils.decodeUrl(getIntent().getData().getEncodedQuery());
			String url = bundle.getString("url");
			if (StringUtils.isNotBlank(url)){
				YmConfig.openReader(url);
			}else{
				YmConfig.openReader();
			}
		}
	}
}
