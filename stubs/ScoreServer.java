/*
 * Stand-in for the game's score server, which is not part of this project: a small HTTP server
 * that hands out player codes, keeps the scores it is sent and builds the score tables from
 * them. Everything is kept in memory until it stops.
 *
 * Run it with: java stubs/ScoreServer.java [port]   (default 8098, the port hangman.jad names)
 *
 * The game POSTs to /hangman/score a request type byte, then the request. The player's code,
 * when it has one, comes in the X-Player-Code header. The answer is a status byte and its data:
 *   type 3, a new code:      status 4, then the code (a length byte and its characters)
 *   type 2, check a code:    status 0 when the code was handed out here, else 5
 *   type 0, score and table: status 7 when the player's code is unknown here; else status 0 and
 *                            the table (see table())
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class ScoreServer {

    private static final String CODE_CHARACTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final int TABLE_ROWS = 10;

    private final Set<String> codes = new LinkedHashSet<>();
    private final List<Score> scores = new ArrayList<>();
    private final Random random = new Random();

    private record Score(String code, String name, int points) {
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8098;
        ScoreServer scores = new ScoreServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/hangman/score", scores::answer);
        server.start();
        System.out.println("score server on port " + port);
    }

    private synchronized void answer(HttpExchange exchange) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes()));
        String code = exchange.getRequestHeaders().getFirst("X-Player-Code");
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(answer);
        int type = in.read();
        if (type == 3) {
            String newCode;
            do {
                newCode = "";
                for (int i = 0; i < 3; i++) {
                    newCode += CODE_CHARACTERS.charAt(random.nextInt(CODE_CHARACTERS.length()));
                }
            } while (codes.contains(newCode));
            codes.add(newCode);
            out.writeByte(4);
            writeString(out, newCode);
        } else if (type == 2) {
            out.writeByte(codes.contains(new String(in.readAllBytes(), "ISO-8859-1").trim().toUpperCase()) ? 0 : 5);
        } else if (type == 0 && !codes.contains(code)) {
            out.writeByte(7);
        } else if (type == 0) {
            int table = in.readByte();
            in.skipBytes(4 * 8 + 1);
            byte[] name = new byte[in.readUnsignedByte()];
            in.readFully(name);
            in.readByte();
            int points = in.readInt();
            if (points > 0) {
                scores.add(new Score(code, new String(name, "ISO-8859-1"), points));
            }
            out.writeByte(0);
            table(out, table, code);
        } else {
            out.writeByte(6);
            out.writeByte(-type);
        }
        byte[] body = answer.toByteArray();
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream response = exchange.getResponseBody()) {
            response.write(body);
        }
    }

    /**
     * Table 1 holds each player's best score, table 2 every score sent; both highest first. The
     * data is the row count (at most ten), the player's place in the whole table, then each row:
     * the name (a length byte and its characters), the three characters of the code, the score
     * and two ints the game skips. A player placed below the rows sent takes the last row.
     */
    private void table(DataOutputStream out, int table, String code) throws IOException {
        List<Score> rows = new ArrayList<>();
        for (Score score : scores) {
            int same = -1;
            for (int i = 0; table == 1 && i < rows.size(); i++) {
                if (rows.get(i).code().equals(score.code())) {
                    same = i;
                }
            }
            if (same < 0) {
                rows.add(score);
            } else if (score.points() > rows.get(same).points()) {
                rows.set(same, score);
            }
        }
        rows.sort((a, b) -> b.points() - a.points());
        int place = 0;
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (rows.get(i).code().equals(code)) {
                place = i + 1;
            }
        }
        int count = Math.min(rows.size(), TABLE_ROWS);
        out.writeByte(count);
        if (count == 0) {
            return;
        }
        out.writeInt(place);
        for (int i = 0; i < count; i++) {
            Score row = i == count - 1 && place > count ? rows.get(place - 1) : rows.get(i);
            writeString(out, row.name());
            out.write(row.code().getBytes("ISO-8859-1"));
            out.writeInt(row.points());
            out.writeInt(0);
            out.writeInt(0);
        }
    }

    private static void writeString(DataOutputStream out, String text) throws IOException {
        byte[] bytes = text.getBytes("ISO-8859-1");
        out.writeByte(bytes.length);
        out.write(bytes);
    }
}
