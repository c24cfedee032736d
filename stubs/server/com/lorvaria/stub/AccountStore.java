package com.lorvaria.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The cleaner service's accounts, in memory: one account per token (a device's token is a guest account until
 * it logs in), WeChat users by openid with the accounts on their devices, coins, cash and withdrawals.
 * Its routes (my/info, login, user switch, logout, withdraw), added to CleanerApi's, read and change it.
 */
public class AccountStore {

    static class Account {
        final String token;
        String openId;
        String nickName;
        String avatarUrl;
        String deviceName;
        int coin;
        int todayCoin;
        long cents;
        boolean login;
        final List<Long> withdrawals = new ArrayList<>();

        Account(String token, String deviceName) {
            this.token = token;
            this.deviceName = deviceName;
        }
    }

    private static final Map<String, Account> ACCOUNTS = new LinkedHashMap<>();
    /** A device's own token (from index) to the account the user logged in to on that device. */
    private static final Map<String, String> LOGGED_IN_ON_DEVICE = new LinkedHashMap<>();

    /** The routes: my/info, user/checkManyUser, user/login, user/selectUser, logOut, withdraw. */
    static void register(StubServer server) {
        String api = "/tool-cleaner-service/api/";
        server.route(api + "my/info", request -> ok(info(forToken(token(request)))));
        server.route(api + "user/checkManyUser", request -> {
            String openId = data(request, "wxOpenid");
            if (openId == null) {
                return error("缺少微信用户");
            }
            JsonObject out = new JsonObject();
            JsonArray dtos = new JsonArray();
            List<Account> accounts = ofUser(openId);
            for (Account a : accounts) {
                JsonObject dto = new JsonObject();
                dto.addProperty("changeToken", a.token);
                dto.addProperty("deviceName", a.deviceName);
                dto.addProperty("coin", a.coin);
                dtos.add(dto);
            }
            out.addProperty("isManyUser", accounts.size() > 1 ? 1 : 0);
            out.add("userMessageDtos", dtos);
            return ok(out);
        });
        server.route(api + "user/login", request -> {
            String openId = data(request, "wxOpenid");
            if (openId == null) {
                return error("缺少微信用户");
            }
            Account a = login(token(request), openId, data(request, "wxNickName"), data(request, "wxAvatarUrl"));
            if (a == null) {
                return error("请选择要登录的设备账号");
            }
            JsonObject out = new JsonObject();
            out.addProperty("token", a.token);
            return ok(out);
        });
        server.route(api + "user/selectUser", request -> {
            String openId = data(request, "wxOpenid");
            String changeToken = data(request, "changeToken");
            synchronized (AccountStore.class) {
                Account a = changeToken == null ? null : ACCOUNTS.get(changeToken);
                if (a == null || openId == null || !openId.equals(a.openId)) {
                    return error("账号不存在");
                }
                a.login = true;
                onDevice(token(request), a);
                return ok(new JsonObject());
            }
        });
        server.route(api + "logOut", request -> {
            synchronized (AccountStore.class) {
                String token = token(request);
                Account a = token == null ? null : ACCOUNTS.get(LOGGED_IN_ON_DEVICE.getOrDefault(token, token));
                if (a == null || !a.login) {
                    return error("未登录");
                }
                a.login = false;
                LOGGED_IN_ON_DEVICE.values().removeIf(a.token::equals);
                return ok(new JsonObject());
            }
        });
        server.route(api + "withdraw", request -> {
            Account a = forToken(token(request));
            if (a == null || !a.login) {
                return error("请先登录");
            }
            String amount = data(request, "amount");
            String failure = withdraw(a, amount == null ? "" : amount);
            return failure != null ? error(failure) : ok(info(a));
        });
    }

    private static String token(StubServer.Request request) {
        String token = request.header("token");
        if (token == null || token.isEmpty()) {
            JsonObject body = request.json();
            token = body.has("token") && body.get("token").isJsonPrimitive() ? body.get("token").getAsString() : null;
        }
        return token;
    }

    private static String data(StubServer.Request request, String name) {
        JsonObject body = request.json();
        JsonObject data = body.has("data") && body.get("data").isJsonObject() ? body.getAsJsonObject("data") : body;
        JsonElement e = data.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static StubServer.Response ok(JsonElement data) {
        return CleanerApi.answer(0, "", data);
    }

    private static StubServer.Response error(String msg) {
        return CleanerApi.answer(1, msg, com.google.gson.JsonNull.INSTANCE);
    }

    /** Seeds a WeChat user's account on one of the user's devices, logged in there; returns its token. */
    public static synchronized String addAccount(String openId, String nickName, String deviceName, int coin, int todayCoin, long cents) {
        Account a = new Account(newToken(), deviceName);
        a.openId = openId;
        a.nickName = nickName;
        a.coin = coin;
        a.todayCoin = todayCoin;
        a.cents = cents;
        a.login = true;
        ACCOUNTS.put(a.token, a);
        return a.token;
    }

    /** The cash withdrawals recorded for a token's account, in cents. */
    public static synchronized List<Long> withdrawals(String token) {
        Account a = ACCOUNTS.get(token);
        return a == null ? new ArrayList<Long>() : new ArrayList<>(a.withdrawals);
    }

    /** The account of a token; an unknown token (a device's) becomes a guest account. Null without a token. */
    static synchronized Account forToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        Account a = ACCOUNTS.get(LOGGED_IN_ON_DEVICE.getOrDefault(token, token));
        if (a == null) {
            a = new Account(token, "Android设备");
            ACCOUNTS.put(token, a);
        }
        return a;
    }

    static synchronized List<Account> ofUser(String openId) {
        List<Account> list = new ArrayList<>();
        for (Account a : ACCOUNTS.values()) {
            if (openId.equals(a.openId)) {
                list.add(a);
            }
        }
        return list;
    }

    static JsonObject info(Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("login", a != null && a.login);
        o.addProperty("coin", a == null ? 0 : a.coin);
        o.addProperty("todayCoin", a == null ? 0 : a.todayCoin);
        o.addProperty("remian", BigDecimal.valueOf(a == null ? 0 : a.cents, 2).toPlainString());
        if (a != null && a.login) {
            o.addProperty("nickName", a.nickName);
            o.addProperty("avatarUrl", a.avatarUrl);
        }
        return o;
    }

    /** Logs a WeChat user in on the requesting device: the user's one account, or the device's account bound to the user. */
    static synchronized Account login(String deviceToken, String openId, String nickName, String avatarUrl) {
        List<Account> mine = ofUser(openId);
        if (mine.size() > 1) {
            return null;
        }
        Account a = mine.isEmpty() ? forToken(deviceToken != null && !deviceToken.isEmpty() ? deviceToken : newToken()) : mine.get(0);
        if (a.openId != null && !a.openId.equals(openId)) {
            a = forToken(newToken());
        }
        a.openId = openId;
        a.nickName = nickName;
        a.avatarUrl = avatarUrl;
        a.login = true;
        onDevice(deviceToken, a);
        return a;
    }

    /** The device (known by its own token) now uses this account. */
    private static void onDevice(String deviceToken, Account a) {
        if (deviceToken != null && !deviceToken.isEmpty() && !deviceToken.equals(a.token)) {
            LOGGED_IN_ON_DEVICE.put(deviceToken, a.token);
        }
    }

    /** Cash in yuan ("0.30") taken from the balance; the error text, or null when recorded. */
    static synchronized String withdraw(Account a, String amount) {
        long cents;
        try {
            cents = new BigDecimal(amount).movePointRight(2).longValueExact();
        } catch (RuntimeException e) {
            return "金额格式错误";
        }
        if (cents <= 0) {
            return "金额格式错误";
        }
        if (cents > a.cents) {
            return "余额不足";
        }
        a.cents -= cents;
        a.withdrawals.add(cents);
        return null;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
