/*
 * Immutable event with the junk-clean button's guide style, position and size, posted by
 * CleanerFragment once the button is laid out.
 */
package com.lorvaria.cleaner.main.event;

/** Where the first tab's junk-clean button is on screen, for the new-user guide overlay. */
public class TipsInfo {
    private final int style;
    /**
     * x and y are window coordinates from getLocationInWindow; width and height are in pixels.
     */
    private final float x;
    private final float y;
    private final int width;
    private final int height;

    public TipsInfo(int style, float x, float y, int width, int height) {
        this.style = style;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getStyle() {
        return style;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
