// Stand-in for the app's API server (test stub): the share texts, the share reward, the daily check-in and the share pages.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.ApiServer.Fail;
import stubserver.ApiServer.Reply;
import stubserver.ApiServer.Request;
import stubserver.ServerState.User;

/**
 * v4/share/shareMsg.do gives the share entries of share.json in the caller's "lang" (ShareMsgFields:
 * {"info": [ShareMsgInfo], "list": [target]}), relative urls made absolute on this server;
 * v4/share/share.do records a share ("channel") and grants the share reward once a day per user
 * ({"award": days, "total": shares today}, the text in msg); v4/user/checkin.do checks in once a day
 * per user (-1 for a second one the same day), granting the gift for every "awardCheckins" days in
 * a row; v4/user/checkin/history.do gives the same check-in fields without checking in. Check-in
 * fields: "checkins" (times), "total", "continuousCheckins" (days in a row within the current gift
 * round), "awardCheckins", "award" (VIP days just granted), "nextCheckinMillis" (the next day's start,
 * or now when today's check-in is still open); msg holds the gift rule. Days are the server's
 * calendar days. share/invite.html and share/activity.html are the pages the links name.
 */
final class ShareHandlers {

    /** The status of a check-in that the server refuses because the day has one already. */
    static final int ALREADY_CHECKED_IN = -1;

    private final ServerState st;
    private final JsonObject data;
    /** Guarded by st: per user, the times of their check-ins and of their shares. */
    private final Map<Long, List<Long>> checkins = new HashMap<>();
    private final Map<Long, List<Long>> shares = new HashMap<>();

    ShareHandlers(ServerState st) {
        this.st = st;
        try {
            File file = new File(st.dataDir, "share.json");
            data = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                    .getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    void register(ApiServer server) {
        server.route("v4/share/shareMsg.do", this::shareMsg);
        server.route("v4/share/share.do", this::share);
        server.route("v4/user/checkin.do", this::checkIn);
        server.route("v4/user/checkin/history.do", this::checkInHistory);
        server.context("share/", this::page);
    }

    private Reply shareMsg(Request r) {
        if (r.has("token")) {
            Handlers.tokenUser(st, r);
        }
        String lang = r.has("lang") && data.getAsJsonObject("share").has(r.str("lang")) ? r.str("lang") : "en";
        JsonArray info = new JsonArray();
        JsonArray targets = new JsonArray();
        for (JsonElement e : data.getAsJsonObject("share").getAsJsonArray(lang)) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            for (String key : new String[]{"url", "imgUrl", "bigImgUrl"}) {
                String v = o.get(key).getAsString();
                if (!v.isEmpty() && !v.startsWith("http")) {
                    o.addProperty(key, r.baseUrl + v);
                }
            }
            info.add(o);
            targets.add(o.get("target").getAsString());
        }
        return Reply.ok(Handlers.obj("info", info, "list", targets));
    }

    private Reply share(Request r) {
        User u = Handlers.tokenUser(st, r);
        if (r.get("channel") == null) {
            throw new Fail(-7, "missing parameter channel");
        }
        JsonObject rule = data.getAsJsonObject("shareReward");
        int days = 0;
        int today;
        synchronized (st) {
            List<Long> mine = shares.computeIfAbsent(u.userId, k -> new ArrayList<>());
            if (countToday(mine) == 0) {
                days = rule.get("days").getAsInt();
                grantDays(u, rule.get("groupName").getAsString(), days);
            }
            mine.add(System.currentTimeMillis());
            today = countToday(mine);
        }
        ApiServer.log("share of user " + u.userId + " on channel " + r.str("channel") + ", reward " + days + " day(s)");
        String msg = days > 0 ? String.format(rule.get("given").getAsString(), days) : rule.get("already").getAsString();
        return new Reply(1, msg, Handlers.obj("award", days, "total", today));
    }

    private Reply checkIn(Request r) {
        User u = Handlers.tokenUser(st, r);
        JsonObject rule = data.getAsJsonObject("checkIn");
        int round = rule.get("awardCheckins").getAsInt();
        int days = rule.get("awardDays").getAsInt();
        int award = 0;
        JsonObject fields;
        synchronized (st) {
            List<Long> mine = checkins.computeIfAbsent(u.userId, k -> new ArrayList<>());
            if (countToday(mine) > 0) {
                throw new Fail(ALREADY_CHECKED_IN, rule.get("refused").getAsString());
            }
            mine.add(System.currentTimeMillis());
            if (inARow(mine) % round == 0) {
                award = days;
                grantDays(u, rule.get("groupName").getAsString(), days);
            }
            fields = checkInFields(mine, award);
        }
        ApiServer.log("check-in of user " + u.userId + ": " + fields.get("continuousCheckins") + "/" + round
                + ", award " + award + " day(s)");
        String msg = award > 0 ? String.format(rule.get("gift").getAsString(), round, award)
                : String.format(rule.get("rule").getAsString(), round, days);
        return new Reply(1, msg, fields);
    }

    private Reply checkInHistory(Request r) {
        User u = Handlers.tokenUser(st, r);
        JsonObject rule = data.getAsJsonObject("checkIn");
        JsonObject fields;
        synchronized (st) {
            fields = checkInFields(checkins.computeIfAbsent(u.userId, k -> new ArrayList<>()), 0);
        }
        return new Reply(1, String.format(rule.get("rule").getAsString(), rule.get("awardCheckins").getAsInt(),
                rule.get("awardDays").getAsInt()), fields);
    }

    private JsonObject checkInFields(List<Long> mine, int award) {
        int round = data.getAsJsonObject("checkIn").get("awardCheckins").getAsInt();
        int row = inARow(mine);
        JsonArray times = new JsonArray();
        for (long t : mine) {
            times.add(t);
        }
        long now = System.currentTimeMillis();
        long next = countToday(mine) > 0
                ? day(now).plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() : now;
        return Handlers.obj("checkins", times, "total", mine.size(),
                "continuousCheckins", row == 0 ? 0 : (row - 1) % round + 1, "awardCheckins", round,
                "award", award, "nextCheckinMillis", next);
    }

    /** Days in a row with a check-in, ending today or yesterday (a round still open). */
    private static int inARow(List<Long> times) {
        LocalDate expected = day(System.currentTimeMillis());
        if (!containsDay(times, expected)) {
            expected = expected.minusDays(1);
        }
        int row = 0;
        while (containsDay(times, expected)) {
            row++;
            expected = expected.minusDays(1);
        }
        return row;
    }

    private static boolean containsDay(List<Long> times, LocalDate d) {
        for (long t : times) {
            if (day(t).equals(d)) {
                return true;
            }
        }
        return false;
    }

    private static int countToday(List<Long> times) {
        int n = 0;
        if (times != null) {
            LocalDate today = day(System.currentTimeMillis());
            for (long t : times) {
                if (day(t).equals(today)) {
                    n++;
                }
            }
        }
        return n;
    }

    private static LocalDate day(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** Adds days of VIP in that group (ServerState extends a period still running). */
    private void grantDays(User u, String groupName, int days) {
        long now = System.currentTimeMillis();
        st.grantVip(u, groupName, now, now + days * ServerState.DAY);
    }

    /** The pages that the share links name: the invite page calls the app's mobile.share(). */
    private void page(HttpExchange ex) throws IOException {
        try {
            String name = ex.getRequestURI().getPath().replaceFirst("^/+share/", "");
            String body;
            if (name.equals("invite.html")) {
                body = "<html><body><h1>Invite friends</h1>"
                        + "<button onclick=\"mobile.share()\">Share</button></body></html>";
            } else if (name.equals("activity.html")) {
                body = "<html><body><h1>This week's activity</h1></body></html>";
            } else {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            ex.close();
        }
    }
}
