// Stand-in for the app's API server (test stub): its in-memory state, seeded from stubs/server/data/*.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Users (guest and registered) with their tokens and VIP groups, line groups and lines, messages
 * with per-user read marks, client settings, goods, coupons and orders. All access goes through
 * this object's lock, so handlers on the HTTP threads and test code may call it freely.
 */
public final class ServerState {

    public static final long DAY = 86_400_000L;

    public static final class Group {
        public int groupId;
        public String groupName;
        public int level; // 0 free, 1 VIP, 2 SVIP
    }

    public static final class Vip {
        public int groupId;
        public String groupName;
        public long start, end;
    }

    public static final class User {
        public long userId;
        public String token, account, password, nickname, deviceId;
        public int loginType;
        public boolean guest;
        public final List<Vip> vips = new ArrayList<>();
        public final Set<Integer> readMessages = new HashSet<>();
        public long flowUsed;
    }

    public static final class LineGroup {
        public int groupId, parentId, level;
        public String groupName, groupDesc;
        public boolean isShowAuto;
    }

    public static final class Line {
        public int lineId, groupId, port, mode, auto, abroad;
        public String provider, method, password, os, desc, ruleFile;
        public Map<String, String> names;
        public long updateTime;
        public String host = "127.0.0.1"; // tests may move a line to another loopback address
        public int delay; // the server's delay figure for the line, which the app adds to its ping
    }

    public static final class Message {
        public int messageId, type;
        public long userId; // owner of a private (type 3) message; 0 for everyone
        public String title, content, url, createTime;
    }

    /** A VPN authority handed out by getAuthority.do / getFreeAuthority.do. */
    public static final class Grant {
        public String token, scope;
        public long userId, createdTime, expireTime;
        public int level;
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    public final File dataDir;
    public final long startTime = System.currentTimeMillis();

    private final List<Group> groups = new ArrayList<>();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, User> byToken = new LinkedHashMap<>();
    private final List<LineGroup> lineGroups = new ArrayList<>();
    private final List<Line> lines = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private final Map<String, Grant> grants = new LinkedHashMap<>();
    private final JsonObject client;
    private final List<JsonObject> goods = new ArrayList<>();
    private final List<JsonObject> coupons = new ArrayList<>();
    private final List<JsonObject> orders = new ArrayList<>();
    private long nextUserId;

    public ServerState(File dataDir) {
        this.dataDir = dataDir;
        JsonObject accounts = read("accounts.json");
        for (JsonElement e : accounts.getAsJsonArray("groups")) {
            groups.add(gson.fromJson(e, Group.class));
        }
        nextUserId = accounts.get("firstNewUserId").getAsLong();
        for (JsonElement e : accounts.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = gson.fromJson(o, User.class);
            if (o.has("vip")) {
                for (JsonElement v : o.getAsJsonArray("vip")) {
                    JsonObject vo = v.getAsJsonObject();
                    grantVip(u, vo.get("groupName").getAsString(), startTime + vo.get("startDays").getAsLong() * DAY,
                            startTime + vo.get("endDays").getAsLong() * DAY);
                }
            }
            users.put(u.userId, u);
            byToken.put(u.token, u);
        }
        JsonObject lineData = read("lines.json");
        for (JsonElement e : lineData.getAsJsonArray("groups")) {
            lineGroups.add(gson.fromJson(e, LineGroup.class));
        }
        for (JsonElement e : lineData.getAsJsonArray("lines")) {
            Line l = gson.fromJson(e, Line.class);
            l.updateTime = startTime;
            lines.add(l);
        }
        for (JsonElement e : read("messages.json").getAsJsonArray("messages")) {
            messages.add(gson.fromJson(e, Message.class));
        }
        client = read("client.json");
        JsonObject shop = read("shop.json");
        addAll(goods, shop.getAsJsonArray("goods"));
        addAll(coupons, shop.getAsJsonArray("coupons"));
        addAll(orders, shop.getAsJsonArray("orders"));
    }

    private static void addAll(List<JsonObject> to, JsonArray from) {
        for (JsonElement e : from) {
            to.add(e.getAsJsonObject());
        }
    }

    private JsonObject read(String name) {
        try {
            String text = new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    // ---- users -------------------------------------------------------------------------------

    public synchronized User userByToken(String token) {
        return token == null ? null : byToken.get(token);
    }

    public synchronized User userById(long userId) {
        return users.get(userId);
    }

    /** Registered (non-guest) user with this account, compared without case. */
    public synchronized User findAccount(String account) {
        for (User u : users.values()) {
            if (!u.guest && u.account != null && u.account.equalsIgnoreCase(account)) {
                return u;
            }
        }
        return null;
    }

    /** Gives the user a new token; the old one is no longer known (a logout or a new login). */
    public synchronized String renewToken(User u) {
        byToken.remove(u.token);
        u.token = newToken();
        byToken.put(u.token, u);
        return u.token;
    }

    /** Removes the user and its token (an unregistered account). */
    public synchronized void removeUser(User u) {
        users.remove(u.userId);
        byToken.remove(u.token);
    }

    public synchronized User guestForDevice(String deviceId) {
        for (User u : users.values()) {
            if (u.guest && deviceId.equals(u.deviceId)) {
                return u;
            }
        }
        return null;
    }

    public synchronized User createGuest(String deviceId) {
        User u = new User();
        u.userId = nextUserId++;
        u.guest = true;
        u.deviceId = deviceId;
        u.token = newToken();
        users.put(u.userId, u);
        byToken.put(u.token, u);
        return u;
    }

    public synchronized Group group(String groupName) {
        for (Group g : groups) {
            if (g.groupName.equals(groupName)) {
                return g;
            }
        }
        throw new IllegalArgumentException("unknown VIP group " + groupName);
    }

    /** Adds a VIP period for the user, or extends the one already held in that group. */
    public synchronized Vip grantVip(User u, String groupName, long start, long end) {
        for (Vip v : u.vips) {
            if (v.groupName.equals(groupName)) {
                long now = System.currentTimeMillis();
                if (v.end > now) {
                    v.end += end - start;
                } else {
                    v.start = now;
                    v.end = now + (end - start);
                }
                return v;
            }
        }
        Group g = group(groupName);
        Vip v = new Vip();
        v.groupId = g.groupId;
        v.groupName = g.groupName;
        v.start = start;
        v.end = end;
        u.vips.add(v);
        return v;
    }

    /** The highest active VIP group, else speedin_common (registered) or speedin_guest. */
    public synchronized Group currentGroup(User u) {
        long now = System.currentTimeMillis();
        Group best = null;
        for (Vip v : u.vips) {
            Group g = group(v.groupName);
            if (v.start <= now && v.end > now && (best == null || g.level > best.level)) {
                best = g;
            }
        }
        return best != null ? best : group(u.guest ? "speedin_guest" : "speedin_common");
    }

    public synchronized int level(User u) {
        return u == null ? 0 : currentGroup(u).level;
    }

    // ---- lines -------------------------------------------------------------------------------

    public synchronized List<LineGroup> lineGroups() {
        return new ArrayList<>(lineGroups);
    }

    public synchronized List<Line> lines() {
        return new ArrayList<>(lines);
    }

    public synchronized void setLinePort(int lineId, int port) {
        for (Line l : lines) {
            if (l.lineId == lineId) {
                l.port = port;
                l.updateTime = System.currentTimeMillis();
                return;
            }
        }
        throw new IllegalArgumentException("no line " + lineId);
    }

    /** Moves a line to another host and sets its delay figure (tests; the seed has 127.0.0.1 and 0). */
    public synchronized void setLineHost(int lineId, String host, int delay) {
        for (Line l : lines) {
            if (l.lineId == lineId) {
                l.host = host;
                l.delay = delay;
                l.updateTime = System.currentTimeMillis();
                return;
            }
        }
        throw new IllegalArgumentException("no line " + lineId);
    }

    public synchronized void setAllLinePorts(int port) {
        for (Line l : lines) {
            setLinePort(l.lineId, port);
        }
    }

    public synchronized Grant grant(User u, String scope, long validMs) {
        Grant g = new Grant();
        g.token = newToken();
        g.userId = u.userId;
        g.scope = scope;
        g.level = "free".equals(scope) ? 0 : level(u);
        g.createdTime = System.currentTimeMillis();
        g.expireTime = g.createdTime + validMs;
        grants.put(g.token, g);
        return g;
    }

    /** The authority with this token, or null when unknown or expired. */
    public synchronized Grant findGrant(String token) {
        Grant g = grants.get(token);
        return g != null && g.expireTime > System.currentTimeMillis() ? g : null;
    }

    // ---- messages ----------------------------------------------------------------------------

    /** Messages of this type that the user (null = nobody logged in) may see, newest first. */
    public synchronized List<Message> messages(User u, int type) {
        List<Message> out = new ArrayList<>();
        for (Message m : messages) {
            if (m.type == type && (m.userId == 0 || (u != null && m.userId == u.userId))) {
                out.add(m);
            }
        }
        out.sort((a, b) -> Integer.compare(b.messageId, a.messageId));
        return out;
    }

    public synchronized boolean isRead(User u, int messageId) {
        return u != null && u.readMessages.contains(messageId);
    }

    /** Marks the user's visible messages among ids as read; returns how many changed. */
    public synchronized int markRead(User u, List<Integer> ids) {
        int n = 0;
        for (Message m : messages) {
            if (ids.contains(m.messageId) && (m.userId == 0 || m.userId == u.userId) && u.readMessages.add(m.messageId)) {
                n++;
            }
        }
        return n;
    }

    // ---- client settings, goods, coupons, orders ---------------------------------------------

    /** A copy of one section of client.json: "config", "modules", "version" or "authority". */
    public synchronized JsonObject client(String section) {
        return client.getAsJsonObject(section).deepCopy();
    }

    /** Sets the version that versionCheck offers as the latest. */
    public synchronized void setLatestVersion(String latest) {
        client.getAsJsonObject("version").addProperty("latest", latest);
    }

    public synchronized void setModule(String name, boolean on) {
        client.getAsJsonObject("modules").addProperty(name, on);
    }

    /** Sets one number of the "config" section, e.g. how many lines the auto choice measures (tests). */
    public synchronized void setConfig(String name, int value) {
        client.getAsJsonObject("config").addProperty(name, value);
    }

    public synchronized List<JsonObject> goods() {
        return new ArrayList<>(goods);
    }

    /** Live coupon records (shop.json "coupons"); change them under this object's lock. */
    public synchronized List<JsonObject> coupons() {
        return new ArrayList<>(coupons);
    }

    /** Live order records; add with addOrder. */
    public synchronized List<JsonObject> orders() {
        return new ArrayList<>(orders);
    }

    public synchronized void addOrder(JsonObject order) {
        orders.add(order);
    }

    /** Adds a coupon record (shop.json "coupons" shape), e.g. the reward of an activity code. */
    public synchronized void addCoupon(JsonObject coupon) {
        coupons.add(coupon);
    }
}
