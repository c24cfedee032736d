// Stand-in for the scene SDK's interactive ad (ad serving, not in the first commit): a(view) binds the
// ad to the caller's view (a tap reports clicked; binding reports shown); b() is its image URL (none:
// the caller's image shows the plain placeholder).
package com.obraren.sceneadsdk.hudong_ad.data;

import android.view.View;

public class a {
    private final String placementId;
    private final com.obraren.sceneadsdk.hudong_ad.b.b listener;

    public a(String placementId, com.obraren.sceneadsdk.hudong_ad.b.b listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void a(View view) {
        view.setContentDescription("AD " + placementId);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.a();
            }
        });
        listener.b();
    }

    public String b() {
        return null;
    }
}
