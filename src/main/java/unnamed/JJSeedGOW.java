/*
 * The host calls startApp, pauseApp and destroyApp. startApp builds the single GameCanvas on its
 * first call and starts it as a thread, and paused is the only state the other calls change.
 * instance and the sound slot numbers are static, so other classes reach them without a reference.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the host starts. It shows the GameCanvas and runs it on its own thread.
 */
public final class JJSeedGOW extends MIDlet {
    public static JJSeedGOW instance;
    public static boolean paused;
    /**
     * SoundBank slots of the three enemy bullet sounds.
     */
    public static final int enemyBullet1 = 0;
    public static final int enemyBullet2 = 1;
    public static final int enemyBullet3 = 2;
    private GameCanvas canvas;

    public JJSeedGOW() {
        // GameCanvas's static block reads instance.
        instance = this;
    }

    /**
     * The first start creates the canvas and its thread; a start after pauseApp just goes on.
     */
    protected void startApp() {
        paused = false;
        // canvas stays set after a pause, so a later startApp makes neither a second canvas nor a
        // second thread.
        if (canvas == null) {
            canvas = new GameCanvas();
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(canvas).start();
        }
    }

    protected void pauseApp() {
        paused = true;
    }

    /**
     * GameCanvas.run calls this after saving the record.
     */
    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
