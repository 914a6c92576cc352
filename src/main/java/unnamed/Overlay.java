/*
 * paint both draws the banner and moves it, so it rises once per paint. Starting at y 44, it
 * clears showBanner on the 37th paint, when y reaches -30. x 42 centres the 156 px box on the 240
 * px screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The title banner shown while GameCanvas.showBanner is set. It rises 2 px a frame and clears
 * showBanner once it has left the screen.
 */
public final class Overlay {
    public static int x = 42;
    public static int y = 44;

    public static void paint(Graphics g) {
        GameCanvas.resetClip(g);
        g.setColor(0x802000);
        g.fillRect(x, y, 156, 28);
        g.setColor(0xFFFFFF);
        g.drawRect(x, y, 155, 27);
        g.setFont(GameCanvas.font);
        g.drawString("战争机器", x + 78, y + 6, Graphics.TOP | Graphics.HCENTER);
        y -= 2;
        if (y + 28 < 0) {
            GameCanvas.showBanner = false;
        }
    }
}
