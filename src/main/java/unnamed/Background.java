/*
 * Scrolls the play background by moving two vertical offsets 2 px each frame and drawing
 * GameCanvas.backBuffer at both; update advances them and paint draws.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The play background: two copies of GameCanvas.backBuffer, one above the other, scrolling down.
 */
public final class Background {
    public static final int[] offsets = new int[2];

    public static void update() {
        for (int index = 0; index < 2; ++index) {
            offsets[index] += 2;
            // An offset that reaches 320, wholly below the screen, jumps up by 640. For example,
            // 318 + 2 = 320 becomes -320, two screen heights above.
            if (offsets[index] >= 320) {
                offsets[index] -= 640;
            }
        }
    }

    public static void paint(Graphics g) {
        GameCanvas.resetClip(g);
        g.drawImage(GameCanvas.backBuffer, 0, offsets[0], Graphics.TOP | Graphics.LEFT);
        g.drawImage(GameCanvas.backBuffer, 0, offsets[1], Graphics.TOP | Graphics.LEFT);
    }
}
