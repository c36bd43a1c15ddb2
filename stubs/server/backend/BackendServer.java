// Stand-in for the app's backend (the server behind SignHttpURLHelper.API): a small HTTP server on
// 127.0.0.1 that answers the app's actions from an in-memory store seeded by stubs/server/seed.json.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

/**
 * The backend replacement. Paths:
 * <ul>
 * <li>{@code /api.php}: every action (GET query, form POST or multipart POST), see {@link ActionRegistry};</li>
 * <li>any path ending in .png/.jpg: a generated placeholder image;</li>
 * <li>{@code /download/*.apk}: the update package (Range requests answered with 206).</li>
 * </ul>
 */
public class BackendServer {

    public static final String API_PATH = "/api.php";
    public static final String DOWNLOAD_PATH = "/download/";
    /** the seed file, relative to the working directory (the project root) */
    public static final String SEED_FILE = "stubs/server/seed.json";

    private static BackendServer instance;

    private final HttpServer http;
    private final Store store;
    private final ActionRegistry registry;

    /**
     * The action areas: adding an area is one class implementing {@link ActionArea} and one line here.
     */
    private static ActionArea[] areas() {
        return new ActionArea[] {
                new SystemActions(),
                new RegionActions(),
                new MallActions(),
                new OrderActions(),
                new ServiceActions(),
                new UserActions(),
                new NoticeActions(),
                new HealthActions(),
                new NurseRequestActions(),
                new OrderListActions(),
                new PostpartumActions(),
        };
    }

    public BackendServer(Store store, int port) throws IOException {
        this.store = store;
        this.registry = new ActionRegistry(store);
        for (ActionArea area : areas()) {
            area.register(registry);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        }));
    }

    /**
     * One server per JVM, on 127.0.0.1 and a free port, seeded from {@link #SEED_FILE}.
     */
    public static synchronized BackendServer startOnce() {
        if (instance == null) {
            try {
                BackendServer server = new BackendServer(Store.load(new File(SEED_FILE)), 0);
                server.start();
                instance = server;
            } catch (IOException e) {
                throw new IllegalStateException("backend server did not start: " + e, e);
            }
        }
        return instance;
    }

    public void start() {
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:PORT/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** the address the app takes as SignHttpURLHelper.API (system property maternalaid.api) */
    public String apiUrl() {
        return "http://127.0.0.1:" + port() + API_PATH;
    }

    public Store store() {
        return store;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String lower = path.toLowerCase();
            Reply reply;
            if (API_PATH.equals(path)) {
                reply = registry.dispatch(ApiRequest.parse(ex, baseUrl()));
            } else if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
                reply = Reply.bytes(200, "image/png", Placeholders.image(path));
            } else if (path.startsWith(DOWNLOAD_PATH) && lower.endsWith(".apk")) {
                reply = Placeholders.download(ex.getRequestHeaders().getFirst("Range"));
            } else {
                reply = Reply.error(404, "没有这个地址: " + path);
            }
            send(ex, reply);
        } catch (ApiException e) {
            send(ex, Reply.error(e.status(), e.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, Reply.error(500, "服务器错误: " + e));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, Reply reply) throws IOException {
        ex.getResponseHeaders().set("Content-Type", reply.contentType());
        for (String[] header : reply.headers()) {
            ex.getResponseHeaders().set(header[0], header[1]);
        }
        byte[] body = reply.body();
        ex.sendResponseHeaders(reply.status(), body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    /**
     * Runs the server by hand: {@code java backend.BackendServer [port]} from the project root.
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        BackendServer server = new BackendServer(Store.load(new File(SEED_FILE)), port);
        server.start();
        System.out.println("backend on " + server.apiUrl());
        System.out.println("start the app with -Dmaternalaid.api=" + server.apiUrl());
        Thread.currentThread().join();
    }
}
