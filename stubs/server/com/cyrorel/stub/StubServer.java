/*
 * Stand-in for the maker's account and billing servers (every host of
 * BillingService.initHostParams). Not the real service: a small JDK HTTP server on 127.0.0.1
 * that also serves as the JVM's HTTP proxy (http.proxyHost/http.proxyPort), so every http://
 * request of the SDK reaches it whatever host it names. It routes by URL path, reads the form
 * fields, the dataInfo JSON and the abroad params JSON into one map, keeps its state in memory
 * and answers with the JSON the SDK parses: code 1 on success, another code and a message else.
 * It is the https:// proxy too (https.proxyHost/https.proxyPort): a small CONNECT front on that
 * port tunnels each connection to an HttpsServer with the same handler, whose certificate
 * (stubs/server/stand-in.p12, the tests' trust store) names every host the SDK can use.
 */
package com.cyrorel.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    /**
     * One route answers one path; the map it gets holds every field the request sent. The answer
     * is sent as its toString(): JSON, or a bare String for a request answered with plain text.
     */
    public interface Route {
        Object answer(Map<String, String> params) throws Exception;
    }

    /** An account the stand-in knows. */
    public static class User {
        public String account;
        public String pwd;
        public String aid;
        public String email = "";
        public String mobile = "";
        public final Map<String, String> extra = new ConcurrentHashMap<String, String>();
    }

    public static final Map<String, User> users = new ConcurrentHashMap<String, User>();
    /** The codes the stand-in issued, by the mobile, email or account they went to. */
    public static final Map<String, String> codes = new ConcurrentHashMap<String, String>();
    /** Every request the stand-in got, by path: the fields of the latest one. */
    public static final Map<String, Map<String, String>> lastRequests = new ConcurrentHashMap<String, Map<String, String>>();
    /** The paths of the requests that came over TLS. */
    public static final Set<String> tlsPaths = ConcurrentHashMap.newKeySet();

    private static final Map<String, Route> routes = new ConcurrentHashMap<String, Route>();
    private static final Random random = new Random();
    private static HttpServer server;
    private static int nextAid = 100000;

    private StubServer() {
    }

    public static int port() {
        return Integer.parseInt(System.getProperty("http.proxyPort", "18765"));
    }

    /** Starts the stand-in once per JVM on 127.0.0.1 at the proxy port. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        AccountRoutes.register();
        LoginRoutes.register();
        UserCenterRoutes.register();
        PaymentRoutes.register();
        AbroadPaymentRoutes.register();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port()), 0);
        server.createContext("/", StubServer::handle);
        server.start();
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        HttpsServer tlsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tlsServer.setHttpsConfigurator(new HttpsConfigurator(tls));
        tlsServer.createContext("/", StubServer::handle);
        tlsServer.start();
        ServerSocket front = new ServerSocket(Integer.parseInt(System.getProperty("https.proxyPort", "18766")), 50,
                InetAddress.getByName("127.0.0.1"));
        int inner = tlsServer.getAddress().getPort();
        daemon(() -> acceptTunnels(front, inner));
    }

    /** Answers each CONNECT on the front port and pipes its bytes to the HttpsServer and back. */
    private static void acceptTunnels(ServerSocket front, int inner) {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                daemon(() -> tunnel(client, inner));
            } catch (Exception e) {
                // a failed accept ends only that connection
            }
        }
    }

    private static void tunnel(Socket client, int inner) {
        try {
            InputStream in = client.getInputStream();
            StringBuilder head = new StringBuilder();
            while (!head.toString().endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) {
                    client.close();
                    return;
                }
                head.append((char) b);
            }
            Socket upstream = new Socket("127.0.0.1", inner);
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            daemon(() -> pipe(upstream, client));
            pipe(client, upstream);
        } catch (Exception e) {
            // the client went away
        }
    }

    /** Copies until one side ends, then closes both: neither side half-closes. */
    private static void pipe(Socket from, Socket to) {
        try (from; to) {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (Exception e) {
            // either side closed
        }
    }

    private static void daemon(Runnable run) {
        Thread thread = new Thread(run, "stand-in tunnel");
        thread.setDaemon(true);
        thread.start();
    }

    public static void route(String path, Route route) {
        routes.put(path, route);
    }

    public static JSONObject ok() throws Exception {
        return new JSONObject().put("code", 1).put("message", "ok");
    }

    public static JSONObject fail(int code, String message) throws Exception {
        return new JSONObject().put("code", code).put("message", message);
    }

    /** A missing field fails the request; otherwise the field's value. */
    public static String need(Map<String, String> params, String name) {
        String value = params.get(name);
        if (value == null || value.length() == 0) {
            throw new MissingField(name);
        }
        return value;
    }

    public static synchronized User addUser(String account, String pwd) {
        User user = new User();
        user.account = account;
        user.pwd = pwd;
        user.aid = String.valueOf(nextAid++);
        users.put(account, user);
        return user;
    }

    public static User userByAid(String aid) {
        for (User user : users.values()) {
            if (user.aid.equals(aid)) {
                return user;
            }
        }
        return null;
    }

    /** Issues a new six-digit code for the target and keeps it for the check. */
    public static String issueCode(String target) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(target, code);
        return code;
    }

    /** True once for the code last issued to the target. */
    public static boolean takeCode(String target, String code) {
        return code != null && codes.remove(target, code);
    }

    private static void handle(HttpExchange exchange) {
        try {
            URI uri = exchange.getRequestURI();
            Map<String, String> params = new LinkedHashMap<String, String>();
            readForm(uri.getRawQuery(), params);
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            readForm(body.toString(StandardCharsets.UTF_8), params);
            readJson(params.get("dataInfo"), params);
            readJson(params.get("params"), params);
            String path = uri.getPath();
            Route route = routes.get(path);
            if (params.containsKey("method") && routes.containsKey(path + "?method=" + params.get("method"))) {
                route = routes.get(path + "?method=" + params.get("method"));
            }
            lastRequests.put(path, params);
            if (exchange instanceof HttpsExchange) {
                tlsPaths.add(path);
            }
            if (route == null) {
                send(exchange, 404, "{\"code\":404,\"message\":\"no route " + path + "\"}");
                return;
            }
            Object answer;
            try {
                answer = route.answer(params);
            } catch (MissingField e) {
                answer = fail(-1, "missing " + e.getMessage());
            }
            send(exchange, 200, answer.toString());
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(exchange, 500, "{\"code\":500}");
            } catch (Exception ignored) {
            }
        }
    }

    private static void send(HttpExchange exchange, int status, String text) throws Exception {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static void readForm(String text, Map<String, String> params) throws Exception {
        if (text == null || text.length() == 0) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static void readJson(String text, Map<String, String> params) {
        if (text == null || !text.startsWith("{")) {
            return;
        }
        try {
            JSONObject json = new JSONObject(text);
            for (Iterator<String> keys = json.keys(); keys.hasNext();) {
                String key = keys.next();
                params.put(key, json.optString(key));
            }
        } catch (Exception e) {
            // not JSON: the field stays as sent
        }
    }

    private static class MissingField extends RuntimeException {
        MissingField(String name) {
            super(name);
        }
    }
}
