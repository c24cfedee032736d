/*
 * Event carrying the index of the tab HomeActivity should switch to.
 */
package com.lorvaria.cleaner.main.event;

/** Asks HomeActivity to show the tab with this index. */
public class TabSwitchEvent {
    public int tabIndex;

    public TabSwitchEvent(int tabIndex) {
        this.tabIndex = tabIndex;
    }
}
