/*
 * Lists every game from the SDK's game list in a fixed three-column grid, with spacing set by
 * GameItemDecoration. The constructor lays out the grid, loads the list once, and registers
 * ActivityHelper. A null or empty list is only logged, and the adapter gets no data. Scroll
 * changes go to HomeManager while the view is attached, and detaching tells HomeManager the view
 * has left.
 */
package com.cmcm.cmgame

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cmcm.cmgame.activity.ActivityHelper
import com.cmcm.cmgame.utils.AppContext
import com.cmcm.cmgame.utils.GameItemDecoration
import com.cmcm.cmgame.gamedata.GameListAdapter
import com.cmcm.cmgame.home.HomeManager
import com.cmcm.cmgame.report.StatReporter

class GameInfoView : RecyclerView {
    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    /**
     * Counts every qualifying focus gain over the view's lifetime and is never reset, so reporting
     * stops for good after the fourth.
     */
    private var focusCount = 0
    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        // Report only the first few times the view gains focus while visible
        if (hasWindowFocus && visibility == View.VISIBLE && ++focusCount < 5) {
            StatReporter().report("", "", 1, 0, 0, 2)
        }
    }
    private val adapter = GameListAdapter()
    private fun initView() {
        setupLayout()
        loadData()
        ActivityHelper.getInstance().register()
    }

    private fun setupLayout() {
        setupRecyclerView()
    }

    /**
     * Private and called only from initView, so the list is read once when the view is built;
     * later changes to the SDK list are not shown.
     */
    private fun loadData() {
        val gameInfoList = CmGameSdk.getGameList()
        if (gameInfoList == null || gameInfoList.isEmpty()) {
            Log.d("gamesdk_GameData", "#1 data invalid")
            return
        }
        Log.d("gamesdk_GameData", "#1 data size => " + gameInfoList.size)
        adapter.setData(gameInfoList)
    }

    private fun setupRecyclerView() {
        layoutManager = GridLayoutManager(AppContext.getContext(), SPAN_COUNT)
        isNestedScrollingEnabled = false
        val lineSpacing = resources.getDimensionPixelSize(R.dimen.cmgame_sdk_gamelist_line_spacing)
        val itemWidth = resources.getDimensionPixelSize(R.dimen.cmgame_sdk_gamelist_item_width)
        // The decoration gets the same span count as the layout manager so its spacing lines up
        // with the columns.
        addItemDecoration(GameItemDecoration(lineSpacing, itemWidth, SPAN_COUNT))
        setAdapter(adapter)
        // Added at construction, before any attach; onAttachedToWindow removes it and adds it
        // again so it is held only once.
        viewTreeObserver.addOnScrollChangedListener(scrollListener)
    }

    private val scrollListener = ViewTreeObserver.OnScrollChangedListener {
        HomeManager.getInstance().onViewScrolled()
    }

    /**
     * Adds the scroll listener back after a detach removed it; the first attach already has the
     * one setupRecyclerView added, so it is removed first and never held twice.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewTreeObserver.removeOnScrollChangedListener(scrollListener)
        viewTreeObserver.addOnScrollChangedListener(scrollListener)
    }

    /**
     * Taken off before super so no scroll callback reaches HomeManager after detach.
     */
    override fun onDetachedFromWindow() {
        viewTreeObserver.removeOnScrollChangedListener(scrollListener)
        HomeManager.getInstance().onViewDetached()
        super.onDetachedFromWindow()
    }

    companion object {
        /**
         * Shared by the layout manager and the item decoration, so changing it changes both the
         * columns and the spacing.
         */
        const val SPAN_COUNT = 3
    }
}
