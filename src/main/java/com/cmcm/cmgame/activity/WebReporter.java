/*
 * Turns page-load events and errors into "game_web" reports. The overloads that take Tencent X5
 * types pull out the URL, code and description with null checks, using "" and 0 as defaults, and
 * pass plain values on to the string versions. The system web view client calls those string
 * versions directly. Every path ends in send, which builds one query-style string named by the
 * event.
 */
package com.cmcm.cmgame.activity;

import com.cmcm.cmgame.report.ReportManager;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

/**
 * Reports of the game page's loading: start, load begin, and the errors of both web views.
 */
public class WebReporter {
    public static void reportPageStarted(String gameName, String url, boolean x5) {
        send("page_started", gameName, url, 0, "", x5);
    }

    public static void reportLoadingBegin(String gameName, String url, boolean x5) {
        send("loading_begin", gameName, url, 0, "", x5);
    }

    /**
     * The view is not used; a null error gives an empty URL and code 0.
     */
    public static void reportSslError(WebView view, SslError error, String gameName, boolean x5) {
        send("ssl_error", gameName, error != null ? error.getUrl() : "", error != null ? error.getPrimaryError() : 0, "", x5);
    }

    public static void reportError(WebResourceRequest request, WebResourceError error, String gameName, boolean x5) {
        // A missing request or URL gives "", and a missing error gives code 0 and an empty
        // description.
        reportError(request != null && request.getUrl() != null ? request.getUrl().toString() : "",
                error != null ? error.getErrorCode() : 0,
                error != null && error.getDescription() != null ? error.getDescription().toString() : "", gameName, x5);
    }

    public static void reportHttpError(WebResourceRequest request, WebResourceResponse response, String gameName, boolean x5) {
        reportHttpError(request != null && request.getUrl() != null ? request.getUrl().toString() : "",
                response != null ? response.getStatusCode() : 0, gameName, x5);
    }

    /** The error of either web view. */
    public static void reportError(String url, int code, String description, String gameName, boolean x5) {
        send("error", gameName, url, code, description, x5);
    }

    public static void reportHttpError(String url, int status, String gameName, boolean x5) {
        send("http_error", gameName, url, status, "", x5);
    }

    /**
     * x5 becomes 2, otherwise 1, the same as in LoadTimer.
     */
    private static void send(String event, String gameName, String url, int code, String desc, boolean x5) {
        ReportManager.send("game_web", "event=" + event + "&game_name=" + gameName + "&url=" + url
                + "&code=" + code + "&desc=" + desc + "&x5=" + (x5 ? 2 : 1));
    }
}
