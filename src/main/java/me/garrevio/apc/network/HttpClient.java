package me.garrevio.apc.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.UUID;

import me.garrevio.apc.util.Attachment;

/**
 * Blocking POST client over HttpURLConnection; run it off the main thread (AsyncHttpClient does).
 * When the system property "apc.server" is set (e.g. http://127.0.0.1:8080), every request goes to
 * that base instead of the URL's own scheme and host, keeping the path and query.
 */
public abstract class HttpClient {
    public static final String SERVER_PROPERTY = "apc.server";
    /** Multipart field that carries the attached file. */
    public static final String FILE_FIELD = "file";

    private static final String CHARSET = "UTF-8";
    private static final String CRLF = "\r\n";
    private static final int TIMEOUT = 30000;
    private static final int BUFFER = 8192;

    /**
     * HTTP status code and body text of a finished request.
     */
    public static class Response {
        private final int code;
        private final String response;

        public Response(int code, String response) {
            this.code = code;
            this.response = response;
        }

        public int getCode() {
            return code;
        }

        public String getResponse() {
            return response;
        }
    }

    /**
     * Called while the body is read with the number of bytes read so far.
     */
    public abstract void onProgress(int progress);

    /**
     * Called once before the body is read with its Content-Length, or -1 when it is unknown.
     */
    public abstract void onLength(int length);

    /**
     * Sends params as an application/x-www-form-urlencoded POST. Returns null when no connection
     * could be made or the exchange broke off.
     */
    public Response post(String url, List<Param> params) {
        try {
            byte[] body = encode(params).getBytes(CHARSET);
            return send(url, "application/x-www-form-urlencoded; charset=" + CHARSET, body);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sends params and the attached file as multipart/form-data, the file in the part named
     * FILE_FIELD under the attachment's name. Returns null as post() does, also when the file
     * cannot be read.
     */
    public Response postFeedback(String url, List<Param> params, Attachment attachment) {
        String boundary = "----ApcBoundary" + UUID.randomUUID().toString().replace("-", "");
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (params != null) {
                for (Param param : params) {
                    write(body, "--" + boundary + CRLF
                            + "Content-Disposition: form-data; name=\"" + quote(param.getName()) + "\"" + CRLF
                            + "Content-Type: text/plain; charset=" + CHARSET + CRLF + CRLF
                            + param.getValue() + CRLF);
                }
            }
            if (attachment != null) {
                write(body, "--" + boundary + CRLF
                        + "Content-Disposition: form-data; name=\"" + FILE_FIELD
                        + "\"; filename=\"" + quote(attachment.getName()) + "\"" + CRLF
                        + "Content-Type: " + attachment.getMimeType() + CRLF + CRLF);
                InputStream in = attachment.openStream();
                try {
                    copy(in, body);
                } finally {
                    in.close();
                }
                write(body, CRLF);
            }
            write(body, "--" + boundary + "--" + CRLF);
            return send(url, "multipart/form-data; boundary=" + boundary, body.toByteArray());
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The URL a request really goes to: url itself, or its path and query on the "apc.server"
     * base when that property is set.
     */
    static String target(String url) throws MalformedURLException {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.trim().isEmpty()) return url;
        server = server.trim();
        while (server.endsWith("/")) server = server.substring(0, server.length() - 1);
        String file = new URL(url).getFile();
        return server + (file.startsWith("/") ? file : "/" + file);
    }

    private Response send(String url, String contentType, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(target(url)).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", contentType);
            connection.setRequestProperty("Accept-Charset", CHARSET);
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }

            int code = connection.getResponseCode();
            onLength(connection.getContentLength());
            InputStream in = code >= HttpURLConnection.HTTP_BAD_REQUEST
                    ? connection.getErrorStream() : connection.getInputStream();
            String text = "";
            if (in != null) {
                try {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    byte[] chunk = new byte[BUFFER];
                    int total = 0;
                    for (int n; (n = in.read(chunk)) != -1; ) {
                        buffer.write(chunk, 0, n);
                        total += n;
                        onProgress(total);
                    }
                    text = buffer.toString(CHARSET);
                } finally {
                    in.close();
                }
            }
            return new Response(code, text);
        } finally {
            connection.disconnect();
        }
    }

    private static String encode(List<Param> params) throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        if (params == null) return "";
        for (Param param : params) {
            if (builder.length() > 0) builder.append('&');
            builder.append(URLEncoder.encode(param.getName(), CHARSET))
                    .append('=')
                    .append(URLEncoder.encode(param.getValue(), CHARSET));
        }
        return builder.toString();
    }

    private static String quote(String text) {
        return text == null ? "" : text.replace("\"", "%22").replace("\r", "").replace("\n", "");
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(CHARSET));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] chunk = new byte[BUFFER];
        for (int n; (n = in.read(chunk)) != -1; ) {
            out.write(chunk, 0, n);
        }
    }
}
