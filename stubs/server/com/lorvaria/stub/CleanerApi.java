package com.lorvaria.stub;

/** Stand-in routes for the cleaner service (tool-cleaner-service/api/...: abTest, tabAuditStatus, index, my/info, login, update check, ...). */
public class CleanerApi {
    static void register(StubServer server) {
        server.route("/tool-cleaner-service/api/checkUpdate", CleanerApi::checkUpdate);
        server.route("/download/", CleanerApi::downloadApk);
        server.route("/tool-cleaner-service/api/feedback", CleanerApi::feedback);
        AccountStore.register(server);
        registerStart(server);
    }

    // ---- start-up: AB test, tab audit status, device token, new-user reward ----

    /** The version code under store review: its requests get tabAuditStatus false (no ads, no extra tabs). */
    private static int versionInReview = -1;
    /** Per device (imei): the day of its first AB-test request, its token and distinct id. */
    private static final java.util.Map<String, Long> FIRST_DAY = new java.util.HashMap<>();
    private static final java.util.Map<String, String[]> DEVICE_TOKENS = new java.util.HashMap<>();
    /** Tokens that have received the new-user reward. */
    private static final java.util.Set<String> REWARDED = new java.util.HashSet<>();
    static final int NEW_USER_REWARD_COINS = 100;

    static void registerStart(StubServer server) {
        String api = "/tool-cleaner-service/api/";
        server.route(api + "abTest", CleanerApi::abTest);
        server.route(api + "tabAuditStatus", CleanerApi::tabAuditStatus);
        server.route(api + "index", CleanerApi::index);
        server.route(api + "receive", CleanerApi::receive);
        server.route(api + "indexSort", CleanerApi::indexSort);
    }

    /** The order of the home screen's cards (their keys), as the operators set it. */
    private static final java.util.List<String> HOME_CARD_ORDER = new java.util.ArrayList<>(java.util.Arrays.asList(
            "boost", "appManager", "notification", "ad", "photo", "appLock"));

    public static synchronized void setHomeCardOrder(String... keys) {
        HOME_CARD_ORDER.clear();
        HOME_CARD_ORDER.addAll(java.util.Arrays.asList(keys));
    }

    private static synchronized StubServer.Response indexSort(StubServer.Request request) {
        com.google.gson.JsonArray order = new com.google.gson.JsonArray();
        for (String key : HOME_CARD_ORDER) {
            order.add(key);
        }
        return answer(0, "success", order);
    }

    public static synchronized void setVersionInReview(int versionCode) {
        versionInReview = versionCode;
    }

    /** The AB group of a device: 1 (the cleaner home) or 0, from its imei. */
    public static int abGroup(String imei) {
        return Math.floorMod(String.valueOf(imei).hashCode(), 2);
    }

    private static synchronized StubServer.Response abTest(StubServer.Request request) {
        String imei = request.header("imei") == null ? "" : request.header("imei");
        long today = System.currentTimeMillis() / (24L * 60 * 60 * 1000);
        Long first = FIRST_DAY.get(imei);
        if (first == null) {
            FIRST_DAY.put(imei, first = today);
        }
        int group = abGroup(imei);
        com.google.gson.JsonObject data = new com.google.gson.JsonObject();
        data.addProperty("adTest", group);
        data.addProperty("tags", group == 1 ? "home_cleaner" : "home_default");
        data.addProperty("xmIsFirstDay", first == today);
        return answer(0, "success", data);
    }

    private static synchronized StubServer.Response tabAuditStatus(StubServer.Request request) {
        String version = request.header("versionCode");
        boolean inReview = version != null && version.equals(String.valueOf(versionInReview));
        return answer(0, "success", new com.google.gson.JsonPrimitive(!inReview));
    }

    private static synchronized StubServer.Response index(StubServer.Request request) {
        com.google.gson.JsonObject in = requestData(request);
        String imei = text(in, "imei");
        if (imei.isEmpty()) {
            return answer(1, "imei missing", com.google.gson.JsonNull.INSTANCE);
        }
        String[] issued = DEVICE_TOKENS.get(imei);
        if (issued == null) {
            issued = new String[]{java.util.UUID.randomUUID().toString().replace("-", ""), "d" + (DEVICE_TOKENS.size() + 1)};
            DEVICE_TOKENS.put(imei, issued);
        }
        com.google.gson.JsonObject data = new com.google.gson.JsonObject();
        data.addProperty("token", issued[0]);
        data.addProperty("distinctId", issued[1]);
        return answer(0, "success", data);
    }

    /** The token issued to a device (null if none yet). */
    public static synchronized String tokenOf(String imei) {
        String[] issued = DEVICE_TOKENS.get(imei);
        return issued == null ? null : issued[0];
    }

    private static synchronized StubServer.Response receive(StubServer.Request request) {
        String token = request.header("token");
        if (token == null || token.isEmpty()) {
            return answer(401, "请先获取用户信息", com.google.gson.JsonNull.INSTANCE);
        }
        if (!REWARDED.add(token)) {
            return answer(1, "新人奖励已领取", com.google.gson.JsonNull.INSTANCE);
        }
        com.google.gson.JsonObject data = new com.google.gson.JsonObject();
        data.addProperty("coin", NEW_USER_REWARD_COINS);
        return answer(0, "领取成功，获得" + NEW_USER_REWARD_COINS + "金币", data);
    }

    // ---- update check, APK download and feedback ----

    /** The published APK; the seed is the app's own version, so no update is offered until one is published. */
    private static int apkVersionCode = 109;
    private static String apkVersionName = "1.0.9";
    private static String apkText = "";
    private static byte[] apkBytes = new byte[0];
    /** Devices that have checked for updates: a device's first check counts it as a new user. */
    private static final java.util.Set<String> UPDATE_DEVICES = new java.util.HashSet<>();
    private static final java.util.List<String[]> FEEDBACK = new java.util.ArrayList<>();

    /** Publishes an APK: the update check offers it and /download/ serves it. */
    public static synchronized void publishApk(int versionCode, String versionName, String text, byte[] apk) {
        apkVersionCode = versionCode;
        apkVersionName = versionName;
        apkText = text;
        apkBytes = apk;
    }

    public static synchronized java.util.List<String[]> feedback() {
        return new java.util.ArrayList<>(FEEDBACK);
    }

    private static com.google.gson.JsonObject requestData(StubServer.Request request) {
        com.google.gson.JsonObject body = request.json();
        return body.has("data") && body.get("data").isJsonObject() ? body.getAsJsonObject("data") : new com.google.gson.JsonObject();
    }

    private static String text(com.google.gson.JsonObject data, String key) {
        return data.has(key) && !data.get(key).isJsonNull() ? data.get(key).getAsString() : "";
    }

    static StubServer.Response answer(int code, String msg, com.google.gson.JsonElement data) {
        com.google.gson.JsonObject out = new com.google.gson.JsonObject();
        out.addProperty("code", code);
        out.addProperty("msg", msg);
        out.add("data", data);
        return StubServer.Response.json(out);
    }

    private static synchronized StubServer.Response checkUpdate(StubServer.Request request) {
        String device = text(requestData(request), "deviceId");
        com.google.gson.JsonObject config = new com.google.gson.JsonObject();
        config.addProperty("apkVersionCode", apkVersionCode);
        config.addProperty("apkVersionName", apkVersionName);
        config.addProperty("apkUrl", "http://" + request.host + "/download/cleaner_" + apkVersionCode + ".apk");
        config.addProperty("updateText", apkText);
        com.google.gson.JsonObject data = new com.google.gson.JsonObject();
        data.addProperty("isNewUser", UPDATE_DEVICES.add(device));
        data.add("updateConfig", config);
        return answer(0, "success", data);
    }

    private static synchronized StubServer.Response downloadApk(StubServer.Request request) {
        if (!request.path.equals("/download/cleaner_" + apkVersionCode + ".apk") || apkBytes.length == 0) {
            return StubServer.Response.notFound(request.path);
        }
        return new StubServer.Response(200, "application/vnd.android.package-archive", apkBytes);
    }

    private static synchronized StubServer.Response feedback(StubServer.Request request) {
        com.google.gson.JsonObject data = requestData(request);
        String content = text(data, "content").trim();
        if (content.isEmpty()) {
            return answer(1, "content missing", com.google.gson.JsonNull.INSTANCE);
        }
        FEEDBACK.add(new String[]{content, text(data, "contact")});
        com.google.gson.JsonObject out = new com.google.gson.JsonObject();
        out.addProperty("id", FEEDBACK.size());
        return answer(0, "success", out);
    }
}
