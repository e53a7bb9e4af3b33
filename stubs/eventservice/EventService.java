/*
 * Stands in for the event web service that com.zenvovio.afmass.internet.URLs names: the *.php
 * endpoints under config_url_base, and the logo and avatar images under config_url_base_logo and
 * config_url_base_secondary. A small working replacement written from the app's callers: an HTTP
 * server on 127.0.0.1 (JDK com.sun.net.httpserver) over a JSON data file, an object keyed by event
 * id (see stubs/eventservice/data.json). Requests are POSTs of form parameters, as Volley sends
 * getParams(); query parameters are read too. Check-in state is kept in memory.
 *
 * Alone: javac -d /tmp/es stubs/eventservice/*.java && java -cp /tmp/es eventservice.EventService
 * Settings: -Deventservice.port (default 8642), -Deventservice.data (default stubs/eventservice/data.json).
 */
package eventservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EventService {

    // The record keys DataManager reads, in the order they are written.
    private static final String[] SECTION = {"_exhibitioncategoryid", "_description"};
    private static final String[] EXHIBITOR = {"_exhibitorid", "_companyName", "_profile", "_logo", "_mobile",
            "_email", "_website", "_facebook", "_twiter", "_qrcode", "_registrationid"};
    private static final String[] PRODUCT = {"_productid", "_productName", "_logo", "_description", "_price",
            "_specialPrice", "_qrcode", "_exhibitorid"};
    private static final String[] SPEAKER = {"_speakerid", "_fullname", "_company", "_designation",
            "_registrationid", "_biography", "_facebook", "_twitter", "_instagram", "_linkedin"};
    private static final String[] PROGRAM = {"_timetableid", "_title", "_description", "_start", "_end", "_speakerid"};
    private static final String[] PERSON = {"title", "firstname", "surname", "mobile", "email", "country", "roleinconference"};

    private static final String JSON = "application/json; charset=utf-8";

    private final HttpServer server;
    private final Map<String, Object> events;
    private final Path images;
    // "<eventid>/<registrationid>" -> checked in
    private final Map<String, Boolean> checkedIn = new HashMap<>();

    @SuppressWarnings("unchecked")
    private EventService(int port, String dataPath) throws IOException {
        Path data = Paths.get(dataPath).toAbsolutePath();
        events = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(data), StandardCharsets.UTF_8));
        images = data.getParent().resolve("images");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static EventService start() throws IOException {
        return start(Integer.getInteger("eventservice.port", 8642),
                System.getProperty("eventservice.data", "stubs/eventservice/data.json"));
    }

    public static EventService start(int port, String dataPath) throws IOException {
        EventService service = new EventService(port, dataPath);
        service.server.start();
        return service;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        EventService service = start();
        System.out.println("Event service on http://127.0.0.1:" + service.server.getAddress().getPort() + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String[] parts = path.substring(1).split("/");
            if (parts[0].equals("logos") && parts.length == 4) {
                image(exchange, "logo.png");
            } else if (parts[0].equals("avatars") && parts.length == 3 && parts[2].endsWith(".png")) {
                image(exchange, "avatar.png");
            } else if (path.endsWith(".php") && parts.length == 1) {
                Map<String, String> params = params(exchange);
                Object answer = answer(parts[0], params);
                if (answer == null) send(exchange, 404, "text/plain; charset=utf-8", "Not found: " + path);
                else if (answer instanceof String && parts[0].equals("chokoa.php"))
                    send(exchange, 200, "text/plain; charset=utf-8", (String) answer);
                else send(exchange, 200, JSON, Json.write(answer));
            } else {
                send(exchange, 404, "text/plain; charset=utf-8", "Not found: " + path);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain; charset=utf-8", "Error: " + e);
        }
    }

    /** The answer to one endpoint: a JSON value, or for chokoa.php a text (already JSON or plain). */
    private Object answer(String endpoint, Map<String, String> p) {
        Map<String, Object> event = event(p.get("eventid"));
        switch (endpoint) {
            case "sections.php":
                return list(event, "sections", null, null, SECTION);
            case "exhibitors.php":
                return list(event, "exhibitors", null, null, EXHIBITOR);
            case "exhibitorprofile.php": {
                // ProductActivity sends only exhibitorid, so without eventid every event is searched.
                List<Object> scope = new ArrayList<>();
                if (p.get("eventid") != null) scope.add(event);
                else scope.addAll(events.values());
                for (Object e : scope) {
                    Map<String, Object> record = find(cast(e), "exhibitors", "_exhibitorid", p.get("exhibitorid"));
                    if (record != null) return pick(record, EXHIBITOR);
                }
                return "Exhibitor " + p.get("exhibitorid") + " not found";
            }
            case "allproducts.php":
                return list(event, "products", null, null, PRODUCT);
            case "products.php":
                return list(event, "products", "_exhibitorid", p.get("exhibitorid"), PRODUCT);
            case "speakers.php":
                return list(event, "speakers", null, null, SPEAKER);
            case "speakerprofile.php": {
                Map<String, Object> record = find(event, "speakers", "_speakerid", p.get("speakerid"));
                return record != null ? pick(record, SPEAKER) : "Speaker " + p.get("speakerid") + " not found";
            }
            case "program.php":
                return list(event, "program", null, null, PROGRAM);
            case "loginbychokoacode.php":
                return logIn(event, p.get("chokoacode"));
            case "chokoa.php":
                return chokoa(event, p.get("eventid"), p.get("qrcode"), p.get("registrationid"));
            default:
                return null;
        }
    }

    private Map<String, Object> logIn(Map<String, Object> event, String code) {
        Map<String, Object> answer = new LinkedHashMap<>();
        code = code == null ? "" : code.trim();
        Map<String, Object> registration = code.isEmpty() ? null : find(event, "registrations", "qrcode", code);
        if (registration == null) {
            answer.put("code", "0");
            answer.put("message", code.isEmpty() ? "A Chokoa code is required"
                    : "The Chokoa code " + code + " is not registered for this event");
            return answer;
        }
        answer.put("code", "1");
        answer.put("registrationid", registration.get("registrationid"));
        answer.put("fullname", fullName(registration));
        answer.put("email", registration.get("email"));
        answer.put("qrcode", registration.get("qrcode"));
        return answer;
    }

    /**
     * ChokoaActivity dispatches on the code's first letter and parses: M a one-element array of the
     * person, E and P the record (it checks the echoed _qrcode), S an object, AUTOPRINT plain text.
     * A code not found answers a quoted JSON string, which the app strips into a toast.
     */
    private Object chokoa(Map<String, Object> event, String eventId, String code, String registrationId) {
        code = code == null ? "" : code.trim();
        Map<String, Object> registration = find(event, "registrations", "registrationid", registrationId);
        if (code.equalsIgnoreCase("AUTOPRINT")) {
            if (registration == null) return "No registration " + registrationId + " for this event: nothing to print.";
            return "Badge for " + fullName(registration) + " (registration " + registrationId + ") sent to the printer.";
        }
        char prefix = code.isEmpty() ? ' ' : code.charAt(0);
        if (prefix == 'M') {
            Map<String, Object> person = find(event, "registrations", "qrcode", code);
            if (person != null) {
                Map<String, Object> record = new LinkedHashMap<>();
                record.put("id", person.get("registrationid"));
                record.putAll(pick(person, PERSON));
                List<Object> answer = new ArrayList<>();
                answer.add(record);
                return answer;
            }
        } else if (prefix == 'E') {
            Map<String, Object> record = find(event, "exhibitors", "_qrcode", code);
            if (record != null) return pick(record, EXHIBITOR);
        } else if (prefix == 'P') {
            Map<String, Object> record = find(event, "products", "_qrcode", code);
            if (record != null) return pick(record, PRODUCT);
        } else if (prefix == 'S') {
            Map<String, Object> point = find(event, "checkpoints", "qrcode", code);
            if (point != null && registration == null)
                return Json.write("No registration " + registrationId + " for this event");
            if (point != null) {
                Map<String, Object> answer = new LinkedHashMap<>();
                boolean in;
                synchronized (checkedIn) {
                    String key = eventId + "/" + registration.get("registrationid");
                    in = !checkedIn.getOrDefault(key, false);
                    checkedIn.put(key, in);
                }
                answer.put("qrcode", point.get("qrcode"));
                answer.put("checkpoint", point.get("name"));
                answer.put("registrationid", registration.get("registrationid"));
                answer.put("fullname", fullName(registration));
                answer.put("checkedin", in);
                answer.put("status", in ? "checked in" : "checked out");
                return answer;
            }
        }
        return Json.write("The code " + code + " was not found");
    }

    /** The event's records of one kind, those whose key equals value when key is given. */
    private List<Object> list(Map<String, Object> event, String kind, String key, String value, String[] keys) {
        List<Object> answer = new ArrayList<>();
        for (Object o : records(event, kind)) {
            Map<String, Object> record = cast(o);
            if (key == null || same(record.get(key), value)) answer.add(pick(record, keys));
        }
        return answer;
    }

    private Map<String, Object> find(Map<String, Object> event, String kind, String key, String value) {
        for (Object o : records(event, kind)) {
            Map<String, Object> record = cast(o);
            if (same(record.get(key), value)) return record;
        }
        return null;
    }

    /** Every key the app reads, in order; a key the data lacks is written as null. */
    private static Map<String, Object> pick(Map<String, Object> record, String[] keys) {
        Map<String, Object> answer = new LinkedHashMap<>();
        for (String key : keys) answer.put(key, record.get(key));
        return answer;
    }

    private static String fullName(Map<String, Object> registration) {
        return (registration.get("firstname") + " " + registration.get("surname")).trim();
    }

    /** Ids are numbers in the data and text in the request; codes are matched ignoring case. */
    private static boolean same(Object stored, String requested) {
        return stored != null && requested != null && String.valueOf(stored).equalsIgnoreCase(requested.trim());
    }

    private Map<String, Object> event(String eventId) {
        return eventId == null ? null : cast(events.get(eventId));
    }

    private static List<Object> records(Map<String, Object> event, String kind) {
        Object records = event == null ? null : event.get(kind);
        return records == null ? new ArrayList<>() : cast(records);
    }

    @SuppressWarnings("unchecked")
    private static <T> T cast(Object o) {
        return (T) o;
    }

    /** Query parameters, then the form body (application/x-www-form-urlencoded, UTF-8) over them. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        decode(exchange.getRequestURI().getRawQuery(), params);
        decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        return params;
    }

    private static void decode(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private void image(HttpExchange exchange, String name) throws IOException {
        byte[] bytes = Files.readAllBytes(images.resolve(name));
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
