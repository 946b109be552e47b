// Stand-in for the app's API server (test stub): the ad endpoint of the app's own ad module, its images and landing pages.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import stubserver.ApiServer.Reply;
import stubserver.ApiServer.Request;

/**
 * v4/ad/adDetail.do: with "positions" (the ad module's NetUtil) the reply is {"ad": [AdsIn...]} for
 * the requested units that have entries in ads.json; without (ServerApi.refreshAdTag) it is
 * {"appTag"}. Relative image and link addresses are resolved against the address the request was
 * sent to. ad/img/&lt;w&gt;x&lt;h&gt;/&lt;rgb&gt;.png is drawn as a one-colour PNG; ad/land/&lt;code&gt;
 * is a small page naming the entry.
 */
final class AdHandlers {

    private static final Pattern IMG = Pattern.compile("/ad/img/(\\d{1,4})x(\\d{1,4})/([0-9a-fA-F]{6})\\.png");

    private final String appTag;
    private final Map<Integer, JsonObject> units = new LinkedHashMap<>();
    private final Map<String, String> names = new LinkedHashMap<>();

    AdHandlers(ServerState st) {
        JsonObject data;
        try {
            data = JsonParser.parseString(new String(Files.readAllBytes(new File(st.dataDir, "ads.json").toPath()),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        appTag = data.get("appTag").getAsString();
        for (JsonElement e : data.getAsJsonArray("units")) {
            JsonObject unit = e.getAsJsonObject();
            units.put(unit.get("position").getAsInt(), unit);
            for (JsonElement i : unit.getAsJsonArray("info")) {
                JsonObject info = i.getAsJsonObject();
                names.put(info.get("code").getAsString(), info.get("name").getAsString());
            }
        }
    }

    void register(ApiServer server) {
        server.route("v4/ad/adDetail.do", this::adDetail);
        server.context("ad/img/", this::image);
        server.context("ad/land/", this::landing);
    }

    private Reply adDetail(Request r) {
        if (!r.has("positions")) {
            return Reply.ok(Handlers.obj("appTag", appTag));
        }
        JsonArray ads = new JsonArray();
        for (JsonElement p : r.get("positions").getAsJsonArray()) {
            JsonObject unit = units.get(p.getAsInt());
            if (unit == null || unit.getAsJsonArray("info").size() == 0) {
                continue;
            }
            JsonObject ad = unit.deepCopy();
            for (JsonElement i : ad.getAsJsonArray("info")) {
                JsonObject info = i.getAsJsonObject();
                info.addProperty("url", resolve(r.baseUrl, info.get("url").getAsString()));
                JsonArray imgs = new JsonArray();
                for (JsonElement img : info.getAsJsonArray("imgUrls")) {
                    imgs.add(resolve(r.baseUrl, img.getAsString()));
                }
                info.add("imgUrls", imgs);
            }
            ads.add(ad);
        }
        ApiServer.log("ads for " + r.get("positions") + ": " + ads.size() + " unit(s)");
        return Reply.ok(Handlers.obj("ad", ads));
    }

    private static String resolve(String base, String url) {
        return url.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*") ? url : base + url;
    }

    private void image(HttpExchange ex) throws IOException {
        Matcher m = IMG.matcher(ex.getRequestURI().getPath());
        if (!m.matches() || Integer.parseInt(m.group(1)) == 0 || Integer.parseInt(m.group(2)) == 0) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        BufferedImage img = new BufferedImage(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)),
                BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(Integer.parseInt(m.group(3), 16)).getRGB();
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        send(ex, 200, "image/png", out.toByteArray());
    }

    private void landing(HttpExchange ex) throws IOException {
        String code = ex.getRequestURI().getPath().replaceFirst("^/ad/land/", "");
        String name = names.get(code);
        if (name == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "text/html; charset=utf-8",
                    ("<html><head><title>" + name + "</title></head><body><h1>" + name + "</h1></body></html>")
                            .getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ApiServer.log(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " -> " + code);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        } finally {
            ex.close();
        }
    }
}
