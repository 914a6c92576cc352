/*
 * Parses one sprite entry in load, keeping the raw byte array but only the positions of its PNG
 * sheets, then draws frames built from modules, which are rectangles of a sheet. sheet decodes
 * each sheet once, on first use, and caches it. createImages cuts modules of the palettes and
 * modules chosen by prepare into their own images, which drawModule prefers over cutting from the
 * sheet at draw time. drawFrame and drawAnimation build on drawModule and draw with the current
 * palette. load must come before any other call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite read from one entry of pack "/1". All numbers are little-endian:
 * <pre>
 * u8 sheet count, then per sheet: u16 length and that many bytes of PNG (one sheet per palette)
 * u16 module count, then per module: u16 x, y, width, height, a rectangle of the sheet
 * u16 frame count, then per frame: u8 part count, then per part: u16 module, s16 dx, s16 dy
 * u16 animation count, then per animation: u8 step count, then per step: u16 frame, u8 ticks
 * </pre>
 * palette picks the sheet to draw from. prepare and createImages cut modules into images
 * ahead of time; other modules are drawn straight from their sheet, decoded when first needed.
 */
public final class Sprite {
    public int palette;
    /**
     * The pack's bytes stay referenced after load, because sheet decodes from them later.
     */
    private byte[] data;
    private int position;
    private int[] sheetOffsets;
    private int[] sheetLengths;
    private Image[] sheets;
    private Image[][] moduleImages;
    /**
     * Four shorts per module (x, y, width, height), so module m starts at index m * 4.
     */
    private short[] modules;
    /**
     * Per frame, three shorts per part: module, dx, dy.
     */
    private short[][] frames;
    /**
     * Per animation, two shorts per step: frame, ticks.
     */
    private short[][] animations;
    private int firstPalette;
    private int lastPalette;
    private int firstModule;
    private int lastModule;

    public void load(byte[] bytes, int offset) {
        data = bytes;
        position = offset;
        int count = readByte();
        sheetOffsets = new int[count];
        sheetLengths = new int[count];
        sheets = new Image[count];
        moduleImages = new Image[count][];
        for (int index = 0; index < count; ++index) {
            // The PNG bytes are only skipped here; their offset and length are kept for sheet.
            sheetLengths[index] = readShort();
            sheetOffsets[index] = position;
            position += sheetLengths[index];
        }

        count = readShort();
        modules = new short[count * 4];
        for (int index = 0; index < modules.length; ++index) {
            modules[index] = (short) readShort();
        }

        frames = readLists(3);
        animations = readLists(2);
    }

    /**
     * Each list is a count byte, then that many groups of a u16 and (size - 1) more values:
     * s16 offsets for frames, a u8 duration for animations.
     */
    private short[][] readLists(int size) {
        short[][] lists = new short[readShort()][];
        for (int index = 0; index < lists.length; ++index) {
            short[] list = new short[readByte() * size];
            for (int item = 0; item < list.length; ++item) {
                // For animations, every second value (the ticks) is a single byte. Everything else
                // is a u16 cast to short, which turns 0xFFFE into -2 and so carries the signed
                // offsets.
                list[item] = (short) (size == 2 && item % 2 == 1 ? readByte() : readShort());
            }

            lists[index] = list;
        }

        return lists;
    }

    private int readByte() {
        // & 255 undoes Java's signed byte, so 0xFF reads as 255, not -1.
        return data[position++] & 255;
    }

    private int readShort() {
        // Low byte first: the bytes 0x34 then 0x12 read as 0x1234.
        return readByte() | readByte() << 8;
    }

    /**
     * Marks the palettes and modules that createImages cuts; -1 means up to the last one.
     */
    public void prepare(int fromPalette, int fromModule, int toPalette, int toModule) {
        firstPalette = fromPalette;
        firstModule = fromModule;
        // prepare(0, 0, -1, -1) covers every palette and every module.
        lastPalette = toPalette == -1 ? sheets.length - 1 : toPalette;
        lastModule = toModule == -1 ? modules.length / 4 - 1 : toModule;
    }

    public void createImages() {
        for (int sheet = firstPalette; sheet <= lastPalette; ++sheet) {
            // Each covered palette gets an array for all modules, but only firstModule to
            // lastModule are filled. The rest stay null, and drawModule cuts them from the sheet
            // instead.
            moduleImages[sheet] = new Image[modules.length / 4];
            for (int module = firstModule; module <= lastModule; ++module) {
                int base = module * 4;
                // Copies the module's rectangle out of the decoded sheet with no transform.
                moduleImages[sheet][module] = Image.createImage(sheet(sheet), modules[base], modules[base + 1], modules[base + 2], modules[base + 3], 0);
            }
        }
    }

    private Image sheet(int index) {
        if (sheets[index] == null) {
            sheets[index] = Image.createImage(data, sheetOffsets[index], sheetLengths[index]);
        }

        return sheets[index];
    }

    /**
     * transform is one of the MIDP Sprite transforms and turns the module in place.
     */
    public void drawModule(Graphics g, int module, int x, int y, int transform) {
        // A palette that createImages never covered has no array, so its modules are drawn from
        // the sheet.
        Image[] images = moduleImages[palette];
        if (images != null && images[module] != null) {
            // A cut image is drawn whole, the region being its full size, with the transform
            // applied.
            g.drawRegion(images[module], 0, 0, images[module].getWidth(), images[module].getHeight(), transform, x, y, Graphics.TOP | Graphics.LEFT);
            return;
        }

        int base = module * 4;
        g.drawRegion(sheet(palette), modules[base], modules[base + 1], modules[base + 2], modules[base + 3], transform, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws every module of the frame at its offset from (x + dx, y + dy).
     */
    public void drawFrame(Graphics g, int frame, int x, int y, int transform, int dx, int dy) {
        short[] parts = frames[frame];
        for (int part = 0; part < parts.length; part += 3) {
            drawModule(g, parts[part], x + dx + parts[part + 1], y + dy + parts[part + 2], transform);
        }
    }

    public void drawAnimation(Graphics g, int animation, int step, int x, int y, int transform, int dx, int dy) {
        // Steps are stored in pairs, so step s is at index 2 * s and its ticks at 2 * s + 1.
        drawFrame(g, animations[animation][step * 2], x, y, transform, dx, dy);
    }

    /**
     * Ticks that the step stays on screen.
     */
    public int frameDuration(int animation, int step) {
        return animations[animation][step * 2 + 1];
    }

    public int frameCount(int animation) {
        // Two values per step, so a 12-value list has 6 steps.
        return animations[animation].length / 2;
    }
}
