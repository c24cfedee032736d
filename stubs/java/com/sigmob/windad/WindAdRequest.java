/*
 * Stand-in for the Sigmob ad SDK (windad): no registry serves it. A plain filler: loads report success, a shown
 * reward video is a full-screen page with a solid box and the word AD, and it reports play, end and closed with
 * a complete reward. Only the members the code calls, in the SDK's older API forms.
 */
package com.sigmob.windad;

import java.util.Map;

public class WindAdRequest {
    private final String placementId;
    private final String userId;
    private final Map<String, Object> options;

    public WindAdRequest(String placementId, String userId, Map<String, Object> options) {
        this.placementId = placementId;
        this.userId = userId;
        this.options = options;
    }

    public String getPlacementId() {
        return placementId;
    }
}
