package com.lorvaria.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in routes for the reader SDK's back end (hosts api.bookreward.example, www.adtasks.example,
 * sso.bookreward.example, api.example, www.reader.example): the product's setup config, the score-task list, the
 * device (IMEI) user, its binding to the host app's user and its login as that user (with the login page), the
 * user's coins, reading events, the awards and the task status, and the WeChat share report. Each device (header
 * "imei") has one user, kept in memory. A chapter read pays coins until FREE_CHAPTERS chapters were paid since the
 * last ad task; then reading waits for an ad task (isRewardOpend 0), whose award pays TASK_COINS and opens reading
 * again. Awards must carry the SDK's signature cs = md5(userId + productId + imei + salt + st).
 */
public class ReaderApi {
    /** The salt the SDK signs awards with (com.fenneLin.utils.CommonUtils.getSalt). */
    static final String SALT = "ym-score-task";
    static final int CHAPTER_COINS = 10;
    static final int TASK_COINS = 30;
    static final int EXTRA_COINS = 20;
    static final int FREE_CHAPTERS = 2;

    /** A product's setup: its coin project (hascoin > 0), modes, reader home and title-bar colours. */
    static final class Product {
        int hascoin = 7;
        int coinMode;
        int monitorMode;
        boolean taskFilter;
        int titleBarBg = 0xFF2196F3;
        int titleBarText = 0xFFFFFFFF;
        /** The score task of the list: id, deep, seconds, coins per task, tasks a day. */
        long taskId = 501;
        int adClickDeep = 2;
        int adDuration = 5;
        int taskCoins = 40;
        int tasksPerDay = 3;
    }

    static final class User {
        final long id;
        final String imei;
        String thirdId;
        int coins;
        int paidChapters;
        int shares;
        String book;
        LocalDate taskDay = LocalDate.now();
        int tasksDone;

        User(long id, String imei) {
            this.id = id;
            this.imei = imei;
        }

        int tasksLeft(Product p) {
            if (!LocalDate.now().equals(taskDay)) {
                taskDay = LocalDate.now();
                tasksDone = 0;
            }
            return Math.max(0, p.tasksPerDay - tasksDone);
        }
    }

    private static final Map<String, Product> PRODUCTS = new LinkedHashMap<>();
    private static final Map<String, User> BY_IMEI = new LinkedHashMap<>();
    private static final Map<Long, User> BY_ID = new LinkedHashMap<>();
    private static long nextUserId = 80001;

    static {
        // seed: a product whose coin task runs in monitor mode
        Product monitor = new Product();
        monitor.monitorMode = 1;
        PRODUCTS.put("ym-novel-monitor", monitor);
    }

    static void register(StubServer server) {
        server.route("/product_h5_setup/config", request -> {
            String pid = request.param("pid");
            Product p = product(pid);
            JsonObject online = new JsonObject();
            online.addProperty("titlebarbgcolor", p.titleBarBg);
            online.addProperty("titlebartextcolor", p.titleBarText);
            online.addProperty("taskOnDlgWithContinueRead", false);
            online.addProperty("showAdPromptCount", 3);
            online.addProperty("taskFilterInterval", 7);
            JsonObject o = new JsonObject();
            o.addProperty("hascoin", p.hascoin);
            o.addProperty("coinMode", p.coinMode);
            o.addProperty("monitorMode", p.monitorMode);
            o.addProperty("clientH5Domian", "http://www.reader.example/app/home?pid=" + pid);
            o.addProperty("thirdAppCoinCallbackUrl", "");
            o.addProperty("secondJumpRate", 0.7);
            o.addProperty("isTaskFilter", "1".equals(request.param("isFilter")) && p.taskFilter ? 1 : 0);
            o.addProperty("realPay", 1);
            o.addProperty("onlineparam", online.toString());
            return StubServer.Response.json(o);
        });
        server.route("/user/get_imei_user", request -> {
            String imei = request.header("imei");
            if (imei == null || imei.isEmpty()) return fail("no imei");
            JsonObject data = new JsonObject();
            data.addProperty("imei_user_id", userFor(imei).id);
            return ok(data);
        });
        server.route("/authc/bind_sdk_user", request -> {
            User u = user(request.param("imeiUserId"));
            String third = request.param("thirdAppUserId");
            if (u == null || third == null || third.isEmpty()) return fail("no user");
            return bind(u, third) ? ok(new JsonObject()) : fail("bound to another user");
        });
        // the login page: its button logs the device user in as the host app's user (CommonWebView.Client)
        server.route("/app/login", request -> StubServer.Response.html("<html><head><meta charset='utf-8'><title>登录</title>"
                + "</head><body><p>登录后继续阅读</p><button id='login' onclick='Client.loginWithHostUser()'>一键登录</button>"
                + "<p id='error' style='display:none'>登录失败，请先登录宿主应用</p><script>function onLoginFail(){"
                + "document.getElementById('error').style.display='block';}</script></body></html>"));
        // a login as the host app's user: the device user, bound to that user, gets a new token
        server.route("/authc/login_sdk_user", request -> {
            User u = user(request.param("imeiUserId"));
            String third = request.param("thirdAppUserId");
            if (u == null || third == null || third.isEmpty() || !u.imei.equals(request.header("imei"))) return fail("no host user");
            if (!bind(u, third)) return fail("bound to another user");
            JsonObject data = new JsonObject();
            data.addProperty("user_id", u.id);
            data.addProperty("nick_name", "书友" + u.id);
            data.addProperty("token", java.util.UUID.randomUUID().toString());
            return ok(data);
        });
        server.route("/rpads/book_coin/view", request -> {
            User u = user(request.param("userId"));
            if (u == null) return fail("no user");
            JsonObject data = new JsonObject();
            data.addProperty("amount", u.coins);
            return ok(data);
        });
        server.route("/rpads/score_task/list", request -> {
            Product p = product(request.param("product"));
            User u = user(request.param("userId"));
            JsonArray tasks = new JsonArray();
            if (p.hascoin > 0) {
                JsonObject t = new JsonObject();
                t.addProperty("id", p.taskId);
                t.addProperty("skipType", 1);
                t.addProperty("adClickDeep", p.adClickDeep);
                t.addProperty("adDuration", p.adDuration);
                t.addProperty("coinRewardCount", p.taskCoins);
                t.addProperty("taskCount", u == null ? p.tasksPerDay : u.tasksLeft(p));
                tasks.add(t);
            }
            JsonObject data = new JsonObject();
            data.add("tasks", tasks);
            return ok(data);
        });
        server.route("/rpads/score/beginRead", request -> {
            User u = user(request.param("userId"));
            if (u == null) return fail("no user");
            u.book = request.param("bookId") + ":" + request.param("chapterId");
            return ok(new JsonObject());
        });
        server.route("/rpads/score/award", request -> {
            User u = signedUser(request);
            if (u == null) return fail("bad signature");
            JsonObject data = new JsonObject();
            int paid;
            boolean open;
            synchronized (ReaderApi.class) {
                if ("1".equals(request.param("doTask"))) { // the ad-browse task: pays and opens reading again
                    paid = TASK_COINS;
                    u.paidChapters = 0;
                    open = true;
                } else if (u.paidChapters < FREE_CHAPTERS) {
                    paid = CHAPTER_COINS;
                    u.paidChapters++;
                    open = true;
                } else {
                    paid = 0;
                    open = false;
                }
                u.coins += paid;
            }
            data.addProperty("msg", paid > 0 ? "+" + paid + "金币" : "");
            data.addProperty("score", paid);
            data.addProperty("isRewardOpend", open ? 1 : 0);
            data.addProperty("continueRead", open ? 1 : 0);
            data.add("not_display_ad_source", new JsonArray());
            data.addProperty("title", open ? "开启成功" : "继续免费读小说");
            data.addProperty("desc", open ? "您可以继续免费读小说啦" : "浏览并参与页面中广告${time}秒以上");
            data.addProperty("fail_title", "开启失败");
            data.addProperty("fail_desc", "参与广告未满足要求，请重试");
            data.addProperty("invite_extra_reward", 0);
            return ok(data);
        });
        server.route("/rpads/score/extraAdsAward", request -> {
            User u = signedUser(request);
            if (u == null) return fail("bad signature");
            synchronized (ReaderApi.class) {
                u.coins += EXTRA_COINS;
            }
            JsonObject data = new JsonObject();
            data.addProperty("msg", "+" + EXTRA_COINS + "金币");
            data.addProperty("score", EXTRA_COINS);
            data.addProperty("third_msg", "");
            return ok(data);
        });
        server.route("/rpads/score/taskCenterAward", request -> {
            User u = signedUser(request);
            if (u == null) return fail("bad signature");
            Product p = product(request.param("productId"));
            if (!String.valueOf(p.taskId).equals(request.param("taskId"))) return fail("no such task");
            JsonObject data = new JsonObject();
            synchronized (ReaderApi.class) {
                if (u.tasksLeft(p) <= 0) return fail("task done for today");
                u.tasksDone++;
                u.coins += p.taskCoins;
                data.addProperty("amount", u.coins);
            }
            data.addProperty("msg", "+" + p.taskCoins + "金币");
            return ok(data);
        });
        server.route("/rpads/book_coin/cur_task_status", request -> {
            User u = user(request.param("userId"));
            if (u == null) return fail("no user");
            Product p = product(request.param("productId"));
            boolean open = u.paidChapters < FREE_CHAPTERS;
            JsonObject status = new JsonObject();
            status.addProperty("state", u.tasksLeft(p) == 0 ? 2 : open ? 1 : 0);
            status.addProperty("title", open ? "看一会小说，前面还有很多零钱任务等着你" : "点击广告，任务进度条走完即可赚钱");
            status.addProperty("desc", "赚零钱任务提醒");
            status.addProperty("invite_extra_reward", 0);
            status.addProperty("continueRead", open ? 1 : 0);
            JsonObject data = new JsonObject();
            data.add("task_status", status);
            return ok(data);
        });
        server.route("/userSvipTaskLog/gzmShareReport", request -> {
            User u = user(request.header("userId"));
            if (u == null) return fail("no user");
            JsonObject data = new JsonObject();
            synchronized (ReaderApi.class) {
                data.addProperty("shares", ++u.shares);
            }
            return ok(data);
        });
    }

    private static synchronized Product product(String pid) {
        return PRODUCTS.computeIfAbsent(pid == null ? "" : pid, k -> new Product());
    }

    private static synchronized User userFor(String imei) {
        User u = BY_IMEI.get(imei);
        if (u == null) {
            u = new User(nextUserId++, imei);
            BY_IMEI.put(imei, u);
            BY_ID.put(u.id, u);
        }
        return u;
    }

    /** Binds the user to the host app's user, unless another user is bound to it. */
    private static synchronized boolean bind(User u, String third) {
        for (User other : BY_ID.values()) {
            if (other != u && third.equals(other.thirdId)) return false;
        }
        u.thirdId = third;
        return true;
    }

    /** The share reports recorded for a user. */
    public static synchronized int shares(long userId) {
        User u = BY_ID.get(userId);
        return u == null ? 0 : u.shares;
    }

    private static synchronized User user(String id) {
        try {
            return id == null ? null : BY_ID.get(Long.parseLong(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The user of an award request whose signature and IMEI check out, else null. */
    private static User signedUser(StubServer.Request request) throws Exception {
        User u = user(request.param("userId"));
        String imei = request.param("imei");
        if (u == null || imei == null || !imei.equals(u.imei)) return null;
        String expected = md5(u.id + String.valueOf(request.param("productId")) + imei + SALT + request.param("st"));
        return expected.equals(request.param("cs")) ? u : null;
    }

    private static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static StubServer.Response ok(JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.add("data", data);
        return StubServer.Response.json(o);
    }

    private static StubServer.Response fail(String msg) {
        JsonObject data = new JsonObject();
        data.addProperty("msg", msg);
        JsonObject o = new JsonObject();
        o.addProperty("code", -1);
        o.add("data", data);
        return StubServer.Response.json(o);
    }
}
