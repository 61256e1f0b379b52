// Part of the stand-in for the app's backend server: HTTP on 80 and HTTPS on 443, routing on the path whatever the host.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

final class Http implements HttpHandler {
    interface Handler {
        Object run(Req q) throws Exception;
    }

    /** A reply sent as it is, outside the {code,msg,data} envelope. */
    static final class Raw {
        final String text;

        Raw(String text) {
            this.text = text;
        }
    }

    private final Backend b;
    private final Map<String, Handler> open = new HashMap<>(), auth = new HashMap<>();
    private final List<HttpServer> servers = new ArrayList<>();
    private ExecutorService pool;

    Http(Backend b) {
        this.b = b;
    }

    void open(String path, Handler h) {
        open.put(path, h);
    }

    /** A path that needs a session; without one it gets the timeout reply. */
    void auth(String path, Handler h) {
        auth.put(path, h);
    }

    void start() throws Exception {
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        });
        HttpsServer https = HttpsServer.create(new InetSocketAddress(Backend.IP, 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl()));
        for (HttpServer s : Arrays.asList(HttpServer.create(new InetSocketAddress(Backend.IP, 80), 50), https)) {
            s.createContext("/", this);
            s.setExecutor(pool);
            s.start();
            servers.add(s);
        }
    }

    void stop() {
        for (HttpServer s : servers) {
            s.stop(0);
        }
        if (pool != null) {
            pool.shutdownNow();
        }
    }

    /** The key pair in stubs/server.jks, the same file the JVM is told to trust. */
    private static SSLContext ssl() throws Exception {
        String file = System.getProperty("javax.net.ssl.trustStore", "");
        if (!new File(file).isFile()) {
            file = "stubs/server.jks";
        }
        char[] pass = "stubpass".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        Req q = null;
        try {
            q = new Req(ex);
            b.tls.put(q.path, ex instanceof HttpsExchange);
            Integer failStatus = b.failing.remove(q.path);
            if (failStatus != null) {
                status = failStatus;
                out = Backend.o("code", 500, "msg", "服务器繁忙，请稍后再试").toString().getBytes(StandardCharsets.UTF_8);
            } else if (q.path.startsWith("/upload/") || q.path.startsWith("/page/")) {
                boolean page = q.path.startsWith("/page/");
                String name = q.path.substring(q.path.indexOf('/', 1) + 1);
                out = page ? b.pages.containsKey(name) ? b.pages.get(name).getBytes(StandardCharsets.UTF_8) : null : b.files.get(name);
                type = page ? "text/html; charset=utf-8" : name.endsWith(".png") ? "image/png" : "image/jpeg";
                if (out == null) {
                    status = 404;
                    out = new byte[0];
                }
            } else {
                out = dispatch(q).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            out = envelope(500, "服务器错误: " + e, new JSONObject()).getBytes(StandardCharsets.UTF_8);
        }
        if (q != null) {
            for (String c : q.setCookies) {
                ex.getResponseHeaders().add("Set-Cookie", c);
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private String dispatch(Req q) throws Exception {
        Handler h = auth.containsKey(q.path) ? auth.get(q.path) : open.get(q.path);
        if (h == null) {
            return envelope(404, "接口不存在: " + q.path, new JSONObject());
        }
        synchronized (b) {
            q.d = b.sessionDriver(q.keys);
            if (q.d == null && auth.containsKey(q.path)) {
                return envelope(401, "登录已过期，请重新登录", Backend.o("login", "timeout"));
            }
            try {
                Object data = h.run(q);
                return data instanceof Raw ? ((Raw) data).text : envelope(0, q.msg, data == null ? new JSONObject() : data);
            } catch (Fail f) {
                return envelope(f.code, f.getMessage(), f.data == null ? new JSONObject() : f.data);
            }
        }
    }

    private static String envelope(int code, String msg, Object data) {
        return Backend.o("code", code, "msg", msg, "data", data).toString();
    }
}
