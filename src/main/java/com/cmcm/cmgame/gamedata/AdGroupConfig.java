/*
 * Data holder filled from JSON by reflection; it has no setters, and the id and list are null when
 * absent.
 */
package com.cmcm.cmgame.gamedata;

import java.util.List;

/**
 * Cross-promotion groups: for a game id (or "common"), the games suggested when leaving it.
 */
public class AdGroupConfig {
    public static class AdGroup {
        private String groupId;
        private List<String> adIds;

        public String getGroupId() {
            return groupId;
        }

        public List<String> getAdIds() {
            return adIds;
        }
    }
}
