// Stand-in for the app's photo server (stubs/), which can't be had here: it lists the image files of
// a folder and answers data_list.php as the app reads it, 20 photos a page, and serves those files.
package photoserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoServer {

    public static final int PAGE_SIZE = 20;

    private final File folder;
    private final HttpServer server;
    private int listRequests;

    /** Serves the image files of folder on localhost:port until stop is called. */
    public PhotoServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/data_list.php", this::list);
        server.createContext("/images/", this::file);
        server.createContext("/thumbs/", this::file);
        server.start();
    }

    /** How many data_list.php requests have been answered. */
    public synchronized int listRequests() {
        return listRequests;
    }

    public void stop() {
        server.stop(0);
    }

    private File[] photos() {
        File[] files = folder.listFiles(File::isFile);
        if (files == null) {
            files = new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    // POST (or GET) data_list.php with an optional start, the index of the first photo wanted.
    private void list(HttpExchange exchange) throws IOException {
        synchronized (this) {
            listRequests++;
        }
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = exchange.getRequestURI().getRawQuery();
        int start = Math.max(0, intParam(query == null ? form : query + "&" + form, "start"));
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        File[] files = photos();
        int end = Math.min(start + PAGE_SIZE, files.length);
        try {
            JSONArray result = new JSONArray();
            for (int i = start; i < end; i++) {
                String name = encode(files[i].getName());
                result.put(new JSONObject().put("id", files[i].getName())
                        .put("image", base + "images/" + name).put("thumb", base + "thumbs/" + name));
            }
            JSONObject response = new JSONObject().put("result", result).put("end", end < files.length ? end : -1);
            send(exchange, 200, "application/json", new JSONObject().put("status", true).put("response", response)
                    .toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private void file(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.indexOf('/', 1) + 1);
        File file = new File(folder, name);
        if (name.isEmpty() || name.contains("/") || name.startsWith(".") || !file.isFile()) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(name);
        send(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
    }

    private static int intParam(String form, String key) throws UnsupportedEncodingException {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), "UTF-8").equals(key)) {
                try {
                    return Integer.parseInt(URLDecoder.decode(pair.substring(eq + 1), "UTF-8").trim());
                } catch (NumberFormatException e) {
                    return 0;
                }
            }
        }
        return 0;
    }

    private static String encode(String name) throws UnsupportedEncodingException {
        return URLEncoder.encode(name, "UTF-8").replace("+", "%20");
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
