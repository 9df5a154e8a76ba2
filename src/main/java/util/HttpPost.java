/*
 * Sends one form-encoded POST and returns the reply as a string. execute encodes the map into the
 * body, opens the connection through target, writes the body with a fixed length, checks the
 * status and reads the reply. The connection is disconnected on every path, including thrown ones.
 */
package util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/** Form POST in UTF-8; the system property scores.server (http://host:port) replaces the URL's scheme, host and port. */
public class HttpPost {

    private static final int TIMEOUT_MS = 15000;

    private final String url;
    /**
     * A raw map whose keys and values become text through String.valueOf, in the map's own
     * iteration order.
     */
    private final Map params;

    public HttpPost(String url, Map params) {
        this.url = url;
        this.params = params;
    }

    public String execute() throws IOException {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (Object o : params.entrySet()) {
                Map.Entry e = (Map.Entry) o;
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(String.valueOf(e.getKey()), "UTF-8"));
                form.append('=');
                // A null value sends the key with nothing after '=': {a=1, b=null} gives "a=1&b=".
                // URLEncoder turns spaces into '+'.
                form.append(URLEncoder.encode(e.getValue() == null ? "" : String.valueOf(e.getValue()), "UTF-8"));
            }
        }
        // Encoded once up front, so the exact byte count is known for the fixed-length mode below.
        byte[] body = form.toString().getBytes("UTF-8");
        HttpURLConnection conn = (HttpURLConnection) target(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Sets Content-Length to the body size and streams without buffering; writing any
            // other number of bytes would fail.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            int code = conn.getResponseCode();
            if (code < 200 || code > 299) {
                // Any status outside 200..299 throws before the body is read, with the final URL
                // in the message.
                throw new IOException("HTTP " + code + " from " + conn.getURL());
            }
            StringBuilder result = new StringBuilder();
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    // readLine drops line endings, so a two-line reply of ok and 42 comes back as
                    // "ok42".
                    result.append(line);
                }
            } finally {
                in.close();
            }
            return result.toString();
        } finally {
            conn.disconnect();
        }
    }

    /**
     * getFile carries the path and query over, so only the scheme, host and port change. A server
     * value without a port gives -1, which means the scheme's default port. A malformed value
     * throws MalformedURLException, which is an IOException.
     */
    static URL target(String url) throws IOException {
        URL u = new URL(url);
        String server = System.getProperty("scores.server");
        if (server == null || server.length() == 0) return u;
        URL s = new URL(server);
        return new URL(s.getProtocol(), s.getHost(), s.getPort(), u.getFile());
    }
}
