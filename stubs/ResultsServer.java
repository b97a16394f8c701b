/*
 * A stand-in for the results server. `java stubs/ResultsServer.java <data file> <port>` answers /api/game/latest,
 * /api/game/results/<id>/<d-M-yyyy> and /api/game/image/<id> from the data file (see sample-data.txt).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public class ResultsServer {
    private static final DateTimeFormatter DRAW_TIME = DateTimeFormatter.ofPattern("d-M-yyyy HH:mm");

    public static void main(String[] args) throws IOException {
        Path data = Path.of(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
        server.createContext("/", exchange -> answer(exchange, data));
        server.start();
        System.out.println("listening on " + server.getAddress().getPort());
    }

    private static void answer(HttpExchange exchange, Path data) throws IOException {
        List<String[]> games = new ArrayList<>(), draws = new ArrayList<>();
        for (String line : Files.readAllLines(data)) {
            String[] fields = line.trim().split("\\s+", 5);
            if (fields[0].equals("game")) games.add(fields);
            if (fields[0].equals("draw")) draws.add(fields);
        }
        String[] path = exchange.getRequestURI().normalize().getPath().split("/");
        List<String> objects = new ArrayList<>();
        if (path.length == 4 && path[3].equals("latest")) {
            for (String[] game : games) {
                String[] latest = null;
                for (String[] draw : draws) {
                    if (draw[1].equals(game[1]) && (latest == null || drawTime(draw).isAfter(drawTime(latest)))) latest = draw;
                }
                if (latest == null) continue;
                LocalDateTime time = drawTime(latest);
                objects.add(object("game_id", game[1], "game_image", "http://" + exchange.getRequestHeaders().getFirst("Host")
                        + "/api/game/image/" + game[1], "game_name", game[4], "number", latest[4], "bet_time", DRAW_TIME.format(time),
                        "next_time", DRAW_TIME.format(time.plusMinutes(Long.parseLong(game[3])))));
            }
        } else if (path.length == 6 && path[3].equals("results")) {
            String[] day = path[5].split("-");
            LocalDate date = LocalDate.of(Integer.parseInt(day[2]), Integer.parseInt(day[1]), Integer.parseInt(day[0]));
            for (String[] draw : draws) {
                if (draw[1].equals(path[4]) && LocalDate.parse(draw[2]).equals(date)) objects.add(object("bet_time", draw[3], "number", draw[4]));
            }
        } else {
            for (String[] game : games) {
                if (path.length == 5 && path[3].equals("image") && game[1].equals(path[4])) {
                    send(exchange, 200, "image/png", Files.readAllBytes(data.resolveSibling(game[2])));
                    return;
                }
            }
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        send(exchange, 200, "application/json", ("[" + String.join(",", objects) + "]").getBytes("UTF-8"));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static LocalDateTime drawTime(String[] draw) {
        return LocalDate.parse(draw[2]).atTime(LocalTime.parse(draw[3]));
    }

    private static String object(String... namesAndValues) {
        List<String> members = new ArrayList<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            members.add('"' + namesAndValues[i] + "\":\"" + namesAndValues[i + 1] + '"');
        }
        return "{" + String.join(",", members) + "}";
    }
}
