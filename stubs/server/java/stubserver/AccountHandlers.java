// Stand-in for the app's API server (test stub): the account paths (register, login, logout, verify codes, passwords, binding, unregister, activity codes).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import stubserver.ApiServer.Fail;
import stubserver.ApiServer.Reply;
import stubserver.ApiServer.Request;
import stubserver.ServerState.User;

/**
 * Accounts on top of ServerState's users. A guest becomes a registered user when it binds an email
 * (with a password) or a phone (with an SMS code; the password is then "111111" until changed).
 * Further emails, phones and QQ/WeChat/Google/Facebook ids can be bound beside the main account;
 * bound emails and phones log in with the user's password. Verify codes (4 digits) are kept per
 * purpose and account and printed with "[server]", as a mail or SMS would bring them; a code is
 * used up when it is checked successfully. Each code request must carry a captcha token
 * "captcha-&lt;id&gt;-&lt;n&gt;" that was not used before. Bound account types: 3 phone, 4 email,
 * 2 QQ, 5 WeChat, 6 Google, 7 Facebook (a phone is bound with type 10). Data: account_extras.json.
 */
final class AccountHandlers {

    /** The password a phone-bound guest gets; the app changes it right after binding. */
    static final String FIRST_PASSWORD = "111111";

    private static final Pattern CAPTCHA = Pattern.compile("captcha-.+-\\d+");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private final ServerState st;
    private final Handlers base;
    private final SecureRandom random = new SecureRandom();
    private final JsonObject extras;

    /** Guarded by st: bindings beside the main account, per user. */
    private final Map<User, List<JsonObject>> bindings = new HashMap<>();
    /** Guarded by st: "purpose:account" to the code sent. */
    private final Map<String, String> codes = new HashMap<>();
    /** Guarded by st: captcha tokens already used. */
    private final Set<String> captchas = new HashSet<>();
    /** Guarded by st: image code key to code. */
    private final Map<String, String> imageCodes = new HashMap<>();
    /** Guarded by st: activity code to the user ids that redeemed it; pending login tags. */
    private final Map<String, Set<Long>> redeemed = new HashMap<>();
    private final Set<String> loginTags = new HashSet<>();
    private long nextCouponId = 900001;

    AccountHandlers(ServerState st) {
        this.st = st;
        this.base = new Handlers(st);
        try {
            File file = new File(st.dataDir, "account_extras.json");
            extras = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                    .getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (JsonElement e : extras.getAsJsonArray("loginTags")) {
            loginTags.add(e.getAsString());
        }
    }

    void register(ApiServer server) {
        server.route("v4/user/login.do", this::login);
        server.route("v4/user/regist.do", this::registerAccount);
        server.route("v4/user/cancel.do", this::unregister);
        server.route("v4/user/userIdLogin.do", this::authorityLogin);
        server.route("v4/user/logout.do", this::logout);
        server.route("v4/user/verifyCode.do", this::verifyCode);
        server.route("v4/utils/imageCode.do", this::imageCode);
        server.route("v4/utils/verifyImageCode.do", this::verifyImageCode);
        server.route("v4/user/forgetPassword.do", this::forgetPassword);
        server.route("v4/user/forgetUpdatePassword.do", this::forgetUpdatePassword);
        server.route("v4/user/updatePassword.do", this::changePassword);
        server.route("v4/user/changeAccount.do", this::changeAccount);
        server.route("v4/utils/nationPrefix.do", r -> Reply.ok(Handlers.obj("countries", extras.get("countries"))));
        server.route("v4/user/account/bind.do", this::bindAccount);
        server.route("v4/user/account/bindEmail.do", this::bindEmail);
        server.route("v4/user/account/unbind.do", this::unbind);
        server.route("v4/user/account/bound/list.do", this::boundList);
        server.route("v4/active/convert.do", this::convert);
    }

    // ---- helpers -----------------------------------------------------------------------------

    private User caller(Request r) {
        return Handlers.tokenUser(st, r);
    }

    private User registeredCaller(Request r) {
        User u = caller(r);
        if (u.guest) {
            throw new Fail(-1, "please log in with an account first");
        }
        return u;
    }

    private static String need(Request r, String name) {
        if (!r.has(name)) {
            throw new Fail(-7, "missing parameter " + name);
        }
        return r.str(name).trim();
    }

    private static void checkPassword(String password) {
        if (password.length() < 6 || password.length() > 50) {
            throw new Fail(-1, "the password must have 6 to 50 characters");
        }
    }

    private static boolean isEmail(String account) {
        return EMAIL.matcher(account).matches();
    }

    /** The user whose main account or a bound email/phone is this account (without case), else null. */
    private User owner(String account) {
        synchronized (st) {
            User u = st.findAccount(account);
            if (u != null) {
                return u;
            }
            for (Map.Entry<User, List<JsonObject>> e : bindings.entrySet()) {
                for (JsonObject b : e.getValue()) {
                    if (b.get("account").getAsString().equalsIgnoreCase(account)) {
                        return e.getKey();
                    }
                }
            }
            return null;
        }
    }

    private void checkCaptcha(Request r) {
        String token = r.has("validate") ? r.str("validate") : "";
        synchronized (st) {
            if (!CAPTCHA.matcher(token).matches() || !captchas.add(token)) {
                throw new Fail(-1, "captcha check failed, please try again");
            }
        }
    }

    /** Makes a new code for purpose and account, keeps it and prints it as the mail/SMS would bring it. */
    private void sendCode(String purpose, String account) {
        String code = String.format("%04d", random.nextInt(10000));
        synchronized (st) {
            codes.put(purpose + ":" + account.toLowerCase(), code);
        }
        ApiServer.log("verify code for " + account + " (" + purpose + "): " + code);
    }

    /** Checks and uses up the code last sent for purpose and account. */
    private void useCode(String purpose, String account, String code) {
        synchronized (st) {
            String key = purpose + ":" + account.toLowerCase();
            if (code == null || !code.equals(codes.get(key))) {
                throw new Fail(-1, "verify code incorrect");
            }
            codes.remove(key);
        }
    }

    private JsonObject bound(String account, int accountType, String nickname) {
        return Handlers.obj("account", account, "accountType", accountType, "loginType", accountType,
                "nickname", nickname == null ? "" : nickname);
    }

    /** Replaces the user's bound account of this type by a new one; the caller holds st. */
    private void rebind(User u, String account, int accountType, String nickname) {
        List<JsonObject> list = bindings.computeIfAbsent(u, k -> new ArrayList<>());
        list.removeIf(b -> b.get("accountType").getAsInt() == accountType);
        list.add(bound(account, accountType, nickname));
    }

    /** Turns a guest into a registered user with this main account. */
    private void upgrade(User u, String account, String password, int loginType) {
        synchronized (st) {
            u.guest = false;
            u.deviceId = null;
            u.account = account;
            u.password = password;
            u.loginType = loginType;
        }
        ApiServer.log("user " + u.userId + " registered as " + account);
    }

    // ---- login, logout, register, unregister --------------------------------------------------

    /**
     * Login by "account" with "password", or (loginType 10) with "extra" {prefix, verifyCode} from
     * a PHONE_LOGIN code. Unknown account and wrong password have their own messages.
     */
    private Reply login(Request r) {
        String account = need(r, "account");
        User u = owner(account);
        if (u == null) {
            throw new Fail(-1, "account not registered");
        }
        if (r.num("loginType", 0) == 10) {
            JsonElement extra = r.get("extra");
            JsonObject o = extra == null ? new JsonObject()
                    : extra.isJsonObject() ? extra.getAsJsonObject() : JsonParser.parseString(extra.getAsString()).getAsJsonObject();
            useCode("PHONE_LOGIN", account, o.has("verifyCode") ? o.get("verifyCode").getAsString() : null);
        } else if (u.password == null || !u.password.equals(r.str("password"))) {
            throw new Fail(-1, "password incorrect");
        }
        ApiServer.log("login user " + u.userId + " (" + account + ")");
        return Reply.ok(base.loginInfo(u));
    }

    /** Registers the caller (a guest) with "account" and "password"; a phone needs "verifyCode". */
    private Reply registerAccount(Request r) {
        User u = caller(r);
        String account = need(r, "account");
        String password = need(r, "password");
        checkPassword(password);
        if (!u.guest) {
            throw new Fail(-1, "already registered");
        }
        if (owner(account) != null) {
            throw new Fail(-1, "this account is already registered");
        }
        boolean email = isEmail(account);
        if (!email) {
            useCode("PHONE_REGISTRY", account, r.str("verifyCode"));
        }
        upgrade(u, account, password, email ? 4 : 3);
        return new Reply(1, "success", null);
    }

    /** Ends the caller's session: its token is no longer known. */
    private Reply logout(Request r) {
        User u = caller(r);
        st.renewToken(u);
        ApiServer.log("logout user " + u.userId);
        return new Reply(1, "success", null);
    }

    /** Removes the caller's account; none of its accounts can log in afterwards. */
    private Reply unregister(Request r) {
        User u = registeredCaller(r);
        synchronized (st) {
            bindings.remove(u);
            st.removeUser(u);
        }
        ApiServer.log("unregistered user " + u.userId + " (" + u.account + ")");
        return new Reply(1, "success", null);
    }

    /** The caller confirms the login request "tag" (a pending web login); each tag once. */
    private Reply authorityLogin(Request r) {
        User u = registeredCaller(r);
        String tag = need(r, "tag");
        synchronized (st) {
            if (!loginTags.remove(tag)) {
                throw new Fail(-1, "login request unknown or expired");
            }
        }
        ApiServer.log("user " + u.userId + " authorized login " + tag);
        return new Reply(1, "success", null);
    }

    // ---- codes --------------------------------------------------------------------------------

    /**
     * SMS code for "nationPrefix"-"phone" and "type": PHONE_REGISTRY needs a phone nobody uses,
     * PHONE_LOGIN and PHONE_FORGOTTEN a registered one.
     */
    private Reply verifyCode(Request r) {
        String phone = need(r, "nationPrefix") + "-" + need(r, "phone");
        String type = need(r, "type");
        checkCaptcha(r);
        boolean used = owner(phone) != null;
        if ("PHONE_REGISTRY".equals(type) && used) {
            throw new Fail(-1, "this phone number is already registered");
        }
        if (!"PHONE_REGISTRY".equals(type) && !used) {
            throw new Fail(-1, "account not registered");
        }
        sendCode(type, phone);
        return new Reply(1, "success", null);
    }

    /** An image code: "key" and "picture", a Base64 PNG showing the four digits. */
    private Reply imageCode(Request r) {
        String code = String.format("%04d", random.nextInt(10000));
        String key = st.newToken();
        synchronized (st) {
            imageCodes.put(key, code);
        }
        return Reply.ok(Handlers.obj("key", key, "picture", Base64.getEncoder().encodeToString(digitsPng(code))));
    }

    /** Checks "code" against the image code "key" (used up either way). */
    private Reply verifyImageCode(Request r) {
        String key = need(r, "key");
        String code = need(r, "code");
        String expected;
        synchronized (st) {
            expected = imageCodes.remove(key);
        }
        if (expected == null || !expected.equals(code)) {
            throw new Fail(-1, "image code incorrect");
        }
        return new Reply(1, "success", null);
    }

    /** Seven-segment digits, 16x28 px each, black on white. */
    private static byte[] digitsPng(String digits) {
        int[] segs = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};
        int[][] rects = {{3, 2, 10, 2}, {13, 3, 2, 10}, {13, 15, 2, 10}, {3, 25, 10, 2}, {1, 15, 2, 10}, {1, 3, 2, 10}, {3, 13, 10, 2}};
        BufferedImage img = new BufferedImage(16 * digits.length() + 4, 30, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                img.setRGB(x, y, 0xffffff);
            }
        }
        for (int i = 0; i < digits.length(); i++) {
            int mask = segs[digits.charAt(i) - '0'];
            for (int s = 0; s < 7; s++) {
                if ((mask & (1 << s)) != 0) {
                    int[] q = rects[s];
                    for (int y = q[1]; y < q[1] + q[3]; y++) {
                        for (int x = q[0]; x < q[0] + q[2]; x++) {
                            img.setRGB(2 + 16 * i + x, 1 + y, 0);
                        }
                    }
                }
            }
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- passwords ----------------------------------------------------------------------------

    /** Mails a code (EMAIL_FORGOTTEN) to the registered email "account". */
    private Reply forgetPassword(Request r) {
        String account = need(r, "account");
        checkCaptcha(r);
        if (owner(account) == null) {
            throw new Fail(-1, "account not registered");
        }
        sendCode("EMAIL_FORGOTTEN", account);
        return new Reply(1, "success", null);
    }

    /** Sets "password" of "account" with the code mailed (loginType 4) or sent by SMS (3). */
    private Reply forgetUpdatePassword(Request r) {
        String account = need(r, "account");
        String password = need(r, "password");
        checkPassword(password);
        User u = owner(account);
        if (u == null) {
            throw new Fail(-1, "account not registered");
        }
        useCode(r.num("loginType", 4) == 3 ? "PHONE_FORGOTTEN" : "EMAIL_FORGOTTEN", account, r.str("verifyCode"));
        synchronized (st) {
            u.password = password;
        }
        ApiServer.log("user " + u.userId + " set a new password");
        return new Reply(1, "success", null);
    }

    /** Changes the caller's password from "oldPassword" to "password". */
    private Reply changePassword(Request r) {
        User u = caller(r);
        String password = need(r, "password");
        checkPassword(password);
        synchronized (st) {
            if (u.password == null || !u.password.equals(r.str("oldPassword"))) {
                throw new Fail(-1, "old password incorrect");
            }
            u.password = password;
        }
        ApiServer.log("user " + u.userId + " changed the password");
        return new Reply(1, "success", null);
    }

    /**
     * Replaces the caller's account of the kind of "account" by it: an email proven with the
     * caller's "password", a phone with a PHONE_REGISTRY "verifyCode". The main account is
     * replaced when it is of that kind, else the bound one of that kind.
     */
    private Reply changeAccount(Request r) {
        User u = registeredCaller(r);
        String account = need(r, "account");
        if (owner(account) != null) {
            throw new Fail(-1, "this account is already registered");
        }
        if (r.has("verifyCode")) {
            useCode("PHONE_REGISTRY", account, r.str("verifyCode"));
        } else if (!isEmail(account)) {
            throw new Fail(-1, "invalid email address");
        } else if (u.password == null || !u.password.equals(r.str("password"))) {
            throw new Fail(-1, "password incorrect");
        }
        int type = isEmail(account) ? 4 : 3;
        synchronized (st) {
            ApiServer.log("user " + u.userId + " changed account of type " + type + " to " + account);
            if (u.loginType == type) {
                u.account = account;
            } else {
                rebind(u, account, type, null);
            }
        }
        return new Reply(1, "success", null);
    }

    // ---- binding ------------------------------------------------------------------------------

    /**
     * Binds "account" of "accountType" to the caller: 10 a phone (with a PHONE_REGISTRY
     * "verifyCode"; a guest becomes a registered user with it), 4 an email, 2/5/6/7 a platform id.
     */
    private Reply bindAccount(Request r) {
        User u = caller(r);
        String account = need(r, "account");
        int type = (int) r.num("accountType", 0);
        if (type != 10 && type != 4 && type != 2 && type != 5 && type != 6 && type != 7) {
            throw new Fail(-7, "bad parameter accountType");
        }
        if (type == 4 && !isEmail(account)) {
            throw new Fail(-1, "invalid email address");
        }
        User other = owner(account);
        if (other != null) {
            throw new Fail(-1, other == u ? "this account is already bound" : "this account is bound to another user");
        }
        if (type == 10) {
            useCode("PHONE_REGISTRY", account, r.str("verifyCode"));
            if (u.guest) {
                upgrade(u, account, FIRST_PASSWORD, 3);
                return new Reply(1, "success", null);
            }
        } else if (u.guest) {
            throw new Fail(-1, "please log in with an account first");
        }
        synchronized (st) {
            rebind(u, account, type == 10 ? 3 : type, r.str("nickname"));
        }
        ApiServer.log("user " + u.userId + " bound " + account + " (type " + type + ")");
        return new Reply(1, "success", null);
    }

    /**
     * Binds the email "account" with "password". A guest proves itself with the first password
     * and becomes a registered user; a registered caller gives its "originAccount" and
     * "originPassword", and its password becomes the new one.
     */
    private Reply bindEmail(Request r) {
        User u = caller(r);
        String email = need(r, "account");
        String password = need(r, "password");
        if (!isEmail(email)) {
            throw new Fail(-1, "invalid email address");
        }
        checkPassword(password);
        if (u.guest) {
            if (!FIRST_PASSWORD.equals(r.str("originPassword"))) {
                throw new Fail(-1, "password incorrect");
            }
        } else if (!r.has("originAccount") || owner(r.str("originAccount")) != u
                || u.password == null || !u.password.equals(r.str("originPassword"))) {
            throw new Fail(-1, "account or password incorrect");
        }
        if (owner(email) != null) {
            throw new Fail(-1, "this email is already registered");
        }
        if (u.guest) {
            upgrade(u, email, password, 4);
            return new Reply(1, "success", null);
        }
        synchronized (st) {
            if (isEmail(u.account)) {
                throw new Fail(-1, "an email is already bound");
            }
            bindings.computeIfAbsent(u, k -> new ArrayList<>()).add(bound(email, 4, null));
            u.password = password;
        }
        ApiServer.log("user " + u.userId + " bound email " + email);
        return new Reply(1, "success", null);
    }

    /** Removes the bound "account" of "accountType" (not the main account). */
    private Reply unbind(Request r) {
        User u = caller(r);
        String account = need(r, "account");
        int type = (int) r.num("accountType", 0);
        synchronized (st) {
            List<JsonObject> list = bindings.get(u);
            if (list != null) {
                for (Iterator<JsonObject> it = list.iterator(); it.hasNext(); ) {
                    JsonObject b = it.next();
                    if (b.get("account").getAsString().equalsIgnoreCase(account) && b.get("accountType").getAsInt() == type) {
                        it.remove();
                        ApiServer.log("user " + u.userId + " unbound " + account);
                        return new Reply(1, "success", null);
                    }
                }
            }
        }
        throw new Fail(-1, "account not bound");
    }

    /** BindList: the main account, then the bound ones. */
    private Reply boundList(Request r) {
        User u = caller(r);
        JsonArray list = new JsonArray();
        synchronized (st) {
            if (!u.guest && u.account != null) {
                list.add(bound(u.account, u.loginType, u.nickname));
            }
            for (JsonObject b : bindings.getOrDefault(u, new ArrayList<>())) {
                list.add(b.deepCopy());
            }
        }
        return Reply.ok(Handlers.obj("bound", list));
    }

    // ---- activity codes -----------------------------------------------------------------------

    /**
     * Redeems the activity "code" for its coupon, which joins the caller's coupons. -1611 unknown
     * code, -1608 ended, -1614 already redeemed by this user, -1612 no redemptions left.
     */
    private Reply convert(Request r) {
        User u = caller(r);
        String code = need(r, "code");
        JsonObject def = null;
        for (JsonElement e : extras.getAsJsonArray("activityCodes")) {
            if (e.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(code)) {
                def = e.getAsJsonObject();
            }
        }
        if (def == null) {
            throw new Fail(-1611, "invalid activity code");
        }
        long now = System.currentTimeMillis();
        if (st.startTime + def.get("endDays").getAsLong() * ServerState.DAY < now) {
            throw new Fail(-1608, "the activity has ended");
        }
        JsonObject record;
        long id;
        synchronized (st) {
            Set<Long> users = redeemed.computeIfAbsent(def.get("code").getAsString(), k -> new HashSet<>());
            if (users.contains(u.userId)) {
                throw new Fail(-1614, "you have already redeemed this code");
            }
            if (users.size() >= def.get("uses").getAsInt()) {
                throw new Fail(-1612, "no redemptions left for this code");
            }
            users.add(u.userId);
            id = nextCouponId++;
            long elapsedDays = (now - st.startTime) / ServerState.DAY;
            record = Handlers.obj("id", id, "owner", u.userId, "title", def.get("title").getAsString(),
                    "couponType", def.get("couponType").getAsInt(), "couponValueType", def.get("couponValueType").getAsInt(),
                    "giftable", 0, "startDays", elapsedDays, "expireDays", elapsedDays + 30, "used", false,
                    "duration", def.get("days").getAsInt(), "unit", "day", "groupName", def.get("groupName").getAsString());
            st.addCoupon(record);
        }
        int days = def.get("days").getAsInt();
        JsonObject coupon = Handlers.obj("id", id, "title", def.get("title").getAsString(),
                "props", Handlers.obj("duration", days, "unit", "day", "desc", def.get("title").getAsString()),
                "giftable", 0, "startTime", now, "expireTime", now + 30 * ServerState.DAY, "source", 3,
                "sourceName", "activity code", "couponValueType", def.get("couponValueType").getAsInt(),
                "couponType", def.get("couponType").getAsInt());
        JsonArray coupons = new JsonArray();
        coupons.add(coupon);
        ApiServer.log("user " + u.userId + " redeemed " + code + ": coupon " + id);
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("current", 1);
        page.put("count", 1);
        page.put("total", 1);
        return Reply.ok(Handlers.obj("total", 1, "page", page, "coupons", coupons));
    }
}
