/*
 * Wraps the boost page's inflated layout and two dialogs for the page that drives them. inflate
 * must run first, because every getter and state method looks views up under root. At most one
 * item popup and one confirm sheet are open at a time, since each show method dismisses its
 * predecessor first.
 */
package com.lorvaria.cleaner.boost.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvaria.cleaner.R;
import com.lorvaria.cleaner.boost.dialog.BoostPopupView;
import com.lorvaria.cleaner.boost.model.BoostItem;
import com.lorvaria.cleaner.utils.SizeFormatter;
import com.lorvaria.cleaner.view.CommonActionBar;
import com.lorvaria.cleaner.view.CommonCleanButton;
import com.lorvaria.cleaner.view.StickyLayout;

import java.util.ArrayList;

/**
 * The views of the boost page (layout activity_boost) and its two dialogs: the item popup and the
 * usage-access confirm sheet.
 */
public class BoostPageView {
    /**
     * Null until inflate is called, so any getter called earlier throws a NullPointerException.
     */
    private View root;
    private Dialog itemPopup;
    private BoostPopupView confirmDialog;

    public View inflate(LayoutInflater inflater, int layout) {
        // With no parent the layout params of the layout's root are not applied until the page
        // attaches the view.
        root = inflater.inflate(layout, null);
        return root;
    }

    public View getBannerView() {
        // Each getter calls findViewById again on every call; nothing is cached.
        return root.findViewById(R.id.boost_banner);
    }

    public CommonActionBar getActionBar() {
        return root.findViewById(R.id.boost_actionbar);
    }

    public TextView getSizeText() {
        return root.findViewById(R.id.boost_size);
    }

    public TextView getUnitText() {
        return root.findViewById(R.id.boost_unit);
    }

    public BoostHeaderView getHeaderView() {
        return root.findViewById(R.id.boost_header);
    }

    public StickyLayout getStickyLayout() {
        return root.findViewById(R.id.boost_sticky_layout);
    }

    public RecyclerView getRecyclerView() {
        return root.findViewById(R.id.boost_recycler);
    }

    public CommonCleanButton getCleanButton() {
        return root.findViewById(R.id.boost_clean_button);
    }

    public ImageView getLogoView() {
        return root.findViewById(R.id.boost_logo);
    }

    /** Progress 1 shows the header fully, 0 when it is collapsed. */
    public void setHeaderProgress(float progress) {
        // Clamped to [0, 1], so 1.4 gives full opacity and -0.2 hides the logo.
        getLogoView().setAlpha(Math.max(0f, Math.min(1f, progress)));
    }

    public void showIdleState() {
        ((TextView) root.findViewById(R.id.boost_status)).setText(R.string.boost_status_idle);
    }

    public void showScanningState() {
        ((TextView) root.findViewById(R.id.boost_status)).setText(R.string.boost_status_found);
    }

    /**
     * Does nothing unless the RecyclerView's adapter is a BoostListAdapter; otherwise the adapter
     * gets a fresh empty list.
     */
    public void resetList() {
        RecyclerView.Adapter<?> adapter = getRecyclerView().getAdapter();
        if (adapter instanceof BoostListAdapter) {
            ((BoostListAdapter) adapter).setItems(new ArrayList<BoostItem>());
        }
    }

    public void showScanAnim() {
        // Showing the scan animation also replaces the status text, so it overrides showIdleState
        // or showScanningState.
        root.findViewById(R.id.boost_scan_progress).setVisibility(View.VISIBLE);
        ((TextView) root.findViewById(R.id.boost_status)).setText(R.string.boost_status_scanning);
    }

    public void hideScanAnim() {
        root.findViewById(R.id.boost_scan_progress).setVisibility(View.GONE);
    }

    /**
     * Does the same as hideScanAnim.
     */
    public void hideScanAnimFinal() {
        hideScanAnim();
    }

    public void showItemPopup(BoostItem item, Activity activity, View.OnClickListener forceStop,
                              View.OnClickListener ignore, View.OnClickListener cancel, View.OnClickListener clean) {
        // Dismisses any earlier popup first, so only one item popup is open at a time.
        dismissItemPopup();
        itemPopup = new Dialog(activity);
        itemPopup.requestWindowFeature(Window.FEATURE_NO_TITLE);
        itemPopup.setContentView(R.layout.boost_item_popup);
        ((TextView) itemPopup.findViewById(R.id.boost_popup_name)).setText(item.getAppName());
        ((TextView) itemPopup.findViewById(R.id.boost_popup_size)).setText(SizeFormatter.formatSize(item.getSize()));
        // None of these listeners closes the popup by itself; the caller closes it through
        // dismissItemPopup.
        itemPopup.findViewById(R.id.boost_popup_force_stop).setOnClickListener(forceStop);
        itemPopup.findViewById(R.id.boost_popup_ignore).setOnClickListener(ignore);
        itemPopup.findViewById(R.id.boost_popup_cancel).setOnClickListener(cancel);
        itemPopup.findViewById(R.id.boost_popup_clean).setOnClickListener(clean);
        itemPopup.show();
    }

    public void dismissItemPopup() {
        if (itemPopup != null) {
            itemPopup.dismiss();
            // Cleared, so a second dismissItemPopup call does nothing.
            itemPopup = null;
        }
    }

    public void showCleanConfirm(Activity activity, View.OnClickListener cancel, View.OnClickListener enable) {
        // A new sheet is built on every call, so the check box always starts in its layout default
        // state.
        hideConfirmDialog();
        confirmDialog = new BoostPopupView(activity);
        confirmDialog.setCancelListener(cancel);
        confirmDialog.setEnableListener(enable);
        confirmDialog.show();
    }

    public void hideConfirmDialog() {
        if (confirmDialog != null) {
            // The field still points at the dismissed sheet, so getConfirmDialog returns it and a
            // repeat call dismisses it again.
            confirmDialog.dismiss();
        }
    }

    /**
     * Null until showCleanConfirm has run once.
     */
    public BoostPopupView getConfirmDialog() {
        return confirmDialog;
    }
}
