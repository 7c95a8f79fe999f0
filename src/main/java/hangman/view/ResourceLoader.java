/*
 * Gives one shared loader for files at the root of the JAR: loadData opens a stream, loadBytes
 * reads a whole file into memory and loadImage decodes an image, each throwing a RuntimeException
 * naming the file when it cannot be had.
 */
package hangman.view;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/** Reads the game's files from the root of its JAR. */
public final class ResourceLoader {

    private static ResourceLoader instance;

    /**
     * Creates the loader on the first call; every later call returns that same one.
     */
    public static ResourceLoader getInstance() {
        if (instance == null) {
            instance = new ResourceLoader();
        }
        return instance;
    }

    public InputStream loadData(String name) {
        // The leading slash makes the name absolute, so it is found from the JAR root, not from
        // this class's package.
        InputStream in = getClass().getResourceAsStream("/" + name);
        if (in == null) {
            throw new RuntimeException("missing resource " + name);
        }
        return in;
    }

    public byte[] loadBytes(String name) throws IOException {
        InputStream in = loadData(name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        // Each read gives up to 1024 bytes, or -1 at the end; only the n bytes read are copied.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    public Image loadImage(String name) {
        try {
            return Image.createImage("/" + name);
        } catch (IOException e) {
            throw new RuntimeException("missing image " + name);
        }
    }
}
