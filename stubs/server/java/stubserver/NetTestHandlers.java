// Stand-in for the app's API server (test stub): the probe task list and the files, page and video that its tasks measure.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.ApiServer.Reply;
import stubserver.ApiServer.Request;

/**
 * v4/probe/probe.do gives the task list of nettest.json (the app's TestTask: {"task": [TraceSummary]})
 * with each hop's relative host resolved against the address the request was sent to and "$host"
 * replaced by that address's host and "$files" by the FileServer's host:port; relative hosts point at
 * a FileServer (below) on 127.0.0.1.
 */
public final class NetTestHandlers {

    private final JsonArray tasks;
    private FileServer files;

    NetTestHandlers(ServerState st) {
        try {
            tasks = JsonParser.parseString(new String(Files.readAllBytes(new File(st.dataDir, "nettest.json").toPath()),
                    StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("task");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    void register(ApiServer server) {
        server.route("v4/probe/probe.do", this::probe);
    }

    /** The file server of the probe tasks, started on first use on any free port of 127.0.0.1. */
    private synchronized FileServer files() {
        if (files == null) {
            files = FileServer.start(0);
        }
        return files;
    }

    private Reply probe(Request r) {
        String host = URI.create(r.baseUrl).getHost();
        String filesUrl = files().baseUrl();
        JsonArray out = tasks.deepCopy();
        for (JsonElement t : out) {
            for (JsonElement h : t.getAsJsonObject().getAsJsonArray("traceHops")) {
                JsonObject hop = h.getAsJsonObject();
                if (hop.has("ip")) {
                    hop.addProperty("ip", hop.get("ip").getAsString().replace("$host", host)
                            .replace("$port", String.valueOf(URI.create(r.baseUrl).getPort()))
                            .replace("$files", filesUrl.replaceAll("^http://|/$", "")));
                }
                if (hop.has("host") && !hop.get("host").getAsString().matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*")) {
                    hop.addProperty("host", filesUrl + hop.get("host").getAsString());
                }
            }
        }
        return Reply.ok(Handlers.obj("task", out));
    }

    /**
     * A plain HTTP/1.1 file server on 127.0.0.1 that names its headers as most servers do
     * ("Content-Length"; the app's speed tester reads that name exactly): /&lt;n&gt;k and
     * /probe/file/&lt;n&gt;k send n KiB, /probe/page a page with one image, /probe/video 256 KiB,
     * /probe/slow a short page after a second.
     * Tests start one on port 61002, where the line test downloads from each line's host.
     */
    public static final class FileServer {
        private static final Pattern SIZE = Pattern.compile("/(?:probe/file/)?(\\d{1,5})k");
        private final ServerSocket socket;

        private FileServer(ServerSocket socket) {
            this.socket = socket;
        }

        public static FileServer start(int port) {
            try {
                ServerSocket s = new ServerSocket();
                s.setReuseAddress(true);
                s.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
                FileServer fs = new FileServer(s);
                Thread t = new Thread(fs::accept, "stub-file-server");
                t.setDaemon(true);
                t.start();
                ApiServer.log("file server at " + fs.baseUrl());
                return fs;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        public String baseUrl() {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }

        public void stop() {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }

        private void accept() {
            while (!socket.isClosed()) {
                try {
                    Socket c = socket.accept();
                    Thread t = new Thread(() -> serve(c), "stub-file-conn");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }

        private void serve(Socket c) {
            try (Socket conn = c) {
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.ISO_8859_1));
                String line = in.readLine();
                for (String h = in.readLine(); h != null && !h.isEmpty(); h = in.readLine()) {
                    // headers are not needed
                }
                String path = line == null || line.split(" ").length < 2 ? "" : line.split(" ")[1].replaceFirst("\\?.*", "");
                Matcher m = SIZE.matcher(path);
                byte[] body;
                String type;
                if (m.matches()) {
                    body = filled(Integer.parseInt(m.group(1)) * 1024);
                    type = "application/octet-stream";
                } else if (path.equals("/probe/video")) {
                    body = filled(256 * 1024);
                    type = "video/mp4";
                } else if (path.equals("/probe/slow")) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    body = "<html><body>slow page</body></html>".getBytes(StandardCharsets.UTF_8);
                    type = "text/html; charset=utf-8";
                } else if (path.equals("/probe/page")) {
                    body = ("<html><head><title>probe page</title></head><body><h1>probe page</h1>"
                            + "<img src=\"/probe/file/4k\"></body></html>").getBytes(StandardCharsets.UTF_8);
                    type = "text/html; charset=utf-8";
                } else {
                    body = "not found".getBytes(StandardCharsets.UTF_8);
                    type = null;
                }
                ApiServer.log("file server GET " + path + " -> " + (type == null ? 404 : 200) + " (" + body.length + " bytes)");
                OutputStream out = conn.getOutputStream();
                out.write(((type == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK") + "\r\nContent-Type: "
                        + (type == null ? "text/plain" : type) + "\r\nContent-Length: " + body.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.write(body);
                out.flush();
            } catch (IOException e) {
                ApiServer.log("file server: " + e);
            }
        }

        private static byte[] filled(int size) {
            byte[] b = new byte[size];
            Arrays.fill(b, (byte) 'x');
            return b;
        }
    }
}
