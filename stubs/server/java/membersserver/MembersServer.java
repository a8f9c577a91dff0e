// Stand-in for the members API (not part of the app): an HTTP server on 127.0.0.1 that answers
// every request by its path (any host), reads the params from the query string and from
// form-urlencoded, multipart or JSON bodies, and hands them to MembersApi, which does the work
// from /members-data.json. Tests: MembersServer.start(0), port(), stop(); by hand: main(port).
package membersserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MembersServer {

    /** A file part of a multipart body. */
    static final class Upload {
        final String field, fileName, contentType;
        final long size;

        Upload(String field, String fileName, String contentType, long size) {
            this.field = field;
            this.fileName = fileName;
            this.contentType = contentType;
            this.size = size;
        }
    }

    /** One feedback as received by feedbacks/send. */
    public static final class Feedback {
        public final String email, title, text, fileName;
        /** -1 when no file came with it. */
        public final long fileSize;

        Feedback(String email, String title, String text, String fileName, long fileSize) {
            this.email = email;
            this.title = title;
            this.text = text;
            this.fileName = fileName;
            this.fileSize = fileSize;
        }

        @Override
        public String toString() {
            return "Feedback{" + email + ", " + title + ", " + text + ", " + fileName + ", " + fileSize + "}";
        }
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final MembersApi api;
    private volatile boolean verbose;

    private MembersServer(HttpServer http, ExecutorService executor, MembersApi api) {
        this.http = http;
        this.executor = executor;
        this.api = api;
    }

    /** Starts a server with fresh data on 127.0.0.1:port (0 = a free port). */
    public static MembersServer start(int port) {
        try {
            MembersApi api = MembersApi.load();
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ExecutorService executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "members-server");
                t.setDaemon(true);
                return t;
            });
            final MembersServer server = new MembersServer(http, executor, api);
            http.createContext("/", server::handle);
            http.setExecutor(executor);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        MembersServer server = start(port);
        server.verbose = true;
        System.out.println("Members API stand-in listening on " + server.baseUrl());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:port", to point the app at. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    // ---- accessors for tests ----

    /** The push token last sent by user/send_fcm for this member, or null. */
    public String pushToken(String email) {
        return api.pushToken(email);
    }

    /** How many times save_click was sent with this type (e.g. "club_phone") and id. */
    public int clicks(String type, String id) {
        return api.clicks(type, id);
    }

    public int clicks(String type, int id) {
        return api.clicks(type, String.valueOf(id));
    }

    /** Every feedback received, oldest first. */
    public List<Feedback> feedbacks() {
        return api.feedbacks();
    }

    /** The last feedback received, or null. */
    public Feedback lastFeedback() {
        List<Feedback> all = api.feedbacks();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /**
     * Issues a token for a member without password or expiry check (a test hook: e.g. to reach
     * the expiry answer of authenticated requests with an expired member's token).
     */
    public String tokenFor(String email) {
        return api.tokenFor(email);
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String body;
        String path = exchange.getRequestURI().getPath();
        try {
            Map<String, String> params = new LinkedHashMap<>();
            List<Upload> uploads = new ArrayList<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            byte[] raw = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type == null) type = "";
            String lower = type.toLowerCase();
            if (lower.startsWith("multipart/")) {
                parseMultipart(raw, type, params, uploads);
            } else if (lower.contains("json") && raw.length > 0) {
                JSONObject json = new JSONObject(new String(raw, StandardCharsets.UTF_8));
                for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String key = it.next();
                    params.put(key, json.optString(key));
                }
            } else if (raw.length > 0) {
                parseForm(new String(raw, StandardCharsets.UTF_8), params);
            }
            body = api.route(normalize(path), params, uploads);
            if (body == null) {
                code = 404;
                body = "{\"status\":0,\"message\":" + JSONObject.quote("Unknown request " + path) + "}";
            }
            if (verbose) System.out.println(exchange.getRequestMethod() + " " + path + " " + params.keySet() + " -> " + code);
        } catch (RuntimeException | JSONException e) {
            e.printStackTrace();
            code = 500;
            body = "{\"status\":0,\"message\":" + JSONObject.quote("Server error: " + e) + "}";
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** Drops a trailing slash and the "/v2" version segment, so /api/v2/x and /api/x are one. */
    static String normalize(String path) {
        String p = path.replaceAll("/+", "/");
        if (p.endsWith("/") && p.length() > 1) p = p.substring(0, p.length() - 1);
        if (p.startsWith("/api/v2/")) p = "/api/" + p.substring("/api/v2/".length());
        return p;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> params) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=(\"([^\"]*)\"|[^;\\s]+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern NAME = Pattern.compile("(?<![a-z])name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    /** Text parts become params; parts with a filename (or a non-text type) become uploads. */
    private static void parseMultipart(byte[] body, String contentType, Map<String, String> params, List<Upload> uploads) {
        Matcher m = BOUNDARY.matcher(contentType);
        if (!m.find()) return;
        String boundary = m.group(2) != null ? m.group(2) : m.group(1);
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') start += 2;
            else if (start < body.length && body[start] == '\n') start += 1;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
            else if (end >= 1 && body[end - 1] == '\n') end -= 1;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int skip = 4;
            if (headerEnd < 0 || headerEnd > end) {
                headerEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
                skip = 2;
            }
            if (headerEnd >= 0 && headerEnd <= end) {
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                int dataStart = Math.min(headerEnd + skip, end);
                String disposition = "", partType = "";
                for (String line : headers.split("\r?\n")) {
                    String l = line.toLowerCase();
                    if (l.startsWith("content-disposition:")) disposition = line;
                    if (l.startsWith("content-type:")) partType = line.substring(13).trim();
                }
                Matcher nm = NAME.matcher(disposition);
                String name = nm.find() ? nm.group(1) : "";
                Matcher fm = FILENAME.matcher(disposition);
                boolean hasFileName = fm.find();
                boolean textType = partType.isEmpty() || partType.toLowerCase().startsWith("text/plain");
                if (hasFileName || !textType) {
                    String fileName = hasFileName ? fm.group(1) : name;
                    long size = end - dataStart;
                    if (!(fileName.isEmpty() && size == 0)) uploads.add(new Upload(name, fileName, partType, size));
                } else {
                    params.put(name, new String(body, dataStart, end - dataStart, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] target, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - target.length; i++) {
            for (int j = 0; j < target.length; j++) {
                if (data[i + j] != target[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
