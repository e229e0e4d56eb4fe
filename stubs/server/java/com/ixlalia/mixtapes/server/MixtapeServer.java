// Stand-in for the app's MixtapeService server: the HTTP server, its start/stop API and main().
package com.ixlalia.mixtapes.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's web service, listening on the loopback address only.
 * <pre>
 *   MixtapeServer server = MixtapeServer.start(0);   // 0 = any free port
 *   server.url();                                    // "http://127.0.0.1:&lt;port&gt;"
 *   // GET server.url() + "/Services/MixtapeService.svc/GetFeaturedAlbums?accesskey=YOUR_ACCESS_KEY"
 *   server.stop();
 * </pre>
 * Serves /Services/MixtapeService.svc/&lt;Method&gt; (GET or POST, see {@link MixtapeService}), and the
 * catalogue's generated media (/media/…) and store pages (/store/…). Links in replies are built on
 * the Host the request was sent to. The access key is YOUR_ACCESS_KEY unless the system property
 * mixtapes.accessKey says otherwise.
 */
public final class MixtapeServer implements AutoCloseable {
    public static final String SERVICE_PATH = "/Services/MixtapeService.svc/";
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
    private static final Pattern PROFILE_PICTURE = Pattern.compile("/media/profile/(\\d{1,18})\\.png");
    private static final Pattern HOST = Pattern.compile("[A-Za-z0-9.-]+(:\\d+)?|\\[[0-9A-Fa-f:.]+\\](:\\d+)?");

    private final HttpServer http;
    private final ExecutorService pool;
    private final Catalogue catalogue;
    private final MixtapeService service;
    private final String url;
    private volatile boolean verbose;

    private MixtapeServer(int port, Reader catalogueFile) throws IOException {
        try (Reader in = catalogueFile) {
            catalogue = Catalogue.load(in, System.currentTimeMillis());
        }
        service = new MixtapeService(catalogue,
                System.getProperty("mixtapes.accessKey", MixtapeService.DEFAULT_ACCESS_KEY));
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "mixtape-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        String host = loopback.getHostAddress();
        url = "http://" + (loopback instanceof Inet6Address ? "[" + host + "]" : host) + ":" + http.getAddress().getPort();
        http.start();
    }

    /** Starts on the port (0 = a free one) with the catalogue found from the working directory or class path. */
    public static MixtapeServer start(int port) throws IOException {
        return start(port, null);
    }

    /** Starts on the port (0 = a free one) with the given catalogue file (null = look it up). */
    public static MixtapeServer start(int port, Path catalogueFile) throws IOException {
        return new MixtapeServer(port, openCatalogue(catalogueFile));
    }

    /** "http://127.0.0.1:&lt;port&gt;", without a trailing slash. */
    public String url() {
        return url;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The mails the service would have sent (password resets), oldest first. */
    public List<String> sentMail() {
        return service.outbox();
    }

    @Override
    public void close() {
        stop();
    }

    /** Arguments: [port, default 8080] [catalogue file, default found from the working directory]. */
    public static void main(String[] args) throws IOException {
        int port;
        try {
            port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        } catch (NumberFormatException e) {
            System.err.println("usage: MixtapeServer [port] [catalogue.json]");
            System.exit(2);
            return;
        }
        MixtapeServer server = start(port, args.length > 1 ? Paths.get(args[1]) : null);
        server.verbose = true;
        server.service.mailWatcher = mail -> System.out.println("--- mail (not sent) ---\n" + mail + "\n---");
        System.out.println("MixtapeService stand-in: " + server.url() + SERVICE_PATH + "<Method>");
    }

    /** The catalogue: the given file, else stubs/server/, server/ or ./catalogue.json, else the class path. */
    private static Reader openCatalogue(Path file) throws IOException {
        if (file != null) {
            return Files.newBufferedReader(file, StandardCharsets.UTF_8);
        }
        for (String candidate : new String[]{"stubs/server/catalogue.json", "server/catalogue.json", "catalogue.json"}) {
            Path p = Paths.get(candidate);
            if (Files.isRegularFile(p)) {
                return Files.newBufferedReader(p, StandardCharsets.UTF_8);
            }
        }
        InputStream in = MixtapeServer.class.getResourceAsStream("catalogue.json");
        if (in == null) {
            in = MixtapeServer.class.getResourceAsStream("/catalogue.json");
        }
        if (in == null) {
            throw new FileNotFoundException("catalogue.json not found: pass its path, or start from the project folder");
        }
        return new InputStreamReader(in, StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------------------------- requests

    private void handle(HttpExchange ex) throws IOException {
        int status = 500;
        try {
            String path = ex.getRequestURI().getPath();
            status = path.startsWith(SERVICE_PATH) ? api(ex, path.substring(SERVICE_PATH.length())) : file(ex, path);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8), 0, -1);
        } finally {
            if (verbose) {
                String uri = ex.getRequestURI().toString().replaceAll("(?i)(password=)[^&]*", "$1***");
                System.out.println(ex.getRequestMethod() + " " + uri + " -> " + status);
            }
            ex.close();
        }
    }

    private int api(HttpExchange ex, String method) throws IOException {
        method = method.replaceAll("/+$", "");
        String verb = ex.getRequestMethod();
        JsonObject reply;
        int status = 200;
        if (!verb.equals("GET") && !verb.equals("POST")) {
            ex.getResponseHeaders().set("Allow", "GET, POST");
            status = 405;
            reply = MixtapeService.failure("Method " + verb + " not allowed");
        } else if (!service.has(method)) {
            status = 404;
            reply = MixtapeService.failure("Unknown method " + method);
        } else {
            Map<String, String> values = new HashMap<>();
            parseQuery(ex.getRequestURI().getRawQuery(), values);
            String body;
            try (InputStream in = ex.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            reply = null;
            if (type.contains("x-www-form-urlencoded")) {
                parseQuery(body, values);
            } else if (!body.trim().isEmpty()) {
                try {
                    JsonParser.parseString(body).getAsJsonObject().entrySet().forEach(e -> {
                        JsonElement v = e.getValue();
                        if (!v.isJsonNull()) {
                            values.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                        }
                    });
                } catch (JsonParseException | IllegalStateException e) {
                    reply = MixtapeService.failure("The request body is not a JSON object");
                }
            }
            if (reply == null) {
                reply = service.call(method, new MixtapeService.Params(values, base(ex)));
            }
        }
        byte[] bytes = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        send(ex, status, "application/json; charset=utf-8", bytes, 0, bytes.length);
        return status;
    }

    /** Media and store pages, with HEAD and single byte ranges. */
    private int file(HttpExchange ex, String path) throws IOException {
        String verb = ex.getRequestMethod();
        if (!verb.equals("GET") && !verb.equals("HEAD")) {
            ex.getResponseHeaders().set("Allow", "GET, HEAD");
            return send(ex, 405, "text/plain; charset=utf-8", new byte[0], 0, 0);
        }
        Catalogue.MediaFile f = catalogue.file(path);
        Matcher picture = PROFILE_PICTURE.matcher(path);
        byte[] bytes = f != null ? f.bytes.get() : picture.matches() ? service.picture(Long.parseLong(picture.group(1))) : null;
        if (bytes == null) {
            byte[] text = ("Not found: " + path).getBytes(StandardCharsets.UTF_8);
            return send(ex, 404, "text/plain; charset=utf-8", text, 0, text.length);
        }
        String type = f != null ? f.contentType
                : bytes.length > 1 && (bytes[0] & 0xFF) == 0xFF && (bytes[1] & 0xFF) == 0xD8 ? "image/jpeg" : "image/png";
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            long start, end = bytes.length - 1;
            try {
                if (m.group(1).isEmpty()) {
                    start = Math.max(0, bytes.length - Long.parseLong(m.group(2)));
                } else {
                    start = Long.parseLong(m.group(1));
                    end = m.group(2).isEmpty() ? end : Math.min(end, Long.parseLong(m.group(2)));
                }
            } catch (NumberFormatException e) {
                start = bytes.length;
            }
            if (start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                return send(ex, 416, type, new byte[0], 0, 0);
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + bytes.length);
            return send(ex, 206, type, bytes, (int) start, (int) (end - start + 1));
        }
        if (f != null && f.track != null && verb.equals("GET")) {
            service.countDownload(f.track);
        }
        return send(ex, 200, type, bytes, 0, bytes.length);
    }

    /** Sends the reply with its Content-Length; len -1 means "the whole array". */
    private static int send(HttpExchange ex, int status, String type, byte[] body, int off, int len) throws IOException {
        len = len < 0 ? body.length : len;
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(len));
            ex.sendResponseHeaders(status, -1);
        } else {
            ex.sendResponseHeaders(status, len == 0 ? -1 : len);
            ex.getResponseBody().write(body, off, len);
        }
        return status;
    }

    /** Links in replies point at the host the client addressed. */
    private String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host != null && HOST.matcher(host).matches() ? "http://" + host : url;
    }

    /** Decodes a=b pairs into values; empty pairs are skipped, bad escapes kept as sent. */
    private static void parseQuery(String query, Map<String, String> values) {
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            values.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }
}
