/*
 * Both helpers draw yellow text in GameCanvas.font, anchored at the top left. drawNumber turns the
 * number into text and goes through drawLabel.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Numbers and labels over the play screen.
 */
public final class Hud {
    public static void drawNumber(Graphics g, int x, int y, int number) {
        drawLabel(g, x, y, String.valueOf(number));
    }

    public static void drawLabel(Graphics g, int x, int y, String text) {
        // Font and colour are set on every call because other painting changes the shared
        // Graphics.
        g.setFont(GameCanvas.font);
        g.setColor(0xFFFF00);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
