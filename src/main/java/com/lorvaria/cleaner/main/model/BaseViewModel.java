/*
 * Base for home-screen cards: subclasses supply their view and override the lifecycle hooks, which
 * are all no-ops here. The constructor ignores its arguments, and the visible flag, true by
 * default, is only stored and returned.
 */
package com.lorvaria.cleaner.main.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseViewModel {

    private boolean visible = true;

    public BaseViewModel(LayoutInflater inflater, ViewGroup parent, Context context) {
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    abstract public View getView();

    public void onHide() {
    }

    public void onShow() {
    }

    public void onReset() {

    }

    public void onVisibilityChanged(boolean visible) {

    }
}
