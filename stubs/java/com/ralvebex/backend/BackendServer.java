/*
 * Stand-in for the RalveBex backend, which cannot be had: a small HTTP server on the JDK's
 * com.sun.net.httpserver that answers every request of the app's API client (paths in
 * com.ralvebex.android.api.ApiPaths) from an in-memory store built from the JSON files in
 * stubs/data. Tests start it through TestBackend; run main to try the app by hand.
 */
package com.ralvebex.backend;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in. Each area's requests are answered by one handler class (Accounts, Drugs,
 * Pharmacies, Cards, Messages); this class routes them, keeps the session cookie and writes the
 * JSON answers.
 */
public class BackendServer {

    /** The data files, under the working directory (the project root). */
    private static final String DATA_DIR = "stubs/data";
    /** The only address the server names: it binds this machine's loopback address. */
    private static final String HOST = "127.0.0.1";
    static final String SESSION_COOKIE = "RB_SESSION";

    /** Serializes the Results classes by their public and annotated fields only, leaving out nulls. */
    static final ObjectMapper JSON = new ObjectMapper()
            .setVisibility(PropertyAccessor.GETTER, JsonAutoDetect.Visibility.NONE)
            .setVisibility(PropertyAccessor.IS_GETTER, JsonAutoDetect.Visibility.NONE)
            .setSerializationInclusion(JsonInclude.Include.NON_NULL)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /** Reads JSON into an existing object, failing on a key that its class does not bind. */
    private static final ObjectMapper STRICT = new ObjectMapper();

    /**
     * Sets the keys on a Results object through its Jackson bindings: the way to fill the fields
     * that the Results classes keep private or package-private (such as a drug's "type").
     */
    static <T> T bind(T result, ObjectNode keys) {
        try {
            return STRICT.readerForUpdating(result).readValue(keys);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Answers one request; returns a Results object or a JsonNode. */
    interface Route {
        Object answer(Call call) throws IOException;
    }

    /** Thrown by a call that needs a signed-in user when the request has none: HTTP 403. */
    static class NoSession extends RuntimeException {
        NoSession() { super("No session"); }
    }

    private final HttpServer mServer;
    private final File mDataDir;
    private final Map<String, Route> mRoutes = new HashMap<>();
    private Store mStore;

    private BackendServer(File dataDir) throws IOException {
        mDataDir = dataDir;
        mStore = new Store(dataDir);
        mServer = HttpServer.create(new InetSocketAddress(HOST, 0), 0);
        mServer.createContext("/", this::handle);
        new Accounts(this).register();
        new Drugs(this).register();
        new Pharmacies(this).register();
        new Cards(this).register();
        new Messages(this).register();
    }

    /** Binds 127.0.0.1 at a free port and starts answering. */
    public static BackendServer start() {
        try {
            BackendServer server = new BackendServer(new File(DATA_DIR));
            server.mServer.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("The backend stand-in could not start", e);
        }
    }

    public String getBaseUrl() {
        InetSocketAddress address = mServer.getAddress();
        return "http://" + address.getHostString() + ":" + address.getPort();
    }

    /** Drops every change and session: a fresh store from the data files. */
    public synchronized void reset() {
        try {
            mStore = new Store(mDataDir);
        } catch (IOException e) {
            throw new IllegalStateException("The backend data could not be read", e);
        }
    }

    public static void main(String[] args) {
        BackendServer server = start();
        System.out.println(server.getBaseUrl());
    }

    /** For tests: a copy of what the server kept of the "feedback" messages or "redeem" events sent. */
    public synchronized List<JsonNode> received(String what) {
        return new ArrayList<>("feedback".equals(what) ? mStore.mFeedback : mStore.mRedeemEvents);
    }

    synchronized Store store() {
        return mStore;
    }

    void route(String path, Route route) {
        mRoutes.put(path, route);
    }

    /** Turns a path from the data files (such as a logo) into an address on this server. */
    String url(String path) {
        return path == null ? null : getBaseUrl() + "/" + path;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        Object answer;
        Route route = mRoutes.get(exchange.getRequestURI().getPath());
        // The images that the data files name (such as a partner's logo) are served as they are.
        File image = new File(mDataDir, exchange.getRequestURI().getPath());
        try {
            if (route == null && image.getName().endsWith(".png") && image.isFile()) {
                answer = Files.readAllBytes(image.toPath());
            } else if (route == null) {
                code = 404;
                answer = message("Not found");
            } else {
                synchronized (this) {
                    answer = route.answer(new Call(exchange, mStore));
                }
            }
        } catch (NoSession e) {
            code = 403;
            answer = message("Please sign in again.");
        } catch (IOException | RuntimeException e) {
            code = 400;
            answer = message(String.valueOf(e.getMessage()));
        }
        byte[] bytes = answer instanceof byte[] ? (byte[]) answer : JSON.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "image/png" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static ObjectNode message(String text) {
        return JSON.createObjectNode().put("status", "error").put("message", text);
    }

    /** One request: its parameters (query first, then JSON body), its session and the store. */
    static class Call {
        final HttpExchange mExchange;
        final Store mStore;
        final Map<String, String> mQuery = new HashMap<>();
        final JsonNode mBody;
        Store.Session mSession;

        Call(HttpExchange exchange, Store store) throws IOException {
            mExchange = exchange;
            mStore = store;
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        mQuery.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                    }
                }
            }
            byte[] body;
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
            mBody = body.length > 0 ? JSON.readTree(body) : JSON.createObjectNode();
            String cookies = exchange.getRequestHeaders().getFirst("Cookie");
            if (cookies != null) {
                for (String cookie : cookies.split(";")) {
                    String[] kv = cookie.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(SESSION_COOKIE)) {
                        mSession = store.mSessions.get(kv[1]);
                    }
                }
            }
        }

        private static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }

        /** A parameter as text; null when absent, JSON null or empty. */
        String text(String name) {
            String value = mQuery.get(name);
            if (value == null) {
                JsonNode node = mBody.get(name);
                value = node == null || node.isNull() ? null : node.isValueNode() ? node.asText() : node.toString();
            }
            return value == null || value.isEmpty() ? null : value;
        }

        Double number(String name) {
            String value = text(name);
            try {
                return value == null ? null : Double.valueOf(value);
            } catch (NumberFormatException e) {
                return null;
            }
        }

        boolean flag(String name) {
            return "true".equalsIgnoreCase(text(name));
        }

        /** The signed-in user, or HTTP 403. */
        Store.Account user() {
            Store.Account account = optionalUser();
            if (account == null) {
                throw new NoSession();
            }
            return account;
        }

        Store.Account optionalUser() {
            return mSession == null || mSession.mUserId == null ? null : mStore.accountById(mSession.mUserId);
        }

        /** The request's session; a new one (with its cookie) if the request has none. */
        Store.Session session() {
            if (mSession == null) {
                mSession = mStore.newSession();
                setCookie(false);
            }
            return mSession;
        }

        private void setCookie(boolean remember) {
            String cookie = SESSION_COOKIE + "=" + mSession.mToken + "; Path=/; HttpOnly";
            mExchange.getResponseHeaders().add("Set-Cookie", remember ? cookie + "; Max-Age=2592000" : cookie);
        }

        /** Signs the user in on this request's session. */
        void signIn(Store.Account account, boolean remember) {
            if (mSession == null) {
                mSession = mStore.newSession();
            }
            mSession.mUserId = account.user_id;
            setCookie(remember);
        }

        void signOut() {
            if (mSession != null) {
                mStore.mSessions.remove(mSession.mToken);
                mSession = null;
            }
            mExchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=; Path=/; Max-Age=0");
        }
    }
}
