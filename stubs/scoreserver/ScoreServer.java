// Stand-in for the game's score server (matchbutton.php, matchbuttonscore.php, p.php), loopback only; answers come from what was posted.
package scoreserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ScoreServer implements HttpHandler {

    static final String BASE = "/games/matchbutton/";

    private final File log;
    private final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
    private final Map<Integer, TreeMap<Integer, Integer>> best = new HashMap<Integer, TreeMap<Integer, Integer>>();
    private final List<long[]> positions = new ArrayList<long[]>();

    ScoreServer(File log) throws IOException {
        this.log = log;
        if (log != null && log.exists()) {
            for (String line : Files.readAllLines(log.toPath(), StandardCharsets.UTF_8)) {
                String[] f = line.split("\t", 3);
                if (f.length == 3) post(f[1], parse(f[2]), Long.parseLong(f[0]));
            }
        }
    }

    public static HttpServer start(int port) throws IOException {
        return start(port, null);
    }

    public static HttpServer start(int port, File log) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ScoreServer handler = new ScoreServer(log);
        server.createContext(BASE + "matchbutton.php", handler);
        server.createContext(BASE + "matchbuttonscore.php", handler);
        server.createContext(BASE + "p.php", handler);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = start(port, args.length > 1 ? new File(args[1]) : null);
        System.out.println("score server on http://127.0.0.1:" + server.getAddress().getPort());
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status = 200;
        String type = "text/plain; charset=utf-8";
        String reply;
        synchronized (this) {
            if ("POST".equals(ex.getRequestMethod()) && path.length() > BASE.length()) {
                String body = read(ex.getRequestBody());
                long now = System.currentTimeMillis();
                reply = post(path, parse(body), now);
                if (reply != null && log != null) {
                    FileWriter w = new FileWriter(log, true);
                    w.write(now + "\t" + path + "\t" + body + "\n");
                    w.close();
                }
            } else if ("GET".equals(ex.getRequestMethod()) && path.endsWith("/matchbutton.php")) {
                reply = ranking(parse(ex.getRequestURI().getRawQuery()));
                type = "text/html; charset=utf-8";
            } else {
                reply = null;
            }
        }
        if (reply == null) {
            status = 400;
            reply = "bad request";
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    String post(String path, Map<String, String> p, long now) {
        try {
            if (path.endsWith("/matchbutton.php")) {
                p.put("kod", Integer.toString(rows.size() + 1, 36) + String.format("%05x", p.hashCode() & 0xfffff));
                rows.add(p);
                return p.get("kod");
            } else if (path.endsWith("/matchbuttonscore.php")) {
                int typ = Integer.parseInt(p.get("typ"));
                String[] s = p.get("scores").split(";");
                TreeMap<Integer, Integer> levels = best.get(typ);
                if (levels == null) best.put(typ, levels = new TreeMap<Integer, Integer>());
                for (int i = 0; i < s.length - 1; i++) {
                    int v = Integer.parseInt(s[i].trim());
                    if (v > 0 && (!levels.containsKey(i) || levels.get(i) < v)) levels.put(i, v);
                }
                StringBuilder sb = new StringBuilder("A");
                for (Map.Entry<Integer, Integer> e : levels.entrySet()) sb.append(';').append(e.getKey() + 1).append(';').append(e.getValue());
                return sb.toString();
            } else if (path.endsWith("/p.php")) {
                long s = Long.parseLong(p.get("s")), g = Long.parseLong(p.get("g"));
                int above = 0, recent = 0;
                for (long[] r : positions) {
                    if (r[0] == g && r[1] > s) above++;
                    if (now - r[2] < 60000L) recent++;
                }
                positions.add(new long[] {g, s, now});
                return "o;" + (1 + above) + ";" + Math.min(6, recent);
            }
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }

    String ranking(Map<String, String> q) {
        Map<String, String> me = null;
        for (Map<String, String> r : rows) if (r.get("kod").equals(q.get("kod"))) me = r;
        String typ = me != null ? me.get("typ") : q.get("typ");
        if (typ == null) return null;
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (Map<String, String> r : rows) if (typ.equals(r.get("typ"))) list.add(r);
        list.sort((a, b) -> Long.compare(num(b.get("punkty")), num(a.get("punkty"))));
        StringBuilder sb = new StringBuilder("<html><body><h1>Ranking " + esc(typ) + "</h1><table>\n");
        for (int i = 0; i < list.size(); i++) {
            Map<String, String> r = list.get(i);
            String cells = "<td>" + (i + 1) + "</td><td>" + esc(r.get("name")) + "</td><td>" + num(r.get("punkty")) + "</td>";
            sb.append(r == me ? "<tr class=\"you\" style=\"font-weight:bold\">" : "<tr>").append(cells).append("</tr>\n");
        }
        return sb.append("</table></body></html>").toString();
    }

    static long num(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    static Map<String, String> parse(String form) {
        Map<String, String> m = new HashMap<String, String>();
        if (form == null) return m;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            m.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return m;
    }
}
