// Stand-in for the news portal's server: serves the app's API from a data file, for tests and the start.
package com.dalvivia.portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Serves {@code /api/{lang}/...} and {@code /Content/...} on a loopback port. The data file holds,
 * per {@code <Language Name="...">}, the same elements the API replies with: {@code ArrayOfX}
 * lists of {@code X} items and single items (outfit, advertising, quiz). Every reply is computed
 * from that data and the request; views, quiz answers, feedback and counters are kept in memory.
 */
public class PortalServer {
    private static final Set<String> LANGUAGES = Set.of("uz-Latn-UZ", "uz-Cyrl-UZ", "ru-RU");
    private static final String XML = "application/xml; charset=utf-8";
    private static final List<String> FEEDBACK_FIELDS = List.of("Name", "PhoneNumber", "Email", "Text", "Key");

    /** The child elements each reply item may carry, in reply order (the app's models, parsed strictly). */
    private static final Map<String, List<String>> FIELDS = Map.ofEntries(
            Map.entry("NewsCategoryViewModel", List.of("Id", "Name")),
            Map.entry("TidingViewModel", List.of("Id", "Title", "Description", "PublishDate", "Views",
                    "NewsCategoryId", "ImageForTitle")),
            Map.entry("AnalyticViewModel", List.of("Id", "Title", "Description", "PublishDate", "Views",
                    "AnalyticCategoryId", "ImageForTitle")),
            Map.entry("MeasureViewModel", List.of("Id", "Name", "Description", "BeginDate", "EndDate",
                    "ImageForTitle", "Latitude", "Longitude")),
            Map.entry("GalleryViewModel", List.of("Description", "Image", "ImagePreview", "ImageUrl")),
            Map.entry("UsefulLinkViewModel", List.of("Name", "Link")),
            Map.entry("OutfitViewModel", List.of("Body", "PhoneNumber", "Email", "Latitude", "Longitude")),
            Map.entry("AdvertisingViewModel", List.of("Link", "Attach")),
            Map.entry("AnounceViewModel", List.of("Id", "Title", "Description", "PublishDate", "ImageForTitle",
                    "Attachment")),
            Map.entry("QuizViewModel", List.of("Id", "Text", "TypeId", "Answers")),
            Map.entry("AnswerViewModel", List.of("Id", "Text")));

    /** News, analytics and events share one set of endpoints; these say where each keeps what. */
    private record Kind(String item, String category, String date, String title, boolean hasBody) {
    }

    private static final Map<String, Kind> KINDS = Map.of(
            "tiding", new Kind("TidingViewModel", "NewsCategoryId", "PublishDate", "Title", true),
            "analytic", new Kind("AnalyticViewModel", "AnalyticCategoryId", "PublishDate", "Title", true),
            "measure", new Kind("MeasureViewModel", "MeasureTypeId", "BeginDate", "Name", false));

    /** One data element: its text children by name, and children holding a list (a quiz's Answers). */
    private record Item(String name, Map<String, String> fields, Map<String, List<Item>> lists) {
        String get(String field) {
            return fields.getOrDefault(field, "");
        }
    }

    /** An HTTP status other than 200, with its message. */
    private static final class Status extends RuntimeException {
        final int code;

        Status(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final File contentDir;
    /** Language name -> item element name -> items in file order. */
    private final Map<String, Map<String, List<Item>>> data = new HashMap<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, List<String>> counted = Map.of("InstallCounter", new CopyOnWriteArrayList<>(),
            "DateCounter", new CopyOnWriteArrayList<>(), "MeasureCounter", new CopyOnWriteArrayList<>());
    private final List<Map<String, String>> feedbacks = new CopyOnWriteArrayList<>();
    private final Map<String, List<Integer>> quizAnswers = Collections.synchronizedMap(new LinkedHashMap<>());
    /** "lang/quizId/readerId" of every reader who answered. */
    private final Set<String> answered = ConcurrentHashMap.newKeySet();
    private HttpServer server;
    private volatile boolean down;
    private ExecutorService executor;

    public PortalServer(File dataFile, File contentDir) {
        this.contentDir = contentDir;
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dataFile)
                    .getDocumentElement();
            for (Element language : children(root)) {
                Map<String, List<Item>> items = data.computeIfAbsent(language.getAttribute("Name"),
                        k -> new HashMap<>());
                for (Element e : children(language)) {
                    List<Element> list = e.getTagName().startsWith("ArrayOf") ? children(e) : List.of(e);
                    for (Element i : list) {
                        items.computeIfAbsent(i.getTagName(), k -> new ArrayList<>()).add(item(i));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read portal data " + dataFile + ": " + e, e);
        }
    }

    /** The sample data under stubs/portal, or the data file named by the system property portal.data. */
    public static PortalServer sample() {
        String data = System.getProperty("portal.data");
        File file = new File(data == null || data.isBlank() ? "stubs/portal/sample.xml" : data);
        return new PortalServer(file, new File("stubs/portal/Content"));
    }

    private static PortalServer shared;

    /** The one server of this JVM, with the sample data, started on first use. */
    public static synchronized PortalServer shared() throws IOException {
        if (shared == null) {
            shared = sample().start();
        }
        return shared;
    }

    public PortalServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
        }
    }

    /** While down, every request is answered 503, as by a portal that is out of service. */
    public void setDown(boolean down) {
        this.down = down;
    }

    public List<String> getRequests() {
        return List.copyOf(requests);
    }

    public int getCount(String counter) {
        return getCounted(counter).size();
    }

    public List<String> getCounted(String counter) {
        List<String> values = counted.get(counter);
        if (values == null) {
            throw new IllegalArgumentException("No counter " + counter + ", only " + counted.keySet());
        }
        return List.copyOf(values);
    }

    public List<Map<String, String>> getFeedbacks() {
        return List.copyOf(feedbacks);
    }

    public Map<String, List<Integer>> getQuizAnswers() {
        synchronized (quizAnswers) {
            return new LinkedHashMap<>(quizAnswers);
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(exchange.getRequestURI().getRawPath() + (query == null ? "" : "?" + query));
        try {
            String path = exchange.getRequestURI().getPath();
            if (down) {
                throw new Status(503, "The portal is down");
            } else if (path.startsWith("/Content/")) {
                serveFile(exchange, path.substring("/Content/".length()));
            } else if (path.startsWith("/api/")) {
                String body = api(exchange, path.substring("/api/".length()), query);
                send(exchange, 200, XML, body == null ? null : xml(body));
            } else {
                throw new Status(404, "No such path");
            }
        } catch (Status s) {
            send(exchange, s.code, XML, xml(text("string", s.getMessage())));
        } catch (RuntimeException e) {
            send(exchange, 500, XML, xml(text("string", String.valueOf(e))));
        } finally {
            exchange.close();
        }
    }

    private static byte[] xml(String body) {
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + body).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = exchange.getRequestMethod().equals("HEAD");
        if (head && body != null) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        }
        if (head || body == null || body.length == 0) {
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void serveFile(HttpExchange exchange, String relative) throws IOException {
        Path root = contentDir.toPath().toAbsolutePath().normalize();
        Path file = root.resolve(relative).normalize();
        if (relative.contains("..") || !file.startsWith(root) || !Files.isRegularFile(file)) {
            throw new Status(404, "No such file");
        }
        String name = file.getFileName().toString().toLowerCase(Locale.ROOT);
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                : name.endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file));
    }

    // ---- API ----

    /** Answers {lang}/{path}: returns the XML reply, or null for an empty 200 reply. */
    private String api(HttpExchange exchange, String langAndPath, String rawQuery) throws IOException {
        int slash = langAndPath.indexOf('/');
        String lang = slash < 0 ? langAndPath : langAndPath.substring(0, slash);
        if (!LANGUAGES.contains(lang) && !data.containsKey(lang)) {
            throw new Status(404, "No language " + lang);
        }
        Map<String, List<Item>> items = data.getOrDefault(lang, Map.of());
        String rest = slash < 0 ? "" : langAndPath.substring(slash + 1).toLowerCase(Locale.ROOT);
        String[] p = (rest.endsWith("/") ? rest.substring(0, rest.length() - 1) : rest).split("/");
        String action = p.length > 1 ? p[1] : "";
        if (p.length > (action.equals("bytype") ? 3 : 2)) {
            throw new Status(404, "No such path");
        }
        Map<String, List<String>> q = form(rawQuery, StandardCharsets.UTF_8, true);
        Kind kind = KINDS.get(p[0]);
        if (kind != null) {
            return stories(kind, action, p, q, items);
        }
        List<Item> anounces = newest(all(items, "AnounceViewModel"), "PublishDate");
        return switch (p[0] + "/" + action) {
            case "newscategory/get" -> list("NewsCategoryViewModel", all(items, "NewsCategoryViewModel"));
            case "gallery/" -> list("GalleryViewModel", page(all(items, "GalleryViewModel"), q));
            case "usefullink/" -> list("UsefulLinkViewModel", page(all(items, "UsefulLinkViewModel"), q));
            case "outfit/get" -> write(single(all(items, "OutfitViewModel")), false);
            case "advertising/get" -> write(single(all(items, "AdvertisingViewModel")), false);
            case "anounce/getarchives" -> list("AnounceViewModel", page(anounces, q));
            case "anounce/getlast" -> write(single(anounces), false);
            case "quiz/get" -> quiz(lang, items, first(q, "readerid"));
            case "quiz/answer" -> answer(lang, items, q);
            case "feedback/send" -> feedback(exchange);
            case "applicationcounter/installcounter" -> count("InstallCounter", first(q, "deviceid"));
            case "applicationcounter/datecounter" -> count("DateCounter", first(q, "deviceid"));
            case "applicationcounter/measurecounter" -> count("MeasureCounter", first(q, "measureid"));
            default -> throw new Status(404, "No such path");
        };
    }

    /** The news, analytics and events endpoints: all, bytype, getbyid, _search, _seealso. */
    private String stories(Kind kind, String action, String[] p, Map<String, List<String>> q,
            Map<String, List<Item>> items) {
        List<Item> sorted = newest(all(items, kind.item()), kind.date());
        return switch (action) {
            case "all" -> list(kind.item(), page(sorted, q));
            case "bytype" -> {
                String type = p.length > 2 ? p[2] : first(q, "id");
                yield list(kind.item(), page(filter(sorted, i -> i.get(kind.category()).equals(type)), q));
            }
            case "_search" -> {
                String text = first(q, "text").toLowerCase(Locale.ROOT);
                yield list(kind.item(), page(filter(sorted, i -> (i.get(kind.title()) + "\n"
                        + i.get("Description")).toLowerCase(Locale.ROOT).contains(text)), q));
            }
            case "_seealso" -> {
                // The three newest of the category: the app sizes its related list to its rows.
                String category = first(q, "categoryid");
                String current = first(q, "currentid");
                yield list(kind.item(), filter(sorted, i -> i.get(kind.category()).equals(category)
                        && !i.get("Id").equals(current)).stream().limit(3).collect(Collectors.toList()));
            }
            case "getbyid" -> {
                String id = first(q, "id");
                Item item = sorted.stream().filter(i -> i.get("Id").equals(id)).findFirst()
                        .orElseThrow(() -> new Status(404, "No item " + id));
                if (kind.hasBody()) {
                    item.fields().merge("Views", "1", (old, one) -> String.valueOf(Integer.parseInt(old) + 1));
                }
                yield write(item, kind.hasBody());
            }
            default -> throw new Status(404, "No such path");
        };
    }

    private String quiz(String lang, Map<String, List<Item>> items, String readerId) {
        Item quiz = all(items, "QuizViewModel").stream().findFirst().orElse(null);
        if (quiz == null) {
            return text("string", "");
        }
        boolean done = answered.contains(lang + "/" + quiz.get("Id") + "/" + readerId);
        return done ? text("string", quiz.get("Reply")) : write(quiz, false);
    }

    private String answer(String lang, Map<String, List<Item>> items, Map<String, List<String>> q) {
        String quizId = first(q, "quizid");
        Item quiz = all(items, "QuizViewModel").stream().filter(i -> i.get("Id").equals(quizId)).findFirst()
                .orElseThrow(() -> new Status(400, "No quiz " + quizId));
        List<String> ids = q.getOrDefault("answerid", List.of());
        if (ids.isEmpty()) {
            throw new Status(400, "No answer given");
        }
        Set<String> known = quiz.lists().getOrDefault("Answers", List.of()).stream().map(a -> a.get("Id"))
                .collect(Collectors.toSet());
        for (String id : ids) {
            if (!known.contains(id)) {
                throw new Status(400, "No answer " + id + " in quiz " + quizId);
            }
        }
        String readerId = first(q, "readerid");
        quizAnswers.put(readerId, ids.stream().map(Integer::valueOf).collect(Collectors.toUnmodifiableList()));
        answered.add(lang + "/" + quizId + "/" + readerId);
        return text("string", quiz.get("Reply"));
    }

    private String feedback(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equals("POST")) {
            throw new Status(405, "Send the feedback form with POST");
        }
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int at = type.toLowerCase(Locale.ROOT).indexOf("charset=");
        Charset charset = at < 0 ? StandardCharsets.UTF_8
                : Charset.forName(type.substring(at + 8).split(";")[0].trim().replace("\"", ""));
        String body = new String(exchange.getRequestBody().readAllBytes(), charset);
        Map<String, String> fields = new LinkedHashMap<>();
        form(body, charset, false).forEach((name, values) -> fields.put(name, values.get(0)));
        for (String name : FEEDBACK_FIELDS) {
            if (fields.getOrDefault(name, "").isEmpty()) {
                throw new Status(400, "The field " + name + " is required");
            }
        }
        feedbacks.add(Collections.unmodifiableMap(fields));
        return null;
    }

    private String count(String counter, String value) {
        counted.get(counter).add(value);
        return text("boolean", "true");
    }

    // ---- data ----

    private static List<Element> children(Node parent) {
        List<Element> result = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                result.add((Element) n);
            }
        }
        return result;
    }

    private static Item item(Element element) {
        Item item = new Item(element.getTagName(), new ConcurrentHashMap<>(), new HashMap<>());
        for (Element child : children(element)) {
            List<Element> grandChildren = children(child);
            if (grandChildren.isEmpty()) {
                item.fields().put(child.getTagName(), child.getTextContent().trim());
            } else {
                item.lists().put(child.getTagName(), grandChildren.stream().map(PortalServer::item)
                        .collect(Collectors.toList()));
            }
        }
        return item;
    }

    private static List<Item> all(Map<String, List<Item>> items, String name) {
        return items.getOrDefault(name, List.of());
    }

    private static Item single(List<Item> items) {
        return items.stream().findFirst().orElseThrow(() -> new Status(404, "Not in the data"));
    }

    /** Newest first by the given date field (yyyy-MM-ddTHH:mm:ss sorts as text); ties keep file order. */
    private static List<Item> newest(List<Item> items, String dateField) {
        List<Item> sorted = new ArrayList<>(items);
        sorted.sort(Comparator.comparing((Item i) -> i.get(dateField)).reversed());
        return sorted;
    }

    private static List<Item> filter(List<Item> items, Predicate<Item> test) {
        return items.stream().filter(test).collect(Collectors.toList());
    }

    /** The 1-based page of pageSize items; without pageSize, all items. */
    private static List<Item> page(List<Item> items, Map<String, List<String>> q) {
        if (first(q, "pagesize").isEmpty()) {
            return items;
        }
        int size = number(q, "pagesize", 0);
        long from = (number(q, "page", 1) - 1L) * size;
        return from >= items.size() ? List.of() : items.subList((int) from, (int) Math.min(items.size(), from + size));
    }

    // ---- requests and replies ----

    /** Parses a query or form body; names are lower-cased when asked (queries match names case-insensitively). */
    private static Map<String, List<String>> form(String raw, Charset charset, boolean lowerNames) {
        Map<String, List<String>> result = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return result;
        }
        try {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset);
                result.computeIfAbsent(lowerNames ? name.toLowerCase(Locale.ROOT) : name, k -> new ArrayList<>())
                        .add(value);
            }
        } catch (IllegalArgumentException e) {
            throw new Status(400, "Bad encoding: " + e.getMessage());
        }
        return result;
    }

    private static String first(Map<String, List<String>> q, String name) {
        List<String> values = q.get(name);
        return values == null ? "" : values.get(0).trim();
    }

    private static int number(Map<String, List<String>> q, String name, int fallback) {
        String value = first(q, name);
        int n = value.isEmpty() ? fallback : value.matches("\\d{1,9}") ? Integer.parseInt(value) : 0;
        if (n < 1) {
            throw new Status(400, name + " must be a number of at least 1: " + value);
        }
        return n;
    }

    private static String list(String itemName, List<Item> items) {
        StringBuilder out = new StringBuilder("<ArrayOf").append(itemName).append('>');
        items.forEach(i -> out.append(write(i, false)));
        return out.append("</ArrayOf").append(itemName).append('>').toString();
    }

    /** Writes an item with only the elements its model knows (plus Body when asked). */
    private static String write(Item item, boolean withBody) {
        List<String> names = new ArrayList<>(FIELDS.get(item.name()));
        if (withBody) {
            names.add(names.indexOf("Description") + 1, "Body");
        }
        StringBuilder out = new StringBuilder("<").append(item.name()).append('>');
        for (String name : names) {
            String value = item.fields().get(name);
            List<Item> list = item.lists().get(name);
            if (value != null) {
                out.append(text(name, value));
            } else if (list != null) {
                out.append('<').append(name).append('>');
                list.forEach(i -> out.append(write(i, false)));
                out.append("</").append(name).append('>');
            }
        }
        return out.append("</").append(item.name()).append('>').toString();
    }

    private static String text(String name, String value) {
        String escaped = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + escaped + "</" + name + ">";
    }
}
