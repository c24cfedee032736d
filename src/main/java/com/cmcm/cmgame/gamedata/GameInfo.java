/*
 * Read-only record of one game: every field has only a getter, and the nested H5Info carries the
 * address and version strings for loading the game's web page, so callers read a GameInfo but
 * never change it through this class.
 */
package com.cmcm.cmgame.gamedata;

import java.util.ArrayList;

/**
 * One game of the list (Gson-mapped from the game back end).
 */
public class GameInfo {
    private String gameId;
    private String name;
    private String slogan;
    private String iconUrl;
    private int gameIdServer;
    private String gameType;
    /**
     * A boxed Boolean, so it can be null when the source leaves it out; a caller that unboxes
     * getHaveSetState must check for null first.
     */
    private Boolean haveSetState;
    private ArrayList<String> typeTags;
    private boolean useAlternateVersion;
    /**
     * May be null for a game without H5 data; check getH5Info before reading its URL or versions.
     */
    private H5Info h5Info;

    /** Where and in which version the H5 game is loaded. */
    public static class H5Info {
        private String url;
        private String version;
        private String alternateVersion;
        private String loadingImageUrl;
        private String rewardVideoId;

        public String getUrl() {
            return url;
        }

        public String getVersion() {
            return version;
        }

        public String getAlternateVersion() {
            return alternateVersion;
        }

        public String getLoadingImageUrl() {
            return loadingImageUrl;
        }

        public String getRewardVideoId() {
            return rewardVideoId;
        }
    }

    public String getGameId() {
        return gameId;
    }

    public String getName() {
        return name;
    }

    public String getSlogan() {
        return slogan;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getGameIdServer() {
        return gameIdServer;
    }

    public String getGameType() {
        return gameType;
    }

    public Boolean getHaveSetState() {
        return haveSetState;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that changes it changes this game's
     * tags.
     */
    public ArrayList<String> getTypeTags() {
        return typeTags;
    }

    public boolean usesAlternateVersion() {
        return useAlternateVersion;
    }

    public H5Info getH5Info() {
        return h5Info;
    }
}
