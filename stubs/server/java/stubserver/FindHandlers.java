// Stand-in for the app's API server (test stub): the discovery screen's news list, the pages and
// pictures its items link to, and the client IP query.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import stubserver.ApiServer.Fail;
import stubserver.ApiServer.Reply;
import stubserver.ApiServer.Request;

/**
 * v4/discovery/news.do ("type", "page" from 1, "size") gives one page of the news of that type from
 * find.json as {"data": [news]}, newest first as stored, with each relative link and thumbnail
 * resolved against the address the request was sent to; a type without news gives an empty page.
 * news/&lt;key&gt;.html is the page of one news item, news/img/&lt;name&gt;.png a one-colour picture.
 * v4/utils/ip/query.do answers {ip, nation} for the address the request came from, the nation
 * looked up in find.json's "ipNations" (else its "defaultNation").
 */
final class FindHandlers {

    private final JsonObject news;
    private final JsonObject ipNations;
    private final String defaultNation;

    FindHandlers(ServerState st) {
        JsonObject data;
        try {
            data = JsonParser.parseString(new String(Files.readAllBytes(new File(st.dataDir, "find.json").toPath()),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        news = data.getAsJsonObject("news");
        ipNations = data.getAsJsonObject("ipNations");
        defaultNation = data.get("defaultNation").getAsString();
    }

    void register(ApiServer server) {
        server.route("v4/discovery/news.do", this::newsList);
        server.context("news/", this::newsFile);
        server.context("v4/utils/ip/query.do", this::clientIp);
    }

    private Reply newsList(Request r) {
        String type = r.has("type") ? r.str("type") : "top";
        long page = r.num("page", 1);
        long size = r.num("size", 16);
        if (page < 1 || size < 1) {
            throw new Fail(-7, "bad page " + page + " or size " + size);
        }
        JsonArray all = news.has(type) ? news.getAsJsonArray(type) : new JsonArray();
        JsonArray out = new JsonArray();
        for (long i = (page - 1) * size; i < all.size() && i < page * size; i++) {
            JsonObject item = all.get((int) i).getAsJsonObject().deepCopy();
            item.remove("content");
            item.addProperty("url", r.baseUrl + "news/" + item.get("uniquekey").getAsString() + ".html");
            for (String pic : new String[]{"thumbnail_pic_s", "thumbnail_pic_s02", "thumbnail_pic_s03"}) {
                if (item.has(pic)) {
                    item.addProperty(pic, r.baseUrl + item.get(pic).getAsString());
                }
            }
            out.add(item);
        }
        return Reply.ok(Handlers.obj("data", out));
    }

    /** The news item of a unique key, or null. */
    private JsonObject item(String key) {
        for (String type : news.keySet()) {
            for (JsonElement e : news.getAsJsonArray(type)) {
                if (key.equals(e.getAsJsonObject().get("uniquekey").getAsString())) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private void newsFile(HttpExchange ex) throws IOException {
        try {
            String name = ex.getRequestURI().getPath().replaceFirst("^/+news/", "");
            if (name.startsWith("img/") && name.endsWith(".png") && !name.contains("..")) {
                send(ex, "image/png", png());
                return;
            }
            JsonObject item = name.endsWith(".html") ? item(name.substring(0, name.length() - 5)) : null;
            if (item == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            String html = "<html><head><title>" + item.get("title").getAsString() + "</title></head><body><h1>"
                    + item.get("title").getAsString() + "</h1><p>" + item.get("author_name").getAsString() + " "
                    + item.get("date").getAsString() + "</p><p>" + item.get("content").getAsString() + "</p></body></html>";
            send(ex, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void clientIp(HttpExchange ex) throws IOException {
        try {
            drain(ex.getRequestBody());
            String ip = ex.getRemoteAddress().getAddress().getHostAddress();
            String nation = ipNations.has(ip) ? ipNations.get(ip).getAsString() : defaultNation;
            JsonObject reply = Handlers.obj("status", 1, "msg", "success", "fields", Handlers.obj("ip", ip, "nation", nation));
            boolean gzip = ex.getRequestURI().toString().contains("?gzip");
            ApiServer.log("v4/utils/ip/query.do -> " + ip + " " + nation);
            // The app's HttpApiClient posts and reads with encoding type 1.
            send(ex, "text/plain; charset=utf-8",
                    BodyCodec.encodeBody(reply.toString(), gzip, 1).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static byte[] png() throws IOException {
        BufferedImage image = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 3; y++) {
                image.setRGB(x, y, 0x3C8DBC);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void drain(InputStream in) throws IOException {
        byte[] buf = new byte[4096];
        while (in.read(buf) > 0) {
            // the query takes no parameters
        }
    }

    private static void send(HttpExchange ex, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
