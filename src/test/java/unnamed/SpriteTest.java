/*
 * Drives the game through the Host harness to check plane select and the briefing, and tests
 * Sprite directly on a byte stream built here. The game tests start at Host.toPlaneSelect, send
 * keys and let frames pass so the game loop can react and redraw. They then read GameCanvas fields
 * by name and screen pixels. The sprite test assembles two PNG sheets and the module, frame and
 * animation tables in little-endian order, loads them, draws into an image and reads pixels back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

/**
 * Plane select and the briefing as drawn, and the rules of Sprite.
 */
public class SpriteTest {
    @After
    public void end() throws Exception {
        // Runs after every test, even a failed one, so the next test starts its own host.
        Host.stop();
    }

    @Test
    public void planeSelectDrawsBothPlanesAndThePlane2Offer() throws Exception {
        Host.toPlaneSelect();
        assertEquals(0xC8C8C8, Host.pixel(60, 100));
        assertEquals(0x28568D, Host.pixel(4, 100));
        // Key 4 moves characterType to 2; the three frames let the loop apply it and redraw before
        // the reads.
        Host.key(4);
        Host.frames(3);
        assertEquals(2, Host.num("GameCanvas", "characterType"));
        assertEquals(0, Host.pixel(4, 100));
        assertEquals(0xC8C8C8, Host.pixel(60, 70));
        // Confirming with characterType 2 leads to screenState 2, while confirming with
        // characterType 1 below leads to 5.
        Host.key(5);
        assertEquals(2, Host.num("GameCanvas", "screenState"));
        Host.key(3);
        Host.frames(3);
        assertEquals(1, Host.num("GameCanvas", "characterType"));
        Host.key(5);
        assertEquals(5, Host.num("GameCanvas", "screenState"));
    }

    @Test
    public void briefingShowsTheEnemyAndAnimationAndLeftSoftKeyPlays() throws Exception {
        Host.toPlaneSelect();
        Host.key(5);
        Host.frames(15);
        // Fifteen frames give the briefing time to appear; explosionFrame must then change within
        // six more frames, which shows the animation is running.
        assertEquals(0xB400B4, Host.pixel(120, 100));
        int step = Host.num("GameCanvas", "explosionFrame");
        Host.frames(6);
        assertNotEquals(step, Host.num("GameCanvas", "explosionFrame"));
        Host.key(6);
        // The loop waits for screenState 3, and three more frames let the new screen draw before
        // its pixel is read.
        Host.until("GameCanvas", "screenState", 3);
        Host.frames(3);
        assertEquals(0x0A3C1E, Host.pixel(4, 200));
    }

    /**
     * Builds a 6x4 PNG whose columns 0 to 3 hold color and columns 4 and 5 green, so both sheets
     * share the same green corner.
     */
    private static byte[] png(int color) throws Exception {
        BufferedImage image = new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 6; ++x) {
            for (int y = 0; y < 4; ++y) {
                image.setRGB(x, y, x < 4 ? color : 0x00FF00);
            }
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * Writes value least significant byte first; write keeps only the low eight bits of each
     * shift, so 300 in two bytes gives 0x2C, then 0x01.
     */
    private static void put(ByteArrayOutputStream out, int value, int bytes) {
        for (int index = 0; index < bytes; ++index) {
            out.write(value >> index * 8);
        }
    }

    /**
     * Two sheets, red and blue; module 0 the 4x4 left part, module 1 the 2x2 green corner; frame
     * 0 both modules, module 1 at (6, 1); frame 1 module 1 alone; animation 0 frames 0 and 1.
     */
    private static Sprite sprite() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(7);
        // Sheet count, matching the loop below; each sheet goes out as a two-byte length followed
        // by its PNG bytes.
        out.write(2);
        int[] colors = {0xFF0000, 0x0000FF};
        for (int sheet = 0; sheet < 2; ++sheet) {
            byte[] png = png(colors[sheet]);
            put(out, png.length, 2);
            out.write(png);
        }

        // Module count 2, then x, y, width and height of each module, then frame count 2, each as
        // two bytes.
        int[] numbers = {2, 0, 0, 4, 4, 4, 0, 2, 2, 2};
        for (int index = 0; index < numbers.length; ++index) {
            put(out, numbers[index], 2);
        }

        // Frame 0: a one-byte module count, then the module index, x and y of each module as two
        // bytes each.
        out.write(2);
        put(out, 0, 2);
        put(out, 0, 2);
        put(out, 0, 2);
        put(out, 1, 2);
        put(out, 6, 2);
        put(out, 1, 2);
        out.write(1);
        // One animation; its frame count is one byte, and each entry is a two-byte frame index and
        // a one-byte duration, 3 and 5, as frameDuration checks below.
        put(out, 1, 2);
        put(out, 0, 2);
        put(out, 0, 2);
        put(out, 1, 2);
        out.write(2);
        put(out, 0, 2);
        out.write(3);
        put(out, 1, 2);
        out.write(5);
        Sprite sprite = new Sprite();
        sprite.load(out.toByteArray(), 1);
        return sprite;
    }

    /**
     * Reads one pixel through getRGB and drops the alpha byte so it compares with plain RGB
     * constants.
     */
    private static int at(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void spriteFramesAnimationsPalettesAndUnpreparedDrawing() throws Exception {
        Host.start(true);
        Sprite sprite = sprite();
        Image image = Image.createImage(32, 32);
        Graphics g = image.getGraphics();
        // Drawn before prepare or createImages is called. Frame 0 at (10, 10) puts module 0 on
        // 10..13 both ways and module 1, at offset (6, 1), on x 16..17 and y 11..12. Point (14,
        // 10) falls in the gap and (16, 10) lies just above module 1, so both keep the white a new
        // mutable image starts with.
        sprite.drawFrame(g, 0, 10, 10, 0, 0, 0);
        assertEquals(0xFF0000, at(image, 10, 10));
        assertEquals(0xFF0000, at(image, 13, 13));
        assertEquals(0x00FF00, at(image, 16, 11));
        assertEquals(0xFFFFFF, at(image, 14, 10));
        assertEquals(0xFFFFFF, at(image, 16, 10));

        // palette is set before prepare and createImages so that the rebuilt images come from the
        // blue sheet.
        sprite.palette = 1;
        sprite.prepare(0, 0, -1, -1);
        sprite.createImages();
        // With the sixth argument 2, x 1 stays white and x 2 is blue, so the drawing does not
        // start at x 0.
        sprite.drawFrame(g, 0, 0, 20, 0, 2, 0);
        assertEquals(0x0000FF, at(image, 2, 20));
        assertEquals(0xFFFFFF, at(image, 1, 20));

        assertEquals(2, sprite.frameCount(0));
        assertEquals(3, sprite.frameDuration(0, 0));
        assertEquals(5, sprite.frameDuration(0, 1));
        // Index 1 of animation 0 is frame 1, which holds module 1 alone, so the 2x2 green lands on
        // x 24..25 and x 26 stays white.
        sprite.drawAnimation(g, 0, 1, 24, 0, 0, 0, 0);
        assertEquals(0x00FF00, at(image, 24, 0));
        assertEquals(0xFFFFFF, at(image, 26, 0));
    }
}
