/*
 * Shows the games of one category as a three-column grid in which each category title spans the
 * full width. On attach it registers two local broadcast receivers that re-run the initial tab
 * selection when game or tab info updates and the AdManager state allows it, and it also selects
 * that tab once right away. selectTab builds a GameTabResult from the SDK game list and hands it
 * to the adapter, and it may register a third receiver whose broadcasts refresh the adapter. When
 * gameUISettingInfo asks for auto height, the layout manager's onMeasure adds up the title heights
 * and one item height per row, and auto_height caches that sum until selectTab or a refresh zeroes
 * it. Detach unregisters every receiver and the scroll listener.
 */
package com.cmcm.cmgame

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cmcm.cmgame.ad.manager.AdManager
import com.cmcm.cmgame.utils.AppContext
import com.cmcm.cmgame.gamedata.GameCategory
import com.cmcm.cmgame.gamedata.GameInfoAdapter
import com.cmcm.cmgame.gamedata.GameTabResult
import com.cmcm.cmgame.gamedata.GameUISettingInfo
import com.cmcm.cmgame.home.HomeManager
import com.cmcm.cmgame.report.StatReporter

class GameInfoClassifyView : RecyclerView{

    /**
     * Position of the current game within its run of games, reset to 0 at each title, so that
     * rowItemCount % 3 == 0 marks the first item of a grid row.
     */
    private var rowItemCount: Int = 0
    /**
     * Set only when a tab result needs refreshing, and cleared again by unregisterRefreshReceiver.
     */
    private var refreshReceiver : BroadcastReceiver? = null
    private var gameUpdateReceiver : BroadcastReceiver? = null
    private var classifyTabsReceiver : BroadcastReceiver? = null

    companion object{
        @JvmField
        var notifyChangeAction : String = "cmgamesdk_notifychange"
    }

    /**
     * When null, onMeasure keeps the default measurement and selectTab leaves the adapter's ratio
     * and row count as they were.
     */
    var gameUISettingInfo : GameUISettingInfo? = null
    /**
     * Counts every qualifying focus gain over the view's lifetime and is never reset, so reporting
     * stops for good after the fourth.
     */
    private var focusCount = 0

    /**
     * Cached sum of title and row heights from the last auto-height pass; 0 forces the next
     * measure to recompute it.
     */
    private var auto_height: Int = 0

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        // Report only the first few times the view gains focus while visible
        if (hasWindowFocus && visibility == View.VISIBLE && ++focusCount < 5) {
            StatReporter().report("", "", 1, 0, 0, 0)
        }
    }
    private val adapter = GameInfoAdapter()
    private fun initView() {
        setupLayout()
    }

    private fun setupLayout() {
        setNestedScrollingEnabled(false);
        // Three spans match the row grouping in onMeasure and the span lookup below.
        var manager = object : GridLayoutManager(context,3) {
            override fun onMeasure(recycler: RecyclerView.Recycler, state: RecyclerView.State, widthSpec: Int, heightSpec: Int) {
                super.onMeasure(recycler, state, widthSpec, heightSpec)
                Log.i("Height", "autoHeight : " + gameUISettingInfo?.isAutoHeight())
                if (gameUISettingInfo != null) {
                    val width: Int = measuredWidth
                    val height: Int = measuredHeight

                    // With auto height, sum the heights of titles and one item per row of three
                    if (gameUISettingInfo!!.isAutoHeight() && auto_height < height) {
                        rowItemCount = 0
                        auto_height = 0
                        val size: Int = state.getItemCount()
                        for (i in 0 until size) {
                            var view: View? = null
                            try {
                                // Can throw for a position the recycler cannot bind; that item is
                                // logged and adds no height.
                                view = recycler.getViewForPosition(i)
                            } catch (e: Exception) {
                                Log.e("onMeasure Error", "error", e)
                            }
                            if (view == null) {
                                Log.i("Height", "view of position:" + i + " is null")
                            } else {
                                when (adapter.getItemViewType(i)) {
                                    GameInfoAdapter.TYPE_TITLE -> {
                                        // A title ends the previous run of games, so the next game
                                        // starts a new row.
                                        rowItemCount = 0
                                        val lp: RecyclerView.LayoutParams =
                                            view.getLayoutParams() as RecyclerView.LayoutParams
                                        view.measure(
                                            ViewGroup.getChildMeasureSpec(
                                                widthSpec,
                                                getPaddingLeft() + getPaddingRight(),
                                                lp.width
                                            ),
                                            ViewGroup.getChildMeasureSpec(
                                                heightSpec,
                                                getPaddingTop() + getPaddingBottom(),
                                                lp.height
                                            )
                                        )
                                        auto_height += view.getMeasuredHeight() + lp.bottomMargin + lp.topMargin
                                    }
                                    GameInfoAdapter.TYPE_GAME -> {
                                        // Only the first game of each row is measured, so every
                                        // game item is taken to share its row's height; for title,
                                        // 5 games, title, 2 games, the sum is two title heights
                                        // plus three row heights.
                                        if (rowItemCount % 3 == 0) {
                                            val lp: RecyclerView.LayoutParams =
                                                view.getLayoutParams() as RecyclerView.LayoutParams
                                            view.measure(
                                                ViewGroup.getChildMeasureSpec(
                                                    widthSpec,
                                                    getPaddingLeft() + getPaddingRight(),
                                                    lp.width
                                                ),
                                                ViewGroup.getChildMeasureSpec(
                                                    heightSpec,
                                                    getPaddingTop() + getPaddingBottom(),
                                                    lp.height
                                                )
                                            )
                                            auto_height += view.getMeasuredHeight() + lp.bottomMargin + lp.topMargin
                                        }
                                        rowItemCount++
                                    }
                                }

                                // Hands the temporary view back to the recycler so the real layout
                                // pass can reuse it.
                                recycler.recycleView(view)
                            }
                        }
                        Log.i("Height", "" + Math.max(height, auto_height))

                        // Never shrinks below the default height: with a measured height of 600
                        // and a sum of 900 the view becomes 900 tall, while a sum of 400 keeps
                        // 600.
                        setMeasuredDimension(width, Math.max(height, auto_height))
                    }
                }
            }

        }
        setLayoutManager(
            manager
        )
        itemAnimator = DefaultItemAnimator()
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Titles take all three spans so each starts its own line; games take one span
                // each.
                return if (adapter.getItemViewType(position) == GameInfoAdapter.TYPE_TITLE) 3 else 1
            }
        }
        adapter.let { setAdapter(it) }
    }

    /**
     * Zeroes auto_height before loading the new tab so the next measure adds up heights for the
     * new item set.
     */
    fun selectTab(tab : GameCategory) {
        auto_height = 0
        gameUISettingInfo?.getRatio()?.let { adapter.setRatio(it) };
        // A row count of -1 is not passed to the adapter.
        gameUISettingInfo?.getRowCount()?.let { if (it != -1) adapter.setRowCount(it) };
        var list = CmGameSdk.getGameList();
        if (list != null) {
            var result = GameTabResult().build(list, tab)
            if (result != null) {
                adapter.setTabResult(result);
                if (result.needRefresh()) {
                    registerRefreshReceiver();
                }
            }
            // Asks for a new layout 200 ms later, after the adapter update, so the measuring above
            // runs on the new items; nothing happens here when the SDK game list is null.
            this.postDelayed(Runnable {
                requestLayout();
            }, 200)

        }
    }

    private fun selectInitialTab() {
        val categories = CmGameSdk.getCategories()
        // The view's tag selects the category index and must be an Int; any other tag returns
        // without selecting, and a missing tag means index 0.
        val initialIndex = if (tag != null)
            try {
                tag as Int
            } catch (e: Exception) {
                return
            }
        else
            0

        // With a tag of 2, three categories select categories[2], while two categories select
        // nothing.
        if (categories != null && categories.size > initialIndex) {
            selectTab(categories[initialIndex]);
        }
    }

    private fun registerRefreshReceiver() {
        // Removes any earlier refresh receiver first, so at most one is registered at a time.
        unregisterRefreshReceiver();
        this.refreshReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                adapter.refresh();
                // Zeroes auto_height so the next measure adds up the refreshed items.
                auto_height = 0;
            }

        }

        LocalBroadcastManager.getInstance(AppContext.getContext()).registerReceiver(refreshReceiver!!, IntentFilter(notifyChangeAction));
    }



    /**
     * New receiver objects are made on each attach and replace the fields, which is why
     * onDetachedFromWindow must unregister them first.
     */
    private fun registerReceivers(){
        gameUpdateReceiver =  object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                val gameAdState = AdManager.getGameAdState()
                if(gameAdState != null && gameAdState.isLoaded) {
                    selectInitialTab()
                }

            }
        }
        classifyTabsReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                val gameAdInfo = AdManager.getGameAdInfo()
                if(gameAdInfo != null && gameAdInfo.isValid) {
                    selectInitialTab()
                }

            }
        }
        LocalBroadcastManager.getInstance(AppContext.getContext())
            .registerReceiver(gameUpdateReceiver!!, IntentFilter("action_game_info_update"));
        LocalBroadcastManager.getInstance(AppContext.getContext())
            .registerReceiver(classifyTabsReceiver!!, IntentFilter("action_game_classify_tabs_info_update"));

        // Runs at once on attach, without the AdManager checks the receivers apply.
        selectInitialTab()

    }
    private fun unregisterReceivers() {
        gameUpdateReceiver?.let {
            LocalBroadcastManager.getInstance(AppContext.getContext()).unregisterReceiver(it)
        }
        classifyTabsReceiver?.let {
            LocalBroadcastManager.getInstance(AppContext.getContext()).unregisterReceiver(it)
        }
    }
    private fun unregisterRefreshReceiver() {
        if (refreshReceiver != null) {
            LocalBroadcastManager.getInstance(AppContext.getContext()).unregisterReceiver(refreshReceiver!!);
            refreshReceiver = null;
        }
    }



    private val scrollListener = ViewTreeObserver.OnScrollChangedListener {
        HomeManager.getInstance().onViewScrolled()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        registerReceivers()
        viewTreeObserver.addOnScrollChangedListener(scrollListener)
    }

    override fun onDetachedFromWindow() {
        // All receivers and the scroll listener are removed before super so no broadcast or scroll
        // reaches a detached view.
        unregisterRefreshReceiver();
        unregisterReceivers()
        viewTreeObserver.removeOnScrollChangedListener(scrollListener)
        HomeManager.getInstance().onViewDetached()
        super.onDetachedFromWindow()
    }


}
