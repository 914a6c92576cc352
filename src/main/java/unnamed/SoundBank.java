/*
 * load copies a resource into entries[slot] in 256-byte reads. The slots are the ones numbered in
 * JJSeedGOW.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Sound effects held in memory, one per slot.
 */
public final class SoundBank {
    public static final byte[][] entries = new byte[3][];

    /**
     * Reads the resource at path into the slot. A missing resource leaves the slot empty.
     */
    public static void load(int slot, String path) {
        try {
            // The String class serves only to reach getResourceAsStream.
            InputStream stream = "a".getClass().getResourceAsStream(path);
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[256];
            int read;
            // The loop stops when read returns -1 at the end of the stream, or 0.
            while ((read = stream.read(buffer)) > 0) {
                data.write(buffer, 0, read);
            }

            stream.close();
            // The slot is set only after the whole resource has been read, so a failed read leaves
            // the slot's previous content.
            entries[slot] = data.toByteArray();
        } catch (Exception e) {
        }
    }
}
