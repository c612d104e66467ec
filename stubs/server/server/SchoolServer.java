/*
 * Routes each request by its last path segment plus the op query value, as in "user.php?login",
 * parses the body as JSON, and builds the reply under a lock on the server. An unknown route gets
 * a 404 with an error object. Registration and password changes write into the loaded data.
 * Teacher lesson choices and each user's last answers per lecture live in two maps. Degrees are
 * scored from those answers whenever lectures or quizzes are read, and a missing value in the data
 * reads as an empty string, which gives an empty media link.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the school's server, which can't be had here: it answers the app's Retrofit calls
 * (basics.php, user.php, class.php, each with its "op") on a loopback port, keeping its levels,
 * cities, lessons, lectures, questions and users in memory, seeded from a JSON data file. Media
 * links in the data are relative and are sent as links under this server's own address.
 * Run: java server.SchoolServer [port] [data file]; the app's base URL is then
 * http://127.0.0.1:PORT/api/ (system property api.base_url).
 */
public class SchoolServer {
    private static final Gson GSON = new Gson();
    private static final String ANSWER_KEY_PREFIX = "answer_";

    private final HttpServer httpServer;
    private final JsonObject data;
    private final String address;
    /** userID to the chosen lessons of a teacher, as sent by setlevels. */
    private final Map<String, JsonArray> teacherLessons = new HashMap<>();
    /** userID + "/" + lecture id to that user's last answers, by question id. */
    private final Map<String, Map<String, String>> answers = new HashMap<>();

    public SchoolServer(int port, String dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            data = GSON.fromJson(reader, JsonObject.class);
        }
        httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        address = "http://127.0.0.1:" + httpServer.getAddress().getPort() + "/";
        httpServer.createContext("/api/", this::handle);
        httpServer.start();
    }

    public String getBaseUrl() {
        return address + "api/";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String dataFile = args.length > 1 ? args[1] : "stubs/server/school.json";
        System.out.println("School server stand-in at " + new SchoolServer(port, dataFile).getBaseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        String call = path.substring(path.lastIndexOf('/') + 1) + "?" + query.get("op");
        JsonElement body;
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            body = GSON.fromJson(reader, JsonElement.class);
        }
        JsonElement reply;
        synchronized (this) {
            reply = answer(call, query, body);
        }
        byte[] bytes = (reply == null ? "{\"error\":\"unknown call\"}" : GSON.toJson(reply)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonElement answer(String call, Map<String, String> query, JsonElement body) {
        String userId = query.get("userid");
        switch (call) {
            case "basics.php?cities":
                return data.get("cities");
            case "basics.php?levels":
                return data.get("levels");
            case "basics.php?levelclasses":
                return lessonsOfLevel(query.get("level"), query.get("branchid"));
            case "user.php?register":
                return register(body.getAsJsonObject());
            case "user.php?login":
                return login(body.getAsJsonObject());
            case "user.php?changepass":
                return changePassword(body.getAsJsonObject());
            case "user.php?setlevels":
                teacherLessons.put(userId, body.getAsJsonArray());
                return result("1");
            case "class.php?classes":
                return classes(userId);
            case "class.php?class":
                return lectures(query.get("classid"), userId, false);
            case "class.php?lessons":
                return lectures(query.get("classid"), userId, true);
            case "class.php?quiz":
                return quiz(query.get("lessonid"), userId);
            case "class.php?reply":
                return reply(query.get("lessonid"), userId, body.getAsJsonObject());
            default:
                return null;
        }
    }

    private JsonArray lessonsOfLevel(String level, String branchId) {
        JsonArray lessons = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("lessons")) {
            JsonObject lesson = element.getAsJsonObject();
            if (text(lesson, "Level").equals(level) && text(lesson, "BranchID").equals(branchId)) {
                lessons.add(lessonJson(lesson));
            }
        }
        return lessons;
    }

    private JsonObject lessonJson(JsonObject lesson) {
        JsonObject json = new JsonObject();
        for (String key : new String[]{"ID", "Title", "Level", "BranchID"}) {
            json.addProperty(key, text(lesson, key));
        }
        json.addProperty("NumLessons", String.valueOf(lesson.getAsJsonArray("Lectures").size()));
        json.addProperty("Image", link(text(lesson, "Image")));
        return json;
    }

    private JsonObject register(JsonObject newUser) {
        if (findUser(text(newUser, "Username")) != null) {
            return loginResult("-2");
        }
        JsonArray users = data.getAsJsonArray("users");
        JsonObject user = newUser.deepCopy();
        user.addProperty("UserID", String.valueOf(users.size() + 1));
        users.add(user);
        return publicUser(user, "1");
    }

    private JsonObject login(JsonObject credentials) {
        JsonObject user = findUser(text(credentials, "Username"));
        if (user == null || !text(user, "Password").equals(text(credentials, "Password"))) {
            return loginResult("0");
        }
        return publicUser(user, "1");
    }

    private JsonObject changePassword(JsonObject change) {
        JsonObject user = findUser(text(change, "Username"));
        JsonObject reply = change.deepCopy();
        reply.remove("OldPassword");
        reply.remove("NewPassword");
        if (user == null || !text(user, "Password").equals(text(change, "OldPassword"))) {
            reply.addProperty("Result", "-1");
        } else {
            user.addProperty("Password", text(change, "NewPassword"));
            reply.addProperty("Result", "1");
        }
        return reply;
    }

    /**
     * A student has the one class of their level and branch; a teacher one class per chosen
     * lesson, none before setlevels.
     */
    private JsonArray classes(String userId) {
        JsonObject user = findUserById(userId);
        JsonArray classes = new JsonArray();
        if (user == null) {
            return classes;
        }
        if (text(user, "UserType").equals("3")) {
            JsonArray chosen = teacherLessons.getOrDefault(userId, new JsonArray());
            for (JsonElement element : chosen) {
                JsonObject lesson = findLesson(text(element.getAsJsonObject(), "ClassID"));
                if (lesson != null) {
                    JsonArray myLessons = new JsonArray();
                    myLessons.add(lessonJson(lesson));
                    classes.add(classJson(text(lesson, "Title"), lesson, myLessons));
                }
            }
        } else {
            classes.add(classJson(text(user, "Level"), user, lessonsOfLevel(text(user, "Level"), text(user, "BranchID"))));
        }
        return classes;
    }

    private JsonObject classJson(String title, JsonObject levelAndBranch, JsonArray myLessons) {
        JsonObject json = new JsonObject();
        json.addProperty("Title", title);
        json.addProperty("Level", text(levelAndBranch, "Level"));
        json.addProperty("BranchID", text(levelAndBranch, "BranchID"));
        json.add("MyLessons", myLessons);
        return json;
    }

    private JsonArray lectures(String lessonId, String userId, boolean withQuestions) {
        JsonArray lectures = new JsonArray();
        JsonObject lesson = findLesson(lessonId);
        if (lesson == null) {
            return lectures;
        }
        for (JsonElement element : lesson.getAsJsonArray("Lectures")) {
            JsonObject lecture = element.getAsJsonObject();
            JsonObject json = new JsonObject();
            json.addProperty("ID", text(lecture, "ID"));
            json.addProperty("Subject", text(lecture, "Subject"));
            json.addProperty("Video", link(text(lecture, "Video")));
            json.addProperty("BookPages", link(text(lecture, "BookPages")));
            json.addProperty("TotalDegree", String.valueOf(totalDegree(lecture)));
            json.addProperty("UserDegree", userDegree(userId, lecture));
            if (withQuestions) {
                json.add("Questions", questions(lecture, userId));
            }
            lectures.add(json);
        }
        return lectures;
    }

    private JsonObject quiz(String lectureId, String userId) {
        JsonObject lecture = findLecture(lectureId);
        if (lecture == null) {
            return new JsonObject();
        }
        JsonObject quiz = new JsonObject();
        quiz.addProperty("QuizTitle", text(lecture, "Subject"));
        quiz.addProperty("LessonSubject", text(lecture, "Subject"));
        quiz.addProperty("TotalDegree", String.valueOf(totalDegree(lecture)));
        quiz.addProperty("UserDegree", userDegree(userId, lecture));
        quiz.add("Questions", questions(lecture, userId));
        return quiz;
    }

    /**
     * Keeps the answers as the user's last try, which the user's degree is scored from.
     */
    private JsonObject reply(String lectureId, String userId, JsonObject answerMap) {
        JsonObject lecture = findLecture(lectureId);
        if (lecture == null || findUserById(userId) == null) {
            return result("0");
        }
        Map<String, String> chosen = new HashMap<>();
        for (JsonElement element : lecture.getAsJsonArray("Questions")) {
            String questionId = text(element.getAsJsonObject(), "ID");
            JsonElement answer = answerMap.get(ANSWER_KEY_PREFIX + questionId);
            if (answer != null) {
                chosen.put(questionId, answer.getAsString());
            }
        }
        answers.put(userId + "/" + lectureId, chosen);
        return result("1");
    }

    private JsonArray questions(JsonObject lecture, String userId) {
        Map<String, String> chosen = answers.get(userId + "/" + text(lecture, "ID"));
        JsonArray questions = new JsonArray();
        for (JsonElement element : lecture.getAsJsonArray("Questions")) {
            JsonObject question = element.getAsJsonObject().deepCopy();
            question.addProperty("File", link(text(question, "File")));
            question.addProperty("Sound", link(text(question, "Sound")));
            if (chosen != null && chosen.containsKey(text(question, "ID"))) {
                String answer = chosen.get(text(question, "ID"));
                question.addProperty("ChosenAnswer", answer);
                question.addProperty("UserDegree", String.valueOf(degreeOf(question, answer)));
            }
            questions.add(question);
        }
        return questions;
    }

    private int totalDegree(JsonObject lecture) {
        int total = 0;
        for (JsonElement question : lecture.getAsJsonArray("Questions")) {
            total += Integer.parseInt(text(question.getAsJsonObject(), "Degree"));
        }
        return total;
    }

    /** The sum of the user's last answers' degrees, or "-1" when the user never sent any. */
    private String userDegree(String userId, JsonObject lecture) {
        Map<String, String> chosen = answers.get(userId + "/" + text(lecture, "ID"));
        if (chosen == null) {
            return "-1";
        }
        int degree = 0;
        for (JsonElement question : lecture.getAsJsonArray("Questions")) {
            String answer = chosen.get(text(question.getAsJsonObject(), "ID"));
            if (answer != null) {
                degree += degreeOf(question.getAsJsonObject(), answer);
            }
        }
        return String.valueOf(degree);
    }

    private static int degreeOf(JsonObject question, String answer) {
        return answer.equals(text(question, "CorrectAnswer")) ? Integer.parseInt(text(question, "Degree")) : 0;
    }

    private JsonObject publicUser(JsonObject user, String loginResult) {
        JsonObject json = new JsonObject();
        for (String key : new String[]{"UserID", "Username", "FullName", "UserType", "Level", "CityID"}) {
            json.addProperty(key, text(user, key));
        }
        json.addProperty("LoginResult", loginResult);
        return json;
    }

    private JsonObject loginResult(String loginResult) {
        JsonObject json = new JsonObject();
        json.addProperty("LoginResult", loginResult);
        return json;
    }

    private JsonObject result(String result) {
        JsonObject json = new JsonObject();
        json.addProperty("Result", result);
        return json;
    }

    private JsonObject findUser(String username) {
        return find(data.getAsJsonArray("users"), "Username", username);
    }

    private JsonObject findUserById(String userId) {
        return find(data.getAsJsonArray("users"), "UserID", userId);
    }

    private JsonObject findLesson(String lessonId) {
        return find(data.getAsJsonArray("lessons"), "ID", lessonId);
    }

    private JsonObject findLecture(String lectureId) {
        for (JsonElement lesson : data.getAsJsonArray("lessons")) {
            JsonObject lecture = find(lesson.getAsJsonObject().getAsJsonArray("Lectures"), "ID", lectureId);
            if (lecture != null) {
                return lecture;
            }
        }
        return null;
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement element : array) {
            if (text(element.getAsJsonObject(), key).equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private String link(String path) {
        return path.isEmpty() ? "" : address + path;
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                String key = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return query;
    }
}
