// Stand-in for the survey server, which can't be had here. It keeps surveyors' pass codes and surveys in
// memory and photos in a folder, and answers every page the app calls, logging each request on one line.
// Run: java stubs/SurveyServer.java PORT [PHOTO_FOLDER]   (PORT 0 takes a free port; the console says which)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class SurveyServer {
    static final String[] REQUIRED = {"latitude", "longitude", "accuracy", "gpsTime", "clusterCode",
            "jhuggiNumber", "hofName", "surveyorMobileNumber"};
    static final Map<String, String> passCodes = new ConcurrentHashMap<>();
    static final Map<String, Map<String, String>> surveys = new ConcurrentHashMap<>();
    static final AtomicInteger surveyCount = new AtomicInteger();
    static final SecureRandom random = new SecureRandom();
    static Path photoFolder;

    interface Page {
        String answer(Map<String, String> form) throws IOException;
    }

    public static void main(String[] args) throws IOException {
        photoFolder = Path.of(args.length > 1 ? args[1] : "survey-photos");
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/pmay/app-info.php", exchange -> send(exchange, "text/html",
                "<html><body><h1>DUSIB PMAY Survey</h1><p>Log in with your mobile number and pass code,"
                        + " wait for a GPS fix at each jhuggi, fill in the household form, submit it"
                        + " and photograph the jhuggi.</p></body></html>", "info page"));
        server.createContext("/pmay/app-login.php", form(SurveyServer::login));
        server.createContext("/pmay/app-survey.php", form(SurveyServer::survey));
        server.createContext("/pmay/app-upload-photo.php", form(SurveyServer::photo));
        server.start();
        System.out.println("Survey server stand-in listening on port " + server.getAddress().getPort());
    }

    static String login(Map<String, String> form) {
        String mobile = form.getOrDefault("mobileNumber", "");
        if (!mobile.matches("[0-9]{10}")) return json("0", "Invalid mobile number.");
        if ("newpass".equals(form.get("requestType"))) {
            String passCode = String.format("%06d", random.nextInt(1000000));
            passCodes.put(mobile, passCode);
            System.out.println("SMS to " + mobile + ": pass code " + passCode);
            return json("1", "A new pass code has been sent to " + mobile + " by SMS.");
        }
        if (!"login".equals(form.get("requestType"))) return json("0", "Unknown request type.");
        if (!form.getOrDefault("passCode", "").equals(passCodes.get(mobile))) {
            return json("0", "Wrong mobile number or pass code.");
        }
        return json("1", "Login successful.");
    }

    static String survey(Map<String, String> form) {
        for (String field : REQUIRED) {
            if (form.getOrDefault(field, "").isEmpty()) return json("0", "Missing " + field + ".");
        }
        String code = String.format("%s-%s-%05d", form.get("clusterCode"), form.get("jhuggiNumber"),
                surveyCount.incrementAndGet());
        surveys.put(code, form);
        return json("1", "Survey saved as " + code + ".", "Survey_Code", code);
    }

    static String photo(Map<String, String> form) throws IOException {
        String code = form.getOrDefault("Survey_Code", "");
        if (!"uploadPhoto".equals(form.get("actn"))) return json("0", "Unknown action.");
        if (!surveys.containsKey(code)) return json("0", "Unknown Survey_Code " + code + ".");
        byte[] photo;
        try {
            photo = Base64.getDecoder().decode(form.getOrDefault("photo", ""));
        } catch (IllegalArgumentException e) {
            return json("0", "The photo is not Base64.");
        }
        if (photo.length == 0) return json("0", "No photo.");
        Files.createDirectories(photoFolder);
        Path file = photoFolder.resolve(code + "-" + form.getOrDefault("photoType", "photo") + ".jpg");
        Files.write(file, photo);
        return json("1", "Photo of " + code + " saved (" + photo.length + " bytes).");
    }

    static String json(String status, String msg, String... extra) {
        String json = "{\"status\": \"" + status + "\", \"msg\": \"" + msg + "\"";
        for (int i = 0; i < extra.length; i += 2) json += ", \"" + extra[i] + "\": \"" + extra[i + 1] + "\"";
        return json + "}";
    }

    static HttpHandler form(Page page) {
        return exchange -> {
            Map<String, String> form = new HashMap<>();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            String json = page.answer(form);
            send(exchange, "application/json", json, json);
        };
    }

    static void send(HttpExchange exchange, String type, String body, String did) throws IOException {
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + ": " + did);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
