/*
 * Placeholder view that measures to zero size and draws nothing until show swaps it for a real
 * game list view. The swap puts the new view into the placeholder's parent at the same index and
 * with the same layout params. The constructors read styled XML attributes into a
 * GameUISettingInfo, using resource colors and dp sizes as defaults. show picks a single-list
 * layout or a tabbed layout from the number of categories CmGameSdk returns, passes the settings
 * on, copies the background and padding, and keeps a weak reference to the new view. Visibility
 * changes on the placeholder are then forwarded to that view.
 */
package com.cmcm.cmgame

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.os.SystemClock
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat

import com.cmcm.cmgame.activity.ActivityHelper
import com.cmcm.cmgame.gamedata.GameUISettingInfo
import com.cmcm.cmgame.utils.DensityUtil

import java.lang.ref.WeakReference

/**
 *
 * 游戏列表的顶层容器view
 */
class GameView : View {

    /**
     * Kept for inflateLayout's fallback when the system inflater lookup returned null.
     */
    private var gameContext: Context? = null

    /**
     * Weak, so the placeholder does not keep the inflated view alive; stays null until show runs.
     */
    private var containerRef: WeakReference<View>? = null
    private var inflater: LayoutInflater? = null



    // xml 属性
    private var titleTextColor = ContextCompat.getColor(context, R.color.cmgame_sdk_category_title_text)
    /**
     * Property initializers run before the constructor bodies, so readAttributes can use these as
     * defaults; dpToPx turns dp into pixels for the current density.
     */
    private var titleTextSize = DensityUtil.dpToPx(context, 13f)


    private var indicatorColor = ContextCompat.getColor(context, R.color.cmgame_sdk_tab_indicator)
    private var indicatorHeight = DensityUtil.dpToPx(context, 3f)
    private var indicatorCornerRadius = DensityUtil.dpToPx(context, 1.5f)
    private var tabTextSize = DensityUtil.dpToPx(context, 14f)
    private var selectedTextColor = ContextCompat.getColor(context, R.color.cmgame_sdk_tab_text_select)
    private var unselectedTextColor = ContextCompat.getColor(context, R.color.cmgame_sdk_tab_text_not_select)

    /**
     * Holds the resolved styling and is handed to whichever child view show inflates.
     */
    private val uiSettings = GameUISettingInfo()


    constructor(context: Context) : super(context) {
        readAttributes(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context,
        attrs) {
        readAttributes(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet,
                defStyle: Int) : super(context, attrs, defStyle) {
        readAttributes(context, attrs, defStyle)
    }

    private fun readAttributes(context: Context, attrs: AttributeSet?, defStyle: Int) {
        gameContext = context
        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as? LayoutInflater

        // With a null AttributeSet, as from the one-argument constructor, every lookup below
        // returns its default.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.GameView, defStyle, 0)

        // tab 分类中的 title 属性
        uiSettings.titleTextSize = typedArray.getDimension( R.styleable.GameView_cmgame_category_title_text_size,titleTextSize)
        uiSettings.titleTextColor = typedArray.getColor(R.styleable.GameView_cmgame_category_title_text_color,titleTextColor)
        // -1 stands for no background attribute; show sets a background only when the value
        // differs.
        uiSettings.backgroundRes=typedArray.getResourceId(R.styleable.GameView_cmgame_view_background,-1)
        // tab 分类滑动页指示器
        uiSettings.indicatorColor = typedArray.getColor(R.styleable.GameView_cmgame_tab_indicator_color, indicatorColor)
        uiSettings.indicatorHeight = typedArray
            .getDimension(R.styleable.GameView_cmgame_tab_indicator_height, indicatorHeight)
        uiSettings.indicatorCornerRadius = typedArray
            .getDimension(R.styleable.GameView_cmgame_tab_indicator_cornerRadius, indicatorCornerRadius)

        // tab 标题
        uiSettings.selectedTextColor = typedArray
            .getColor(R.styleable.GameView_cmgame_tab_title_text_select_color, selectedTextColor)
        uiSettings.unselectedTextColor = typedArray
            .getColor(R.styleable.GameView_cmgame_tab_title_text_not_select_color, unselectedTextColor)

        typedArray.recycle()
    }

    // 占位视图本身不占空间
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(0, 0)
    }

    private fun replaceInParent(view: View, parent: ViewGroup) {
        // The index is read before removal so the replacement lands in the same slot, e.g. a
        // placeholder at index 2 is replaced at index 2; removeViewInLayout removes it without
        // requesting a separate layout pass.
        val childIndex = parent.indexOfChild(this@GameView)
        parent.removeViewInLayout(this@GameView)
        // Reusing the placeholder's layout params carries its XML size and margins over to the
        // replacement.
        val layoutParams = layoutParams
        if (layoutParams != null) {
            parent.addView(view, childIndex, layoutParams)
        } else {
            parent.addView(view, childIndex)
        }

    }

    // 可见性交由替换后的视图处理
    override fun setVisibility(visibility: Int) {
        // Before show this does nothing, not even to the placeholder, since super is never called;
        // after show it targets the replacement and throws once that view has been collected.
        val container = containerRef
        if (container != null) {
            val containerView = container.get()
            if (containerView != null) {
                containerView.visibility = visibility
            } else {
                throw IllegalStateException("setVisibility called on un-referenced view")
            }
        }
    }


    fun show(activity: Activity?) {
        val viewParent = parent
        // The swap needs a ViewGroup parent, so show must run after the view is attached to a
        // layout.
        if (viewParent == null || viewParent !is ViewGroup) {
            throw IllegalStateException("GameView must have a non-null ViewGroup viewParent")
        }
        val currentTimeMillis = SystemClock.uptimeMillis()
        // Goes through CmGameSdk.getCategories, which returns null before init and may fetch on
        // first use; a null or empty result throws here.
        val categories = CmGameSdk.getCategories()
        if (categories.isNullOrEmpty()) {
            throw IllegalStateException("invalid game data ")
        }
        Log.d("gamesdk_GameData",
            "#2 data size => " + categories.size + "${SystemClock.uptimeMillis() - currentTimeMillis}")
        var tabsView: View
        // Exactly one category gets a plain list with singleTab true; two or more get the tabbed
        // view, whose init also needs a FragmentActivity.
        if (categories.size == 1) {

            tabsView = inflateLayout(R.layout.game_classify_view, viewParent)
            val infoClassifyView = tabsView
                .findViewById<View>(R.id.gameInfoClassifyView) as? GameInfoClassifyView

            uiSettings.singleTab = true
            infoClassifyView?.gameUISettingInfo = uiSettings
            infoClassifyView?.selectTab(categories[0])


        } else {

            tabsView = inflateLayout(R.layout.game_classify_tabs_view, viewParent)
            val tabsClassifyView = tabsView
                .findViewById<View>(R.id.gameTabsClassifyView)
                    as? GameTabsClassifyView
            uiSettings.singleTab = false
            tabsClassifyView?.gameUISettingInfo = uiSettings
            tabsClassifyView?.init(activity, categories)


        }
        if(uiSettings.backgroundRes!=-1){
            tabsView.setBackgroundResource(uiSettings.backgroundRes)
        }
        // Padding set on the placeholder in XML moves to the replacement.
        tabsView.setPadding(paddingLeft,paddingTop,paddingRight,paddingBottom)
        replaceInParent(tabsView, viewParent)
        this@GameView.containerRef = WeakReference(tabsView)
        ActivityHelper.getInstance().trim()
    }

    private fun inflateLayout(resId: Int, parent: ViewGroup?): View {
        var inflater = inflater
        if (inflater == null) {
            inflater=LayoutInflater.from(gameContext)
        }

        // Inflates with attachToRoot false, so the parent only shapes layout params and
        // replaceInParent does the adding; falls back to LayoutInflater.from when the
        // system-service cast gave null.
        return checkNotNull(inflater) .inflate(resId, parent, false)
    }


    /**
     * This empty override and the one below keep the placeholder from rendering anything.
     */
    override fun dispatchDraw(canvas: Canvas) {

    }

    @SuppressLint("MissingSuperCall")
    override fun draw(canvas: Canvas) {

    }
}
