/*
 * Stand-in for the Sigmob ad SDK (windad): no registry serves it. A plain filler: loads report success, a shown
 * reward video is a full-screen page with a solid box and the word AD, and it reports play, end and closed with
 * a complete reward. Only the members the code calls, in the SDK's older API forms.
 */
package com.sigmob.windad.rewardedVideo;

public class WindRewardInfo {
    private final boolean complete;

    public WindRewardInfo(boolean complete) {
        this.complete = complete;
    }

    public boolean isComplete() {
        return complete;
    }
}
