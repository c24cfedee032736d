/*
 * Runs the junk-clean screen. If JunkCleanManager already holds a last clean result, the screen
 * shows that result and closes at once. Otherwise it builds an expandable list of junk groups and
 * starts a scan whose messages reach uiHandler on the main thread. That handler fills groupItems
 * and secondItems, which the adapter reads from the same objects, and it refreshes the size view
 * and the button. The scanStopped flag is shared by the button, the handler and a background
 * ticker thread: while it is false the button stops the scan and the ticker posts path text, and
 * once it is true the button starts the clean. releaseResources tears everything down once,
 * whichever exit path runs first.
 */
package com.lorvaria.cleaner.junkclean;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.transition.Transition;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaria.cleaner.R;
import com.lorvaria.cleaner.analytics.EventTracker;
import com.lorvaria.cleaner.anim.AnimationLauncher;
import com.lorvaria.cleaner.base.activity.BaseActivity;
import com.lorvaria.cleaner.bean.CleanerPackageStats;
import com.lorvaria.cleaner.boost.BoostManager;
import com.lorvaria.cleaner.junkclean.bean.JunkCleanInfo;
import com.lorvaria.cleaner.junkclean.manager.JunkCleanManager;
import com.lorvaria.cleaner.junkclean.view.NewJunkSizeView;
import com.lorvaria.cleaner.main.CleanerApplication;
import com.lorvaria.cleaner.recommend.RecommendManager;
import com.lorvaria.cleaner.transition.CircleTransform;
import com.lorvaria.cleaner.utils.CleanLogUtils;
import com.lorvaria.cleaner.utils.PackageCacheUtils;
import com.lorvaria.cleaner.utils.SettingsUtils;
import com.lorvaria.cleaner.utils.SizeFormatter;
import com.lorvaria.cleaner.utils.StatisticsUtils;
import com.lorvaria.cleaner.utils.TransitionUtils;
import com.lorvaria.cleaner.utils.statusbar.StatusBarUtils;
import com.lorvaria.cleaner.view.CommonActionBar;
import com.lorvaria.cleaner.view.CommonCleanButton;
import com.lorvaria.cleaner.view.GradientCircleView;
import com.lorvaria.cleaner.view.HeaderExpandableListView;
import com.lorvaria.cleaner.view.StickyLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the sticky layout's give-up callback through giveUpTouchEvent, which answers from the
 * list's scroll position.
 */
public class JunkCleanActivity extends BaseActivity implements StickyLayout.GiveUpTouchEventListener {

    private CommonActionBar actionBar;
    private ViewGroup contentLayout;

    private HeaderExpandableListView folderList;
    private View stickyHeader;

    private JunkCleanAdapter junkAdapter;

    private CommonCleanButton cleanButton;
    private NewJunkSizeView sizeInfoView;

    /**
     * Group header infos in display order, built once in initAdapter; index lookups against the
     * adapter rely on this order.
     */
    private List<JunkCleanInfo> junkInfos;
    /**
     * Maps each group info to its child list; a value is null until the first item for that group
     * arrives. Lookups depend on JunkCleanInfo's equals and hashCode.
     */
    private HashMap<JunkCleanInfo, ArrayList<JunkCleanInfo>> groupItems;
    /**
     * Maps a child info to its own sub-entries, for example the per-package entries under the
     * system cache item.
     */
    private HashMap<JunkCleanInfo, ArrayList<JunkCleanInfo>> secondItems;

    private Handler uiHandler;

    /**
     * Volatile because the ticker thread reads it in its loop while the main thread writes it.
     */
    private volatile boolean scanStopped;

    private int sizeInfoHeight;

    private int headSize;

    private View scanPathLayout;

    private TextView scanPathText;

    /**
     * Static, so it outlives this instance; the adapter adds the packages it reports as cleaned,
     * and onResume drains the list.
     */
    private static List<String> pendingCachePackages = new ArrayList<>();
    /**
     * Makes releaseResources run its body only once, although onDestroy, onBackPressed and finish
     * all call it.
     */
    private boolean exitHandled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        exitHandled = false;
        // A non-empty map sends this launch down the show-result branch, and no list or scan is
        // ever built.
        Map<String, Long> stringLongMap = JunkCleanManager.getInstance(getApplicationContext()).getLastCleanResult();
        if (!stringLongMap.isEmpty()){

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("clean_ram",0);
                jsonObject.put("clean_resule","状态良好");
                // startTime is set only in onResume, so it is still 0 during onCreate and
                // clean_time is logged as 0 here.
                jsonObject.put("clean_time",startTime > 0 ? System.currentTimeMillis() - startTime : 0);
                jsonObject.put("clean_type","垃圾清理");
                jsonObject.put("doing_state","已完成");
                jsonObject.put("open_entrance",StatisticsUtils.getOpenEntrance());
                StatisticsUtils.trackEvent("scanning", jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            AnimationLauncher.showCleanResult(this, new ArrayList<String>(), stringLongMap.get("fileSize"), stringLongMap.get("lastCleanTime"));
            // No scan runs here, so closing logs no unfinished scan.
            scanStopped = true;
            // The overridden finish runs releaseResources before any view, adapter or handler
            // exists; its null checks cover that case.
            finish();
        }else{

            setContentView(R.layout.junk_clean_content);

            StatusBarUtils.setStatusBarColor(this, -1);

            initViews();
            initAdapter();
            // The handler must exist before runEnterTransition, because that call may start the
            // scan at once and the scan is given uiHandler.
            initHandler();

            runEnterTransition();

            SettingsUtils.setNeedJunkClean(CleanerApplication.getInstance(), false);

            // scanStopped still holds its default false here, so the ticker starts looping even
            // when the scan itself waits for the enter transition.
            startScanTicker();
            cleanButton.setButtonTitle("停止扫描");

            // 统计：扫描垃圾
            StatisticsUtils.trackScanStart("垃圾清理");
        }
    }

    private void runEnterTransition(){

        // Without the extra, the default false skips the circle transition and starts the scan
        // straight away.
        boolean isAnim = getIntent().getBooleanExtra("activity_animation", false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isAnim) {
            CircleTransform.startEnterTransition(JunkCleanActivity.this, contentLayout);

            if(getWindow().getSharedElementEnterTransition() != null) {
                getWindow().getSharedElementEnterTransition().addListener(new TransitionUtils.TransitionListener() {
                    @Override
                    public void onTransitionEnd(Transition transition) {
                        // The listener removes itself first so the scan is started only once per
                        // shared-element transition.
                        getWindow().getSharedElementEnterTransition().removeListener(this);

                        startScan();
                    }
                });
            }
        } else {
            startScan();
        }
    }

    private void initViews() {
        sizeInfoHeight = getResources().getDimensionPixelSize(R.dimen.junk_clean_size_info_height);
        headSize = getResources().getDimensionPixelSize(R.dimen.junk_clean_head_size);
        initActionBar();
        contentLayout = findViewById(R.id.junk_clean_content_view);

        scanPathLayout = findViewById(R.id.scan_file_path_layout);
        scanPathText = findViewById(R.id.scan_file_path);

        folderList = findViewById(R.id.junk_clean_folder_list);
        // Kept for getListScrollY, which adds its height once the list has scrolled past the first
        // row.
        stickyHeader = folderList.getHeaderView();
        // 添加list尾部
        View footerView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.junk_clean_footer_view, null);
        // The footer gets a fixed height from a dimension resource, because a view inflated with a
        // null parent has no layout params of its own.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT
                , getApplicationContext().getResources().getDimensionPixelSize(R.dimen.junk_clean_list_footer_height));

        footerView.setLayoutParams(params);
        folderList.getExpandableListView().addFooterView(footerView);

        sizeInfoView = findViewById(R.id.junk_clean_size_info);

        cleanButton = findViewById(R.id.junk_clean_cleaning_button);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // True after the scan finishes or the user stops it; the button then acts as
                // "clean" instead of "stop scan".
                if(scanStopped) {

                    // Only the group-level chosen flags in junkInfos are checked, not the child
                    // items.
                    boolean hasChooseItem = false;
                    for(JunkCleanInfo junkCleanInfo: junkInfos){
                        if(junkCleanInfo.isChoosed()){
                            hasChooseItem = true;
                            break;
                        }
                    }

                    if(!hasChooseItem){
                        // The click is still reported to the analytics helper on this early
                        // return.
                        Toast.makeText(getApplicationContext(), R.string.junk_clean_file_no_select_item_tips, Toast.LENGTH_SHORT).show();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }

                    // 清理事件
                    JunkCleanActivity.this.cleanButton.setClickable(false);

                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("clean_ram",0);
                        jsonObject.put("clean_resule","状态良好");
                        jsonObject.put("clean_time",startTime > 0 ? System.currentTimeMillis() - startTime : 0);
                        jsonObject.put("clean_type","垃圾清理");
                        jsonObject.put("doing_state","已完成");
                        jsonObject.put("open_entrance",StatisticsUtils.getOpenEntrance());
                        StatisticsUtils.trackEvent("scanning", jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    ArrayList<String> autoCleanPkgList = JunkCleanManager.getInstance(getApplicationContext()).getAutoCleanPackages();
                    // The adapter's total is read once and used for both the animation and
                    // updateCleanInfo.
                    long inSize = junkAdapter.getTotalSize();

                    AnimationLauncher.startCleanAnimation(JunkCleanActivity.this, autoCleanPkgList,inSize);

                    // The clean animation is launched before the manager starts cleaning, and the
                    // clean info is updated afterwards with the same size.
                    JunkCleanManager.getInstance(getApplicationContext()).startClean();

                    // 更新清理信息
                    JunkCleanManager.getInstance(getApplicationContext()).updateCleanInfo(inSize);
                }else{
                    // Set before stopScan so the ticker loop ends and onSizeChanged starts showing
                    // "clean" titles.
                    scanStopped = true;
                    JunkCleanActivity.this.stopScan();
                    sizeInfoView.stopAnimation();
                    scanPathLayout.setVisibility(View.GONE);

                    // 统计：扫描垃圾中，停止扫描
                    StatisticsUtils.trackClick("垃圾清理", "停止扫描");
                }

                // Logged for both button modes, but not after the no-selection return above.
                EventTracker.trackEvent("Junk clean page", "junk clean_button", "junk result page");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        sizeInfoView.setListener(new NewJunkSizeView.SizeChangeListener() {
            @Override
            public void onColorChanged(int color) {
                if (color != getResources().getColor(R.color.common_level_two_color)) {
                    getResources().getColor(R.color.common_level_three_color);
                }
                // Tints the list header's group icon with the colour reported by the size view.
                View resultHead = folderList.getHeaderView();
                if(resultHead != null) {
                    ImageView groupIcon = resultHead.findViewById(R.id.junk_clean_group_icon);
                    groupIcon.setColorFilter(color);
                }
            }
        });

        sizeInfoView.setOnColorChangeListener(new GradientCircleView.ColorChangeListener() {
            @Override
            public void onGradientChanged(int color1, int color2) {
                // The size view's gradient drives both the button gradient and the adapter's icon
                // tint.
                applyCleanButtonColor(color1, color2);
            }
        });

    }

    private void initActionBar() {
        actionBar = findViewById(R.id.junk_clean_actionbar);
        actionBar.setTitle(getString(R.string.junk_clean_title));
        actionBar.setBackButtonOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {

                // The same flag is set in onKeyDown for the hardware back key.
                RecommendManager.getInstance().setShouldShow(7, true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // On API 21 and later the enter transition is reversed before the activity
                    // closes.
                    finishAfterTransition();
                } else {
                    finish();
                }

                EventTracker.trackEvent("Junk clean page", "Back_Button", "Home");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void initAdapter() {
        junkInfos = new ArrayList<>();
        groupItems = new HashMap<>();
        // Each group starts with a null child list; MSG_ITEM_FOUND and MSG_GROUP_FINISHED fill it
        // in later.
        for(JunkCleanInfo info: JunkCleanInfoFactory.createGroupInfos(getApplicationContext())) {
            junkInfos.add(info);
            groupItems.put(info, null);
        }
        secondItems = new HashMap<>();
        // The adapter receives these same list and map objects, so handler changes show up after
        // notifyDataSetChanged.
        junkAdapter = new JunkCleanAdapter(this, junkInfos, groupItems, secondItems);
        junkAdapter.setColorFilter(getResources().getColor(R.color.common_level_one_color));
        junkAdapter.setListener(new JunkCleanAdapter.JunkCleanListener() {
            @Override
            public void onSizeChanged(long size) {
                // While scanning, the button keeps its stop title; only after scanStopped does a
                // size change retitle it, for example "clean" plus the formatted total.
                if (scanStopped) {
                    long inSize = junkAdapter != null ? junkAdapter.getTotalSize() : 0;
                    cleanButton.setButtonTitle(getString(R.string.junk_clean_clean) + " " + SizeFormatter.formatSize(inSize));
                }
            }

            @Override
            public void onPackageCleaned(String packageName) {
                // Queued for onResume, which asks for each package's cache size again.
                pendingCachePackages.add(packageName);
            }

            @Override
            public void onDataChanged() {
                folderList.refreshHeader();
            }
        });
        folderList.getExpandableListView().setAdapter(junkAdapter);
    }

    private void initHandler() {
        // Created in onCreate with the no-argument constructor, so it uses the main thread's
        // looper; the manager's scan and the ticker thread both post into it.
        uiHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Once releaseResources has nulled the adapter or releaseData has nulled the maps,
                // late messages are dropped here.
                if (groupItems == null || secondItems == null || destroyed || junkAdapter == null) {
                    return;
                }
                if (msg.what == JunkCleanManager.MSG_ITEM_FOUND) {
                    Bundle bundle = msg.getData();

                    IJunkType junkType = (IJunkType) bundle.getSerializable("fileType");
                    JunkCleanInfo item = (JunkCleanInfo) bundle.getSerializable("result_ItemInfo");

                    // The group is found by type in junkInfos; its child list is created on first
                    // use.
                    JunkCleanInfo group = findGroupInfo(junkType);
                    ArrayList<JunkCleanInfo> items = groupItems.get(group);
                    if(items == null) {
                        items = new ArrayList<>();
                        groupItems.put(group, items);
                    }
                    // Duplicate items, judged by equals, are not added twice.
                    if (!items.contains(item)) {
                        items.add(item);
                    }

                    // Sub-entries of a system cache item arrive one per message and are appended;
                    // every other case replaces the item's sub-list in one step.
                    if(junkType == IJunkType.CACHE && item.isSystem()) {
                        JunkCleanInfo secondInfo = (JunkCleanInfo) bundle.getSerializable("result_secondItemInfo");
                        if (secondInfo != null) {
                            ArrayList<JunkCleanInfo> secondArrayList = secondItems.get(item);
                            if (secondArrayList == null) {
                                secondArrayList = new ArrayList<>();
                                secondItems.put(item, secondArrayList);
                            }
                            secondArrayList.add(secondInfo);
                        }
                    }else{
                        ArrayList<JunkCleanInfo> infoList = (ArrayList<JunkCleanInfo>) bundle.getSerializable("result_secondItemInfo");
                        if (infoList != null && infoList.size() > 0) {
                            // The map gets its own copy of the bundle's list.
                            ArrayList<JunkCleanInfo> secondArrayList = new ArrayList<>(infoList);
                            secondItems.put(item, secondArrayList);
                        }
                    }

                    junkAdapter.updateGroupSize(junkType);
                    junkAdapter.notifyDataSetChanged();
                    // getTotalSelectedSize adds the size of every child in every group, whether
                    // chosen or not.
                    sizeInfoView.setJunkSize(getTotalSelectedSize());
                } else if (msg.what == JunkCleanManager.MSG_GROUP_FINISHED) {
                    Bundle bundle = msg.getData();

                    IJunkType junkType = (IJunkType) bundle.getSerializable("fileType");
                    ArrayList<JunkCleanInfo> groupInfos = (ArrayList<JunkCleanInfo>) bundle.getSerializable("itemList");
                    HashMap<JunkCleanInfo, ArrayList<JunkCleanInfo>> infoHashMap = (HashMap<JunkCleanInfo, ArrayList<JunkCleanInfo>>) bundle.getSerializable("secondItemList");

                    // Empties the old child list and its sub-lists in place before the new list is
                    // stored.
                    clearGroupData(junkType);
                    JunkCleanInfo group = findGroupInfo(junkType);
                    groupItems.put(group, groupInfos);

                    // 组内全部选中（或没有条目）时，组也选中
                    boolean allChecked = true;
                    if (groupInfos != null) {
                        // Memory entries are split so non-system ones come first, each part sorted
                        // by size in descending order; for example others 5 and 20 with system 50
                        // become 20, 5, 50.
                        if(junkType == IJunkType.MEMORY) {
                            ArrayList<JunkCleanInfo> systemInfos = new ArrayList<>();
                            ArrayList<JunkCleanInfo> othersInfos = new ArrayList<>();
                            for(JunkCleanInfo info: groupInfos) {
                                if(info.isSystem()){
                                    systemInfos.add(info);
                                } else{
                                    othersInfos.add(info);
                                }
                            }
                            sortBySize(systemInfos);
                            sortBySize(othersInfos);
                            groupInfos.clear();
                            groupInfos.addAll(othersInfos);
                            groupInfos.addAll(systemInfos);                         
                        } else {
                            sortBySize(groupInfos);
                        }
                        // One unchosen child is enough to leave the group unchosen.
                        for(JunkCleanInfo info: groupInfos){
                            if (!info.isChoosed()) {
                                allChecked = false;
                                break;
                            }
                        }
                    }

                    if(infoHashMap != null) {
                        for(List<JunkCleanInfo> infos: infoHashMap.values()){
                            // Lists with zero or one entry need no sorting.
                            if(infos != null && infos.size() > 1){
                                sortBySize(infos);
                            }
                        }
                        // Sub-lists for keys already present are replaced by the ones in the
                        // bundle.
                        secondItems.putAll(infoHashMap);
                    }

                    group.setIsScanFinish(true);
                    group.setIsChoosed(allChecked);
                    junkAdapter.updateGroupSize(junkType);
                    junkAdapter.notifyDataSetChanged();
                    sizeInfoView.setJunkSize(getTotalSelectedSize());

                } else if (msg.what == JunkCleanManager.MSG_SCAN_FINISHED) {
                    // The size view moves through states 1, 2 and 3: set in startScan, after one
                    // second in showScanProgress, and here on finish.
                    sizeInfoView.setScanState(3);
                    long selectedSize = junkAdapter.getTotalSize();
                    // Stores the adapter's total as the saved junk size; MSG_CLEAN_FINISHED resets
                    // it to 0.
                    SettingsUtils.setJunkSize(getApplicationContext(), selectedSize);
                    cleanButton.setButtonTitle(getString(R.string.junk_clean_clean) + " " + SizeFormatter.formatSize(selectedSize));
                    junkAdapter.setShowExpandIndicator(true);
                    // The cache and big-file groups are expanded only if they are among the
                    // groups.
                    int index = indexOfGroup(IJunkType.CACHE);
                    if (index >= 0) {
                        folderList.getExpandableListView().expandGroup(index);
                    }
                    index = indexOfGroup(IJunkType.BIG_FILE);
                    if (index >= 0) {
                        folderList.getExpandableListView().expandGroup(index);
                    }
                    junkAdapter.notifyDataSetChanged();
                    folderList.getHeaderView().setVisibility(View.VISIBLE);
                    // The pinned-header listener is attached only now, after the header has been
                    // made visible.
                    initHeaderListener();
                    // Ends the ticker loop and switches the button to clean mode.
                    scanStopped = true;
                    scanPathLayout.setVisibility(View.GONE);

                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("clean_ram", SizeFormatter.formatSizeNumber(selectedSize));
                        jsonObject.put("clean_resule","可清理");
                        jsonObject.put("clean_time",startTime > 0 ? System.currentTimeMillis() - startTime : 0);
                        jsonObject.put("clean_type","垃圾清理");
                        jsonObject.put("doing_state","已完成");
                        jsonObject.put("open_entrance",StatisticsUtils.getOpenEntrance());
                        StatisticsUtils.trackEvent("scanning", jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (msg.what == JunkCleanManager.MSG_CLEAN_FINISHED) {

                    // After cleaning, the page opens the next-function screen, logs a clean
                    // record, zeroes the saved size and closes.
                    AnimationLauncher.showNextFunction(JunkCleanActivity.this);

                    //清理操作记录至清理明细中
                    CleanLogUtils.addRecord(getApplicationContext(), 4);
                    SettingsUtils.setJunkSize(getApplicationContext(), 0);

                    finish();
                } else if(msg.what == 30506) {
                    finish();
                } else if(msg.what == scanPathMessage){
                    // Ticker messages carry a random token that is shown after a fixed path
                    // prefix.
                    scanPathText.setText("/storage/emulated/0/.../.../" + msg.obj);
                }
            }
        };
    }

    /**
     * Called on each scan finish; it sets the header listener, replacing any set before.
     */
    private void initHeaderListener(){
        folderList.setHeaderUpdateListener(new HeaderExpandableListView.HeaderUpdateListener() {
            @Override
            public void updateHeader(View headView, int position) {
                // Does nothing while the header is hidden or no group is pinned, which is a
                // negative position.
                if(junkAdapter != null && headView.getVisibility() == View.VISIBLE && position >= 0) {
                    try {
                        JunkCleanInfo info = (JunkCleanInfo) junkAdapter.getGroup(position);
                        JunkCleanAdapter.ViewHolder holder = (JunkCleanAdapter.ViewHolder) headView.getTag();
                        // The holder is built once per header view and cached in its tag, so the
                        // click listener below is attached only once.
                        if (holder == null) {
                            holder = junkAdapter.createViewHolder();
                            holder.icon = headView.findViewById(R.id.junk_clean_group_icon);
                            holder.name = headView.findViewById(R.id.junk_clean_group_name);
                            holder.expandIcon = headView.findViewById(R.id.junk_clean_group_expand);
                            holder.sizeText = headView.findViewById(R.id.junk_clean_group_size);
                            holder.loadView = headView.findViewById(R.id.junk_clean_group_load);
                            holder.finishIcon = headView.findViewById(R.id.junk_clean_group_finish);
                            holder.groupDivider = headView.findViewById(R.id.junk_clean_group_content);
                            holder.itemDivider = headView.findViewById(R.id.junk_clean_group_divider);
                            headView.findViewById(R.id.junk_clean_group_loading).setVisibility(View.GONE);
                            headView.setTag(holder);

                            final TextView sizeText = holder.sizeText;
                            holder.finishIcon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                @SensorsDataInstrumented
                                public void onClick(View v) {
                                    // The group comes from the tag that every update sets, so the
                                    // one listener acts on whichever group is pinned at the
                                    // moment.
                                    JunkCleanInfo info = (JunkCleanInfo) v.getTag();
                                    if (info != null && info.isScanFinish()) {
                                        boolean isChecked = info.isChoosed();
                                        List<JunkCleanInfo> items = groupItems.get(info);
                                        // Flips children toward the opposite of the group's state,
                                        // but only those with a positive size; for example a
                                        // chosen group unchooses each non-empty child and then
                                        // itself, and zero-size children keep their flag.
                                        if (items != null && items.size() > 0) {
                                            JunkCleanInfo childInfo = null;
                                            for(int i = 0; i < items.size(); i++) {
                                                childInfo = items.get(i);
                                                if (childInfo.getFileSize() > 0) {
                                                    childInfo.setIsChoosed(!isChecked);
                                                }
                                            }
                                            junkAdapter.updateGroupSize(info.getType());
                                            info.setIsChoosed(!isChecked);
                                            junkAdapter.notifyDataSetChanged();
                                        }
                                        // The size text is refreshed even when the group has no
                                        // children.
                                        junkAdapter.setSizeText(info, sizeText);
                                    }
                                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                }
                            });
                        }

                        holder.finishIcon.setTag(info);
                        holder.icon.setImageResource(info.getIcon());
                        holder.name.setText(info.getName());
                        // The returned count decides which choice icon setGroupChoiceIcon shows.
                        int checkedCount = junkAdapter.updateGroupChoice(position);
                        holder.finishIcon.setTag(info);
   

                        junkAdapter.setGroupChoiceIcon(holder.finishIcon, checkedCount);

                        junkAdapter.setSizeText(info, holder.sizeText);

                        int childrenCount = junkAdapter.getChildrenCount(position);
                        // The big-file group hides the load view; every other group shows it.
                        if(info.getType() == IJunkType.BIG_FILE){
                            holder.loadView.setVisibility(View.INVISIBLE);
                        } else {
                            holder.loadView.setVisibility(View.VISIBLE);
                        }
                        // A group with no children shows the "cleaned" text in place of its size
                        // and hides the expand and load views.
                        if (childrenCount > 0) {
                            holder.expandIcon.setVisibility(View.VISIBLE);
                            if (folderList.getExpandableListView().isGroupExpanded(position)) {
                                holder.expandIcon.setBackgroundResource(R.drawable.common_group_up);
                            } else {
                                holder.expandIcon.setBackgroundResource(R.drawable.common_group_down);
                            }
                        } else {
                            holder.expandIcon.setVisibility(View.INVISIBLE);
                            String sizeString = getResources().getString(R.string.junk_clean_file_cleaned);
                            holder.sizeText.setText(sizeString);
                            holder.loadView.setVisibility(View.INVISIBLE);
                        }
                    } catch (Exception e) {

                    }
                }
            }

            @Override
            public void updateChildView(View childView, int position, boolean isFirstView) {
                JunkCleanAdapter.ViewHolder mainHolder = (JunkCleanAdapter.ViewHolder) childView.getTag();
                if (mainHolder != null) {
                    View itemDivider = mainHolder.itemDivider;
                    // The divider is hidden only on the first visible child when it is not at
                    // position 0.
                    if (position > 0 && isFirstView) {
                        itemDivider.setVisibility(View.GONE);
                    } else {
                        itemDivider.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    private void startScan() {
        // Passes the group types in the same order as junkInfos.
        List<IJunkType> junkTypeList = new ArrayList<>();
        for(JunkCleanInfo info: junkInfos){
            junkTypeList.add(info.getType());
        }
        sizeInfoView.setScanState(1);

        JunkCleanManager.getInstance(getApplicationContext()).startScan(uiHandler, junkTypeList);
        // After one second the size view moves to its next scan state, unless the scan has stopped
        // by then.
        uiHandler.postDelayed(this::showScanProgress, 1000);

        cleanButton.setButtonTitle("停止扫描");
        // Cleared here as well, for a scan started after the enter transition.
        scanStopped = false;
    }

    private void showScanProgress(){
        if(!scanStopped) sizeInfoView.setScanState(2);	
    }

    private void applyCleanButtonColor(int color1, int color2) {
        cleanButton.setGradientColors(color1, color2);
        // The adapter is null after releaseResources, so only the button is recoloured then.
        if (junkAdapter == null){		
        return;		
        }
        junkAdapter.setColorFilter(color2);
        junkAdapter.notifyDataSetChanged();
    }

    /**
     * Estimates the scroll offset from the first visible position, assuming equal row heights; for
     * example position 2, row height 100, top -30 and header height 50 give 30 + 200 + 50 = 280.
     */
    public int getListScrollY() {
        int newTop = 0;
        View c = folderList.getChildAt(0);
        // Returns 0 when there is no child to measure.
        if (c == null) {
            return 0;
        }

        int firstVisiblePosition = folderList.getExpandableListView().getFirstVisiblePosition();
        int top = c.getTop();

        if(firstVisiblePosition >= 1){
            newTop = stickyHeader.getHeight();
        }

        return -top + firstVisiblePosition * c.getHeight() + newTop;
    }


    /**
     * Linear search by type; returns null when no group has that type.
     */
    private JunkCleanInfo findGroupInfo(IJunkType junkType) {
        for (JunkCleanInfo i: junkInfos) {
            if (i.getType() == junkType) {
                return i;
            }
        }
        return null;
    }

    /**
     * Returns the group's index in junkInfos, or -1 when the type is absent.
     */
    private int indexOfGroup(IJunkType junkType) {
        for (int i = 0; i < junkInfos.size(); i++) {

            if (junkInfos.get(i).getType() == junkType) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sorts in place by file size in descending order; Collections.sort is stable, so equal sizes
     * keep their order.
     */
    private void sortBySize(List<JunkCleanInfo> infos) {
        Collections.sort(infos, new Comparator(){
            public int compare(Object o1, Object o2) {
                return compareItems((JunkCleanInfo) o1, (JunkCleanInfo) o2);
            }

            public int compareItems(JunkCleanInfo item1, JunkCleanInfo item2) {
                long size1 = item1.getFileSize();
                long size2 = item2.getFileSize();
                if (size1 > size2) {
                    return -1;
                } else if (size1 < size2) {
                    return 1;
                }
                return 0;
            }
        });
    }

    /**
     * Clears lists in place, so the adapter sees them empty too; the keys in secondItems stay in
     * place.
     */
    private void clearGroupData(IJunkType junkType) {
        JunkCleanInfo junkCleanInfo = findGroupInfo(junkType);
        ArrayList<JunkCleanInfo> infos = groupItems.get(junkCleanInfo);
        if(infos != null){
            for(JunkCleanInfo info: infos){
                ArrayList<JunkCleanInfo> secondInfoList = secondItems.get(info);
                if(secondInfoList != null && secondInfoList.size() > 0) {
                    secondInfoList.clear();
                }
            }
            infos.clear();
        }

    }

    /**
     * After this, groupItems and secondItems are null, and both handleMessage and the cache
     * callbacks stop at their null checks.
     */
    private void releaseData(){
        for(JunkCleanInfo junkCleanInfo: junkInfos){		
            clearGroupData(junkCleanInfo.getType());		
        }
        groupItems = null;		
        secondItems.clear();		
        secondItems = null;
    }

    /**
     * Sums the sizes of all children in all groups; chosen flags are not consulted.
     */
    private long getTotalSelectedSize() {
        long size = 0;

        if (groupItems != null) {
            JunkCleanInfo info = null;
            for (ArrayList<JunkCleanInfo> items: groupItems.values()) {
                if (items != null && items.size() > 0) {
                    for(int i = 0; i < items.size(); i++) {
                        info = items.get(i);
                        size += info.getFileSize();
                    }
                }
            }

        }

        return size;
    }



    /**
     * Reset on each resume, so the logged clean_time is measured from the latest resume.
     */
    private long startTime;
    @Override
    protected void onResume() {
        startTime = System.currentTimeMillis();
        super.onResume();
        folderList.requestLayout();
        sizeInfoView.setJunkSize(getTotalSelectedSize());
        // Makes the clean button clickable again after it was disabled on a clean tap.
        cleanButton.setClickable(true);

        BoostManager.getInstance(getApplicationContext()).setState(0);

        // Each package cleaned since the last resume gets a fresh cache-size query.
        if(pendingCachePackages != null && pendingCachePackages.size() > 0) {
            for (String packageName : pendingCachePackages) {
                PackageCacheUtils.queryCache(getApplicationContext(), packageName, new PackageCacheUtils.CacheListener() {
                    @Override
                    public void onResult(CleanerPackageStats stats, boolean succeeded) {
                        JunkCleanInfo junkCleanInfo = findGroupInfo(IJunkType.CACHE);
                        // Nothing to update once the data is released, or before this page's scan
                        // has listed its cache group.
                        if (groupItems == null || secondItems == null || junkAdapter == null || groupItems.get(junkCleanInfo) == null) {
                            return;
                        }
                        JunkCleanInfo systemInfo = null;
                        // Only the first system entry in the cache group is updated.
                        for (JunkCleanInfo info: groupItems.get(junkCleanInfo)) {
                            if (info.isSystem()) {
                                systemInfo = info;
                                break;
                            }
                        }
                        if(systemInfo != null){
                            List<JunkCleanInfo> secondList = secondItems.get(systemInfo);
                            JunkCleanInfo cleanInfo = null;
                            // An explicit iterator allows removal while looping; a package whose
                            // cache is now 0 is removed and the loop ends, while a positive size
                            // updates every matching entry.
                            for(Iterator<JunkCleanInfo> iterator = secondList.iterator(); iterator.hasNext();){
                                cleanInfo = iterator.next();
                                if(cleanInfo.getPackageName().equals(packageName)){
                                    if (stats.cacheSize > 0) {
                                        cleanInfo.setFileSize(stats.cacheSize);
                                    } else {
                                        iterator.remove();
                                        break;
                                    }
                                }
                            }
                            // Re-sorted so the new sizes stay in descending order.
                            sortBySize(secondList);
                        }
                        junkAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError() {

                    }
                });
            }
            // Cleared right after the queries are queued, whether or not their callbacks have run
            // yet.
            pendingCachePackages.clear();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        releaseResources();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed normally calls finish, which already runs releaseResources; this
        // second call then does nothing.
        super.onBackPressed();

        releaseResources();
    }

    @Override
    public void finish() {
        super.finish();
        // The page closes through this override on most exit paths, so cleanup does not wait for
        // onDestroy.
        releaseResources();
    }

    @Override
    public boolean giveUpTouchEvent(MotionEvent ev) {
        int firstVisiblePosition = folderList.getExpandableListView().getFirstVisiblePosition();
        if(firstVisiblePosition == 0){
            View headerChild = folderList.getChildAt(0);
            if(headerChild != null && headerChild.getTop() >= 0) return true;
        }
        return false;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
	// A repeat count of 0 logs only the first event of a held key; the key is still passed to
	// super.
	if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            EventTracker.trackEvent("Junk clean page", "Back_Button", "Home");
            RecommendManager.getInstance().setShouldShow(7, true);
	}
	
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Cleanup order matters: queued messages are removed and the handler is unregistered first, so
     * no message runs against the adapter or maps released below.
     */
    private void releaseResources() {
        if(!exitHandled) {
            exitHandled = true;
            if(uiHandler != null) {
                uiHandler.removeCallbacksAndMessages(null);
            }

            JunkCleanManager.getInstance(getApplicationContext()).removeHandler(uiHandler);

            if(sizeInfoView != null) {
                sizeInfoView.stopAnimation();
            }

            if(junkAdapter != null) {
                junkAdapter.release();
                // Nulling the adapter also makes handleMessage and applyCleanButtonColor return
                // early afterwards.
                junkAdapter = null;
            }

            if(groupItems != null && secondItems != null){
                releaseData();
            }
            // An "unfinished" scanning event is logged only when the page closes while the scan is
            // still running.
            if(!scanStopped)
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("clean_ram", 0);
                    jsonObject.put("clean_resule", "");
                    jsonObject.put("clean_time", startTime > 0 ? System.currentTimeMillis() - startTime : 0);
                    jsonObject.put("clean_type", "垃圾清理");
                    jsonObject.put("doing_state", "未完成");
                    jsonObject.put("open_entrance", StatisticsUtils.getOpenEntrance());
                    StatisticsUtils.trackEvent("scanning", jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            // Ends the ticker thread of a scan left while running.
            scanStopped = true;
        }
    }

    private void stopScan() {
        // Stops the manager's scan for this handler, then marks every group as finished so the
        // adapter treats all of them as done.
        JunkCleanManager.getInstance(JunkCleanActivity.this).stopScan(uiHandler);

        if(junkInfos != null){
            for(JunkCleanInfo junkInfo: junkInfos){
                junkInfo.setIsScanFinish(true);
            }

            if(junkAdapter != null) {
                junkAdapter.notifyDataSetChanged();
            }
        }
    }

    private static final int SCAN_LIMIT = 100;
    /**
     * Uses a single-thread executor that loops every 100 ms while scanStopped is false, posting a
     * random path token each time.
     */
    private void startScanTicker() {
        // 扫描期间不断发送随机路径，用于展示扫描进度
        ExecutorService ticker = Executors.newSingleThreadExecutor();
        ticker.execute(new Runnable() {
            @Override
            public void run() {
                while(JunkCleanActivity.this.scanStopped == false){
                    // tagCount is 2, 3 or 4.
                    int tagCount = (int)(Math.random() * 3 + 2);
                    String tagPath = UUID.randomUUID().toString().replaceAll("-", "");
                    // Keeps length / tagCount * (tagCount - 1) of the 32 hex characters: 16 for
                    // tagCount 2, 20 for 3 and 24 for 4.
                    tagPath = tagPath.substring(0, tagPath.length() / tagCount * (tagCount - 1));

                    // uiHandler is checked again on each pass.
                    if(uiHandler != null) {
                        Message msg = uiHandler.obtainMessage();
                        // The handler shows msg.obj after a fixed path prefix.
                        msg.what = scanPathMessage;
                        msg.obj = tagPath;
                        uiHandler.sendMessage(msg);
                    }

                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // The thread ends once the loop does.
        ticker.shutdown();
    }
    
    /**
     * An instance constant shared by the ticker, which sends it, and the handler, which matches
     * it.
     */
    private final int scanPathMessage = 100086;
    
}
