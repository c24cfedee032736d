/*
 * Runs the phone-boost screen. It starts a background-app scan through the BoostEngine singleton,
 * and results come back as messages on a main-looper Handler. Those messages fill the RecyclerView
 * adapter and set the header total, level colour and clean-button title. The scan starts once,
 * after the usage-permission dialog (when shown) is answered and then after the enter transition
 * ends or a 500 ms fallback, whichever comes first. Checkbox changes, single-item cleans and row
 * removals all recompute totals through updateSummary. On devices below Android M without usage
 * access, the clean button first shows a confirm dialog, counted in BoostCountStore.
 */
package com.lorvaria.cleaner.boost;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.transition.Transition;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvaria.cleaner.R;
import com.lorvaria.cleaner.accessibility.AccessibilityHelper;
import com.lorvaria.cleaner.anim.AnimationLauncher;
import com.lorvaria.cleaner.appmanager.AppManager;
import com.lorvaria.cleaner.base.activity.BaseDialogActivity;
import com.lorvaria.cleaner.boost.data.BoostCountStore;
import com.lorvaria.cleaner.boost.dialog.BoostPopupView;
import com.lorvaria.cleaner.boost.model.BoostItem;
import com.lorvaria.cleaner.boost.model.BoostItemComparator;
import com.lorvaria.cleaner.boost.model.ProcessInfo;
import com.lorvaria.cleaner.boost.view.BoostListAdapter;
import com.lorvaria.cleaner.boost.view.BoostPageView;
import com.lorvaria.cleaner.config.FeatureFlags;
import com.lorvaria.cleaner.dialog.RateDialogHelper;
import com.lorvaria.cleaner.dialog.RequestUsagePermissionDialog;
import com.lorvaria.cleaner.main.CleanerApplication;
import com.lorvaria.cleaner.main.CleanerMainService;
import com.lorvaria.cleaner.setting.activity.BlankTaskIgnoreActivity;
import com.lorvaria.cleaner.tracking.EventTracker;
import com.lorvaria.cleaner.transition.CircleTransform;
import com.lorvaria.cleaner.utils.CacheReleaser;
import com.lorvaria.cleaner.utils.CleanLogUtils;
import com.lorvaria.cleaner.utils.PageNavigator;
import com.lorvaria.cleaner.utils.PermissionUtils;
import com.lorvaria.cleaner.utils.SettingsUtils;
import com.lorvaria.cleaner.utils.SizeFormatter;
import com.lorvaria.cleaner.utils.StatisticsUtils;
import com.lorvaria.cleaner.utils.TransitionUtils;
import com.lorvaria.cleaner.utils.statusbar.StatusBarUtils;
import com.lorvaria.cleaner.view.CommonActionBar;
import com.lorvaria.cleaner.view.CommonCleanButton;
import com.lorvaria.cleaner.view.StickyLayout;
import com.lorvaria.cleaner.view.recycler.RecyclerItemClickListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;

import jp.wasabeef.recyclerview.animators.SlideInLeftAnimator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一键加速界面
 */
public class BoostActivity extends BaseDialogActivity {
    private View rootView;
    /**
     * Counter read before cleaning without usage access. Below 2, the clean button raises it and
     * shows the confirm dialog instead of cleaning; at 2 or more it cleans and shows the banner.
     * updateBoostBanner also shows the banner from 2 on.
     */
    private BoostCountStore countStore;
    private BoostListAdapter listAdapter;
    private BoostItemComparator itemComparator;
    /**
     * Refers to this activity itself; set in onCreate and used by the handler to launch the result
     * animation after an empty scan.
     */
    private Context activityContext;
    private BoostPageView pageView;
    /**
     * Set by the clean button just before cleaning. It is true when usage access is granted or the
     * SDK is M or newer, and it picks log type 3 over 2.
     */
    private boolean usageAccessGranted;
    /**
     * Time of the latest onResume. updateSummary reports the milliseconds elapsed since then as
     * clean_time, or 0 while it is still unset.
     */
    private long resumeTimeMillis;
    private boolean unusedFlag;

    private final boolean featureEnabled = FeatureFlags.isEnabled();
    private final String logTag = BoostActivity.class.getSimpleName();
    /**
     * Bound to the main looper, so engine messages and the 500 ms fallback both run on the UI
     * thread; it is registered with BoostEngine in initPage.
     */
    private BoostActivity.BoostHandler handler = new BoostActivity.BoostHandler(Looper.getMainLooper());
    /**
     * Becomes true only after MSG_SCAN_FINISHED is handled and false again on MSG_SCAN_START. The
     * clean button ignores taps while it is false, and onDestroy reports an unfinished scan when
     * it is false.
     */
    private boolean scanFinished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageView = new BoostPageView();
        final View root = pageView.inflate(LayoutInflater.from(this), R.layout.activity_boost);
        setContentView(root);
        StatusBarUtils.setStatusBarColor(this, Color.WHITE);

        activityContext = this;

        int launchCount = SettingsUtils.getLaunchCount();
        // The dialog appears only for a non-zero even launch count: 2 or 4 show it, 0 or 3 do not.
        // Every answer calls initPage, so with the dialog the page only starts after it closes.
        if (launchCount != 0 && launchCount % 2 == 0) {
            RateDialogHelper.showUsagePermissionDialog(getSupportFragmentManager(), new RequestUsagePermissionDialog.Callback() {
                @Override
                public void onAllow() {
                    initPage(root);
                }

                @Override
                public void onDeny() {
                    initPage(root);
                }

                @Override
                public void onCancel() {
                    initPage(root);
                }
            });
        } else {
            initPage(root);
        }

        StatisticsUtils.onEvent("手机加速");
    }

    private void initPage(View root) {
        // setupViews creates listAdapter before the engine listener is added and the scan started,
        // so the first result message already has an adapter to fill.
        setupViews();
        countStore = new BoostCountStore(getApplicationContext());
        itemComparator = new BoostItemComparator();
        // The handler receives scan progress, results and the other page messages from
        // BoostEngine.
        BoostEngine.getInstance(getApplicationContext()).addListener(handler);
        runAfterEnterTransition(root);
        SettingsUtils.setBoostFlag(CleanerApplication.getInstance(),false);
    }

    /**
     * Starts the scan when the shared-element enter transition ends or after 500 ms, whichever
     * fires first; the scanStarted guard in startScan turns the second call into a no-op.
     */
    private void runAfterEnterTransition(View root) {
        boolean hasTransition = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CircleTransform.prepare(this, root);
            Transition transition = getWindow().getSharedElementEnterTransition();
            if (transition != null) {
                hasTransition = true;
                transition.addListener(new TransitionUtils.TransitionListener() {
                    @Override
                    public void onTransitionEnd(Transition transition) {
                        // The listener removes itself so the transition cannot trigger it again.
                        transition.removeListener(this);
                        startScan();
                    }
                });
            }
        }

        // With no enter transition (below Lollipop or none set) the scan starts at once.
        if (!hasTransition) {
            startScan();
        } else {
            if (handler != null) {
                // Fallback so the scan still starts within 500 ms if onTransitionEnd has not fired
                // by then.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startScan();
                    }
                },500);

            }
        }
    }

    /**
     * Action of an intent delivered through onNewIntent, with a key_index extra naming the adapter
     * row to drop.
     */
    public static final String ACTION_DELETE_ONE = "com.lorvaria.cleaner.main.CleanerMainService.ACTION_DELETE_ONE";

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            String action = intent.getAction();
            // Intents with another action, or with key_index missing (read as -1), are ignored.
            // key_index is the same extra name that showItemPopup puts on the force-stop service
            // intent.
            if (ACTION_DELETE_ONE.equals(action)
                    && intent.getIntExtra("key_index", -1) != -1) {
                if (listAdapter != null) {
                    listAdapter.removeItemAt(intent.getIntExtra("key_index", -1));
                    // Recomputes header and button totals over the remaining rows and passes the
                    // row count on to the adapter.
                    int count = updateSummary(listAdapter.getItems(), true);
                    listAdapter.setSelectedCount(count);
                }
            }
        }
    }

    /**
     * Keeps the transition callback and the 500 ms fallback from starting two scans.
     */
    private boolean scanStarted = false;

    private void startScan() {
        // destroyed comes from the base activity; once it is set, no scan starts.
        if (scanStarted || destroyed) {
            return;
        }
        scanStarted = true;
        BoostEngine.getInstance(getApplicationContext()).startScan();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeTimeMillis = System.currentTimeMillis();
        // State 1 makes the page finish when MSG_BOOST_FINISHED arrives. A single-item clean sets
        // -1 so the page stays open, and each resume puts 1 back.
        BoostManager.getInstance(getApplicationContext()).setState(1);
        if (pageView != null) {
            View bannerView = pageView.getBannerView();
            // Only hides the banner here; showing it is left to updateBoostBanner and the clean
            // button.
            if (PermissionUtils.isUsageAccessGranted(getApplicationContext())) {
                bannerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides the banner when usage access is granted, shows it once the count has reached 2, and
     * otherwise leaves it as it is. Called after a scan finishes and whenever the confirm dialog
     * is dismissed.
     */
    private void updateBoostBanner() {
        if (pageView != null && countStore != null) {
            View bannerView = pageView.getBannerView();
            if (PermissionUtils.isUsageAccessGranted(getApplicationContext())) {
                bannerView.setVisibility(View.GONE);
            } else if (countStore.getCount() >= 2) {
                bannerView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setupViews() {
        CommonActionBar actionBar = pageView.getActionBar();
        actionBar.setTitle(getString(R.string.boost_title));
        actionBar.setBackButtonOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {//处理点击返回事件
                                // The rating dialog is offered only while the rate flag is unset
                                // and the helper's conditions hold; each showing raises the cancel
                                // count by one and records the time. The page finishes in every
                                // case.
                                if (!SettingsUtils.getRateFlag(BoostActivity.this.getApplicationContext())) {
                                    if (RateDialogHelper.shouldShow()) {//是否达到展示条件
                                        RateDialogHelper.show(BoostActivity.this);
                                        int cancelCount = SettingsUtils.getCancelCount(BoostActivity.this.getApplicationContext());
                                        SettingsUtils.setCancelCount(BoostActivity.this.getApplicationContext(), cancelCount + 1);
                                        SettingsUtils.setCancelTime(BoostActivity.this.getApplicationContext(), System.currentTimeMillis());
                                    }
                                }
                BoostActivity.this.finish();
                EventTracker.track("Phone boost page","Back_Button","Home");
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        actionBar.setActionItemVisible(true);
        actionBar.setActionItemBg(R.drawable.phone_boost_ignore_icon);
        actionBar.setActionItemOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {//处理后台应用设置页面点击事件
                EventTracker.track("Phone boost page","task ignore list page",null);
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), BlankTaskIgnoreActivity.class);
                startActivity(intent);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // The header and button start at 0 B in the level-one colour until the first scan result
        // arrives.
        pageView.getSizeText().setText("0");
        pageView.getUnitText().setText("B");
        pageView.getHeaderView().setBgColor(
                getResources().getColor(R.color.common_level_one_color));

        StickyLayout stickyLayout = pageView.getStickyLayout();
        stickyLayout.setOnGiveUpTouchEventListener(new StickyLayout.GiveUpTouchEventListener() {
            @Override
            public boolean giveUpTouchEvent(MotionEvent ev) {//中间区域上下滑动处理
                // Returning true lets the sticky layout take the gesture. That happens only when
                // the first visible child is at adapter position 0 and its top is not above the
                // list, meaning the list is scrolled to its top.
                if (pageView != null) {
                    RecyclerView mRecyclerView = pageView.getRecyclerView();
                    if (mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0)) == 0) {
                        View view = mRecyclerView.getChildAt(0);
                        if (view != null && view.getTop() >= 0) {
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        final int headerHeight = getResources().getDimensionPixelSize(
                R.dimen.boost_sticky_layout_header_height);
        stickyLayout.setOnHeaderHeightListener(new StickyLayout.HeaderHeightListener() {
            @Override
            public void onHeaderHeightChanged(int height) {//中间区域上下滑动处理
                if (pageView != null) {
                    // Header height as a fraction of its full height; for example, 90 px of a 180
                    // px header gives 0.5.
                    float progress = (height * 1.0f) / headerHeight;
                    pageView.setHeaderProgress(progress);
                }
            }
        });

        listAdapter = new BoostListAdapter(getApplicationContext());
        listAdapter.setItemClickListener(new RecyclerItemClickListener() {
            @Override //处理后台应用列表项点击CheckBox之外的点击事件
            public void onItemClick(View view, int pos) {
                Object tag = view.getTag();
                // Rows carry their BoostItem as the view tag; views with any other tag are
                // ignored.
                if (tag != null && tag instanceof BoostItem) {
                    BoostItem boostItem = (BoostItem) tag;
                    showItemPopup(boostItem);
                }
            }
        });
        listAdapter.setCheckedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override //处理后台应用列表项点击CheckBox事件
            @SensorsDataInstrumented
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                Object tag = compoundButton.getTag();
                if (tag != null && tag instanceof BoostItem) {

                    BoostItem item = (BoostItem) tag;
                    // The item's flag is set before the totals are computed because updateSummary
                    // reads isChecked. Passing false leaves the header total and colour unchanged
                    // and refreshes only the button.
                    item.setChecked(isChecked);
                    int count = updateSummary(listAdapter.getItems(), false);
                    listAdapter.setSelectedCount(count);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(compoundButton);
            }
        });
        listAdapter.setCleanClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                EventTracker.track("Phone boost page","cpu check",null);
                PageNavigator.openCpuPage(getApplicationContext());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        pageView.getRecyclerView().setAdapter(listAdapter);
        pageView.getRecyclerView().setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        pageView.getRecyclerView().setItemAnimator(new SlideInLeftAnimator());

        // The format gets value and unit joined into one string, here "0B".
        pageView.getCleanButton().setButtonTitle(
                String.format(getString(R.string.boost_button_text_format), "0B"));
        pageView.getCleanButton().setOnClickListener(new View.OnClickListener() {//处理底部"加速"点击事件
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                EventTracker.track("Phone boost page","clean button","boost result page");
                // Taps before the scan has finished only record the click and do nothing else.
                if (listAdapter == null || !scanFinished || countStore == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                Context context = getApplicationContext();
                // hasCleanableItems asks the adapter whether any row is checked; when none is, a
                // good-condition toast is shown instead.
                boolean hasCleanableItems = hasCleanableItems();
                if (hasCleanableItems) {
                    ArrayList<BoostItem> selectedItems = listAdapter.getSelectedItems();
                    if (selectedItems == null || selectedItems.isEmpty()) {
                        Toast.makeText(context, R.string.boost_no_select_item_tips, Toast.LENGTH_SHORT).show();
                    } else {
                        BoostManager.getInstance(getApplicationContext()).setState(1);
                        boolean clean = true;
                        // From Android M on, or with usage access, cleaning goes ahead. Otherwise
                        // the first two attempts (count 0 and then 1) raise the count and open the
                        // confirm dialog without cleaning. From the third attempt on, cleaning
                        // proceeds and the banner is shown.
                        if (PermissionUtils.isUsageAccessGranted(context) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            usageAccessGranted = true;
                        } else {
                            usageAccessGranted = false;
                            int count = countStore.getCount();
                            if (count < 2) {
                                countStore.setCount(count + 1);
                                showCleanConfirmDialog();
                                clean = false;
                            } else {
                                pageView.getBannerView().setVisibility(View.VISIBLE);
                            }
                        }
                        if (clean) {
                            BoostEngine.getInstance(context).cleanItems(selectedItems);
                            // The logged type is 3 when usageAccessGranted is true and 2
                            // otherwise, the same 2 that the confirm dialog logs.
                            CleanLogUtils.logClean(context, usageAccessGranted ? 3 : 2);
                            SettingsUtils.markBoostCleaned();
                            CacheReleaser.recordCleanCount(selectedItems.size());
                            CacheReleaser.recordCleanTime(System.currentTimeMillis());
                        }
                    }
                } else {
                    Toast.makeText(context, R.string.boost_good_condition_tips, Toast.LENGTH_SHORT).show();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        pageView.showIdleState();

        // Tapping the banner opens the same confirm dialog that the clean button shows on its
        // early attempts.
        pageView.getBannerView().setOnClickListener(new View.OnClickListener() {//处理点击顶部提示条
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                EventTracker.track("Phone boost page","orange button",null);
                showCleanConfirmDialog();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Shows the per-app popup with four click handlers in order: force stop, add to ignore list,
     * cancel, and clean this one item.
     */
    private void showItemPopup(final BoostItem item) {
        if (pageView == null || item == null) return;
        final Context context = getApplicationContext();
        final BoostEngine manager = BoostEngine.getInstance(context);
        pageView.showItemPopup(item, this, new View.OnClickListener() {//处理弹窗"强行停止"点击事件
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                EventTracker.track("boost Popup window","force stop",null);
                pageView.dismissItemPopup();
                // Opens the force-stop page for the package, then sends the item's pids and its
                // current row index to CleanerMainService with a begin-listen action.
                PageNavigator.forceStop(context, item.getPackageName());
                ArrayList<Integer> pidList = new ArrayList<>();
                // Collects one pid per ProcessInfo of the app.
                for (ProcessInfo processInfo : item.getProcesses()) {
                    pidList.add(processInfo.getPid());
                }
                try {
                    Intent intent = new Intent(context, CleanerMainService.class);
                    intent.setAction("com.lorvaria.cleaner.main.CleanerMainService.ACTION_BEGIN_LISTEN_FORCE");
                    intent.putExtra("key_pids", pidList);
                    // indexOf gives -1 when the item is no longer in the adapter list.
                    intent.putExtra("key_index", listAdapter.getItems().indexOf(item));
                    startService(intent);
                } catch (Exception e) {

                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        }, new View.OnClickListener() {//处理弹窗"添加至忽略列表"点击事件
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                EventTracker.track("boost Popup window","add to ignore list",null);
                pageView.dismissItemPopup();
                AppManager appManager = AppManager.getInstance(context);
                // The app is only added to the ignore list; its row stays in the list shown now.
                appManager.addToIgnoreList(item.getPackageName());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        }, new View.OnClickListener() {//处理弹窗"取消"点击事件
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                pageView.dismissItemPopup();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        }, new View.OnClickListener() {//处理弹窗"清理"(单个选项清理)点击事件
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                EventTracker.track("boost Popup window","boost window_clean",null);
                pageView.dismissItemPopup();
                // With -1, a later MSG_BOOST_FINISHED does not close the page, since only state 1
                // finishes it.
                BoostManager.getInstance(getApplicationContext()).setState(-1);
                ArrayList<BoostItem> list = new ArrayList<>();
                list.add(item);
                manager.cleanItemList(list, false);
                // The row is removed from the adapter at once and the totals are recomputed over
                // the remaining rows.
                listAdapter.removeItem(item);
                int count = updateSummary(listAdapter.getItems(), true);
                listAdapter.setSelectedCount(count);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Shows the bottom confirm panel with its cancel and enable actions, and refreshes the banner
     * each time it is dismissed.
     */
    private void showCleanConfirmDialog() {
        if (pageView == null) return;
        final Context context = getApplicationContext();
        final BoostEngine manager = BoostEngine.getInstance(context);
        pageView.showCleanConfirm(this, new View.OnClickListener() {//处理底部悬浮框"取消"点击事件
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                pageView.hideConfirmDialog();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        }, new View.OnClickListener() {//处理底部悬浮框"启用"点击事件
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                BoostPopupView confirmDialog = pageView.getConfirmDialog();
                if (confirmDialog == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // With the checkbox ticked and usage access missing, the accessibility helper is
                // started and usage access is requested instead of cleaning. Otherwise the checked
                // items are cleaned directly.
                if (confirmDialog.getCheckBox().isChecked() &&
                        !PermissionUtils.isUsageAccessGranted(context)) {
                    AccessibilityHelper.getInstance(context).start();
                    PermissionUtils.requestUsageAccess(context);
                } else {
                    ArrayList<BoostItem> selectedItems = listAdapter.getSelectedItems();
                    if (selectedItems == null || selectedItems.isEmpty()) {
                        Toast.makeText(context, R.string.boost_no_select_item_tips,
                                Toast.LENGTH_SHORT).show();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    // Logged as type 2, the value the clean button uses when usage access is
                    // missing.
                    CleanLogUtils.logClean(getApplicationContext(), 2);
                    manager.cleanItems(selectedItems);
                    SettingsUtils.markBoostCleaned();
                    CacheReleaser.recordCleanCount(selectedItems.size());
                    CacheReleaser.recordCleanTime(System.currentTimeMillis());
                }
                // Reached after both branches; only the empty-selection return leaves the panel
                // open.
                pageView.hideConfirmDialog();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // The dismiss listener is attached to the dialog that showCleanConfirm has just set up in
        // pageView; on dismissal updateBoostBanner shows the banner once the count has reached 2.
        pageView.getConfirmDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                updateBoostBanner();
            }
        });
    }

    /**
     * Handles both progress and final results. The list in msg.obj is sorted, summed into the
     * header and button, and then replaces the adapter contents as a whole rather than being
     * appended, followed by a full refresh.
     */
    private void handleScanResult(Message msg) {
        if (msg == null || listAdapter == null) {
            return;
        }
        ArrayList<BoostItem> itemList = null;
        if (msg.obj != null) {
            itemList = (ArrayList<BoostItem>) msg.obj;
        }

        Collections.sort(itemList, itemComparator);
        // Totals are computed before setItems, so the adapter receives its selected count before
        // its new rows.
        int count = updateSummary(itemList, true);
        listAdapter.setSelectedCount(count);
        listAdapter.setItems(itemList);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the number of items in the list, whether or not they are checked. The header total
     * covers every item, while the button total only adds the checked items.
     */
    private int updateSummary(ArrayList<BoostItem> itemList, boolean updateHeaderView) {
        long boostTotalSize = 0;
        long selectedTotalSize = 0;
        int count = 0;
        for (BoostItem item : itemList) {
            boostTotalSize += item.getSize();
            count++;
            if (item.isChecked()) {
                selectedTotalSize += item.getSize();
            }
        }
        String[] buttonSummaryArr;
        // A zero total gives "0" and "B" directly; any other total is split by SizeFormatter into
        // a number part and a unit part.
        if (boostTotalSize == 0) {
            buttonSummaryArr = new String[]{String.valueOf(0), "B"};
        } else {
            buttonSummaryArr = SizeFormatter.split(boostTotalSize);
        }
        String[] cleanSummaryArr;
        if (selectedTotalSize == 0) {
            cleanSummaryArr = new String[]{String.valueOf(0), "B"};
        } else {
            cleanSummaryArr = SizeFormatter.split(selectedTotalSize);
        }
        // Callers that change the list pass true. A checkbox change passes false so the header
        // keeps its total, logo and colour.
        if (updateHeaderView) {
            Resources resources = getResources();
            int bgColor = resources.getColor(R.color.common_level_one_color);
            // 100 MB / 300 MB thresholds for the header level
            if (boostTotalSize <= 100L * 1024 * 1024) {
                pageView.getLogoView().setImageResource(R.drawable.boost_free_logo_level1);
                pageView.getCleanButton().setLevel(1);
            } else if (boostTotalSize <= 300L * 1024 * 1024) {
                bgColor = resources.getColor(R.color.common_level_two_color);
                pageView.getLogoView().setImageResource(R.drawable.boost_free_logo_level2);
                pageView.getCleanButton().setLevel(2);
            } else {
                bgColor = resources.getColor(R.color.common_level_three_color);
                pageView.getLogoView().setImageResource(R.drawable.boost_free_logo_level3);
                pageView.getCleanButton().setLevel(3);
            }
            pageView.getHeaderView().setBgColor(bgColor);
            pageView.getSizeText().setTextColor(bgColor);
            pageView.getSizeText().setText(buttonSummaryArr[0]);
            pageView.getUnitText().setTextColor(bgColor);
            pageView.getUnitText().setText(buttonSummaryArr[1]);
        }
        // A scanning event is sent on every call, checkbox changes included, with clean_time
        // measured from the latest onResume.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("clean_ram", SizeFormatter.formatBytes(boostTotalSize));
            jsonObject.put("clean_resule", hasCleanableItems() ? "可清理":"状态良好");
            jsonObject.put("clean_time", resumeTimeMillis>0?(System.currentTimeMillis() - resumeTimeMillis):0);
            jsonObject.put("clean_type", "手机加速");
            jsonObject.put("doing_state", "已完成");
            jsonObject.put("open_entrance",StatisticsUtils.getEntrance());
            StatisticsUtils.track("scanning", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The button always shows the checked total. For example, two checked items of 30 MB and
        // 20 MB give 52428800 bytes, split by SizeFormatter, however large the whole list is.
        pageView.getCleanButton().setButtonTitle(
                String.format(getString(R.string.boost_button_text_format),
                        cleanSummaryArr[0] + cleanSummaryArr[1]));
        return count;
    }

    /**
     * Recomputes only the button from the adapter's selected items, leaving the header untouched;
     * with nothing selected it shows 0B and a count of 0.
     */
    private void refreshCleanButton() {
        if (pageView == null || listAdapter == null) {
            return;
        }
        CommonCleanButton cleanButton = pageView.getCleanButton();
        ArrayList<BoostItem> selectedItems = listAdapter.getSelectedItems();
        long selectedSize = 0;
        int count = 0;
        if (selectedItems != null && !selectedItems.isEmpty()) {
            count = selectedItems.size();
            for (BoostItem item : selectedItems) {
                selectedSize += item.getSize();
            }
        }
        listAdapter.setSelectedCount(count);
        String sizeSummary;
        if (selectedSize == 0) {
            sizeSummary = "0B";
        } else {
            sizeSummary = SizeFormatter.formatSize(selectedSize);
        }
        cleanButton.setButtonTitle(
                String.format(getString(R.string.boost_button_text_format), sizeSummary));

    }

    private void showCpuTemperature(Message msg) {

        if (pageView == null) {
            return;
        }
        double temperature = 0.0;
        if (msg != null && msg.obj != null) {
            // When present, msg.obj must be a Double; a missing value shows as 0.0.
            temperature = ((Double) msg.obj).doubleValue();
        }

        String format = getString(R.string.boost_cpu_temp_celsius_format);
        // new BigDecimal(double) keeps the exact binary value, and setScale(1, HALF_UP) then
        // rounds it to one decimal; for example, 45.25 becomes 45.3 and 45.24 becomes 45.2.
        BigDecimal bigDecimal = new BigDecimal(temperature);

        listAdapter.setCpuTemp(temperature,
                String.format(format, bigDecimal.setScale(1, RoundingMode.HALF_UP).toString()));

    }

    private boolean hasCleanableItems() {
        if (listAdapter != null) {
            return listAdapter.hasChecked();
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of Back is handled, not key repeats. When the rating dialog is
        // shown, finish is called here before the default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            EventTracker.track("Phone boost page","Back_Button","Home");
            if (!SettingsUtils.getRateFlag(getApplicationContext())) {
                if (RateDialogHelper.shouldShow()) {//是否达到展示条件
                    RateDialogHelper.show(BoostActivity.this);
                    int cancelCount = SettingsUtils.getCancelCount(this.getApplicationContext());
                    SettingsUtils.setCancelCount(this.getApplicationContext(), cancelCount + 1);
                    SettingsUtils.setCancelTime(this.getApplicationContext(), System.currentTimeMillis());
                    finish();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the handler that initPage added to the engine.
        BoostEngine.getInstance(getApplicationContext()).removeListener(handler);
        // A scan that never reached MSG_SCAN_FINISHED is reported as unfinished with empty values.
        if(!scanFinished){
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("clean_ram", "");
                jsonObject.put("clean_resule", "");
                jsonObject.put("clean_time", "");
                jsonObject.put("clean_type", "手机加速");
                jsonObject.put("doing_state", "未完成");
                jsonObject.put("open_entrance",StatisticsUtils.getEntrance());
                StatisticsUtils.track("scanning", jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Dispatches BoostEngine messages on the main looper. Nothing is handled once the activity is
     * destroyed or while pageView is still null.
     */
    private class BoostHandler extends Handler {

        public BoostHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            if (destroyed) {
                return;
            }
            if (pageView == null) {
                return;
            }
            switch (msg.what) {
                // A new scan clears the list, starts the scan animation, hides the clean button
                // and resets scanFinished.
                case BoostEngine.MSG_SCAN_START:
                    pageView.showScanningState();
                    pageView.resetList();
                    scanFinished = false;
                    pageView.showScanAnim();
                    pageView.getCleanButton().setVisibility(View.GONE);
                    break;
                // Partial results replace the list. The page shows the scanning state while some
                // row is checked and the idle state otherwise.
                case BoostEngine.MSG_SCAN_PROGRESS:
                    pageView.hideScanAnim();
                    handleScanResult(msg);
                    if (hasCleanableItems()) {
                        pageView.showScanningState();
                    } else {
                        pageView.showIdleState();
                    }
                    break;
                case BoostEngine.MSG_SCAN_FINISHED:
                    // The engine is told first; then the final list is shown, both scan animations
                    // are hidden and the clean button becomes visible.
                    BoostEngine.getInstance(getApplicationContext()).onScanFinished();
                    handleScanResult(msg);
                    pageView.hideScanAnimFinal();
                    pageView.hideScanAnim();
                    pageView.getCleanButton().setVisibility(View.VISIBLE);
                    updateBoostBanner();
                    // With nothing checked, the page reports a good-condition result, launches the
                    // result animation with an empty list and closes itself.
                    if (hasCleanableItems()) {
                        pageView.showScanningState();
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("clean_ram", 0);
                            jsonObject.put("clean_resule", "状态良好");
                            jsonObject.put("clean_time", 0);
                            jsonObject.put("clean_type", "手机加速");
                            jsonObject.put("doing_state", "已完成");
                            jsonObject.put("open_entrance",StatisticsUtils.getEntrance());
                            StatisticsUtils.track("scanning", jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        AnimationLauncher.launch(activityContext, new ArrayList<String>(), -1L, false);
                        finish();
                    }
                    // Set even after finish() so that onDestroy does not report this scan as
                    // unfinished.
                    scanFinished = true;
                    break;
                // Closes the page only when the state is 1, as set by onResume and the clean
                // button; after a single-item clean the state is -1 and the page stays.
                case BoostEngine.MSG_BOOST_FINISHED:
                    int boostState = BoostManager.getInstance(getApplicationContext()).getState();
                    if (boostState == 1) {
                        finish();
                    }
                    break;
                case BoostEngine.MSG_CPU_TEMPERATURE:
                    showCpuTemperature(msg);
                    break;
                // This numeric code closes the page as well.
                case 30505:
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

}
