// NewsServer: a local stand-in for the news server of the Garbebex news app (ca.garbebex.app).
// It needs the JDK only (com.sun.net.httpserver) and serves the data in stubs/server/data.json and
// the pictures in stubs/server/images/*.png. All routes are GET:
//   /api/nec/config                                      feeds (city x lang), a1_stream, google_sdk_enabled
//   /api/nec/categories?city=<city>&lang=<hk|cn>         categories, categories_top, banner_popup, banner_targeting
//   /api/nec/categories/<catId>?lang=<lang>[&last_id=<postId>]   timeline page: 6 posts after last_id
//   /api/nec/categories/<anyCatId>/<postId>/?lang=<lang>  post detail, built from the post's timeline entry
//   /images/<name>.png                                   PNG (query string ignored)
// Every "{base}" in data.json is served as http://127.0.0.1:<port>. Unknown paths and ids get 404 with a JSON body.
// Start from /work/main:  java stubs/server/NewsServer.java [port]      (default port 8765)
// In-process:             NewsServer s = NewsServer.start(port); ... s.stop();
// The data directory is stubs/server under the working directory (or one of its parents);
// the system property newsserver.dir overrides it.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;

public class NewsServer {
    static final int PAGE_SIZE = 6;
    static final String JSON = "application/json; charset=utf-8";
    private final HttpServer http;
    private final ExecutorService pool;
    private final Path dir;
    private final String base; // http://127.0.0.1:<port>
    private final Map<String, Object> data; // data.json with {base} filled in
    private final Map<String, Map<String, Object>> postById = new HashMap<>();
    private final Map<String, String> catOfPost = new HashMap<>();

    /** Binds 127.0.0.1:port (0 picks a free port) and returns the running server. */
    public static NewsServer start(int port) {
        try { return new NewsServer(port); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public static void main(String[] args) {
        NewsServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("NewsServer running at " + s.baseUrl());
    }

    private NewsServer(int port) throws IOException {
        dir = findDir();
        String text = Files.readString(dir.resolve("data.json"), StandardCharsets.UTF_8);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        data = map(new Parser(text.replace("{base}", base)).parse());
        for (Map.Entry<String, Object> t : map(data.get("timelines")).entrySet())
            for (Object o : list(map(t.getValue()).get("items")))
                if (map(o).containsKey("id")) { postById.put((String) map(o).get("id"), map(o)); catOfPost.put((String) map(o).get("id"), t.getKey()); }
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "news-server"); t.setDaemon(true); return t; });
        http.setExecutor(pool); http.createContext("/", this::handle); http.start();
    }

    public void stop() { http.stop(0); pool.shutdownNow(); }
    public String baseUrl() { return base; }
    public int port() { return http.getAddress().getPort(); }

    private static Path findDir() {
        String p = System.getProperty("newsserver.dir");
        if (p != null && !p.isEmpty()) return Paths.get(p);
        for (Path d = Paths.get("").toAbsolutePath(); d != null; d = d.getParent())
            if (Files.isRegularFile(d.resolve("stubs/server/data.json"))) return d.resolve("stubs/server");
        throw new IllegalStateException("stubs/server/data.json not found from " + Paths.get("").toAbsolutePath()
                + "; set -Dnewsserver.dir=<dir>");
    }

    // ---- routing ----
    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            List<String> seg = new ArrayList<>();
            for (String s : path.split("/")) if (!s.isEmpty()) seg.add(s);
            Path img = seg.size() == 2 && seg.get(0).equals("images") && seg.get(1).matches("[A-Za-z0-9_-]+\\.png")
                    ? dir.resolve("images").resolve(seg.get(1)) : null;
            if (!ex.getRequestMethod().equals("GET")) { send(ex, 405, JSON, error("method not allowed", path)); return; }
            if (img != null && Files.isRegularFile(img)) { send(ex, 200, "image/png", Files.readAllBytes(img)); return; }
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            Object body = null;
            if (seg.equals(List.of("api", "nec", "config"))) body = data.get("config");
            else if (seg.size() >= 3 && seg.size() <= 5 && seg.subList(0, 3).equals(List.of("api", "nec", "categories")))
                body = seg.size() == 3 ? categories(q) : seg.size() == 4 ? timeline(seg.get(3), q) : detail(seg.get(4), q);
            if (body == null) send(ex, 404, JSON, error("not found", path));
            else send(ex, 200, JSON, toJson(body).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, JSON, error(String.valueOf(e), ex.getRequestURI().getPath()));
        } finally { ex.close(); }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    private static byte[] error(String msg, String path) { return toJson(obj("error", msg, "path", path)).getBytes(StandardCharsets.UTF_8); }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (!kv.isEmpty()) q.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    /** The requested language ("hk" when absent), or null when the data has no categories for it. */
    private String lang(Map<String, String> q) {
        String l = q.getOrDefault("lang", "").isEmpty() ? "hk" : q.get("lang");
        return map(data.get("categories")).containsKey(l) ? l : null;
    }

    // ---- responses ----
    private Object categories(Map<String, String> q) {
        String lang = lang(q), city = q.getOrDefault("city", "").isEmpty() ? "toronto" : q.get("city");
        if (lang == null || list(map(data.get("config")).get("feeds")).stream().noneMatch(f -> city.equals(map(f).get("city")))) return null;
        List<Object> cats = new ArrayList<>();
        for (Object o : list(map(data.get("categories")).get(lang))) {
            Map<String, Object> c = map(o), out = obj("id", c.get("id"), "name", c.get("name"),
                    "endpoint", c.getOrDefault("endpoint", base + "/api/nec/categories/" + c.get("id") + "?lang=" + lang));
            c.forEach(out::putIfAbsent);
            cats.add(out);
        }
        return obj("categories", cats, "categories_top", cats, "banner_popup", data.get("banner_popup"),
                "banner_targeting", obj("city", city));
    }

    private Object timeline(String catId, Map<String, String> q) {
        Map<String, Object> tl = map(map(data.get("timelines")).get(catId));
        String lang = lang(q), last = q.getOrDefault("last_id", "");
        if (tl == null || lang == null) return null;
        List<Object> items = list(tl.get("items"));
        int from = last.isEmpty() ? 0 : -1; // page starts after the post whose id is last_id
        for (int i = 0; from < 0 && i < items.size(); i++) if (last.equals(map(items.get(i)).get("id"))) from = i + 1;
        if (from < 0) return null;
        List<Object> page = new ArrayList<>();
        for (int i = from, n = 0; i < items.size() && n < PAGE_SIZE; i++) {
            Map<String, Object> it = map(items.get(i));
            page.add(it.containsKey("id") ? entry(it, catId, lang) : it);
            if (it.containsKey("id")) n++;
        }
        return obj("banner_targeting", obj("section", tl.get("tag"), "lang", lang), "posts", page);
    }

    private Map<String, Object> entry(Map<String, Object> p, String catId, String lang) {
        String id = (String) p.get("id"), img = image(p);
        return obj("id", id, "title", p.get("title"), "summary", p.get("summary"), "publishURL", publishUrl(p),
                "url", publishUrl(p), "endpoint", base + "/api/nec/categories/" + catId + "/" + id + "/?lang=" + lang,
                "thumbnail", img, "app_thumbnail", img, "app_thumbnailx2", img, "style", p.getOrDefault("style", ""),
                "headline", p.getOrDefault("headline", false), "sponsored", p.getOrDefault("sponsored", false));
    }

    private Object detail(String postId, Map<String, String> q) {
        Map<String, Object> p = postById.get(postId);
        String lang = lang(q), catName = "", img = p == null ? "" : image(p);
        if (p == null || lang == null) return null;
        for (Object c : list(map(data.get("categories")).get(lang)))
            if (map(c).get("id").equals(catOfPost.get(postId))) catName = (String) map(c).get("name");
        String media = "<img src=\"" + img + "\">" + (p.containsKey("video")
                ? "<video controls poster=\"" + img + "\"><source src=\"" + p.get("video") + "\" type=\"video/mp4\"></video>" : "");
        String content = "<p>" + p.get("summary") + "</p><p>Story " + postId + ": " + p.get("title") + ".</p>"
                + "<p>News tips: call <a href=\"tel:+14165550100\">416-555-0100</a> or email "
                + "<a href=\"mailto:news@garbebex.ca\">news@garbebex.ca</a>.</p>";
        String tag = (String) map(map(data.get("timelines")).get(catOfPost.get(postId))).get("tag");
        return obj("posts", obj("facebook_url", publishUrl(p), "thumbnail", img,
                "post", obj("publishURL", publishUrl(p), "post_title", p.get("title"), "post_type", "post",
                        "ID", postId, "post_content", content),
                "postAssociation", obj("postFeatureMedia", media,
                        "postTerms", List.of(obj("name", catName, "taxonomy", "category"), obj("name", tag, "taxonomy", "post_tag")),
                        "dmp_category", List.of("news"))));
    }

    private String image(Map<String, Object> p) { return base + "/images/" + p.get("img") + ".png"; }
    private static String publishUrl(Map<String, Object> p) {
        String slug = ((String) p.get("title")).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
        return "https://garbebex.ca/" + p.get("id") + "/" + (slug.isEmpty() ? "post" : slug);
    }

    // ---- minimal JSON ----
    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) { return (Map<String, Object>) o; }
    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) { return o == null ? List.of() : (List<Object>) o; }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String toJson(Object v) { StringBuilder b = new StringBuilder(); write(b, v); return b.toString(); }

    private static void write(StringBuilder b, Object v) {
        String sep = "";
        if (v instanceof Map) {
            b.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                write(b.append(sep), String.valueOf(e.getKey()));
                write(b.append(':'), e.getValue());
                sep = ",";
            }
            b.append('}');
        } else if (v instanceof List) {
            b.append('[');
            for (Object o : (List<?>) v) { write(b.append(sep), o); sep = ","; }
            b.append(']');
        } else if (v instanceof String) {
            b.append('"');
            for (char c : ((String) v).toCharArray())
                b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            b.append('"');
        } else b.append(v); // Number, Boolean, null
    }

    /** Recursive-descent reader into LinkedHashMap / ArrayList / String / Long / Double / Boolean / null. */
    static final class Parser {
        private final String s;
        private int i;
        Parser(String s) { this.s = s; }

        Object parse() {
            Object v = value();
            ws();
            if (i != s.length()) throw fail("trailing text");
            return v;
        }

        private Object value() {
            ws();
            if (i >= s.length()) throw fail("unexpected end");
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                if (eat('{') && eat('}')) return m;
                do { ws(); String k = string(); if (!eat(':')) throw fail("':' expected"); m.put(k, value()); } while (eat(','));
                if (!eat('}')) throw fail("'}' expected");
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                if (eat('[') && eat(']')) return l;
                do l.add(value()); while (eat(','));
                if (!eat(']')) throw fail("']' expected");
                return l;
            }
            if (c == '"') return string();
            for (String w : new String[] {"true", "false", "null"})
                if (s.startsWith(w, i)) { i += w.length(); return w.equals("null") ? null : Boolean.valueOf(w); }
            int st = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            if (st == i) throw fail("value expected");
            String n = s.substring(st, i);
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        }

        private String string() {
            if (!eat('"')) throw fail("string expected");
            StringBuilder b = new StringBuilder();
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c != '\\') { b.append(c); continue; }
                c = s.charAt(i++);
                if (c == 'u') { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
                else b.append(c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c); // or " \ /
            }
            return b.toString();
        }

        private boolean eat(char c) {
            ws();
            boolean ok = i < s.length() && s.charAt(i) == c;
            if (ok) i++;
            return ok;
        }
        private void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }
        private IllegalArgumentException fail(String msg) { return new IllegalArgumentException("data.json: " + msg + " at " + i); }
    }
}
