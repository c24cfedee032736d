/*
 * Adapts junk-scan results to a two-level expandable list, with a third level of sub-rows shown in
 * a nested list inside child rows. Groups come from items, a group's rows come from childMap, and
 * a row's sub-rows come from subItemMap; all lookups are by JunkCleanInfo key. Binding a group
 * recomputes its selection state and its size from the sizes below it, then recomputes the
 * selected total and reports it to the listener. Clicking a row either toggles its sub-list (cache
 * rows) or opens a confirm dialog. Confirming deletes files, boosts a package or opens the app's
 * details, then removes the row through an iterator over its group's list. Every
 * notifyDataSetChanged call also fires the listener's onDataChanged.
 */
package com.lorvaria.cleaner.junkclean;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaria.cleaner.R;
import com.lorvaria.cleaner.appmanager.AppManager;
import com.lorvaria.cleaner.boost.BoostEngine;
import com.lorvaria.cleaner.image.ImageUriUtils;
import com.lorvaria.cleaner.junkclean.bean.JunkCleanInfo;
import com.lorvaria.cleaner.junkclean.dialog.JunkCleanDialog;
import com.lorvaria.cleaner.junkclean.dialog.JunkCleanDialogFactory;
import com.lorvaria.cleaner.statistics.EventTracker;
import com.lorvaria.cleaner.utils.PageNavigator;
import com.lorvaria.cleaner.utils.SizeFormatter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 清理界面Adapter
 */
public class JunkCleanAdapter extends BaseExpandableListAdapter  {

    private Context context;
    private List<JunkCleanInfo> items;
    /**
     * Maps each group entry to its child rows; the group views, selection counts and size sums all
     * read through this map.
     */
    private HashMap<JunkCleanInfo, ArrayList<JunkCleanInfo>> childMap;
    private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;
    /**
     * Tint applied to every group icon on bind; it stays 0 until setColorFilter is called.
     */
    private int colorFilter;
    /**
     * Maps a child row to the sub-rows shown in its nested ListView; a row with no entry here
     * shows no expand arrow and no sub-list.
     */
    private HashMap<JunkCleanInfo, ArrayList<JunkCleanInfo>> subItemMap;
    /**
     * Cached result of the last updateTotalSize pass: the sum of chosen children inside chosen
     * groups.
     */
    private long totalSize;
    /**
     * Optional; every callback site checks it for null, so the adapter works without one.
     */
    private JunkCleanListener listener;
    private boolean showExpandIndicator = false;
    private boolean selectable = false;

    /**
     * The three collections are stored by reference, so the owner's later changes to them appear
     * on the next notifyDataSetChanged.
     */
    public JunkCleanAdapter(Context context, List<JunkCleanInfo> items, HashMap<JunkCleanInfo,
            ArrayList<JunkCleanInfo>> map, HashMap<JunkCleanInfo,
            ArrayList<JunkCleanInfo>> subItemMap) {
        this.context = context;
        this.items = items;
        this.childMap = map;
        this.subItemMap = subItemMap;
        // The launcher icon is shown while an app or APK icon loads, when the URI is empty, and
        // when loading fails; loaded images are cached in memory.
        imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnLoading(R.mipmap.ic_launcher)
                .showImageForEmptyUri(R.mipmap.ic_launcher)
                .showImageOnFail(R.mipmap.ic_launcher)
                .build();
    }

    public void setListener(JunkCleanListener listener) {
        this.listener = listener;
    }

    public void setColorFilter(int colorFilter) {
        this.colorFilter = colorFilter;
    }

    public void setShowExpandIndicator(boolean show) {
        this.showExpandIndicator = show;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are the group and child positions themselves, as returned by getGroupId and
        // getChildId below.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not list-selectable; clicks are handled by listeners attached directly to
        // each child row's views in getChildView.
        return false;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null when the group has no list in childMap or the position is past the end of
        // that list.
        JunkCleanInfo groupInfo = items.get(groupPosition);
        if (groupInfo != null) {
            List<JunkCleanInfo> childList = childMap.get(groupInfo);
            if (childList != null && childList.size() > childPosition) {
                return childList.get(childPosition);
            }
        }
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group missing from childMap, or a null map, counts as having no children, which hides
        // its expand arrow and, once scanning is finished, shows the cleaned text.
        JunkCleanInfo groupInfo = items.get(groupPosition);
        if (childMap != null) {
            List<JunkCleanInfo> childList = childMap.get(groupInfo);
            if (childList != null && childList.size() > 0) {
                return childList.size();
            }
        }
        return 0;
    }

    @Override
    public int getGroupCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View groupView = convertView;
        ViewHolder viewHolder = null;
        if (groupView == null) {
            // The layout is inflated without a parent, so the root's own layout params are
            // dropped; the next lines set explicit params with the fixed group height.
            groupView = LayoutInflater.from(context).inflate(R.layout.junk_clean_expandable_group, null);
            int groupHeight = context.getResources().getDimensionPixelSize(R.dimen.junk_clean_group_height);
            groupView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, groupHeight));
            ImageView iconImg = groupView.findViewById(R.id.junk_clean_group_icon);
            TextView nameTv = groupView.findViewById(R.id.junk_clean_group_name);
            ImageView expandImg = groupView.findViewById(R.id.junk_clean_group_expand);
            TextView sizeTv = groupView.findViewById(R.id.junk_clean_group_size);
            View loadView = groupView.findViewById(R.id.junk_clean_group_load);
            ImageView finishView = groupView.findViewById(R.id.junk_clean_group_finish);
            ProgressBar loadingBar = groupView.findViewById(R.id.junk_clean_group_loading);

            // The listener is attached once per inflated view and reads its group from the tag set
            // at bind time, so a recycled view always acts on the group it currently shows.
            finishView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    JunkCleanInfo info = (JunkCleanInfo) v.getTag();
                    if (info != null) {
                        // Selection is ignored while the group is still scanning.
                        if (info.isScanFinish()) {
                            // The group's chosen flag is true when any child is chosen (see
                            // updateGroupChoice). Clicking therefore clears all children when some
                            // are chosen and selects them when none are. Example: with 2 of 3
                            // chosen, all three become unchosen.
                            boolean select = info.isChoosed();
                            List<JunkCleanInfo> childList = childMap.get(info);
                            if (childList != null && childList.size() > 0) {
                                for (JunkCleanInfo childInfo : childList) {
                                    //具有实际大小的才可以被选择
                                    if (childInfo.getFileSize() > 0) {
                                        childInfo.setIsChoosed(!select);
                                    }
                                }
                                notifyDataSetChanged();
                            }
                        }
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            viewHolder = new ViewHolder();
            viewHolder.icon = iconImg;
            viewHolder.name = nameTv;
            viewHolder.expandIcon = expandImg;
            viewHolder.sizeText = sizeTv;
            viewHolder.loadView = loadView;
            viewHolder.finishIcon = finishView;
            viewHolder.loadingBar = loadingBar;

            groupView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) groupView.getTag();
        }
        ImageView iconImg = viewHolder.icon;
        TextView nameTv = viewHolder.name;
        ImageView expandImg = viewHolder.expandIcon;
        TextView sizeTv = viewHolder.sizeText;
        ImageView finishView = viewHolder.finishIcon;
        ProgressBar loadBar = viewHolder.loadingBar;
        View loadView = viewHolder.loadView;

        // Binding reads the live model each time, so the text, icon and tag here reflect any
        // changes made since the last notifyDataSetChanged.
        JunkCleanInfo junkInfo = items.get(groupPosition);

        nameTv.setText(junkInfo.getName());
        setSizeText(junkInfo, sizeTv);
        iconImg.setImageResource(junkInfo.getIcon());
        // The tag is what the finish icon's click listener uses to find its group.
        finishView.setTag(junkInfo);
        iconImg.setColorFilter(colorFilter);
        int childCount = getChildrenCount(groupPosition);
        // Three states: scanning shows the progress bar; finished with no children shows the
        // cleaned text and hides the check icon; finished with children shows the check icon.
        if (junkInfo.isScanFinish()) {
            if (childCount <= 0) {
                sizeTv.setText(context.getResources().getString(R.string.junk_clean_file_cleaned));
                loadView.setVisibility(View.INVISIBLE);
                finishView.setVisibility(View.INVISIBLE);
            } else {
                finishView.setVisibility(View.VISIBLE);
            }
            loadBar.setVisibility(View.GONE);
        } else {
            loadBar.setVisibility(View.VISIBLE);
            finishView.setVisibility(View.GONE);
        }

        // Besides returning the icon state, this call writes the group's chosen flag, which
        // updateTotalSize uses to decide whether to count the group's children.
        int selectState = updateGroupChoice(groupPosition);
        // Recomputes the group and row sizes and then the overall total, so each group bind may
        // call listener.onSizeChanged.
        updateGroupSize(junkInfo.getType());

        // Only the first group gets the header drawable; the rest get a plain white background,
        // set explicitly because views are recycled across positions.
        if (groupPosition == 0) {
            groupView.setBackgroundResource(R.drawable.junk_clean_header_bg);
        } else {
            groupView.setBackgroundColor(Color.WHITE);
        }
        // For the big-file group the load view is shown only while scanning; for every other type
        // it is shown in every state.
        if (junkInfo.getType() == IJunkType.BIG_FILE) {
            if (!junkInfo.isScanFinish()) {
                viewHolder.loadView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.loadView.setVisibility(View.INVISIBLE);
            }
        } else {
            viewHolder.loadView.setVisibility(View.VISIBLE);
        }
        if (childCount > 0 && showExpandIndicator) {
            expandImg.setVisibility(View.VISIBLE);
            if (isExpanded) {
                expandImg.setBackgroundResource(R.drawable.common_group_up);
            } else {
                expandImg.setBackgroundResource(R.drawable.common_group_down);
            }
        } else {
            expandImg.setVisibility(View.INVISIBLE);
        }
        setGroupChoiceIcon(finishView, selectState);

        View divider = groupView.findViewById(R.id.junk_clean_group_divider);
        // The divider under the last group is hidden.
        if (groupPosition == getGroupCount() - 1) {
            divider.setVisibility(View.INVISIBLE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }
        return groupView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View childView = convertView;
        ViewHolder viewHolder = null;
        if (childView == null) {
            // Inflated without a parent like the group view, so match-parent width and
            // wrap-content height are set here.
            childView = LayoutInflater.from(context).inflate(R.layout.junk_clean_expandable_item, null);
            childView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            View childLay = childView.findViewById(R.id.junk_clean_item);
            TextView nameTv = childLay.findViewById(R.id.junk_clean_item_name);
            ImageView expandImg = childLay.findViewById(R.id.junk_clean_item_expand);
            TextView sizeTv = childLay.findViewById(R.id.junk_clean_item_size);
            ImageView iconImg = childLay.findViewById(R.id.junk_clean_item_icon);
            ImageView finishView = childLay.findViewById(R.id.junk_clean_item_finish);
            // The nested list holds a row's sub-rows. Its dividers, overscroll and scrollbar are
            // turned off, and its height is set explicitly further down.
            ListView secondList = childView.findViewById(R.id.second_item_list);
            secondList.setDividerHeight(0);
            secondList.setBackgroundResource(R.color.junk_clean_bg_color);
            secondList.setOverScrollMode(View.OVER_SCROLL_NEVER);
            secondList.setVerticalScrollBarEnabled(false);
            childLay.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // The row's group is found by matching type against items, and that group's
                    // child list is handed on as an iterator. A later dialog action uses the
                    // iterator to remove this row from the list.
                    JunkCleanInfo info = (JunkCleanInfo) v.getTag();
                    JunkCleanInfo groupInfo = findGroupInfo(info.getType());
                    ArrayList<JunkCleanInfo> childs = childMap.get(groupInfo);
                    onItemClick(info, childs.iterator());
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            finishView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    JunkCleanInfo info = (JunkCleanInfo) v.getTag();
                    // Only rows with a positive size can be toggled. notifyDataSetChanged rebinds
                    // the group, which refreshes its partial or full check icon and the selected
                    // total.
                    if (info.getFileSize() > 0) {
                        info.setIsChoosed(!info.isChoosed());
                        notifyDataSetChanged();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            viewHolder = new ViewHolder();
            viewHolder.icon = iconImg;
            viewHolder.name = nameTv;
            viewHolder.expandIcon = expandImg;
            viewHolder.sizeText = sizeTv;
            viewHolder.finishIcon = finishView;
            viewHolder.itemView = childLay;
            viewHolder.secondList = secondList;
            viewHolder.itemDivider = childView.findViewById(R.id.junk_clean_item_divider);

            childView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) childView.getTag();
        }

        TextView nameTv = viewHolder.name;
        TextView sizeTv = viewHolder.sizeText;
        ImageView expandImg = viewHolder.expandIcon;
        ImageView iconImg = viewHolder.icon;
        ImageView finishView = viewHolder.finishIcon;

        JunkCleanInfo info;
        JunkCleanInfo groupInfo = items.get(groupPosition);
        List<JunkCleanInfo> childList = childMap.get(groupInfo);
        List<JunkCleanInfo> subItem = null;
        info = null;
        // Walks to childPosition and picks up that row and its sub-rows; if the position is past
        // the end, info stays null and the recycled view is returned without rebinding.
        for (int i = 0; i < childList.size(); i++) {
            if (i == childPosition) {
                info = childList.get(i);
                subItem = subItemMap.get(info);
                break;
            }
        }

        if (info == null) {
            return childView;
        }
        loadIcon(info, iconImg);
        setItemName(info, nameTv);
        setSizeText(info, sizeTv);

        setChildChoiceIcon(finishView, info.isChoosed());
        // Both the check icon and the row view carry the row in their tags, for their click
        // listeners.
        finishView.setTag(info);
        viewHolder.itemView.setTag(info);

        // The divider is hidden only for the very last row of the very last group, matching the
        // group divider rule above.
        if (groupPosition == getGroupCount() - 1 && childPosition == getChildrenCount(groupPosition) - 1) {
            childView.findViewById(R.id.junk_clean_item_divider).setVisibility(View.INVISIBLE);
        } else {
            childView.findViewById(R.id.junk_clean_item_divider).setVisibility(View.VISIBLE);
        }
        ListView secondListView = viewHolder.secondList;
        // Only rows with sub-rows get the nested list; otherwise the arrow and list are hidden so
        // a recycled view does not show stale sub-rows.
        if (subItem != null && subItem.size() > 0) {
            boolean shouldAdjustHeight = true;
            ListAdapter secondAdapter = secondListView.getAdapter();
            // The first bind creates the second-level adapter. Its package-clean callback is
            // forwarded as onPackageCleaned, the same callback the system-cache clean path uses.
            if (secondAdapter == null) {
                secondAdapter = new JunkSecondAdapter(context, subItem);
                ((JunkSecondAdapter) secondAdapter).setListener(new JunkSecondAdapter.Listener() {
                    @Override
                    public void onPackageClean(String packageName) {
                        if (listener != null) {
                            listener.onPackageCleaned(packageName);
                        }
                    }
                });
                secondListView.setAdapter(secondAdapter);
            } else {
                JunkSecondAdapter adapter = ((JunkSecondAdapter) secondAdapter);
                List<JunkCleanInfo> secondList = adapter.getData();
                // The data is replaced when the adapter has none, holds a different list object,
                // or holds a list of a different size. If it holds the same list with the same
                // size, neither the data nor the height is touched.
                if (secondList == null || (secondList != null && subItem != null && (secondList != subItem || secondList.size() != subItem.size()))) {
                    adapter.setData(subItem);
                    adapter.notifyDataSetChanged();
                } else {
                    shouldAdjustHeight = false;
                }
            }
            // The second-level dividers are hidden under the last row of the last group, the same
            // position where the row divider is hidden.
            if (groupPosition == getGroupCount() - 1 && childPosition == getChildrenCount(groupPosition) - 1) {
                ((JunkSecondAdapter) secondAdapter).setShowDivider(false);
            } else {
                ((JunkSecondAdapter) secondAdapter).setShowDivider(true);
            }

            if (shouldAdjustHeight) {
                // The nested list gets a fixed height of count times the per-row dimension, so
                // every sub-row shows without inner scrolling. Example: 4 sub-rows at 48px each
                // give 192px. The params are replaced only when the current height differs.
                int secondListHeight = (int) (secondAdapter.getCount() * context.getResources().getDimension(R.dimen.junk_clean_second_item_height));
                if (secondListView.getHeight() != secondListHeight) {
                    secondListView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, secondListHeight));
                }
            }

            expandImg.setVisibility(View.VISIBLE);
            // The row's own expand flag, toggled by a cache row click in onItemClick, decides both
            // the arrow image and whether the sub-list is visible.
            if (!info.isExpand()) {
                expandImg.setBackgroundResource(R.drawable.common_group_down);
                secondListView.setVisibility(View.GONE);
            } else {
                expandImg.setBackgroundResource(R.drawable.common_group_up);
                secondListView.setVisibility(View.VISIBLE);
            }
            secondListView.requestLayout();
        } else {
            expandImg.setVisibility(View.INVISIBLE);
            secondListView.setVisibility(View.GONE);
        }
        return childView;
    }

    /**
     * Counts the chosen children. When every child is chosen, it returns 0x7fffffff as an
     * all-selected marker instead of the count. Example: 3 of 3 chosen returns 0x7fffffff, 1 of 3
     * returns 1, and 0 chosen or no list returns 0. The group's chosen flag is set true for any
     * non-zero result.
     */
    public int updateGroupChoice(int groupPosition) {
        JunkCleanInfo groupInfo = items.get(groupPosition);
        List<JunkCleanInfo> childs = childMap.get(groupInfo);
        int selectedCount = 0;
        if (childs != null) {
            for (JunkCleanInfo info : childs) {
                if (info.isChoosed()) {
                    selectedCount++;
                }
            }
            // The non-zero check keeps an empty child list at 0, so an empty group is not reported
            // as fully selected.
            if (selectedCount != 0 && selectedCount == childs.size()) {
                selectedCount = 0x7fffffff;
            }
        }

        if (selectedCount == 0x7fffffff || selectedCount > 0) {
            groupInfo.setIsChoosed(true);
        } else {
            groupInfo.setIsChoosed(false);
        }
        return selectedCount;
    }

    public ViewHolder createViewHolder() {
        return new ViewHolder();
    }

    /**
     * Shared by group and child views; group binds fill the loading fields and child binds fill
     * itemView, secondList and itemDivider.
     */
    public class ViewHolder {
        public ImageView icon;
        public TextView name;
        public ImageView expandIcon;
        public TextView sizeText;
        public View loadView;
        public ImageView finishIcon;
        public ProgressBar loadingBar;
        public View itemView;
        public ListView secondList;
        public View groupDivider;
        public View itemDivider;
    }

    /**
     * Maps the result of updateGroupChoice to one of three icons: full check for the 0x7fffffff
     * marker, empty for 0, and partial for any count in between.
     */
    public void setGroupChoiceIcon(ImageView finishView, int selectState) {
        if (selectState == 0x7fffffff) {
            finishView.setImageResource(R.drawable.junk_clean_choosed);
        } else if(selectState == 0) {
            finishView.setImageResource(R.drawable.junk_clean_not_choose);
        } else {
            finishView.setImageResource(R.drawable.junk_clean_not_all_choose);
        }
    }

    public void setChildChoiceIcon(ImageView finishView, boolean select) {
        if (select) {
            finishView.setImageResource(R.drawable.junk_clean_choosed);
        } else {
            finishView.setImageResource(R.drawable.junk_clean_not_choose);
        }
    }

    /**
     * Only children of groups whose chosen flag is set are summed, and that flag comes from
     * updateGroupChoice. A group's children therefore count only after that group has been bound
     * at least once since its selection changed. Example: chosen children of 200 and 300 bytes
     * give 500.
     */
    public void updateTotalSize() {
        long total = 0;
        if (items != null) {
            for (JunkCleanInfo info : items) {
                if (info.isChoosed()) {
                    if (childMap != null) {
                        List<JunkCleanInfo> childs = childMap.get(info);
                        if (childs != null) {
                            for (JunkCleanInfo child : childs) {
                                if (child.isChoosed()) {
                                    total += child.getFileSize();
                                }
                            }
                        }
                    }
                }
            }
        }

        totalSize = total;
        if (listener != null) {
            listener.onSizeChanged(total);
        }
    }

    public long getTotalSize() {
        return totalSize;
    }

    /**
     * Returns early when no group has this type. Otherwise each row with sub-rows has its size
     * replaced by the sum of its sub-row sizes, and the group size becomes the sum of its row
     * sizes. Example: a row with sub-rows of 100 and 250 becomes 350, and with another row of 50
     * the group becomes 400.
     */
    public void updateGroupSize(IJunkType type) {
        JunkCleanInfo groupInfo =  findGroupInfo(type);
        if (groupInfo == null) {
            return;
        }
        List<JunkCleanInfo> childs = childMap.get(groupInfo);
        long total = 0;
        if (childs != null && childs.size() > 0) {
            for (JunkCleanInfo info : childs) {
                List<JunkCleanInfo> subList = subItemMap.get(info);
                if (subList != null && subList.size() > 0) {
                    long subTotal = 0;
                    for (JunkCleanInfo subInfo : subList) {
                        subTotal += subInfo.getFileSize();
                    }
                    info.setFileSize(subTotal);
                }
                total += info.getFileSize();
            }
        }
        groupInfo.setFileSize(total);
        updateTotalSize();
    }

    /**
     * Returns the first group whose type matches, or null; group identity by type assumes at most
     * one group per type.
     */
    private JunkCleanInfo findGroupInfo(IJunkType type) {
        JunkCleanInfo groupInfo = null;
        for (JunkCleanInfo info : items) {
            if (info.getType() == type) {
                groupInfo = info;
                break;
            }
        }
        return groupInfo;
    }

    /**
     * Chooses the icon source by type: a resource id for system cache rows and big files, the app
     * icon URI for other cache, ad and memory rows, the remote icon for residual files, and an
     * icon taken from the APK file for APK rows.
     */
    private void loadIcon(JunkCleanInfo info, ImageView iconImg) {
        if (info == null || iconImg == null) {
            return;
        }
        switch (info.getType()) {
            case CACHE:
                if (info.isSystem()) {
                    iconImg.setImageDrawable(context.getResources().getDrawable(info.getIcon()));
                } else {
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(ImageUriUtils.getAppIconUri(info.getPackageName()), iconImg, imageOptions);
                }
                break;
            case RESIDUAL_FILE:
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(info.getNetIcon(), iconImg, imageOptions);
                break;
            case AD_JUNK:
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(ImageUriUtils.getAppIconUri(info.getPackageName()), iconImg, imageOptions);
                break;
            case MEMORY:
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(ImageUriUtils.getAppIconUri(info.getPackageName()), iconImg, imageOptions);
                break;
            case APK_FILE:
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(ImageUriUtils.getApkIconUri(info.getPath()), iconImg, imageOptions);
                break;
            case BIG_FILE:
                iconImg.setImageResource(info.getIcon());
                break;
        }
    }

    private void setItemName(JunkCleanInfo junkInfo, TextView textView) {
        if (junkInfo == null || textView == null) {
            return;
        }
        switch (junkInfo.getType()) {
            case CACHE:
                textView.setText(junkInfo.getName());
                break;
            case RESIDUAL_FILE:
                textView.setText(junkInfo.getName());
                break;
            case AD_JUNK:
                textView.setText(junkInfo.getName());
                break;
            case MEMORY:
                textView.setText(junkInfo.getName());
                break;
            case APK_FILE:
                // APK rows show only the file name, the last path segment. Example: a path ending
                // in Download/app.apk shows app.apk.
                String[] names = junkInfo.getPath().split(File.separator);
                if (names.length > 0) {
                    textView.setText(names[names.length - 1]);
                }
                break;
            case BIG_FILE:
                textView.setText(junkInfo.getName());
                break;
        }
    }

    /**
     * 设置大小显示
     */
    public void setSizeText(JunkCleanInfo junkInfo, TextView textView) {
        // Builds "number unit" from the first two strings of the formatter and styles them
        // separately. Example: parts "12.5" and "MB" give "12.5 MB", with the number style on 0..4
        // and the unit style on 4..7. The unit span includes the space.
        String[] sizes = SizeFormatter.formatSize(junkInfo.getFileSize(), 1);
        StringBuffer sbSize = new StringBuffer();
        sbSize.append(sizes[0]);
        sbSize.append(" ");
        sbSize.append(sizes[1]);
        SpannableString spanString = new SpannableString(sbSize.toString());
        spanString.setSpan(new TextAppearanceSpan(context, R.style.common_file_size_size_style), 0, sizes[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new TextAppearanceSpan(context, R.style.common_file_size_util_style), sizes[0].length(), sbSize.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spanString, TextView.BufferType.SPANNABLE);
    }

    /**
     * Cache rows expand or collapse their sub-list in place; every other type opens the confirm
     * dialog. Each click is also logged under the type's action label.
     */
    private void onItemClick(JunkCleanInfo info, final Iterator<JunkCleanInfo> it) {
        String action = null;
        switch (info.getType()) {
            case CACHE:
                info.setIsExpand(!info.isExpand());
                notifyDataSetChanged();
                action = "cache files";
                break;
            case RESIDUAL_FILE:
                action = "residual files";
                showCleanConfirmDialog(info, it);
                break;
            case AD_JUNK:
                action = "ad files";
                showCleanConfirmDialog(info, it);
                break;
            case MEMORY:
                action = "memory boost";
                showCleanConfirmDialog(info, it);
                break;
            case APK_FILE:
                action = "obsolete apks";
                showCleanConfirmDialog(info, it);
                break;
            case BIG_FILE:
                action = "big files";
                showCleanConfirmDialog(info, it);
                break;
        }
        EventTracker.trackEvent("Junk clean page", action, null);
    }

    /**
     * Listeners are attached after show. The detail and whitelist buttons are wired only for
     * memory rows.
     */
    private void showCleanConfirmDialog(final JunkCleanInfo info, final Iterator<JunkCleanInfo> it) {
        if (info == null) {
            return;
        }
        final JunkCleanDialog dialog = JunkCleanDialogFactory.createCleanDialog(context, info);
        dialog.show();
        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        dialog.setCleanListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                onDialogClean(info, it, dialog);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        if (info.getType() == IJunkType.MEMORY) {
            dialog.setDetailListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    PageNavigator.openAppDetails(context, info.getPackageName());
                    dialog.dismiss();
                    EventTracker.trackEvent("Junk clean page", "memory Window_details", null);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            dialog.setAddListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // After adding the package to the whitelist, the loop removes every entry
                    // identical to this row, since it has no break, and then refreshes the list.
                    String pkg = info.getPackageName();
                    if (pkg != null) {
                        AppManager.getInstance(context).addToWhiteList(pkg);
                        while (it.hasNext()) {
                            JunkCleanInfo entry = it.next();
                            if (entry == info) {
                                it.remove();
                            }
                        }
                        notifyDataSetChanged();
                        Toast.makeText(context, R.string.junk_clean_dialog_add_success_toast, Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                    EventTracker.trackEvent("Junk clean page", "memory Window_add", null);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    /**
     * Runs when the confirm dialog's clean button is pressed. The default label sits mid-switch,
     * but Java still matches the MEMORY and APK_FILE cases after it, and only an unlisted type
     * gets a null action.
     */
    private void onDialogClean(JunkCleanInfo info, Iterator<JunkCleanInfo> it, Dialog dialog) {
        String action = null;
        switch (info.getType()) {
            case CACHE:
                if (info.isSystem()) {
                    // System cache rows are not deleted here; the user is sent to the app's
                    // details screen and the row stays in the list.
                    cleanSystemCache(info, it, dialog);
                } else {
                    deleteFiles(info, it, dialog);
                }
                action = "cache Window_clean";
                break;
            case RESIDUAL_FILE:
                deleteFiles(info, it, dialog);
                action = "residual Window_clean";
                break;
            case AD_JUNK:
                deleteFiles(info, it, dialog);
                action = "ad Window_clean";
                break;
            default:
                action = null;
                break;
            case MEMORY:
                ArrayList<String> packageList = new ArrayList<String>();
                packageList.add(info.getPackageName());
                // Boosts just this package and removes the first identical entry from the group's
                // list; no files are deleted on this path.
                BoostEngine.getInstance(context).boostPackages(packageList, 30600);
                while(it.hasNext()) {
                    JunkCleanInfo remove = it.next();
                    if (remove == info) {
                        it.remove();
                        break;
                    }
                }
                notifyDataSetChanged();
                dialog.dismiss();
                action = "memory Window_clean";
                break;
            case APK_FILE:
                deleteFiles(info, it, dialog);
                action = "obsolete Window_clean";
                break;
            case BIG_FILE:
                // Big files need a second confirmation; this dialog closes and the files are
                // deleted only from the follow-up dialog's clean button.
                dialog.dismiss();
                showBigFileDialog(info, it);
                action = "big files Window_clean";
                break;
        }
        EventTracker.trackEvent("Junk clean page", action, null);
    }

    private void cleanSystemCache(JunkCleanInfo info, Iterator<JunkCleanInfo> it, Dialog dialog) {
        // Besides opening the details screen, this notifies the listener with the package name, as
        // the second-level adapter's callback does.
        PageNavigator.openAppDetails(context, info.getPackageName());
        if (listener != null) {
            listener.onPackageCleaned(info.getPackageName());
        }
        dialog.dismiss();
    }

    private void deleteFiles(JunkCleanInfo info, Iterator<JunkCleanInfo> it, Dialog dialog) {
        // A row's path may hold several comma-separated paths; each is passed to the delete helper
        // before the row is removed by identity from its group's list.
        String[] paths = info.getPath().split(",");
        for (String path : paths) {
            SizeFormatter.deleteFile(path);
        }
        while (it.hasNext()) {
            JunkCleanInfo remove = it.next();
            if (remove == info) {
                it.remove();
                break;
            }
        }
        // Refreshes the list, which also fires onDataChanged, before the dialog is dismissed.
        notifyDataSetChanged();
        dialog.dismiss();
    }

    private void showBigFileDialog(JunkCleanInfo info, Iterator<JunkCleanInfo> it) {
        // The follow-up confirmation for big files; cancelling it leaves the file and the row in
        // place.
        final JunkCleanDialog dialog = JunkCleanDialogFactory.createBigFileDialog(context, info);
        dialog.show();
        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        dialog.setCleanListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Deletes the file, removes the row and dismisses this dialog through the shared
                // deleteFiles path, then logs the confirm event.
                deleteFiles(info, it, dialog);
                if (info.getType() == IJunkType.BIG_FILE) {
                    EventTracker.trackEvent("Junk clean page", "confirm window_clean", null);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

    }

    public void release() {

    }

    /**
     * Every refresh, including those from click handlers and dialogs, also tells the listener so
     * the owner can update views outside the list.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (listener != null) {
            listener.onDataChanged();
        }
    }

    /**
     * Callbacks to the owning screen: onDataChanged after every refresh, onSizeChanged with each
     * recomputed selected total, and onPackageCleaned when a system cache clean is started or the
     * second-level list reports a package clean.
     */
    public static interface JunkCleanListener {
        void onDataChanged();
        void onSizeChanged(long total);
        void onPackageCleaned(String pkg);
    }
}
