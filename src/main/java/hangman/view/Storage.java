package hangman.view;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import z.playw.hangman2.GameMIDlet;

/**
 * The play counters, and one request to the score server.
 *
 * The counters (time played, words solved, games started and a fourth one) are kept in the
 * record "hangman2stats"; primaryText shows the totals and secondaryText what this run of the
 * game added.
 *
 * A request is run on its own thread: it POSTs a type byte and the request bytes to the
 * MIDlet's score URL, with the player's code in the X-Player-Code header. The answer's first
 * byte is the status (0 done, anything else a case of the canvas's handleResponse) and the rest
 * is left in response. A request that cannot reach the server ends with status -1.
 */
public final class Storage implements Runnable {

    public static StringBuffer primaryText = new StringBuffer();
    public static StringBuffer secondaryText = new StringBuffer();
    /**
     * The indices are 0 milliseconds played, 1 words, 2 games and 3 the fourth counter.
     */
    private static long[] totals = new long[4];
    private static long[] session = new long[4];

    public int status = -1;
    public ByteArrayInputStream response;
    public Object connection;
    public ByteArrayOutputStream request;
    private final int type;

    static {
        // This runs when the class loads, so the totals start from the saved values before any
        // write adds to them.
        prepare();
    }

    public Storage(int type, ByteArrayOutputStream request) {
        this.type = type;
        this.request = request;
    }

    /** Adds to the counters: milliseconds played, words solved, games started, and the fourth. */
    public static synchronized void write(long time, int words, int games, int extra) {
        long[] added = {time, words, games, extra};
        for (int i = 0; i < 4; i++) {
            totals[i] += added[i];
            session[i] += added[i];
        }
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            writeTo(new DataOutputStream(buffer));
            GameMIDlet.saveRecord("hangman2stats", buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Both texts are rebuilt after every change so they always match the counters.
        describe();
    }

    /** Reads the stored counters. */
    public static synchronized void prepare() {
        DataInputStream in = GameMIDlet.openRecord("hangman2stats");
        try {
            // With no record the totals stay zero. A record shorter than four longs stops reading
            // at its end, and the counters read up to there keep their values.
            for (int i = 0; in != null && i < 4; i++) {
                totals[i] = in.readLong();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        describe();
    }

    /** Writes the counter totals. */
    public static synchronized void writeTo(DataOutputStream out) throws IOException {
        for (int i = 0; i < 4; i++) {
            out.writeLong(totals[i]);
        }
    }

    private static void describe() {
        describe(primaryText, "TOTAL", totals);
        describe(secondaryText, "THIS RUN", session);
    }

    private static void describe(StringBuffer text, String title, long[] counts) {
        text.setLength(0);
        // Time is shown in whole seconds: 61500 ms shows "TIME 61 S".
        text.append(title).append("\nTIME ").append(counts[0] / 1000).append(" S\nWORDS ").append(counts[1])
                .append("\nGAMES ").append(counts[2]).append("\nOTHER ").append(counts[3]);
    }

    public void run() {
        try {
            HttpConnection http = (HttpConnection) Connector.open(GameMIDlet.scoreUrl);
            connection = http;
            http.setRequestMethod(HttpConnection.POST);
            http.setRequestProperty("Content-Type", "application/octet-stream");
            http.setRequestProperty("X-Player-Code", GameMIDlet.registeredCode);
            OutputStream out = http.openOutputStream();
            // write(int) sends only the low 8 bits of type.
            out.write(type);
            out.write(request.toByteArray());
            out.close();
            InputStream in = http.openInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) != -1) {
                answer.write(c);
            }
            in.close();
            response = new ByteArrayInputStream(answer.toByteArray());
            // The status is the first byte, and response is left holding the rest. An empty answer
            // gives -1.
            status = response.read();
        } catch (Exception e) {
            e.printStackTrace();
            status = -1;
        }
    }
}
