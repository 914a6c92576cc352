package unnamed;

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
            InputStream stream = "a".getClass().getResourceAsStream(path);
            byte[] buffer = new byte[256];
            byte[] data = new byte[0];
            int read;
            while ((read = stream.read(buffer)) > 0) {
                byte[] grown = new byte[data.length + read];
                System.arraycopy(data, 0, grown, 0, data.length);
                System.arraycopy(buffer, 0, grown, data.length, read);
                data = grown;
            }

            stream.close();
            entries[slot] = data;
        } catch (Exception e) {
        }
    }
}
