/*
 * Gives SDK fragments a fixed setup order. onCreateView inflates the subclass's layout and keeps
 * it in mRootView, and onViewCreated then calls initViews followed by initListeners.
 */
package com.obraren.sceneadsdk.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Fragment base of the SDK: inflates getLayoutResId(), then runs initViews() and initListeners().
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Set in onCreateView, so subclasses can look up views on it from initViews onward.
     */
    protected View mRootView;

    protected abstract int getLayoutResId();

    protected abstract void initViews();

    protected abstract void initListeners();

    /**
     * @return true when the fragment consumed the back press
     */
    public abstract boolean handleBackPress();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(getLayoutResId(), container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are found before listeners are attached, so initListeners can rely on fields set
        // by initViews.
        initViews();
        initListeners();
    }
}
