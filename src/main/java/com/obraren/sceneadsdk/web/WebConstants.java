/*
 * Collects the string constants shared by the web classes: JSON and header keys for request heads,
 * keys for page launch parameters, and "javascript:" URLs that call functions in the page.
 */
package com.obraren.sceneadsdk.web;

/**
 * <p>
 * 将跟web有关的常量收集在这里
 */
public interface WebConstants {

    /**
     * loadUrl uses adHeadKey and pheadKey both as JSON data keys and as HTTP header names, so one
     * value serves both.
     */
    interface JsonKeys {

        /**
         * phead
         */
        String pheadKey = "phead";

        /**
         * data
         */
        String dataKey = "data";

        /**
         * adHead
         */
        String adHeadKey = "adHead";
    }

    /**
     * Keys for page launch arguments; the fragment reads htmlUrlKey for the address and
     * withHeadKey, which defaults to true.
     */
    interface ParamKeys {
        /**
         * 标题
         */
        String titleKey = "title";

        /**
         * 地址
         */
        String htmlUrlKey = "htmlUrl";

        /**
         * 是否附带请求头
         */
        String withHeadKey = "withHead";

        /**
         * 是否使用post http请求数据
         */
        String usePostKey = "usePost";

        /**
         * 是否显示工具栏
         */
        String showToolbarKey = "showToolbar";

        /**
         * 返回跳转携带参数
         */
        String backLaunchParamsKey = "backLaunchParams";

        /**
         * 是否接管返回键
         */
        String takeOverBackPressedKey = "takeOverBackPressed";

        /**
         * 是否页面回调onResume以及onpause
         */
        String callbackWhenResumAndPauseKey = "callbackWhenResumAndPause";

        /**
         * 是否全屏
         */
        String isFullScreenKey = "isFullScreen";

        /**
         * 是否显示标题
         */
        String showTitleKey = "showTitle";

        /**
         * post http请求数据
         */
        String postDataKey = "postData";

        /**
         * 是否控制页面回退
         */
        String controlPageBackKey = "controlPageBack";

        /**
         * 分享动作
         */
        String shareActionKey = "shareAction";


        /**
         * 注入的js内容
         */
        String injectJsKey = "injectJS";

        /**
         * 是否显示进度条
         */
        String showProgressBarKey = "showProgressBar";
    }

    /**
     * URLs run in the page through WebUtils.executeJs. refreshJs runs on pull-to-refresh without
     * an error, resumeJs and pauseJs run with the host lifecycle, and backPressedJs runs when back
     * is taken over. notifyWebMessageJs is combined with a message key and value by
     * WebUtils.buildJs.
     */
    interface JsFunctions {

        /**
         * getDataFromH5
         */
        String getDataFromH5Name = "getDataFromH5";

        /**
         * 刷新页面
         * <p>
         * javascript:refresh()
         */
        String refreshJs = "javascript:refresh()";

        /**
         * <p>
         * javascript:onBackPressed()
         */
        String backPressedJs = "javascript:onBackPressed()";

        /**
         * <p>
         * javascript:onNotifyWebMessage()
         */
        String notifyWebMessageJs = "javascript:onNotifyWebMessage()";

        /**
         * <p>
         * javascript:onResume()
         */
        String resumeJs = "javascript:onResume()";

        /**
         * <p>
         * javascript:onPause()
         */
        String pauseJs = "javascript:onPause()";

        /**
         * <p>
         * javascript:handleEvent()
         */
        String handleEventJs = "javascript:handleEvent()";

        /**
         * <p>
         * javascript:onCloseAd
         */
        String closeAdJs = "javascript:onCloseAd";

        /**
         * <p>
         * javascript:sdkAdListener
         */
        String sdkAdListenerJs = "javascript:sdkAdListener";
    }
}
