package com.lorvaria.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in routes for the game SDK (com.cmcm.cmgame): the game list with its categories and cross-promotion
 * groups, the device account handed out at init, and the reports, which are recorded per table.
 * Answers use the SDK's envelope {code, msg, data} (net.BaseResponse).
 */
public class GameApi {
    /** One game of the catalogue. */
    static final class Game {
        final String id;
        final String name;
        final String categoryId;

        Game(String id, String name, String categoryId) {
            this.id = id;
            this.name = name;
            this.categoryId = categoryId;
        }
    }

    private static final List<Game> GAMES = new ArrayList<>();
    private static final Map<String, String> CATEGORIES = new LinkedHashMap<>();
    private static final Map<String, String> ACCOUNTS = new LinkedHashMap<>();
    private static final List<String[]> REPORTS = new ArrayList<>();

    static {
        CATEGORIES.put("1", "Casual");
        CATEGORIES.put("2", "Puzzle");
        GAMES.add(new Game("tower_blocks", "Tower Blocks", "1"));
        GAMES.add(new Game("color_jump", "Color Jump", "1"));
        GAMES.add(new Game("snake_run", "Snake Run", "1"));
        GAMES.add(new Game("bubble_pop", "Bubble Pop", "2"));
        GAMES.add(new Game("word_link", "Word Link", "2"));
        GAMES.add(new Game("space_rush", "Space Rush", "2"));
    }

    static void register(StubServer server) {
        server.route("/gamesdk/v1/games", request -> {
            if (isEmpty(request.param("app_id"))) return StubServer.Response.json(envelope(1, "app_id missing", null));
            return StubServer.Response.json(envelope(0, "ok", gameData()));
        });
        server.route("/gamesdk/v1/active", request -> {
            String device = request.param("device");
            if (isEmpty(request.param("app_id")) || isEmpty(device)) {
                return StubServer.Response.json(envelope(1, "app_id and device required", null));
            }
            JsonObject data = new JsonObject();
            synchronized (GameApi.class) {
                if (!ACCOUNTS.containsKey(device)) ACCOUNTS.put(device, "gt-" + Integer.toHexString((device + ACCOUNTS.size()).hashCode()));
                data.addProperty("uid", 10000 + new ArrayList<>(ACCOUNTS.keySet()).indexOf(device));
                data.addProperty("token", ACCOUNTS.get(device));
            }
            return StubServer.Response.json(envelope(0, "ok", data));
        });
        server.route("/gamesdk/v1/report", request -> {
            String table = request.param("table");
            if (isEmpty(table)) return StubServer.Response.json(envelope(1, "table missing", null));
            JsonObject data = new JsonObject();
            synchronized (GameApi.class) {
                REPORTS.add(new String[]{table, request.param("data") == null ? "" : request.param("data")});
                data.addProperty("count", reports(table).size());
            }
            return StubServer.Response.json(envelope(0, "ok", data));
        });
    }

    /** The list, the categories that hold at least one game, and the "common" promotion group of all games. */
    private static synchronized JsonObject gameData() {
        JsonArray list = new JsonArray();
        JsonArray categories = new JsonArray();
        JsonArray common = new JsonArray();
        for (Game g : GAMES) {
            JsonObject game = new JsonObject();
            game.addProperty("gameId", g.id);
            game.addProperty("name", g.name);
            game.addProperty("slogan", g.name + " in one tap");
            game.addProperty("iconUrl", "");
            game.addProperty("gameIdServer", GAMES.indexOf(g) + 1);
            game.addProperty("gameType", CATEGORIES.get(g.categoryId));
            JsonArray tags = new JsonArray();
            tags.add(CATEGORIES.get(g.categoryId));
            game.add("typeTags", tags);
            JsonObject h5 = new JsonObject();
            h5.addProperty("url", "http://games.cmgame.example/h5/" + g.id + "/index.html");
            h5.addProperty("version", "1.0." + (GAMES.indexOf(g) + 1));
            h5.addProperty("loadingImageUrl", "");
            game.add("h5Info", h5);
            list.add(game);
            common.add(g.id);
        }
        for (Map.Entry<String, String> c : CATEGORIES.entrySet()) {
            JsonArray ids = new JsonArray();
            for (Game g : GAMES) if (g.categoryId.equals(c.getKey())) ids.add(g.id);
            if (ids.size() == 0) continue;
            JsonObject category = new JsonObject();
            category.addProperty("categoryId", c.getKey());
            category.addProperty("categoryName", c.getValue());
            category.add("gameIds", ids);
            categories.add(category);
        }
        JsonObject group = new JsonObject();
        group.addProperty("groupId", "common");
        group.add("adIds", common);
        JsonArray groups = new JsonArray();
        groups.add(group);
        JsonObject data = new JsonObject();
        data.add("gameList", list);
        data.add("categories", categories);
        data.add("adGroups", groups);
        return data;
    }

    private static JsonObject envelope(int code, String msg, JsonObject data) {
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        out.addProperty("msg", msg);
        if (data != null) out.add("data", data);
        return out;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** Adds a game to the catalogue (tests change the state the list is computed from). */
    public static synchronized void addGame(String id, String name, String categoryId, String categoryName) {
        CATEGORIES.put(categoryId, categoryName);
        GAMES.add(new Game(id, name, categoryId));
    }

    public static synchronized int gameCount() {
        return GAMES.size();
    }

    /** The data of every report recorded for a table, in order. */
    public static synchronized List<String> reports(String table) {
        List<String> out = new ArrayList<>();
        for (String[] r : REPORTS) if (r[0].equals(table)) out.add(r[1]);
        return out;
    }
}
