// Stand-in for the app's API server (test stub): the Mine tab's paths — push registration and the
// update file that versionCheck points at.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.ApiServer.Fail;
import stubserver.ApiServer.Reply;
import stubserver.ApiServer.Request;
import stubserver.ServerState.User;

/**
 * v4/push/updateRegistId.do keeps each user's push registration id ("registId", "pushType");
 * download/&lt;name&gt;.apk serves the package of the latest version (a zip that names that version),
 * the file that versionCheck's relative url points at.
 */
final class MineHandlers {

    private final ServerState st;
    /** userId -> pushType:registId. */
    private final Map<Long, String> pushIds = new ConcurrentHashMap<>();

    MineHandlers(ServerState st) {
        this.st = st;
    }

    void register(ApiServer server) {
        server.route("v4/push/updateRegistId.do", this::pushRegisterId);
        server.context("download/", this::download);
    }

    /** The push id of a user, as "pushType:registId", or null. */
    String pushId(long userId) {
        return pushIds.get(userId);
    }

    private Reply pushRegisterId(Request r) {
        if (!r.has("token")) {
            throw new Fail(Handlers.TOKEN_EXPIRED, "not logged in");
        }
        User u = st.userByToken(r.str("token"));
        if (u == null) {
            throw new Fail(Handlers.TOKEN_EXPIRED, "login expired, please log in again");
        }
        if (!r.has("registId")) {
            throw new Fail(-7, "missing parameter registId");
        }
        String id = (r.has("pushType") ? r.str("pushType") : "") + ":" + r.str("registId");
        pushIds.put(u.userId, id);
        ApiServer.log("push id of user " + u.userId + ": " + id);
        return new Reply(1, "success", null);
    }

    private void download(HttpExchange ex) throws IOException {
        try {
            String name = ex.getRequestURI().getPath().replaceFirst("^/+download/", "");
            if (!name.endsWith(".apk") || name.contains("/") || name.contains("..")) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] apk = apk(st.client("version").get("latest").getAsString());
            ApiServer.log("download/" + name + " (" + apk.length + " bytes)");
            ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            ex.sendResponseHeaders(200, apk.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(apk);
            }
        } finally {
            ex.close();
        }
    }

    /** A zip with one entry, "version", holding the version it stands for. */
    static byte[] apk(String version) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("version"));
            zip.write(version.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }
}
