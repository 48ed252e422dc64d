/*
 * The constructor reads the data files into memory once, turns each game of the matches file's
 * others rounds into a match with ids counted from 2001, and indexes squad and roster players by
 * id. handle drops a leading /stage, then serves a PNG (generated once per name and cached in
 * mImages), serves an HTML page, or passes the path to route, which tests path shapes in a fixed
 * order and ends in a 404. An HttpError sets its own status; any other RuntimeException, such as
 * an unparsable number, gives 400. Kick-off, event and item times count from mStart, the start
 * time cut to a whole minute.
 */
package com.galvimex.contentserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * Stand-in for the club's content server, which can't be had: a plain JDK HTTP server that answers the
 * app's API paths (also under /stage/) from the JSON files in stubs/server-data. It computes what the real
 * server would from each request: paging (1-based page, pageSize), filters by tournament, team, round,
 * club, stream, network and feed token, the home stream's cursor, and match states and dates from the
 * clock (the data holds minutes relative to the server's start). Push registrations are kept in memory.
 * Images (/img/NAME.png) are generated solid-colour PNGs; /web/... pages are small generated HTML pages.
 */
public final class ContentServer {

    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
    private static final long MINUTE = 60_000L;
    /** A match is live from kick-off for this many minutes (90 + break + stoppage time). */
    private static final long MATCH_MINUTES = 110;
    private static final int CLUB_ID = 27;

    private final Gson mGson = new Gson();
    private final HttpServer mServer;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final String mBase;
    private final long mStart = System.currentTimeMillis() / MINUTE * MINUTE;
    private final Map<String, JsonObject> mData = new HashMap<>();
    private final Map<Integer, JsonObject> mClubs = new HashMap<>();
    private final List<JsonObject> mMatches = new ArrayList<>();
    private final Map<Long, JsonArray> mPeople = new HashMap<>();
    private final List<Object> mRegistrations = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> mImages = new ConcurrentHashMap<>();

    /** An HTTP error answer. */
    private static final class HttpError extends RuntimeException {
        final int code;

        HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private ContentServer(int port, File dataDir) throws IOException {
        for (String kind : new String[]{"matches", "events", "lineups", "statistics", "ranking", "fairplay", "scorers",
                "squad", "news", "social", "videos", "galleries", "magazines", "pages"}) {
            mData.put(kind, read(new File(dataDir, kind + ".json")).getAsJsonObject());
        }
        for (JsonElement club : read(new File(dataDir, "clubs.json")).getAsJsonArray()) {
            mClubs.put(club.getAsJsonObject().get("id").getAsInt(), club.getAsJsonObject());
        }
        for (JsonElement m : mData.get("matches").getAsJsonArray("matches")) {
            mMatches.add(m.getAsJsonObject());
        }
        long id = 2001;
        for (JsonElement round : mData.get("matches").getAsJsonArray("others")) {
            JsonObject r = round.getAsJsonObject();
            for (JsonElement g : r.getAsJsonArray("games")) {
                JsonArray game = g.getAsJsonArray();
                JsonObject m = new JsonObject();
                m.addProperty("id", id++);
                m.add("t", r.get("t"));
                m.add("round", r.get("round"));
                m.add("kickoff", r.get("kickoff"));
                m.add("home", game.get(0));
                m.add("away", game.get(1));
                if (game.size() > 2) {
                    JsonArray score = new JsonArray();
                    score.add(game.get(2));
                    score.add(game.get(3));
                    m.add("score", score);
                }
                mMatches.add(m);
            }
        }
        // People by id: [club, shirt, firstname, lastname, squad position, squad row or null].
        for (JsonElement p : mData.get("squad").getAsJsonArray("players")) {
            JsonArray a = p.getAsJsonArray();
            mPeople.put(a.get(0).getAsLong(), person(CLUB_ID, a.get(1), a.get(2), a.get(3), a.get(4), a));
        }
        for (Map.Entry<String, JsonElement> e : mData.get("lineups").getAsJsonObject("rosters").entrySet()) {
            for (JsonElement p : e.getValue().getAsJsonArray()) {
                JsonArray a = p.getAsJsonArray();
                mPeople.put(a.get(0).getAsLong(), person(Integer.parseInt(e.getKey()), a.get(1), a.get(2), a.get(3), a.get(4), null));
            }
        }
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::handle);
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    /** Starts a server on the port (0: any free port) answering from the data files in dataDir. */
    public static ContentServer start(int port, File dataDir) throws IOException {
        ContentServer server = new ContentServer(port, dataDir);
        server.mServer.start();
        return server;
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    /** Arguments: port (default 8089), data directory (default stubs/server-data). */
    public static void main(String[] args) throws IOException {
        ContentServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089,
                new File(args.length > 1 ? args[1] : "stubs/server-data"));
        System.out.println("Content server at " + server.mBase);
    }

    private static JsonElement read(File file) throws IOException {
        try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        }
    }

    private static JsonArray person(int club, JsonElement shirt, JsonElement first, JsonElement last, JsonElement pos, JsonArray row) {
        JsonArray a = new JsonArray();
        a.add(club);
        a.add(shirt);
        a.add(first);
        a.add(last);
        a.add(pos);
        a.add(row);
        return a;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/stage/")) {
                path = path.substring("/stage".length());
            }
            String[] p = path.substring(1).split("/");
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (p[0].equals("img") && p.length == 2 && p[1].endsWith(".png")) {
                type = "image/png";
                body = mImages.computeIfAbsent(p[1], this::png);
            } else if (p[0].equals("web")) {
                type = "text/html; charset=utf-8";
                body = ("<html><head><meta charset=\"utf-8\"><title>Eintracht Braunschweig</title></head><body>"
                        + "<h1>Eintracht Braunschweig</h1><p>" + path.substring(5) + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
            } else {
                body = mGson.toJson(route(ex, p, q)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (HttpError e) {
            code = e.code;
            body = mGson.toJson(obj("error", e.getMessage())).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            code = 400;
            body = mGson.toJson(obj("error", String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private Object route(HttpExchange ex, String[] p, Map<String, String> q) throws IOException {
        final long now = System.currentTimeMillis();
        final String path = String.join("/", p);
        final int page = Math.max(1, intArg(q, "page", 1));
        if (path.equals("push/registrations")) {
            if (ex.getRequestMethod().equals("POST")) {
                Map<?, ?> registration = mGson.fromJson(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), Map.class);
                if (registration == null || registration.get("token") == null) {
                    throw new HttpError(400, "token missing");
                }
                mRegistrations.add(registration);
                return "ok";
            }
            return mRegistrations;
        }
        if (p.length >= 3 && p[0].equals("clubs")) {
            int clubId = Integer.parseInt(p[1]);
            club(clubId);
            if (p[2].equals("matches") && p.length == 3) {
                return clubMatches(clubId, q, now);
            }
            if (clubId != CLUB_ID) {
                throw new HttpError(404, "no content for club " + clubId);
            }
            if (p[2].equals("stream") && p.length == 3) {
                return obj("items", stream(q.get("before"), intArg(q, "limit", 25)));
            }
            if (p[2].equals("news") && p.length == 4) {
                for (JsonElement n : mData.get("news").getAsJsonArray("news")) {
                    if (n.getAsJsonObject().get("id").getAsString().equals(p[3])) {
                        return obj("news", news(n.getAsJsonObject()));
                    }
                }
                throw new HttpError(404, "no news " + p[3]);
            }
        }
        if (p[0].equals("matches") && p.length == 3) {
            JsonObject m = match(Long.parseLong(p[1]));
            switch (p[2]) {
                case "events":
                    return obj("matchEvent", events(m, now), "configuration", mData.get("events").get("configuration"));
                case "lineups":
                    return lineups(m, now);
                case "statistics":
                    JsonElement stats = mData.get("statistics").get(p[1]);
                    List<Object> teams = new ArrayList<>();
                    if (stats != null && now >= kickoff(m)) {
                        JsonArray columns = mData.get("statistics").getAsJsonArray("columns");
                        for (JsonElement team : stats.getAsJsonArray()) {
                            teams.add(row(columns, team.getAsJsonArray()));
                        }
                    }
                    return obj("teams", teams);
                default:
                    break;
            }
        }
        if (p[0].equals("tournaments") && p.length >= 3) {
            int tid = Integer.parseInt(p[1]);
            tournamentName(tid);
            switch (p[2]) {
                case "matches":
                    String clubId = q.get("clubId");
                    String round = q.get("round");
                    return matches(m -> m.get("t").getAsInt() == tid
                            && (clubId == null || isOf(m, Integer.parseInt(clubId)))
                            && (round == null || m.get("round").getAsString().equals(round)), now);
                case "ranking":
                    return obj("ranking", ranking(tid));
                case "fairplay":
                    return obj("fairplay", fairplay(tid));
                case "scorers":
                case "goalscorers":
                    return obj("players", paged(scorers(tid, p[2].equals("scorers"), q.get("clubId")), page, intArg(q, "pageSize", 25)));
                case "teams":
                    if (p.length == 5 && p[4].equals("squad")) {
                        return squad(Integer.parseInt(p[3]));
                    }
                    break;
                default:
                    break;
            }
        }
        switch (path) {
            case "news":
                return paged(newsList(q.get("token")), page, intArg(q, "pageSize", 10));
            case "social/feeds":
                return paged(social(q.get("stream"), q.get("network")), page, intArg(q, "pageSize", 10));
            case "videos":
                return paged(videos(), page, intArg(q, "pageSize", 10));
            case "galleries":
                return obj("galleries", galleries());
            case "pages":
                return obj("pages", pages());
            default:
                break;
        }
        if (p[0].equals("galleries") && p.length == 3 && p[2].equals("images")) {
            return obj("images", paged(galleryImages(Long.parseLong(p[1])), page, intArg(q, "pageSize", 25)));
        }
        if (p[0].equals("magazines") && p.length == 2) {
            return magazines(p[1]);
        }
        throw new HttpError(404, "unknown path /" + path);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    private static int intArg(Map<String, String> q, String name, int defaultValue) {
        return q.containsKey(name) ? Integer.parseInt(q.get(name)) : defaultValue;
    }

    private static <T> List<T> paged(List<T> list, int page, int pageSize) {
        int from = Math.min(list.size(), (page - 1) * pageSize);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + pageSize)));
    }

    /** A JSON object from name/value pairs (null values are left out by Gson). */
    private static Map<String, Object> obj(Object... nameValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < nameValues.length; i += 2) {
            map.put((String) nameValues[i], nameValues[i + 1]);
        }
        return map;
    }

    /** A JSON object from a data row and its column names. */
    private static JsonObject row(JsonArray columns, JsonArray values) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < columns.size(); i++) {
            o.add(columns.get(i).getAsString(), values.get(i));
        }
        return o;
    }

    private static String date(long millis) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(millis);
    }

    private String img(String name) {
        return mBase + "img/" + name + ".png";
    }

    /** A 48x48 PNG of one colour picked from the name. */
    private byte[] png(String name) {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.75f);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 48; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---- clubs and matches ----

    private JsonObject club(int clubId) {
        JsonObject club = mClubs.get(clubId);
        if (club == null) {
            throw new HttpError(404, "no club " + clubId);
        }
        return club;
    }

    private String tournamentName(int tid) {
        JsonElement name = mData.get("matches").getAsJsonObject("tournaments").get(String.valueOf(tid));
        if (name == null) {
            throw new HttpError(404, "no tournament " + tid);
        }
        return name.getAsString();
    }

    private JsonObject match(long id) {
        for (JsonObject m : mMatches) {
            if (m.get("id").getAsLong() == id) {
                return m;
            }
        }
        throw new HttpError(404, "no match " + id);
    }

    private long kickoff(JsonObject m) {
        return mStart + m.get("kickoff").getAsLong() * MINUTE;
    }

    private static boolean isOf(JsonObject m, int clubId) {
        return m.get("home").getAsInt() == clubId || m.get("away").getAsInt() == clubId;
    }

    private String status(JsonObject m, long now) {
        if (m.has("postponed")) {
            return "postponed";
        }
        long kickoff = kickoff(m);
        return now < kickoff ? "scheduled" : now < kickoff + MATCH_MINUTES * MINUTE ? "live" : "finished";
    }

    /** The matches passing the filter as the app's Match, oldest first. */
    private List<Object> matches(Predicate<JsonObject> filter, long now) {
        List<Object> result = new ArrayList<>();
        for (JsonObject m : sortedMatches()) {
            if (filter.test(m)) {
                result.add(matchJson(m, now));
            }
        }
        return result;
    }

    private List<JsonObject> sortedMatches() {
        List<JsonObject> sorted = new ArrayList<>(mMatches);
        sorted.sort(Comparator.comparingLong((JsonObject m) -> m.get("kickoff").getAsLong()).thenComparingLong(m -> m.get("id").getAsLong()));
        return sorted;
    }

    /** The club's matches; with past/future only the last `past` kicked off and the next `future`. */
    private List<Object> clubMatches(int clubId, Map<String, String> q, long now) {
        if (!q.containsKey("past") && !q.containsKey("future")) {
            return matches(m -> isOf(m, clubId), now);
        }
        List<JsonObject> started = new ArrayList<>();
        List<JsonObject> coming = new ArrayList<>();
        for (JsonObject m : sortedMatches()) {
            if (isOf(m, clubId)) {
                (kickoff(m) <= now ? started : coming).add(m);
            }
        }
        List<JsonObject> chosen = new ArrayList<>(started.subList(Math.max(0, started.size() - intArg(q, "past", 0)), started.size()));
        chosen.addAll(coming.subList(0, Math.min(coming.size(), intArg(q, "future", 0))));
        return matches(chosen::contains, now);
    }

    private Map<String, Object> matchJson(JsonObject m, long now) {
        String status = status(m, now);
        int[] score = {0, 0};
        JsonElement events = mData.get("events").getAsJsonObject("matches").get(m.get("id").getAsString());
        if (events != null) {
            for (Map<String, Object> e : events(m, now)) {
                if ("goal_event".equals(e.get("event_type"))) {
                    score[(int) e.get("fk_club_id") == m.get("home").getAsInt() ? 0 : 1]++;
                }
            }
        } else if (m.has("score") && !status.equals("scheduled") && !status.equals("postponed")) {
            score[0] = m.getAsJsonArray("score").get(0).getAsInt();
            score[1] = m.getAsJsonArray("score").get(1).getAsInt();
        }
        JsonElement formations = mData.get("lineups").getAsJsonObject("formations").get(m.get("id").getAsString());
        boolean lineup = formations != null && now >= kickoff(m) - 60 * MINUTE;
        int tid = m.get("t").getAsInt();
        JsonElement roundNames = mData.get("matches").getAsJsonObject("roundNames").get(String.valueOf(tid));
        String round = m.get("round").getAsString();
        return obj("match_id", m.get("id").getAsLong(),
                "fk_tournament_id", tid,
                "match_round_id", m.get("round").getAsInt(),
                "tournament_name", tournamentName(tid),
                "roundName", roundNames.isJsonObject() ? roundNames.getAsJsonObject().get(round).getAsString() : round + ". " + roundNames.getAsString(),
                "match_date", date(kickoff(m)),
                "is_today", LocalDate.now().equals(Instant.ofEpochMilli(kickoff(m)).atZone(ZoneId.systemDefault()).toLocalDate()),
                "match_status", status,
                "time_definite", !m.has("assumed"),
                "has_lineup", lineup,
                "has_comments", events != null && now >= kickoff(m),
                "homeTeam", team(m.get("home").getAsInt(), score[0], lineup ? formations.getAsJsonArray().get(0).getAsString() : null),
                "awayTeam", team(m.get("away").getAsInt(), score[1], lineup ? formations.getAsJsonArray().get(1).getAsString() : null));
    }

    private Map<String, Object> team(int clubId, int score, String formation) {
        return obj("clubId", clubId, "teamId", clubId, "nickname", club(clubId).get("nickname").getAsString(),
                "logoMedium", img("club" + clubId), "score", score, "formation", formation);
    }

    private String fullName(long personId) {
        JsonArray person = mPeople.get(personId);
        return person.get(2).getAsString() + " " + person.get(3).getAsString();
    }

    /** The match's events up to now, oldest first, with the running score on goals. */
    private List<Map<String, Object>> events(JsonObject m, long now) {
        List<Map<String, Object>> result = new ArrayList<>();
        JsonElement data = mData.get("events").getAsJsonObject("matches").get(m.get("id").getAsString());
        if (data == null) {
            return result;
        }
        Map<Integer, Integer> goals = new HashMap<>();
        int index = 0;
        for (JsonElement element : data.getAsJsonArray()) {
            JsonObject e = element.getAsJsonObject();
            int min = e.get("min").getAsInt();
            long time = kickoff(m) + (min + (min > 45 ? 15 : 0)) * MINUTE;
            if (time > now) {
                break;
            }
            String type = e.get("type").getAsString();
            int club = e.has("club") ? e.get("club").getAsInt() : 0;
            Map<String, Object> event = obj("event_id", m.get("id").getAsLong() * 100 + index++,
                    "event_type", type.equals("timetable") ? "timetable_action_event" : type + "_event",
                    "event_comment", e.get("text").getAsString(), "event_elapsed", min, "event_period", min > 45 ? 2 : 1,
                    "date", time, "fk_club_id", club, "fk_team_id", club, "commentingClubId", 0);
            if (e.has("action")) {
                event.put("timetable_action", e.get("action").getAsString());
            }
            if (type.equals("goal")) {
                long player = e.get("player").getAsLong();
                int other = m.get("home").getAsInt() == club ? m.get("away").getAsInt() : m.get("home").getAsInt();
                goals.merge(club, 1, Integer::sum);
                event.putAll(obj("goal_player_id", player, "goal_player_full_name", fullName(player),
                        "team_name", club(club).get("name").getAsString(), "final_score", goals.get(club),
                        "opponent_final_score", goals.getOrDefault(other, 0), "card_type", e.has("own") ? "own-goal" : "goal",
                        "send_as_notification", true));
            } else if (type.equals("card")) {
                event.putAll(obj("recipientId", e.get("player").getAsLong(), "card_type", e.get("card").getAsString()));
            } else if (type.equals("substitution")) {
                event.putAll(obj("substitutionInPlayer", subPlayer(e.get("in").getAsLong()),
                        "substitutionOutPlayer", subPlayer(e.get("out").getAsLong())));
            }
            result.add(event);
        }
        return result;
    }

    private Map<String, Object> subPlayer(long id) {
        return obj("id", id, "uniformNumber", mPeople.get(id).get(1).getAsInt());
    }

    /** The match with both line-ups (once known) and the substitutions, goals and cards so far. */
    private Map<String, Object> lineups(JsonObject m, long now) {
        Map<String, Object> match = matchJson(m, now);
        List<Object> subs = new ArrayList<>();
        List<Object> goals = new ArrayList<>();
        List<Object> cards = new ArrayList<>();
        for (Map<String, Object> e : events(m, now)) {
            String type = (String) e.get("event_type");
            (type.equals("substitution_event") ? subs : type.equals("goal_event") ? goals : type.equals("card_event") ? cards : new ArrayList<>()).add(e);
        }
        boolean known = (boolean) match.get("has_lineup");
        return obj("match", match, "mTeam1Players", known ? players(m.get("home").getAsInt(), ((Map<?, ?>) match.get("homeTeam")).get("formation")) : List.of(),
                "mTeam2Players", known ? players(m.get("away").getAsInt(), ((Map<?, ?>) match.get("awayTeam")).get("formation")) : List.of(),
                "substitutions", subs, "goals", goals, "cards", cards);
    }

    /** A club's line-up: 11 starters in slot order with their pitch position, then the bench. */
    private List<Object> players(int clubId, Object formation) {
        List<Long> ids = new ArrayList<>();
        JsonElement lineup = mData.get("lineups").getAsJsonObject("lineup").get(String.valueOf(clubId));
        if (lineup != null) {
            lineup.getAsJsonArray().forEach(id -> ids.add(id.getAsLong()));
        } else {
            mData.get("lineups").getAsJsonObject("rosters").getAsJsonArray(String.valueOf(clubId)).forEach(r -> ids.add(r.getAsJsonArray().get(0).getAsLong()));
        }
        String digits = (String) formation;
        int defenders = digits.charAt(0) - '0';
        int forwards = digits.charAt(digits.length() - 1) - '0';
        List<Object> result = new ArrayList<>();
        for (int i = 0; i < ids.size(); i++) {
            JsonArray person = mPeople.get(ids.get(i));
            int slot = i + 1;
            String position = slot > 11 ? null : slot == 1 ? "Goalkeeper" : slot <= 1 + defenders ? "Defender"
                    : slot > 11 - forwards ? "Forward" : "Midfielder";
            result.add(obj("id", ids.get(i), "status", slot > 11 ? "substitute" : "starter", "position", position,
                    "image", person.get(5).isJsonNull() ? "" : portrait(ids.get(i)), "shirt", person.get(1).getAsInt(),
                    "name", fullName(ids.get(i)), "lastname", person.get(3).getAsString(), "nickname", person.get(3).getAsString(),
                    "formation", slot > 11 ? 0 : slot));
        }
        return result;
    }

    private String portrait(long id) {
        for (JsonElement noPhoto : mData.get("squad").getAsJsonArray("noPhoto")) {
            if (noPhoto.getAsLong() == id) {
                return img("missing");
            }
        }
        return img("player" + id);
    }

    // ---- tables and squads ----

    private List<Object> ranking(int tid) {
        JsonObject data = mData.get("ranking");
        List<Object> result = new ArrayList<>();
        for (JsonElement r : data.getAsJsonArray(String.valueOf(tid))) {
            JsonObject row = row(data.getAsJsonArray("columns"), r.getAsJsonArray());
            int clubId = row.get("clubId").getAsInt();
            row.addProperty("name", club(clubId).get("name").getAsString());
            row.addProperty("clubEmblemMedium", img("club" + clubId));
            row.addProperty("points", row.get("wins").getAsInt() * 3 + row.get("ties").getAsInt());
            result.add(row);
        }
        result.sort(Comparator.comparingInt(o -> ((JsonObject) o).get("rank").getAsInt()));
        return result;
    }

    private List<Object> fairplay(int tid) {
        List<int[]> rows = new ArrayList<>();
        mData.get("fairplay").getAsJsonArray(String.valueOf(tid)).forEach(r -> rows.add(new int[]{r.getAsJsonArray().get(0).getAsInt(), r.getAsJsonArray().get(1).getAsInt()}));
        rows.sort(Comparator.comparingInt(r -> r[1]));
        List<Object> result = new ArrayList<>();
        for (int i = 0, rank = 0; i < rows.size(); i++) {
            int[] r = rows.get(i);
            rank = i > 0 && rows.get(i - 1)[1] == r[1] ? rank : i + 1;
            result.add(obj("rank", rank, "clubId", r[0], "clubName", club(r[0]).get("name").getAsString(),
                    "logoUrl", img("club" + r[0]), "points", r[1]));
        }
        return result;
    }

    /** Scorers (goals + assists) or goalscorers of the tournament, best first, of one club if given. */
    private List<Object> scorers(int tid, boolean withAssists, String clubId) {
        List<JsonArray> rows = new ArrayList<>();
        int goalsColumn = tid == 3 ? 6 : 4;
        for (JsonElement r : mData.get("scorers").getAsJsonArray("players")) {
            JsonArray a = r.getAsJsonArray();
            if ((clubId == null || a.get(1).getAsString().equals(clubId)) && value(a, goalsColumn, withAssists) > 0) {
                rows.add(a);
            }
        }
        rows.sort(Comparator.comparingInt((JsonArray a) -> -value(a, goalsColumn, withAssists))
                .thenComparingInt(a -> -a.get(goalsColumn).getAsInt()).thenComparing(a -> a.get(3).getAsString()));
        List<Object> result = new ArrayList<>();
        for (int i = 0, rank = 0; i < rows.size(); i++) {
            JsonArray a = rows.get(i);
            rank = i > 0 && value(rows.get(i - 1), goalsColumn, withAssists) == value(a, goalsColumn, withAssists) ? rank : i + 1;
            int goals = a.get(goalsColumn).getAsInt();
            int assists = a.get(goalsColumn + 1).getAsInt();
            result.add(obj("id", a.get(0).getAsLong(), "clubId", a.get(1).getAsLong(),
                    "name", a.get(2).getAsString() + " " + a.get(3).getAsString(), "nickname", a.get(3).getAsString(),
                    "logoUrlMini", img("club" + a.get(1).getAsInt()), "rank", rank, "goals", goals, "assists", assists,
                    "points", goals + assists));
        }
        return result;
    }

    private static int value(JsonArray row, int goalsColumn, boolean withAssists) {
        return row.get(goalsColumn).getAsInt() + (withAssists ? row.get(goalsColumn + 1).getAsInt() : 0);
    }

    /** The club's squad from squad.json, or another club's from its line-up roster (without figures). */
    private Map<String, Object> squad(int teamId) {
        List<Object> players = new ArrayList<>();
        JsonObject data = mData.get("squad");
        if (teamId == data.get("teamId").getAsInt()) {
            for (JsonElement r : data.getAsJsonArray("players")) {
                JsonObject row = row(data.getAsJsonArray("columns"), r.getAsJsonArray());
                players.add(squadPlayer(row));
            }
        } else {
            JsonArray roster = mData.get("lineups").getAsJsonObject("rosters").getAsJsonArray(String.valueOf(teamId));
            if (roster == null) {
                throw new HttpError(404, "no squad for team " + teamId);
            }
            for (JsonElement r : roster) {
                JsonObject row = row(mData.get("lineups").getAsJsonArray("rosterColumns"), r.getAsJsonArray());
                players.add(squadPlayer(row));
            }
        }
        return obj("image", obj("originalImage", img("team" + teamId)), "squadList", players);
    }

    private JsonObject squadPlayer(JsonObject row) {
        long id = row.get("id").getAsLong();
        row.addProperty("name", fullName(id));
        row.addProperty("nickname", row.get("lastname").getAsString());
        row.addProperty("potraitImage", portrait(id));
        row.addProperty("urlCardFront", img("card-front-" + id));
        row.addProperty("urlCardBack", img("card-back-" + id));
        if (row.has("birthday")) {
            row.addProperty("birthday", row.get("birthday").getAsString() + "T00:00:00+0000");
            row.addProperty("nationalityCountryFlag", img("flag-" + row.remove("nation").getAsString()));
        }
        return row;
    }

    // ---- news, social, media ----

    private long minutesAgo(JsonObject item) {
        return mStart - item.get("minutes").getAsLong() * MINUTE;
    }

    private List<Object> newsList(String token) {
        List<Object> result = new ArrayList<>();
        boolean known = token == null;
        for (JsonElement n : mData.get("news").getAsJsonArray("news")) {
            JsonObject item = n.getAsJsonObject();
            boolean inFeed = item.has("feeds") && token != null && item.getAsJsonArray("feeds").contains(new JsonPrimitive(token));
            known |= inFeed;
            if (token == null || inFeed) {
                result.add(news(item));
            }
        }
        if (!known) {
            throw new HttpError(404, "no news feed " + token);
        }
        return result;
    }

    private Map<String, Object> news(JsonObject n) {
        List<Object> images = new ArrayList<>();
        for (int i = 1; i <= n.get("images").getAsInt(); i++) {
            images.add(obj("url", img("news" + n.get("id").getAsString() + "-" + i), "title", n.get("title").getAsString(),
                    "position", i, "width", 1200, "height", 675));
        }
        return obj("id", n.get("id").getAsLong(), "category", n.get("category").getAsString(), "date", date(minutesAgo(n)),
                "url", mBase + "web/news/" + n.get("id").getAsString(),
                "teaser", obj("title", n.get("title").getAsString(), "images", images.subList(0, 1)),
                "components", List.of(obj("title", n.get("title").getAsString(), "subhead", n.has("subhead") ? n.get("subhead").getAsString() : null,
                        "textOriginal", n.get("text").getAsString(), "images", images)));
    }

    /** All social posts as MatchDayItem, newest first, filtered by stream and network if given. */
    private List<Object> social(String stream, String network) {
        List<Map<String, Object>> result = new ArrayList<>();
        boolean knownStream = stream == null;
        for (Map.Entry<String, JsonElement> e : mData.get("social").entrySet()) {
            if (!e.getValue().isJsonObject()) {
                continue;
            }
            JsonObject block = e.getValue().getAsJsonObject();
            boolean inStream = stream == null || block.getAsJsonArray("streams").contains(new JsonPrimitive(stream));
            knownStream |= inStream;
            String net = block.has("network") ? block.get("network").getAsString() : e.getKey();
            if (!inStream || (network != null && !network.equals(net))) {
                continue;
            }
            JsonArray posts = block.getAsJsonArray("posts");
            for (int i = 0; i < posts.size(); i++) {
                JsonArray post = posts.get(i).getAsJsonArray();
                String id = e.getKey() + "-" + (i + 1);
                result.add(obj("date", mStart - post.get(0).getAsLong() * MINUTE, "network", net, "externalId", id,
                        "extrernalUrl", mBase + "web/social/" + id, "accountName", block.get("account").getAsString(),
                        "imageUrl", post.get(2).getAsBoolean() ? img("social-" + id) : null,
                        "profileImageUrl", img("avatar-" + net), "item", obj("text", post.get(1).getAsString())));
            }
        }
        if (!knownStream) {
            throw new HttpError(404, "no stream " + stream);
        }
        result.sort(Comparator.comparingLong(o -> -(long) o.get("date")));
        return new ArrayList<>(result);
    }

    /** News and the club's social posts (not the match-day stream), newest first, older than `before`. */
    private List<Object> stream(String before, int limit) {
        long cursor = Long.MAX_VALUE;
        if (before != null) {
            try {
                cursor = new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(before).getTime();
            } catch (ParseException e) {
                throw new HttpError(400, "bad cursor " + before);
            }
        }
        List<Map<String, Object>> items = new ArrayList<>();
        for (JsonElement n : mData.get("news").getAsJsonArray("news")) {
            Map<String, Object> news = news(n.getAsJsonObject());
            items.add(obj("type", "news", "time", minutesAgo(n.getAsJsonObject()), "publishedAt", news.get("date"),
                    "externalId", String.valueOf(news.get("id")), "extrernalUrl", news.get("url"), "source", news));
        }
        for (Object o : social("braunschweig_socialmedia", null)) {
            Map<?, ?> post = (Map<?, ?>) o;
            items.add(obj("type", "social", "time", post.get("date"), "network", post.get("network"),
                    "publishedAt", date((long) post.get("date")), "externalId", post.get("externalId"),
                    "extrernalUrl", post.get("extrernalUrl"), "imageUrl", post.get("imageUrl"),
                    "profileImageUrl", post.get("profileImageUrl"), "account", obj("name", post.get("accountName")),
                    "source", obj("text", ((Map<?, ?>) post.get("item")).get("text"), "profileImageUrl", post.get("profileImageUrl"))));
        }
        items.sort(Comparator.comparingLong(o -> -(long) o.get("time")));
        List<Object> result = new ArrayList<>();
        for (Map<String, Object> item : items) {
            if ((long) item.remove("time") < cursor && result.size() < limit) {
                result.add(item);
            }
        }
        return result;
    }

    private List<Object> videos() {
        List<Object> result = new ArrayList<>();
        for (JsonElement v : mData.get("videos").getAsJsonArray("videos")) {
            JsonArray a = v.getAsJsonArray();
            String id = a.get(2).getAsString();
            result.add(obj("title", a.get(1).getAsString(), "date", date(mStart - a.get(0).getAsLong() * 1440 * MINUTE),
                    "thumbnailUrl", img("video-" + id), "directLink", mBase + "web/tv/watch?v=" + id));
        }
        return result;
    }

    private List<Object> galleries() {
        List<Object> result = new ArrayList<>();
        for (JsonElement g : mData.get("galleries").getAsJsonArray("galleries")) {
            JsonObject o = g.getAsJsonObject();
            result.add(obj("id", o.get("id").getAsLong(), "title", o.get("title").getAsString(),
                    "thumbnail", img("album" + o.get("id").getAsString() + "-1"), "imagesCount", o.get("images").getAsInt()));
        }
        return result;
    }

    private List<Object> galleryImages(long albumId) {
        for (JsonElement g : mData.get("galleries").getAsJsonArray("galleries")) {
            JsonObject o = g.getAsJsonObject();
            if (o.get("id").getAsLong() == albumId) {
                List<Object> result = new ArrayList<>();
                for (int i = 1; i <= o.get("images").getAsInt(); i++) {
                    result.add(obj("url", img("album" + albumId + "-" + i), "title", o.get("title").getAsString() + " – Bild " + i,
                            "position", i, "width", 1200, "height", 800));
                }
                return result;
            }
        }
        throw new HttpError(404, "no album " + albumId);
    }

    private List<Object> magazines(String feed) {
        JsonArray issues = mData.get("magazines").getAsJsonObject("feeds").getAsJsonArray(feed);
        if (issues == null) {
            throw new HttpError(404, "no magazine feed " + feed);
        }
        List<Object> result = new ArrayList<>();
        for (JsonElement handle : issues) {
            result.add(obj("handle", handle.getAsString(), "url", mBase + "web/magazin/" + handle.getAsString(),
                    "imageUrl", img("magazin-" + handle.getAsString())));
        }
        return result;
    }

    private List<Object> pages() {
        List<Object> result = new ArrayList<>();
        for (JsonElement p : mData.get("pages").getAsJsonArray("pages")) {
            List<Object> components = new ArrayList<>();
            for (JsonElement c : p.getAsJsonObject().getAsJsonArray("components")) {
                JsonObject o = c.getAsJsonObject();
                List<Object> images = new ArrayList<>();
                if (o.has("images")) {
                    o.getAsJsonArray("images").forEach(name -> images.add(obj("url", img(name.getAsString()))));
                }
                components.add(obj("type", o.get("type").getAsString(), "html", o.has("html") ? o.get("html").getAsString() : null, "images", images));
            }
            result.add(obj("handle", p.getAsJsonObject().get("handle").getAsString(), "components", components));
        }
        return result;
    }
}
