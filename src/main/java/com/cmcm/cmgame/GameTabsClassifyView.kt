/*
 * Vertical container that inflates a tab strip above a ViewPager. Once init gets a
 * FragmentActivity and a category list, it fills the pager with one fragment per category.
 * gameUISettingInfo must be set before init, because init applies it to the tab strip and
 * serializes it to JSON for every fragment. setupViewPager creates the adapter and a page
 * listener, then bindTabs stores the category list that the listener reads to report tab
 * selections. Window focus gains while the view is visible are counted and reported separately.
 */
package com.cmcm.cmgame

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager

import com.cmcm.cmgame.gamedata.GameCategory
import com.cmcm.cmgame.gamedata.GameFragmentFactory
import com.cmcm.cmgame.gamedata.GameTabsPagerAdapter
import com.cmcm.cmgame.gamedata.GameUISettingInfo
import com.cmcm.cmgame.stat.StatReporter
import com.cmcm.cmgame.view.CmAutofitViewPager
import com.cmcm.cmgame.view.tablayout.CmSlidingTabLayout
import com.google.gson.Gson

/**
 * 此类向外提供游戏列表的通用视图容器内容展示ViewPager
 */
class GameTabsClassifyView : LinearLayout {

    /**
     * Filled by safe casts in inflateView, so a layout lacking either id leaves the field null and
     * every later use is silently skipped.
     */
    private var tabLayout: CmSlidingTabLayout? = null



    private var viewPager: CmAutofitViewPager? = null

    private var pagerAdapter: GameTabsPagerAdapter? = null

    /**
     * Counts focus gains while visible; only the first four of them send a report.
     */
    private var showCount = 0

    var gameUISettingInfo: GameUISettingInfo? = null

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)

        if (hasWindowFocus && visibility == View.VISIBLE) {
            showCount++
            if (showCount < 5) {

                StatReporter().reportFocus("","",1,0,0,0)
            }
        }
    }


    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet,
                defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)


    }

    private fun initView(context: Context) {
        setupView(context)
    }

    /**
     * Set by bindTabs and read by the page listener; pager positions match list indexes because
     * fragments are created in list order.
     */
    private var tabs: List<GameCategory>? = null

    private fun setupView(context: Context) {
        inflateView(context)
    }

    private fun inflateView(context: Context) {
        orientation = VERTICAL
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflating with this view as root attaches the layout as its children, so the lookups
        // inside apply search the inflated content.
        inflater.inflate(R.layout.cmgame_sdk_classify_tabs_layout, this).apply {

            tabLayout = findViewById<View>(R.id.gameClassifyTabLayoutTitle) as? CmSlidingTabLayout

            viewPager = findViewById<View>(R.id.gameClassifyViewPager) as? CmAutofitViewPager

        }
    }

    private fun applyIndicatorStyle() {
        // Each attribute is applied only when non-null, leaving the tab strip's default otherwise;
        // nothing changes when gameUISettingInfo is null.
        this.gameUISettingInfo?.apply {
            indicatorColor?.let {
                tabLayout?.setIndicatorColor(it)
            }
            indicatorHeight?.let {
                tabLayout?.setIndicatorHeight(it)
            }
            indicatorCornerRadius?.let {
                tabLayout?.setIndicatorCornerRadius(it)
            }
            selectedTextColor?.let {
                tabLayout?.setTextSelectColor(it)
            }
            unselectedTextColor?.let {
                tabLayout?.setTextUnselectColor(it)
            }
        }
    }

    fun init(activity: Activity?, tabs: List<GameCategory>) {
        applyIndicatorStyle()
        // A null activity skips pager setup, though the style above is still applied; any activity
        // that is not a FragmentActivity throws, since the adapter needs its
        // supportFragmentManager.
        if (activity != null) {
            when (activity) {
                is FragmentActivity -> {
                    setupViewPager(activity)
                    bindTabs(tabs)
                }
                else -> throw RuntimeException("The parameters type of the init method must is FragmentActivity")

            }
        }
    }

    private fun setupViewPager(activity: FragmentActivity) {
        pagerAdapter = GameTabsPagerAdapter(activity.supportFragmentManager)
        viewPager?.adapter = pagerAdapter
        tabLayout?.setViewPager(viewPager)
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float,
                                        positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                tabs?.let {
                    // Position indexes the stored list directly; bindTabs fills that list right
                    // after this listener is attached, so a selection reports that category's id.
                    StatReporter().reportTab(it[position].categoryId,1)
                }
            }
        })

    }
private fun bindTabs(tabs: List<GameCategory>) {
    val fragmentList = mutableListOf<Fragment>()
    val tabTitle = mutableListOf<String>()
    this.tabs=tabs
    val gson = Gson()
    tabs.forEachIndexed { index, category ->
        fragmentList.add(GameFragmentFactory.createFragment(index, gson.toJson(gameUISettingInfo)))
        tabTitle.add(category.categoryName)
    }
    pagerAdapter?.setData(fragmentList, tabTitle)
    // Keeps every page alive: with three categories the limit is 3, so no fragment is torn down
    // while swiping.
    viewPager?.offscreenPageLimit = fragmentList.size
    pagerAdapter?.notifyDataSetChanged()
    tabLayout?.updateTabs()
}



}
