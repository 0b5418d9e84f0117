// Stand-in for the report server the settings hub's report form sends to: keeps each POSTed report and
// answers with the next issue number, on this machine.
package standin;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ReportServer {
    /** The reports received, as sent (JSON with repo, title and body). */
    public final List<String> reports = new CopyOnWriteArrayList<>();
    private final HttpServer http;

    private ReportServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/report", this::handle);
        http.start();
    }

    /** Listens on this machine's loopback address; port 0 takes a free port. */
    public static ReportServer start(int port) throws IOException {
        return new ReportServer(port);
    }

    public String url() {
        return "http://localhost:" + http.getAddress().getPort() + "/report";
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        int status;
        String answer;
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String title;
        try {
            title = JsonParser.parseString(body).getAsJsonObject().get("title").getAsString();
        } catch (RuntimeException e) {
            title = null;
        }
        if (title == null || title.isBlank()) {
            status = 400;
            answer = "{\"error\":\"a report needs a title\"}";
        } else {
            int number;
            synchronized (reports) {
                reports.add(body);
                number = reports.size();
            }
            System.out.println("[report server] issue #" + number + ": " + title);
            status = 201;
            answer = "{\"number\":" + number + "}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
