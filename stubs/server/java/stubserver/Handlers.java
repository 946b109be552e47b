// Stand-in for the app's API server (test stub): one method per API path, each computed from the request and ServerState.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import stubserver.ApiServer.Fail;
import stubserver.ApiServer.Reply;
import stubserver.ApiServer.Request;
import stubserver.ServerState.Grant;
import stubserver.ServerState.Group;
import stubserver.ServerState.Line;
import stubserver.ServerState.LineGroup;
import stubserver.ServerState.Message;
import stubserver.ServerState.User;
import stubserver.ServerState.Vip;

/**
 * Reply shapes follow the app's entities (LoginInfo, ClientConfig, LineInfo/GroupLine/VpnLine,
 * Authority, MessageInfo, VersionInfo). Status 1 is success, 119 a new registration, -5 an unknown
 * or expired login, -7 a missing parameter, -1 any other refusal.
 */
final class Handlers {

    /** The status the app treats as an expired login (KfjsqBaseActivity.showServerStatusError). */
    static final int TOKEN_EXPIRED = -5;

    private static final Gson GSON = new Gson();

    private final ServerState st;

    Handlers(ServerState st) {
        this.st = st;
    }

    void register(ApiServer server) {
        server.route("v4/user/guest/session.do", this::guestSession);
        server.route("v4/user/login.do", this::login);
        server.route("v4/user/refresh.do", this::refresh);
        server.route("v4/client/conf.do", this::clientConf);
        server.route("v4/client/moduleCheck.do", this::moduleCheck);
        server.route("v4/client/versionCheck.do", this::versionCheck);
        server.route("v4/invpn/getLines.do", this::lines);
        server.route("v4/invpn/getFreeAuthority.do", r -> authority(r, "free"));
        server.route("v4/invpn/getAuthority.do", r -> authority(r, "vpn"));
        server.route("v4/message/query.do", this::messages);
        server.route("v4/message/updateStatus.do", this::updateMessageStatus);
    }

    /**
     * The caller from "token" (and "userId" when sent, which must match). No token: null, or -5
     * when required. A token the server does not know: always -5.
     */
    private User caller(Request r, boolean required) {
        if (!r.has("token")) {
            if (required) {
                throw new Fail(TOKEN_EXPIRED, "not logged in");
            }
            return null;
        }
        return tokenUser(st, r);
    }

    /** The user whose token the request carries; no token, an unknown one or another userId: -5. */
    static User tokenUser(ServerState st, Request r) {
        User u = r.has("token") ? st.userByToken(r.str("token")) : null;
        long userId = r.num("userId", 0);
        if (u == null || (userId != 0 && userId != u.userId)) {
            throw new Fail(TOKEN_EXPIRED, "login expired, please log in again");
        }
        return u;
    }

    /** A JSON object from name/value pairs. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    private static Fail missing(String name) {
        return new Fail(-7, "missing parameter " + name);
    }

    /** The app's LoginInfo for this user. */
    JsonObject loginInfo(User u) {
        Group g = st.currentGroup(u);
        long start = 0;
        long end = 0;
        JsonArray vipGroups = new JsonArray();
        synchronized (st) {
            for (Vip v : u.vips) {
                vipGroups.add(obj("groupId", v.groupId, "groupName", v.groupName, "start", v.start, "end", v.end));
                if (v.end > end) {
                    end = v.end;
                    start = v.start;
                }
            }
        }
        return obj("userId", u.userId, "token", u.token, "account", u.account == null ? "" : u.account,
                "nickname", u.nickname == null ? "" : u.nickname, "loginType", u.loginType, "openId", "",
                "portraitUrl", "", "groupId", g.groupId, "groupName", g.groupName, "isVip", g.level > 0,
                "vipStartTime", start, "vipEndTime", end, "vipGroups", vipGroups);
    }

    /** Guest login: one guest user per "deviceId"; 119 when this call created it, else 1. */
    private Reply guestSession(Request r) {
        if (!r.has("deviceId")) {
            throw missing("deviceId");
        }
        String deviceId = r.str("deviceId");
        User u;
        boolean created = false;
        synchronized (st) {
            u = st.guestForDevice(deviceId);
            if (u == null) {
                u = st.createGuest(deviceId);
                created = true;
            }
        }
        ApiServer.log((created ? "new guest user " : "guest login user ") + u.userId + " for device " + deviceId);
        return new Reply(created ? 119 : 1, created ? "registered" : "success", loginInfo(u));
    }

    /** Account login with "account", "password" (and "loginType", not checked). */
    private Reply login(Request r) {
        if (!r.has("account")) {
            throw missing("account");
        }
        User u = st.findAccount(r.str("account"));
        if (u == null || u.password == null || !u.password.equals(r.str("password"))) {
            throw new Fail(-1, "account or password incorrect");
        }
        ApiServer.log("login user " + u.userId + " (" + u.account + ")");
        return Reply.ok(loginInfo(u));
    }

    /** The caller's current LoginInfo (VIP groups and expiry as they are now). */
    private Reply refresh(Request r) {
        return Reply.ok(loginInfo(caller(r, true)));
    }

    /** ClientConfig; "domain" names this server, so the app keeps talking to it. */
    private Reply clientConf(Request r) {
        JsonObject config = st.client("config");
        config.addProperty("domain", obj("ws", r.baseUrl, "www", r.baseUrl).toString());
        return Reply.ok(config);
    }

    /** Module switches: module name (the app's pref key without "module_") to on/off. */
    private Reply moduleCheck(Request r) {
        return Reply.ok(st.client("modules"));
    }

    /**
     * VersionInfo of the newest version; status -1 when "clientVersion" is below the minimum
     * (forced update), 1 when below the newest, 0 when up to date.
     */
    private Reply versionCheck(Request r) {
        JsonObject v = st.client("version");
        String current = r.has("clientVersion") ? r.str("clientVersion") : "0";
        String latest = v.get("latest").getAsString();
        String url = v.get("url").getAsString();
        // A relative url names a file that this server serves (MineHandlers).
        JsonObject info = obj("clientVersion", latest, "url", url.startsWith("http") ? url : r.baseUrl + url);
        String desc = v.get("desc").getAsString();
        if (compareVersions(current, v.get("minimum").getAsString()) < 0) {
            return new Reply(-1, desc, info);
        }
        if (compareVersions(current, latest) < 0) {
            return new Reply(1, desc, info);
        }
        return new Reply(0, "already the latest version", info);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(part(x, i), part(y, i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static long part(String[] parts, int i) {
        try {
            return i < parts.length ? Long.parseLong(parts[i].replaceAll("\\D", "")) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * LineInfo: all groups and lines. A group's "privilege" is 1 when the caller's level (0 when
     * no token is sent) reaches the group's level, else 0.
     */
    private Reply lines(Request r) {
        int level = st.level(caller(r, false));
        JsonArray groups = new JsonArray();
        for (LineGroup g : st.lineGroups()) {
            groups.add(obj("groupId", g.groupId, "parentId", g.parentId, "groupName", g.groupName,
                    "groupDesc", g.groupDesc, "iconUrl", "", "privilege", level >= g.level ? 1 : 0,
                    "isShowAuto", g.isShowAuto));
        }
        JsonArray lines = new JsonArray();
        for (Line l : st.lines()) {
            JsonArray names = new JsonArray();
            for (Map.Entry<String, String> e : l.names.entrySet()) {
                names.add(obj("language", e.getKey(), "name", e.getValue()));
            }
            String rule = r.baseUrl + "rules/" + l.ruleFile;
            lines.add(obj("host", l.host, "port", l.port, "groupId", l.groupId, "mode", l.mode,
                    "auto", l.auto, "groupAuto", l.auto, "abroad", l.abroad, "os", l.os, "provider", l.provider,
                    "method", l.method, "password", l.password, "desc", l.desc, "delay", l.delay, "ruleUrl", rule,
                    "defaultRuleUrl", rule, "updateTime", l.updateTime, "lineName", names));
        }
        return Reply.ok(obj("groups", groups, "lines", lines));
    }

    /**
     * Authority for the caller: a fresh connection token and an authKey, which is the JSON
     * {userId, token, createdTime} encrypted like the VPN module's JNI (type 0). "free" authority
     * is limited to the free flow; "vpn" authority carries the caller's level and is unlimited
     * (flowLimit 0) for VIP callers.
     */
    private Reply authority(Request r, String scope) {
        User u = caller(r, true);
        JsonObject cfg = st.client("authority");
        Grant g = st.grant(u, scope, cfg.get("validHours").getAsLong() * 3_600_000L);
        JsonObject key = obj("userId", u.userId, "token", g.token,
                "createdTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(g.createdTime)));
        JsonObject o = obj("authKey", BodyCodec.encrypt(key.toString(), false, 0), "token", g.token,
                "expireTime", g.expireTime, "flowCurrent", u.flowUsed,
                "flowLimit", g.level > 0 ? 0 : cfg.get("freeFlowLimit").getAsLong());
        ApiServer.log(scope + " authority for user " + u.userId + " (level " + g.level + "): " + g.token);
        return Reply.ok(o);
    }

    /**
     * MessageInfo for "type" (1 notices, 3 private; type 3 needs a login), page "page" (from 1) of
     * "size" (default 20), newest first; "read" is 1 when this user has marked the message read.
     */
    private Reply messages(Request r) {
        int type = (int) r.num("type", 1);
        User u = caller(r, type == 3);
        int page = (int) Math.max(1, r.num("page", 1));
        int size = (int) Math.max(1, r.num("size", 20));
        List<Message> all = st.messages(u, type);
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            Message m = all.get(i);
            list.add(obj("messageId", m.messageId, "title", m.title, "content", m.content, "url", m.url,
                    "createTime", m.createTime, "read", st.isRead(u, m.messageId) ? 1 : 0));
        }
        JsonObject p = obj("current", page, "count", all.size(), "total", Math.max(1, (all.size() + size - 1) / size));
        return Reply.ok(obj("list", list, "page", p));
    }

    /** Marks the caller's messages "ids" (JSON array or comma-separated) as read. */
    private Reply updateMessageStatus(Request r) {
        User u = caller(r, true);
        JsonElement e = r.get("ids");
        if (e == null) {
            throw missing("ids");
        }
        List<Integer> ids = new ArrayList<>();
        try {
            if (e.isJsonArray()) {
                for (JsonElement x : e.getAsJsonArray()) {
                    ids.add(x.getAsInt());
                }
            } else {
                for (String s : e.getAsString().split(",")) {
                    ids.add(Integer.parseInt(s.trim()));
                }
            }
        } catch (RuntimeException ex) {
            throw new Fail(-7, "bad parameter ids");
        }
        int n = st.markRead(u, ids);
        ApiServer.log("user " + u.userId + " read messages " + ids + " (" + n + " newly)");
        return new Reply(1, "success", null);
    }
}
