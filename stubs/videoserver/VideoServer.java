/*
 * Stand-in for the app's video server (a PHP backend that cannot be had here) and, through
 * youtube/formats, for YouTube's stream lookup. A plain JDK HttpServer on a loopback port that does
 * the real work from catalogue.json beside this file: pages by data_offset, filters by category and
 * language, orders latest by date and popular by views, counts views and likes, issues tokens, and
 * checks and keeps reports, requests and uploads.
 */
package videoserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

public class VideoServer {

    /** Rows in one page of a list. */
    public static final int PAGE_SIZE = 10;

    private final HttpServer server;
    private final JsonObject catalogue;
    private final List<JsonObject> videos = new ArrayList<>();
    private final Map<String, String> tokens = new HashMap<>();
    /** What the app sent to video_report, video_request and video_upload, in order. */
    public final List<Map<String, String>> reports = new ArrayList<>();
    public final List<Map<String, String>> requests = new ArrayList<>();
    public final List<Map<String, String>> uploads = new ArrayList<>();
    /** Where uploaded files are kept. */
    public final File uploadDir;

    public VideoServer(File catalogueFile) throws IOException {
        catalogue = new JsonParser().parse(new String(Files.readAllBytes(catalogueFile.toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement video : catalogue.getAsJsonArray("videos")) {
            videos.add(video.getAsJsonObject());
        }
        uploadDir = Files.createTempDirectory("uploads").toFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    /** Starts on a free loopback port with the catalogue shipped in stubs/videoserver. */
    public static VideoServer start() throws IOException {
        VideoServer videoServer = new VideoServer(new File("stubs/videoserver/catalogue.json"));
        videoServer.server.start();
        return videoServer;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL of every call, ending in "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The update data the splash answers with (promoBasePart, analyticsBasePart, ...). */
    public JsonObject updateData() {
        return catalogue.getAsJsonObject("update");
    }

    public JsonObject video(String id) {
        for (JsonObject video : videos) {
            if (video.get("id").getAsString().equals(id)) {
                return video;
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        if (path.startsWith("Morning/")) {
            path = path.substring("Morning/".length());
        }
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> form = contentType != null && contentType.startsWith("multipart/")
                ? multipart(body, contentType) : query(new String(body, StandardCharsets.UTF_8));
        form.putAll(query(exchange.getRequestURI().getRawQuery()));
        try {
            if (path.endsWith(".png")) {
                send(exchange, 200, "image/png", image(path));
            } else if (path.startsWith("stream/")) {
                send(exchange, 200, "video/mp4", stream(path));
            } else if (path.startsWith("moreapps_")) {
                JsonElement apps = catalogue.getAsJsonObject("moreApps").get(path.substring(0, path.indexOf('/')));
                json(exchange, apps == null ? null : object("moreApps", apps));
            } else if (path.equals("youtube/formats")) {
                json(exchange, formats(form.get("v")));
            } else if (path.equals("video_splash.php")) {
                json(exchange, splash(form));
            } else if (path.equals("video_report.php")) {
                json(exchange, object("videoReports", list(message("errorMessage",
                        keep(reports, form, "vds_id", "vds_name", "report_email", "report_type", "report_desc")))));
            } else if (path.equals("video_request.php")) {
                String problem = keep(requests, form, "req_name", "req_email", "req_desc");
                JsonObject result = message("errorMessage", problem);
                result.addProperty("errorCode", problem == null ? "99" : "1");
                if (problem == null) {
                    result.addProperty("errorMessage", "Your request has been received");
                }
                json(exchange, object("videoRequests", list(result)));
            } else if (path.equals("video_upload.php")) {
                json(exchange, object("results", list(upload(form))));
            } else if (path.equals("video_couner.php")) {
                json(exchange, counter(form));
            } else {
                json(exchange, list(path, form));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject splash(Map<String, String> form) {
        String device = form.containsKey("mac_id") ? form.get("mac_id") : form.get("my_id");
        if (device == null || device.isEmpty()) {
            JsonObject refused = new JsonObject();
            refused.addProperty("status", "1");
            return refused;
        }
        if (!tokens.containsKey(device)) {
            tokens.put(device, UUID.randomUUID().toString());
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "99");
        answer.addProperty("token", tokens.get(device));
        answer.add("data", list(updateData()));
        return answer;
    }

    /** The list calls: one page of the rows the path selects, in the wrapper its model reads. */
    private JsonObject list(String path, Map<String, String> form) {
        String listName;
        List<JsonObject> rows = new ArrayList<>();
        if (path.equals("video_category.php")) {
            listName = "categoryList";
            for (JsonElement category : catalogue.getAsJsonArray("categories")) {
                rows.add(category.getAsJsonObject());
            }
        } else {
            for (JsonObject video : videos) {
                if (path.equals("video_list.php") && !value(video, "catId").equals(form.get("video_cat_id"))) {
                    continue;
                }
                if (path.equals("video_language.php") && !value(video, "language").equalsIgnoreCase(form.get("lan_name"))) {
                    continue;
                }
                rows.add(withCategory(video));
            }
            if (path.equals("video_latest.php")) {
                rows.sort(Comparator.comparing((JsonObject v) -> value(v, "date")).reversed());
            } else if (path.equals("video_popular.php")) {
                rows.sort(Comparator.comparing((JsonObject v) -> Long.parseLong(value(v, "views"))).reversed());
            } else if (path.equals("video_random.php")) {
                Collections.shuffle(rows, new Random());
            }
            listName = path.equals("video_latest.php") || path.equals("video_popular.php") ? "videoInnerList"
                    : path.equals("video_list.php") ? "videoItemList"
                    : path.equals("video_language.php") ? "videoStatusList"
                    : path.equals("video_search.php") || path.equals("video_random.php") ? "videoSearchList" : null;
            if (listName == null) {
                return null;
            }
        }
        JsonObject status = new JsonObject();
        if (!tokens.containsValue(form.get("user_auth_token"))) {
            status.addProperty("errorCode", "5");
            status.addProperty("errorMsg", "Invalid token, please restart the app");
            return object("videoStatusList", list(status));
        }
        int offset = path.equals("video_search.php") ? 0 : Integer.parseInt(form.getOrDefault("data_offset", "0"));
        int end = path.equals("video_search.php") ? rows.size() : Math.min(rows.size(), offset + PAGE_SIZE);
        JsonArray page = new JsonArray();
        for (int i = offset; i < end; i++) {
            page.add(rows.get(i));
        }
        status.addProperty("errorCode", page.size() > 0 ? "99" : "6");
        status.addProperty("errorMsg", page.size() > 0 ? "Success" : "No more videos");
        status.add(listName, page);
        return object("videoStatusList", list(status));
    }

    private JsonObject withCategory(JsonObject video) {
        JsonObject row = copy(video);
        for (JsonElement category : catalogue.getAsJsonArray("categories")) {
            JsonObject c = category.getAsJsonObject();
            if (value(c, "id").equals(value(video, "catId"))) {
                row.addProperty("catName", value(c, "name"));
                row.addProperty("catImage", value(c, "image"));
            }
        }
        return row;
    }

    /** video_couner: "view" and "like" add one to that count; every answer carries both counts. */
    private JsonObject counter(Map<String, String> form) {
        JsonObject video = video(form.get("video_id"));
        if (video == null || !value(video, "catId").equals(form.get("video_cat_id"))) {
            return null;
        }
        String type = form.get("img_type");
        if ("view".equals(type) || "like".equals(type)) {
            String key = type.equals("view") ? "views" : "likes";
            video.addProperty(key, String.valueOf(Long.parseLong(value(video, key)) + 1));
        }
        JsonObject counts = new JsonObject();
        counts.addProperty("views", value(video, "views"));
        counts.addProperty("likes", value(video, "likes"));
        return object("videoStatusList", list(object("videoViewerList", list(counts))));
    }

    private JsonObject upload(Map<String, String> form) throws IOException {
        String problem = keep(uploads, form, "my_id", "user_auth_token", "name", "email", "video_title",
                "language", "categories_id", "video_title_image", "video_title_link", "uploaded_video", "uploaded_image");
        JsonObject result = new JsonObject();
        result.addProperty("statusCode", problem == null ? "99" : "1");
        result.addProperty("message", problem == null ? "Your video has been uploaded" : problem);
        return result;
    }

    /** Checks that every field was sent; keeps the form when all were. Returns what is wrong, or null. */
    private String keep(List<Map<String, String>> store, Map<String, String> form, String... fields) {
        for (String field : fields) {
            if (form.get(field) == null || form.get(field).trim().isEmpty()) {
                return "Missing " + field;
            }
        }
        store.add(form);
        return null;
    }

    private JsonObject formats(String youtubeId) {
        for (JsonObject video : videos) {
            if (value(video, "youtubeId").equals(youtubeId)) {
                JsonObject answer = new JsonObject();
                answer.addProperty("videoId", youtubeId);
                answer.addProperty("title", value(video, "title"));
                answer.addProperty("author", "Video Status");
                answer.addProperty("lengthSeconds", Long.parseLong(value(video, "length")));
                JsonArray formats = new JsonArray();
                for (JsonElement element : catalogue.getAsJsonArray("formats")) {
                    JsonObject format = copy(element.getAsJsonObject());
                    format.addProperty("url", baseUrl() + "stream/" + youtubeId + "/" + value(format, "itag")
                            + "." + value(format, "ext"));
                    formats.add(format);
                }
                answer.add("formats", formats);
                return answer;
            }
        }
        return null;
    }

    /** A stream file: its bytes are made from the video id and format, so each stream differs. */
    private byte[] stream(String path) {
        byte[] seed = path.getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[32 * 1024];
        for (int i = 0; i < data.length; i++) {
            data[i] = seed[i % seed.length];
        }
        return data;
    }

    /** Category images and app icons: a solid square in a colour made from the path. */
    private byte[] image(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(path.hashCode() | 0x404040));
        graphics.fillRect(0, 0, 64, 64);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private Map<String, String> multipart(byte[] body, String contentType) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String content = part.substring(split + 4, part.length() - 2);
            String name = between(headers, "name=\"", "\"");
            String fileName = between(headers, "filename=\"", "\"");
            if (fileName != null) {
                File file = new File(uploadDir, new File(fileName).getName());
                Files.write(file.toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
                form.put(name, file.getPath());
            } else if (name != null) {
                form.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String between(String text, String start, String end) {
        int from = text.indexOf(start);
        return from < 0 ? null : text.substring(from + start.length(), text.indexOf(end, from + start.length()));
    }

    private static Map<String, String> query(String text) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static JsonObject copy(JsonObject object) {
        return new Gson().fromJson(object, JsonObject.class);
    }

    private static String value(JsonObject object, String key) {
        return object.has(key) ? object.get(key).getAsString() : "";
    }

    private static JsonObject message(String key, String problem) {
        JsonObject result = new JsonObject();
        result.addProperty(key, problem == null ? "Thank you, your report has been received" : problem);
        return result;
    }

    private static JsonObject object(String key, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(key, value);
        return object;
    }

    private static JsonArray list(JsonElement element) {
        JsonArray array = new JsonArray();
        array.add(element);
        return array;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void json(HttpExchange exchange, JsonElement answer) throws IOException {
        if (answer == null) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "application/json", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
