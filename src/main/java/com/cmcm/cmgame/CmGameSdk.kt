/*
 * Acts as the single process-wide entry point to the game SDK. init checks the app info and trims
 * appId and baseUrl, then copies them and the other settings into AppContext, starts X5 on older
 * API levels and starts reporting, and only then sets the initialized flag. getGameList and
 * getCategories need that flag: they serve the list cached in AdManager and fetch from
 * GameDataSource only when nothing is cached. startGame and startGameById rely on init having
 * filled AppContext, and they pause and flush game stats before opening H5GameActivity.
 */
package com.cmcm.cmgame

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import android.text.TextUtils
import android.util.Log

import com.cmcm.cmgame.activity.X5Helper
import com.cmcm.cmgame.activity.H5GameActivity
import com.cmcm.cmgame.ad.data.AdManager
import com.cmcm.cmgame.gamedata.CmGameAppInfo
import com.cmcm.cmgame.gamedata.GameCategory
import com.cmcm.cmgame.gamedata.GameDataSource
import com.cmcm.cmgame.gamedata.GameInfo
import com.cmcm.cmgame.report.GameStatManager
import com.cmcm.cmgame.report.ReportManager
import com.cmcm.cmgame.utils.AppContext
import com.cmcm.cmgame.utils.AppContextProvider
import com.cmcm.cmgame.utils.ImageLoaderRegistry
import com.cmcm.cmgame.utils.TextFormatUtil
import com.cmcm.cmgame.view.ViewListener
import com.tencent.smtt.sdk.QbSdk

@SuppressLint("StaticFieldLeak")
object CmGameSdk {

    /**
     * Set to true only as the last step of init, so an exception from any earlier step leaves
     * initAccount, getGameList and getCategories treating the SDK as uninitialized.
     */
    private var initialized = false
    /**
     * Written by the X5 callback from its isX5Core flag; stays false when initX5 returns early or
     * before the callback fires.
     */
    var isX5Ready = false

    var viewListener:ViewListener?=null
    /**
     * Starts as a bare CmGameAppInfo with an empty Config, so readers get a non-null value before
     * init replaces it.
     */
    var gameAppInfo: CmGameAppInfo = createDefaultAppInfo()

    private fun createDefaultAppInfo(): CmGameAppInfo {
        val appInfo = CmGameAppInfo()
        appInfo.config = CmGameAppInfo.Config()
        return appInfo
    }

    fun init(
        application: Application, appInfo: CmGameAppInfo, imageLoader: ImageLoader,
        debug: Boolean
    ) {
        // Both checks run before any state is touched, so a missing appId or baseUrl aborts init
        // with nothing written to AppContext.
        if (TextUtils.isEmpty(appInfo.appId)) {
            throw IllegalArgumentException("you must supply app_id")
        }

        if (TextUtils.isEmpty(appInfo.baseUrl)) {
            throw IllegalArgumentException("you must supply base url")
        }

        Log.i("gamesdk_start", "initCmGameSdk")
        // The wrapper, not the raw application, becomes AppContext.context and the image loader's
        // context holder.
        val app = AppContextWrapper(application, application)
        // The cleaned value is written back into appInfo, so AppContext and gameAppInfo hold the
        // same string.
        appInfo.appId = TextFormatUtil.clearTail(appInfo.appId, charArrayOf())
        AppContext.appId = appInfo.appId

        appInfo.baseUrl = TextFormatUtil.clearTail(appInfo.baseUrl, charArrayOf())
        AppContext.baseUrl = appInfo.baseUrl
        AppContext.context = app
        AppContext.debug = debug
        AppContext.appKey = appInfo.appKey
        AppContext.application = application
        AppContext.imageLoader = imageLoader
        ImageLoaderRegistry.setHolder(AppContextProvider(app))
        AppInitializer.init(application)

        // Runs after AppContext.context is set, because initX5 hands that context to QbSdk and
        // X5Helper.
        initX5()

        this.gameAppInfo = appInfo

        ReportManager.init()
        ReportManager.start()

        ReportManager.report(appInfo.appId, appInfo.channel)
        ReportManager.track(appInfo.appId, appInfo.channel)

        initialized = true
    }

    /**
     * 修改account
     * 直接调用
     */
    fun initAccount() {
        // Called before init, the account reset is skipped with only a log line, not an exception.
        if (!initialized) {
            Log.e("gamesdk_start", "please call[init Account] after init")
            return
        }
        GameStatManager.resetAccount()
        GameStatManager.flushCache()
    }

    fun setAppCallBack(callBack: AppCallBack) {
        AppContext.appCallBack = callBack
    }

    fun clearAppCallBack() {
        AppContext.appCallBack = null
    }

    fun setGameStateListener(listener: GameStateListener?) {
        AppContext.gameStateListener = listener
    }

    fun clearGameStateListener() {
        AppContext.gameStateListener = null
    }

    fun setUserListener(listener: UserListener?) {
        AppContext.userListener = listener
    }

    fun clearUserListener() {
        AppContext.userListener = null
    }

    fun getGameList(): List<GameInfo>? {
        if (!initialized) {
            Log.e("gamesdk_start", "please call[get gamelist] after init")
            return null
        }

        // Cached data wins; a fetch happens only when AdManager has no info or its gameList is
        // null, and if the fetch also yields no list, null is returned and the next call fetches
        // again.
        val adInfo = AdManager.getGameAdInfo()
        if (adInfo?.gameList != null) {
            return adInfo.gameList
        }

        val gameAdInfo = GameDataSource.fetchGameAdInfo()
        AdManager.setGameAdInfo(gameAdInfo)
        return AdManager.getGameAdInfo()?.gameList
    }

    fun getCategories(): List<GameCategory>? {
        if (!initialized) {
            Log.e("gamesdk_start", "please call[get categories] after init")
            return null
        }
        // Same cache-then-fetch order as getGameList, but on the separate ad-state object that
        // holds the categories.
        val adState = AdManager.getGameAdState()
        if (adState?.categories != null) {
            return adState.categories
        }

        val gameAdState = GameDataSource.fetchGameAdState()
        AdManager.setGameAdState(gameAdState)
        return AdManager.getGameAdState()?.categories
    }

    fun isGameExist(gameId: String): Boolean {
        return findGameById(gameId) != null
    }

    /**
     * Goes through getGameList, so it may trigger a fetch and finds nothing before init; when ids
     * repeat, the first matching game wins.
     */
    private fun findGameById(gameId: String): GameInfo? {
        var gameExist: GameInfo? = null
        getGameList()?.apply {
            for (gameInfo in this) {
                if (TextUtils.equals(gameId, gameInfo.gameId)) {
                    gameExist = gameInfo
                    break
                }
            }
        }

        return gameExist
    }

    fun startGame(gameInfo: GameInfo) {
        // Checks the AppContext fields rather than the initialized flag, so a context filled by an
        // init that threw later still passes.
        if (AppContext.application == null || AppContext.context == null) {
            throw IllegalStateException("initCmGameSdk failed, check")
        }

        GameStatManager.pauseAll()
        GameStatManager.flushCache()

        H5GameActivity.show(AppContext.context, gameInfo, null)
    }

    fun startGameById(gameId: String) {
        // Unlike isGameExist, an unknown id, or any id before init, throws instead of returning
        // false.
        val gameExist = findGameById(gameId) ?: throw IllegalStateException("game[$gameId] not found")
        startGame(gameExist)
    }

    private fun initX5() {
        if (Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            // 仅在 API 22 及以下初始化 X5
            return
        }

        QbSdk.initX5Environment(AppContext.context, X5InitCallback())

        X5Helper.setup(AppContext.context)
    }

    @JvmStatic
    fun release() { }

    /**
     * 获取Sdk版本
     */
    fun getSdkVersion(): String {
        return "1.1.4_20190723201213_jdoe"
    }

    /**
     * Delegates everything to the wrapped context but answers getApplicationContext with the
     * Application passed first; init passes the same application for both arguments.
     */
    class AppContextWrapper(private val app: Application, context: Context?) : ContextWrapper(context) {

        override fun getApplicationContext(): Context {
            return app
        }
    }

    /**
     * Receives the QbSdk init results; only onViewInitFinished changes state, by copying isX5Core
     * into isX5Ready.
     */
    private class X5InitCallback : QbSdk.PreInitCallback {
        override fun onViewInitFinished(isX5Core: Boolean) {
            isX5Ready = isX5Core
            Log.i("gamesdk_start", "initX5, onViewInitFinished => isX5: $isX5Core")
        }

        override fun onCoreInitFinished() {
            Log.i("gamesdk_start", "initX5, onCoreInitFinished called")
        }
    }

}
