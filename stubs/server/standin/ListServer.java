// Stand-in for the list, media and check servers the app talks to (they can't be had here): a small
// HTTP server on a loopback port over the catalogue file beside it. It searches, lists, pages,
// resolves item tracks to media addresses, serves media bytes made from the item, covers, the
// items' pages, the start-up check answer (read from a file a run may change) and an update file.
// The JSON keys are the app's own string values.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Serves each request on one of four pool threads through handle, which splits the raw query into
 * decoded pairs and routes by path; catalogue rows are tab-split and read by column index, with
 * column 0 as the key and column 7 choosing how resolve and media behave. resolve counts asks per
 * item and track in a shared concurrent map, so a busy or pending item answers 503 or an empty
 * body for its first two asks and an address from the third, leading through the /go redirect or
 * straight to media. start must run before any request; stop releases the port and the thread
 * pool.
 */
public class ListServer {

    public static final int PORT = 18457;
    static final String BASE = "http://127.0.0.1:" + PORT;
    static final int PAGE = 5;

    final List<String[]> items = new ArrayList<>();
    final File checkFile;
    final Map<String, Integer> asks = new ConcurrentHashMap<>();
    private HttpServer server;

    public ListServer(File catalogue, File checkFile) throws IOException {
        for (String line : Files.readAllLines(catalogue.toPath(), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                items.add(line.split("\t"));
            }
        }
        this.checkFile = checkFile;
    }

    public static void main(String[] args) throws Exception {
        File dir = new File(args.length > 0 ? args[0] : "stubs");
        new ListServer(new File(dir, "catalogue.tsv"), new File(dir, "check.txt")).start();
        System.out.println("stand-in server on " + BASE);
    }

    public synchronized ListServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
            server = null;
        }
    }

    String[] item(String key) {
        for (String[] item : items) {
            if (item[0].equals(key)) {
                return item;
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            String[] parts = path.split("/");
            if (path.equals("/list") || path.equals("/special")) {
                list(exchange, query, path.equals("/special"));
            } else if (path.equals("/resolve")) {
                resolve(exchange, query);
            } else if (path.equals("/info") && item(query.get("id")) != null) {
                String[] item = item(query.get("id"));
                send(exchange, 200, "text/plain", (item[4] + " " + item[5]).getBytes(StandardCharsets.UTF_8));
            } else if (parts.length == 4 && parts[1].equals("go")) {
                exchange.getResponseHeaders().add("Location", BASE + "/rzfgCykYcjSj/" + parts[2] + "/" + parts[3]);
                send(exchange, 302, "text/plain", new byte[0]);
            } else if (parts.length == 4 && parts[1].equals("ElXJXfLshPYF") && item(parts[2]) != null
                    && !item(parts[2])[7].equals("broken")) {
                media(exchange, item(parts[2]), parts[3]);
            } else if (parts.length == 3 && parts[1].equals("cover") && item(parts[2].replace(".png", "")) != null) {
                send(exchange, 200, "image/png", png(parts[2].hashCode()));
            } else if (parts.length == 3 && parts[1].equals("page") && (item(parts[2]) != null || parts[2].equals("app"))) {
                send(exchange, 200, "text/html", ("<html><body>" + parts[2] + "</body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/check")) {
                send(exchange, 200, "text/plain", checkFile.exists() ? Files.readAllBytes(checkFile.toPath()) : new byte[0]);
            } else if (path.equals("/update.apk")) {
                byte[] data = new byte[40000];
                Arrays.fill(data, (byte) 'u');
                send(exchange, 200, "application/vnd.android.package-archive", data);
            } else if (path.equals("/") || path.equals("/rate") || path.equals("/store")) {
                send(exchange, 200, "text/html", "<html><body>stand-in</body></html>".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", new byte[0]);
        } finally {
            exchange.close();
        }
    }

    private void list(HttpExchange exchange, Map<String, String> query, boolean special) throws IOException {
        List<String[]> found = new ArrayList<>();
        String q = query.getOrDefault("q", "").toLowerCase(Locale.ROOT).trim();
        for (String[] item : items) {
            boolean match;
            if (special) {
                match = Arrays.asList(item[6].split(",")).contains(query.get("list"));
            } else if (q.isEmpty()) {
                match = !query.containsKey("region") || Arrays.asList(item[3].split(",")).contains(query.get("region"));
            } else {
                String text = (item[1] + " " + item[2]).toLowerCase(Locale.ROOT);
                match = true;
                for (String word : q.split("\\s+")) {
                    match &= Arrays.asList(text.split("\\s+")).contains(word);
                }
            }
            if (match) {
                found.add(item);
            }
        }
        int start = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 0;
        int size = query.containsKey("max") ? Integer.parseInt(query.get("max")) : PAGE;
        StringBuilder json = new StringBuilder("{");
        if (start + size < found.size()) {
            json.append("\"ocNYgKnuIEEM\":\"").append(start + size).append("\",");
        }
        json.append("\"XIeuzcYcGlmB\":{\"AOdRcsQVrPIr\":").append(found.size()).append("},\"mbTNqASTwNNz\":[");
        for (int i = start; i < Math.min(found.size(), start + size); i++) {
            String[] item = found.get(i);
            json.append(i > start ? "," : "").append("{\"CLQXDNvFmGxC\":{\"JBPSiqBavdBu\":").append(quote(item[1]))
                    .append(",\"AcDxJZtrAvFl\":").append(quote(item[2]))
                    .append(",\"kCetcvHRAyQs\":{\"mdCtLUSpRDrl\":{\"XHfRJsAAcdKf\":\"")
                    .append(BASE).append("/cover/").append(item[0]).append(".png\"}}},");
            if (special) {
                json.append("\"bDrLlRREKeSz\":{},\"VvVXCYLxJRib\":{\"AZbyiqBwOVQM\":{\"hTMQokJbLKhz\":\"").append(item[0]).append("\"}}}");
            } else if (q.isEmpty()) {
                json.append("\"bDrLlRREKeSz\":{\"lzUuCajGcQdl\":\"").append(item[0]).append("\"}}");
            } else {
                json.append("\"bDrLlRREKeSz\":\"").append(item[0]).append("\"}");
            }
        }
        send(exchange, 200, "application/json", json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
    }

    private void resolve(HttpExchange exchange, Map<String, String> query) throws IOException {
        String[] item = item(query.get("id"));
        String track = query.getOrDefault("track", "0");
        if (item == null) {
            send(exchange, 404, "text/plain", "3".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String behaviour = item[7];
        int ask = asks.merge(item[0] + "/" + track, 1, Integer::sum);
        if ("true".equals(query.get("restricted"))) {
            send(exchange, 403, "text/plain", "4".getBytes(StandardCharsets.UTF_8));
        } else if (behaviour.startsWith("fail:")) {
            send(exchange, 403, "text/plain", behaviour.substring(5).getBytes(StandardCharsets.UTF_8));
        } else if (behaviour.equals("busy") && ask <= 2) {
            send(exchange, 503, "text/plain", "0".getBytes(StandardCharsets.UTF_8));
        } else if (behaviour.equals("pending") && ask <= 2) {
            send(exchange, 200, "text/plain", new byte[0]);
        } else {
            String address = BASE + (behaviour.equals("redirect") ? "/go/" : "/ElXJXfLshPYF/") + item[0] + "/" + track;
            send(exchange, 200, "text/plain", address.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Media bytes made from the item: its title and track repeated, sent in slow chunks. */
    private void media(HttpExchange exchange, String[] item, String track) throws IOException, InterruptedException {
        boolean slow = item[7].equals("slow");
        byte[] unit = (item[1] + " track " + track + "\n").getBytes(StandardCharsets.UTF_8);
        int length = (slow ? 1024 : 32) * 1024;
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            data[i] = unit[i % unit.length];
        }
        exchange.getResponseHeaders().add("Content-Type", track.equals("0") ? "audio/mpeg" : "video/mp4");
        exchange.sendResponseHeaders(200, length);
        OutputStream output = exchange.getResponseBody();
        for (int offset = 0; offset < length; offset += 8192) {
            output.write(data, offset, Math.min(8192, length - offset));
            output.flush();
            Thread.sleep(slow ? 20 : 2);
        }
        output.close();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** A 16x16 PNG of one colour, picked by the seed. */
    static byte[] png(int seed) throws IOException {
        java.io.ByteArrayOutputStream rows = new java.io.ByteArrayOutputStream();
        for (int y = 0; y < 16; y++) {
            rows.write(0);
            for (int x = 0; x < 16; x++) {
                rows.write(new byte[]{(byte) (seed >> 16), (byte) (seed >> 8), (byte) seed});
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(rows.toByteArray());
        deflater.finish();
        byte[] buffer = new byte[4096];
        byte[] idat = Arrays.copyOf(buffer, deflater.deflate(buffer));
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", idat);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(java.io.ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] head = type.getBytes(StandardCharsets.US_ASCII);
        out.write(new byte[]{(byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length});
        out.write(head);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(head);
        crc.update(data);
        long value = crc.getValue();
        out.write(new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value});
    }
}
