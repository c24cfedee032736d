package com.lorvaria.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in routes for the scene SDK's back end (host scenesdk.example): the pages its web container shows (sign-in,
 * news list and article, video-news list, exchange/withdraw, idiom, lucky reversal, the tuia ad page) and the calls
 * those pages make through the SDK's JavaScript bridge (window.sceneAdSDK.request): sign-in (coins once a day),
 * article read (coins once per article), exchange of coins to cash, the user's account. Each device (phead.deviceId,
 * from the phead header or the JSON body) has its own account, kept in memory.
 */
public class SceneApi {
    /** Coins for one day's sign-in. */
    static final int SIGN_COINS = 100;
    /** Coins for reading an article the first time. */
    static final int READ_COINS = 10;
    /** Coins per cent (fen) of cash: 100 coins make 1 yuan. */
    static final int COINS_PER_FEN = 1;
    /** The cash amounts (fen) the exchange page offers. */
    static final int[] WITHDRAW_FEN = {30, 100, 500};

    static final String[] NEWS = {"今日手机清理小技巧", "如何延长电池寿命", "微信缓存占满了怎么办", "五个省流量的设置", "手机发热的原因"};
    static final String[] VIDEOS = {"一分钟学会清理内存", "手机加速实测", "相册整理教程"};
    static final String[][] IDIOMS = {{"画蛇添足", "画蛇添__"}, {"守株待兔", "守株待__"}, {"亡羊补牢", "亡羊补__"}};

    /** One device's account. */
    static final class Account {
        int coins;
        int signDays;
        LocalDate lastSign;
        final Set<Integer> read = new LinkedHashSet<>();
        int withdrawnFen;
    }

    private static final Map<String, Account> ACCOUNTS = new LinkedHashMap<>();

    static void register(StubServer server) {
        server.route("/scenesdk/page/sign", request -> {
            Account a = account(request);
            synchronized (SceneApi.class) {
                boolean signed = LocalDate.now().equals(a.lastSign);
                return StubServer.Response.html(page(request, "签到",
                        "<p id='coin'>金币 " + a.coins + "</p><p id='days'>已连续签到 " + a.signDays + " 天</p>"
                                + "<p>来源 " + escape(request.query.getOrDefault("start_from", "")) + "</p>"
                                + (signed ? "<p id='state'>今日已签到</p>"
                                : "<button id='sign' onclick=\"call('sign',{},'onSign')\">签到领 " + SIGN_COINS + " 金币</button>")
                                + "<script>function onSign(t){var r=JSON.parse(t);alert(r.msg);sceneAdSDK.reload();}</script>"));
            }
        });
        server.route("/scenesdk/page/news/article", request -> {
            int id = parseInt(request.query.get("id"), -1);
            if (id < 0 || id >= NEWS.length) return StubServer.Response.notFound("article " + id);
            return StubServer.Response.html(page(request, NEWS[id], "<h3>" + NEWS[id] + "</h3><p>第 " + (id + 1) + " 篇资讯</p>"
                    + "<script>call('news/read',{id:" + id + "},'onRead');function onRead(t){}</script>"));
        });
        server.route("/scenesdk/page/news", request -> {
            Account a = account(request);
            StringBuilder list = new StringBuilder("<ul id='news'>");
            synchronized (SceneApi.class) {
                for (int i = 0; i < NEWS.length; i++) {
                    list.append("<li><a href='/scenesdk/page/news/article?id=").append(i).append("'>").append(NEWS[i])
                            .append("</a>").append(a.read.contains(i) ? " 已读" : " +" + READ_COINS).append("</li>");
                }
            }
            return StubServer.Response.html(page(request, "资讯", list + "</ul>"));
        });
        server.route("/scenesdk/page/video", request -> {
            StringBuilder list = new StringBuilder("<ul id='videos'>");
            for (String v : VIDEOS) list.append("<li>").append(v).append("</li>");
            return StubServer.Response.html(page(request, "视频", list + "</ul>"));
        });
        server.route("/scenesdk/page/withdraw", request -> {
            Account a = account(request);
            StringBuilder body = new StringBuilder();
            synchronized (SceneApi.class) {
                body.append("<p id='coin'>金币 ").append(a.coins).append(" ≈ ").append(yuan(a.coins / COINS_PER_FEN))
                        .append(" 元</p><p id='withdrawn'>已提现 ").append(yuan(a.withdrawnFen)).append(" 元</p>");
            }
            for (int fen : WITHDRAW_FEN) {
                body.append("<button onclick=\"call('withdraw',{amount:").append(fen).append("},'onWithdraw')\">")
                        .append(yuan(fen)).append(" 元</button>");
            }
            body.append("<script>function onWithdraw(t){alert(JSON.parse(t).msg);sceneAdSDK.reload();}</script>");
            return StubServer.Response.html(page(request, "兑换提现", body.toString()));
        });
        server.route("/scenesdk/page/idiom", request -> {
            Account a = account(request);
            String[] idiom;
            synchronized (SceneApi.class) {
                idiom = IDIOMS[a.read.size() % IDIOMS.length];
            }
            return StubServer.Response.html(page(request, "成语答题", "<p id='question'>" + idiom[1] + "</p>"));
        });
        server.route("/scenesdk/page/luck", request -> {
            Account a = account(request);
            synchronized (SceneApi.class) {
                return StubServer.Response.html(page(request, "幸运翻牌", "<p id='coin'>金币 " + a.coins + "</p>"));
            }
        });
        server.route("/scenesdk/page/tuia", request -> StubServer.Response.html(
                "<html><body style='margin:0;background:#607D8B;color:#fff;font-size:48px;text-align:center'>AD "
                        + escape(request.query.getOrDefault("slotId", "")) + "</body></html>"));

        server.route("/scenesdk/api/sign", request -> {
            Account a = account(request);
            JsonObject out = new JsonObject();
            synchronized (SceneApi.class) {
                LocalDate today = LocalDate.now();
                if (today.equals(a.lastSign)) {
                    out.addProperty("code", 1);
                    out.addProperty("msg", "今日已签到");
                    out.addProperty("coin", 0);
                } else {
                    a.signDays = today.minusDays(1).equals(a.lastSign) ? a.signDays + 1 : 1;
                    a.lastSign = today;
                    a.coins += SIGN_COINS;
                    out.addProperty("code", 0);
                    out.addProperty("msg", "签到成功 +" + SIGN_COINS);
                    out.addProperty("coin", SIGN_COINS);
                }
                out.add("user", user(a));
            }
            return StubServer.Response.json(out);
        });
        server.route("/scenesdk/api/news/read", request -> {
            Account a = account(request);
            int id = body(request).has("id") ? body(request).get("id").getAsInt() : -1;
            JsonObject out = new JsonObject();
            synchronized (SceneApi.class) {
                if (id < 0 || id >= NEWS.length) {
                    out.addProperty("code", 2);
                    out.addProperty("msg", "no article " + id);
                } else if (!a.read.add(id)) {
                    out.addProperty("code", 1);
                    out.addProperty("coin", 0);
                } else {
                    a.coins += READ_COINS;
                    out.addProperty("code", 0);
                    out.addProperty("coin", READ_COINS);
                }
                out.add("user", user(a));
            }
            return StubServer.Response.json(out);
        });
        server.route("/scenesdk/api/withdraw", request -> {
            Account a = account(request);
            int fen = body(request).has("amount") ? body(request).get("amount").getAsInt() : 0;
            JsonObject out = new JsonObject();
            synchronized (SceneApi.class) {
                boolean offered = false;
                for (int f : WITHDRAW_FEN) offered |= f == fen;
                if (!offered) {
                    out.addProperty("code", 2);
                    out.addProperty("msg", "金额不可选");
                } else if (a.coins < fen * COINS_PER_FEN) {
                    out.addProperty("code", 1);
                    out.addProperty("msg", "金币不足");
                } else {
                    a.coins -= fen * COINS_PER_FEN;
                    a.withdrawnFen += fen;
                    out.addProperty("code", 0);
                    out.addProperty("msg", "已兑换 " + yuan(fen) + " 元");
                }
                out.add("user", user(a));
            }
            return StubServer.Response.json(out);
        });
        server.route("/scenesdk/api/user", request -> {
            Account a = account(request);
            synchronized (SceneApi.class) {
                JsonObject out = new JsonObject();
                out.addProperty("code", 0);
                out.add("user", user(a));
                return StubServer.Response.json(out);
            }
        });
    }

    /** The device's account: phead.deviceId from the phead header (page loads) or the JSON body (bridge calls). */
    static synchronized Account account(StubServer.Request request) {
        String device = null;
        try {
            String header = request.header("phead");
            JsonObject phead = header != null ? JsonParser.parseString(header).getAsJsonObject()
                    : body(request).getAsJsonObject("phead");
            if (phead != null && phead.has("deviceId")) device = phead.get("deviceId").getAsString();
        } catch (RuntimeException ignored) {
            // no phead: the anonymous account
        }
        return ACCOUNTS.computeIfAbsent(device != null ? device : "", k -> new Account());
    }

    private static JsonObject body(StubServer.Request request) {
        return request.json();
    }

    private static JsonObject user(Account a) {
        JsonObject u = new JsonObject();
        u.addProperty("coin", a.coins);
        u.addProperty("signDays", a.signDays);
        u.addProperty("signedToday", LocalDate.now().equals(a.lastSign));
        u.addProperty("readCount", a.read.size());
        u.addProperty("withdrawnFen", a.withdrawnFen);
        return u;
    }

    /** A page whose call(path, data, callback) goes through the SDK's bridge to this back end's api. */
    private static String page(StubServer.Request request, String title, String body) {
        String api = "http://" + (request.host != null ? request.host : "scenesdk.example") + "/scenesdk/api/";
        return "<html><head><meta charset='utf-8'><title>" + title + "</title><script>function call(p,d,cb){"
                + "sceneAdSDK.request(JSON.stringify({url:'" + api + "'+p,data:d,callback:cb}));}</script></head><body>"
                + body + "</body></html>";
    }

    private static String yuan(int fen) {
        return String.format("%d.%02d", fen / 100, fen % 100);
    }

    private static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("'", "&#39;").replace("\"", "&quot;");
    }
}
