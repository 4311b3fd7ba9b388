/*
 * Stand-in for the translation HTTP API the app calls through HttpQueries / AsyncTaskManager
 * (POST <base>api/v2/translation/get/ and .../translation/submit/). Host side only: started by the
 * tests and the launcher; the app finds it through the system property basebuilder.api.base_url.
 */
package io.desarrollar.basebuilder.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Serves the English texts a locale still lacks and stores submitted translations. The data file
 * (stubs/data/translations.json) holds {"texts": [{"text_id", "english_text"}...],
 * "translations": {"<locale>": {"<text_id>": "<text>"}}}. Submissions are kept in memory.
 */
public class TranslationServer {

    private static final String GET_PATH = "/api/v2/translation/get/";
    private static final String SUBMIT_PATH = "/api/v2/translation/submit/";

    private final int requestedPort;
    private final Map<Integer, String> englishTexts = new LinkedHashMap<>();
    private final Map<String, Map<Integer, String>> translations = new HashMap<>();
    private HttpServer server;

    public TranslationServer(String dataFilePath) throws Exception {
        this(dataFilePath, 0);
    }

    /**
     * port 0 takes a free port.
     */
    public TranslationServer(String dataFilePath, int port) throws Exception {
        this.requestedPort = port;
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFilePath)), StandardCharsets.UTF_8));
        JSONArray texts = data.getJSONArray("texts");
        for (int i = 0; i < texts.length(); i++) {
            JSONObject text = texts.getJSONObject(i);
            englishTexts.put(text.getInt("text_id"), text.getString("english_text"));
        }
        JSONObject stored = data.getJSONObject("translations");
        for (Iterator<String> locales = stored.keys(); locales.hasNext(); ) {
            String locale = locales.next();
            JSONObject items = stored.getJSONObject(locale);
            Map<Integer, String> map = new HashMap<>();
            for (Iterator<String> ids = items.keys(); ids.hasNext(); ) {
                String id = ids.next();
                map.put(Integer.parseInt(id), items.getString(id));
            }
            translations.put(locale, map);
        }
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        server.createContext(GET_PATH, exchange -> handle(exchange, true));
        server.createContext(SUBMIT_PATH, exchange -> handle(exchange, false));
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public synchronized String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * The translations stored for a locale, by text id (a copy).
     */
    public synchronized Map<Integer, String> getTranslations(String localeCode) {
        return new HashMap<>(translations.getOrDefault(localeCode, new HashMap<>()));
    }

    private void handle(HttpExchange exchange, boolean isGet) throws IOException {
        int status = 200;
        String response;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                throw new IllegalArgumentException("POST only");
            }
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String locale = request.getString("locale_code");
            if (isGet) {
                response = new JSONObject().put("code", 1).put("items", getUntranslated(locale)).toString();
            } else {
                submit(locale, request.getJSONArray("items"));
                response = "{\"code\":1}";
            }
        } catch (Exception e) {
            status = 400;
            response = "{\"code\":0}";
        }
        byte[] body = response.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JSONArray getUntranslated(String locale) throws Exception {
        Map<Integer, String> done = translations.getOrDefault(locale, new HashMap<>());
        JSONArray items = new JSONArray();
        for (Map.Entry<Integer, String> text : englishTexts.entrySet()) {
            if (!done.containsKey(text.getKey())) {
                items.put(new JSONObject().put("text_id", text.getKey()).put("english_text", text.getValue()));
            }
        }
        return items;
    }

    private synchronized void submit(String locale, JSONArray items) throws Exception {
        Map<Integer, String> stored = translations.computeIfAbsent(locale, key -> new HashMap<>());
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            stored.put(item.getInt("text_id"), item.getString("translated_text"));
        }
    }
}
