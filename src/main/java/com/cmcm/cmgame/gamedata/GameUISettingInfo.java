/*
 * Plain holder of the look settings for the game views, written through setters and read back
 * through getters, with no checks and no derived values. Defaults come from the field
 * initializers: no background (-1), automatic height on, square icons and no row cap, everything
 * else zero or false.
 */
package com.cmcm.cmgame.gamedata;

/**
 * The look GameView's attributes give the game views (carried to the tab pages as JSON).
 */
public class GameUISettingInfo {
    private float titleTextSize;
    private int titleTextColor;
    /**
     * -1 means no background resource was set.
     */
    private int backgroundRes = -1;
    private int indicatorColor;
    private float indicatorHeight;
    private float indicatorCornerRadius;
    private int selectedTextColor;
    private int unselectedTextColor;
    private boolean singleTab;
    /**
     * autoHeight, ratio and rowCount have no setters, so they keep these defaults unless the
     * object is filled another way, such as from the JSON it is carried in.
     */
    private boolean autoHeight = true;
    /** Icon height over width of a game cell. */
    private float ratio = 1f;
    /** Rows of games shown per category; -1 leaves the adapter's count. */
    private int rowCount = -1;

    public float getTitleTextSize() {
        return titleTextSize;
    }

    public void setTitleTextSize(float titleTextSize) {
        this.titleTextSize = titleTextSize;
    }

    public int getTitleTextColor() {
        return titleTextColor;
    }

    public void setTitleTextColor(int titleTextColor) {
        this.titleTextColor = titleTextColor;
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }

    public void setBackgroundRes(int backgroundRes) {
        this.backgroundRes = backgroundRes;
    }

    public int getIndicatorColor() {
        return indicatorColor;
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
    }

    public float getIndicatorHeight() {
        return indicatorHeight;
    }

    public void setIndicatorHeight(float indicatorHeight) {
        this.indicatorHeight = indicatorHeight;
    }

    public float getIndicatorCornerRadius() {
        return indicatorCornerRadius;
    }

    public void setIndicatorCornerRadius(float indicatorCornerRadius) {
        this.indicatorCornerRadius = indicatorCornerRadius;
    }

    public int getSelectedTextColor() {
        return selectedTextColor;
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
    }

    public int getUnselectedTextColor() {
        return unselectedTextColor;
    }

    public void setUnselectedTextColor(int unselectedTextColor) {
        this.unselectedTextColor = unselectedTextColor;
    }

    /**
     * Uses a get prefix for a boolean, unlike isAutoHeight; code that reads this object by
     * accessor name must use getSingleTab.
     */
    public boolean getSingleTab() {
        return singleTab;
    }

    public void setSingleTab(boolean singleTab) {
        this.singleTab = singleTab;
    }

    public boolean isAutoHeight() {
        return autoHeight;
    }

    public float getRatio() {
        return ratio;
    }

    public int getRowCount() {
        return rowCount;
    }
}
