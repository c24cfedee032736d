/*
 * Stand-in for com.mintegral.msdk.videocommon.model.AdReadyInfo of the Mintegral ad SDK: no registry serves it,
 * and a real Mintegral library would clash with the project's hand-written com.mintegral.msdk.reward.R. A plain
 * type, so that the project's RewardVideoListener compiles (nothing in the project uses it).
 */
package com.mintegral.msdk.videocommon.model;

public class AdReadyInfo {
    private final String unitId;

    public AdReadyInfo(String unitId) {
        this.unitId = unitId;
    }

    public String getUnitId() {
        return unitId;
    }
}
