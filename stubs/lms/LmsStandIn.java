/*
 * Stand-in for the LMS server, which can't be had here: a small working replacement written from
 * the app's own calls (ServerInterface and its callers). Users, modules, courses, per-user progress
 * and resources come from data.json beside this file; tokens, signatures, feedback and uploaded
 * pictures are made and kept in memory while it runs. Start it with a port (and optionally the
 * data file): java lms.LmsStandIn 8080 stubs/lms/data.json
 */
package lms;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class LmsStandIn {
    /** How long a course signature or a presigned resource URL stays valid. */
    private static final long SIGNATURE_SECONDS = 3600;

    private final JsonObject data;
    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final byte[] signingKey = new byte[32];
    private final Gson gson = new Gson();

    /** Issued token to the email of its user. */
    private final Map<String, String> tokens = new HashMap<>();
    /** Email to the last uploaded profile picture (JPEG bytes). */
    private final Map<String, byte[]> pictures = new HashMap<>();
    /** Feedback received, each as {email, message}. */
    private final List<String[]> feedback = new ArrayList<>();

    public LmsStandIn(int port, Path dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8))
                .getAsJsonObject();
        random.nextBytes(signingKey);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Feedback received so far, each as {email, message}. */
    public synchronized List<String[]> getFeedback() {
        return new ArrayList<>(feedback);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path dataFile = Paths.get(args.length > 1 ? args[1] : "stubs/lms/data.json");
        new LmsStandIn(port, dataFile).start();
        System.out.println("LMS stand-in listening on http://127.0.0.1:" + port);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            if (method.equals("GET") && path.startsWith("/media/profile/")) {
                servePicture(exchange, path.substring("/media/profile/".length()));
                return;
            }
            if (method.equals("POST") && path.equals("/auth/issue/")) {
                issueToken(exchange);
                return;
            }
            String email = userOf(exchange);
            if (email == null) {
                send(exchange, 401, null);
                return;
            }
            String route = method + " " + path;
            switch (route) {
                case "GET /auth/profile/":
                    send(exchange, 200, login(email, null));
                    break;
                case "GET /courses/modules/":
                    send(exchange, 200, modules(email));
                    break;
                case "POST /courses/course_signature/":
                    courseSignature(exchange);
                    break;
                case "GET /courses/resources/":
                    send(exchange, 200, data.getAsJsonArray("resources"));
                    break;
                case "POST /courses/resource_presigned/":
                    presignResource(exchange);
                    break;
                case "POST /auth/feedback/":
                    String message = body(exchange).get("message").getAsString();
                    feedback.add(new String[]{email, message});
                    System.out.println("Feedback from " + email + ": " + message);
                    send(exchange, 201, null);
                    break;
                case "PUT /auth/upload_profile/":
                    pictures.put(email, exchange.getRequestBody().readAllBytes());
                    send(exchange, 204, null);
                    break;
                default:
                    send(exchange, 404, null);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 400, null);
        }
    }

    /** POST /auth/issue/ {payload}: payload is Base64 of "email:password". */
    private void issueToken(HttpExchange exchange) throws IOException {
        String payload = body(exchange).get("payload").getAsString();
        String plain = new String(Base64.getDecoder().decode(payload), StandardCharsets.UTF_8);
        int colon = plain.indexOf(':');
        JsonObject user = colon < 0 ? null : findUser(plain.substring(0, colon));
        if (user == null || !user.get("password").getAsString().equals(plain.substring(colon + 1))) {
            send(exchange, 401, null);
            return;
        }
        byte[] bytes = new byte[20];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) token.append(String.format("%02x", b));
        String email = user.get("email").getAsString();
        tokens.put(token.toString(), email);
        send(exchange, 200, login(email, token.toString()));
    }

    /** {token, user, profile} as the app's Login model reads it. */
    private JsonObject login(String email, String token) {
        JsonObject user = findUser(email);
        JsonObject result = new JsonObject();
        if (token != null) result.addProperty("token", token);
        JsonObject account = new JsonObject();
        for (String key : new String[]{"first_name", "last_name", "email", "is_staff"}) {
            account.add(key, user.get(key));
        }
        result.add("user", account);
        JsonObject profile = user.getAsJsonObject("profile").deepCopy();
        if (pictures.containsKey(email)) {
            JsonObject picture = new JsonObject();
            picture.addProperty("url", baseUrl() + "/media/profile/" + pictureName(email));
            profile.add("profile_pic", picture);
        }
        result.add("profile", profile);
        return result;
    }

    /** Each module with its courses; each course gets its launch URL and this user's stats. */
    private JsonArray modules(String email) {
        JsonObject progress = data.getAsJsonObject("progress").getAsJsonObject(email);
        JsonArray modules = data.getAsJsonArray("modules").deepCopy();
        for (JsonElement module : modules) {
            for (JsonElement element : module.getAsJsonObject().getAsJsonArray("courses")) {
                JsonObject course = element.getAsJsonObject();
                String id = course.get("course_id").getAsString();
                course.addProperty("root_URI", baseUrl() + "/content/" + id + "/index.html");
                if (progress != null && progress.has(id)) course.add("stats", progress.get(id));
            }
        }
        return modules;
    }

    /** POST /courses/course_signature/ {course_id}: signed cookies for the course's content. */
    private void courseSignature(HttpExchange exchange) throws IOException {
        String id = body(exchange).get("course_id").getAsString();
        if (findCourse(id) == null) {
            send(exchange, 404, null);
            return;
        }
        long expires = Instant.now().getEpochSecond() + SIGNATURE_SECONDS;
        String path = "/content/" + id + "/";
        JsonArray cookies = new JsonArray();
        cookies.add(cookie("Course-Expires", String.valueOf(expires)));
        cookies.add(cookie("Course-Signature", sign(path + ":" + expires)));
        JsonObject signature = new JsonObject();
        signature.addProperty("course_id", id);
        signature.addProperty("expires_at", Instant.ofEpochSecond(expires).toString());
        signature.add("cookies", cookies);
        signature.addProperty("launch_object", baseUrl() + path + "index.html");
        signature.addProperty("domain", baseUrl());
        signature.addProperty("path", path);
        send(exchange, 200, signature);
    }

    /** POST /courses/resource_presigned/ {resource_id}: the file's URL with expiry and signature. */
    private void presignResource(HttpExchange exchange) throws IOException {
        String id = body(exchange).get("resource_id").getAsString();
        JsonObject resource = null;
        for (JsonElement element : data.getAsJsonArray("resources")) {
            if (element.getAsJsonObject().get("resource_id").getAsString().equals(id)) {
                resource = element.getAsJsonObject();
            }
        }
        if (resource == null) {
            send(exchange, 404, null);
            return;
        }
        long expires = Instant.now().getEpochSecond() + SIGNATURE_SECONDS;
        String path = "/files/" + resource.get("file").getAsString();
        JsonObject signed = new JsonObject();
        signed.addProperty("url", baseUrl() + path + "?expires=" + expires
                + "&signature=" + sign(path + ":" + expires));
        JsonArray expiry = new JsonArray();
        expiry.add(Instant.ofEpochSecond(expires).toString());
        signed.add("expires", expiry);
        send(exchange, 200, signed);
    }

    private void servePicture(HttpExchange exchange, String name) throws IOException {
        for (Map.Entry<String, byte[]> picture : pictures.entrySet()) {
            if (pictureName(picture.getKey()).equals(name)) {
                exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
                exchange.sendResponseHeaders(200, picture.getValue().length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(picture.getValue());
                }
                return;
            }
        }
        send(exchange, 404, null);
    }

    /** The email of the user whose token the Authorization header carries, or null. */
    private String userOf(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("token ")) return null;
        return tokens.get(header.substring("token ".length()));
    }

    private JsonObject findUser(String email) {
        for (JsonElement user : data.getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(email)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject findCourse(String id) {
        for (JsonElement module : data.getAsJsonArray("modules")) {
            for (JsonElement course : module.getAsJsonObject().getAsJsonArray("courses")) {
                if (course.getAsJsonObject().get("course_id").getAsString().equals(id)) {
                    return course.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private String pictureName(String email) {
        return sign("picture:" + email).substring(0, 16) + ".jpg";
    }

    private static JsonObject cookie(String key, String value) {
        JsonObject cookie = new JsonObject();
        cookie.addProperty("key", key);
        cookie.addProperty("value", value);
        return cookie;
    }

    /** HMAC-SHA256 of the text with this run's key, URL-safe Base64. */
    private String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(signingKey, "HmacSHA256"));
            return Base64.getUrlEncoder().withoutPadding()
                    .encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private JsonObject body(HttpExchange exchange) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        return JsonParser.parseString(text).getAsJsonObject();
    }

    private void send(HttpExchange exchange, int status, JsonElement json) throws IOException {
        if (json == null) {
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        byte[] bytes = gson.toJson(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
