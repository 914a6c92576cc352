/*
 * Plays through a level on the running MIDlet with Host: ship movement and firing, scoring,
 * pickups, lives, the boss sequence, level and round changes, the death screen, and hiding the
 * display. Some tests let the game run and poll. shotsKill... freezes the game with
 * GameCanvas.suspended and calls game methods directly, so each step's result is exact. Each test
 * starts fresh through Host.toPlay, and the @After stops the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Play, the boss and level end, death, suspend, and the rules they rest on.
 */
public class PlayTest {
    /**
     * The empty argument list for Host.call.
     */
    private static final int[] NONE = new int[0];

    @After
    public void end() throws Exception {
        Host.stop();
    }

    private static Object ship() throws Exception {
        return Host.get("Hero", "ship");
    }

    private static Object enemy(int index) throws Exception {
        return Host.item("Enemies", "pool", index);
    }

    @Test
    public void levelPlaysShipMovesAndFiresEnemiesComeShootAndDie() throws Exception {
        Host.toPlay(1);
        assertEquals(1, Host.num("Stage", "level"));
        assertEquals("1-1", ((String[]) Host.get("Stage", "titles"))[1]);
        // Three frames of key 3 move the ship left of x 80, where Stage.start put it.
        Host.hold(3, 3);
        assertTrue(Host.num(ship(), "x") < 80);
        boolean shot = false;
        // Polls for up to 8 s until a kill has been counted and an Effects slot has been seen
        // showing; shot stays true once any of the 48 slots was visible.
        for (int wait = 0; wait < 400 && (Host.num("GameCanvas", "killCount") == 0 || !shot); ++wait) {
            for (int index = 0; index < 48; ++index) {
                shot |= Host.flag(Host.item("Effects", "pool", index), "visible");
            }
            Thread.sleep(20);
        }
        assertTrue(shot);
        assertTrue(Host.num("GameCanvas", "killCount") > 0);
        assertTrue(Host.num("Hero", "score") >= 100);
    }

    /**
     * Run from the test thread while the game is suspended, so nothing else moves.
     */
    @Test
    public void shotsKillPickupsHelpHitsCostLivesAndTheBossEndsTheLevel() throws Exception {
        Host.toPlay(1);
        Host.set("GameCanvas", "suspended", Boolean.TRUE);
        Host.frames(0);
        // An enemy of wave 0 in slot 0, moved to (100, 100) with 1 hit point.
        Host.call("Enemies", "spawn", new int[]{0, 0});
        Object enemy = enemy(0);
        Host.set(enemy, "x", new Integer(100));
        Host.set(enemy, "y", new Integer(100));
        Host.set(enemy, "hp", new Integer(1));
        int score = Host.num("Hero", "score");
        // Fired at (104, 110), inside the enemy at (100, 100), so one collision pass kills it,
        // adds 300 points and counts one kill.
        Host.call("Bullets", "fire", new int[]{104, 110, 0, 1});
        Host.call("Bullets", "checkCollisions", NONE);
        assertFalse(Host.flag(enemy, "visible"));
        assertEquals(score + 300, Host.num("Hero", "score"));
        assertEquals(1, Host.num("GameCanvas", "killCount"));

        int x = Host.num(ship(), "x");
        int y = Host.num(ship(), "y");
        // Pickups of kinds 0 and 1 dropped on the ship, so one collision pass collects both:
        // weaponLevel becomes 1 and bombs rises by one.
        Host.call("Pickups", "drop", new int[]{x, y, 0});
        Host.call("Pickups", "drop", new int[]{x, y, 1});
        int bombs = Host.num("Hero", "bombs");
        Host.call("Pickups", "checkCollisions", NONE);
        assertEquals(1, Host.num("Hero", "weaponLevel"));
        assertEquals(bombs + 1, Host.num("Hero", "bombs"));

        Host.set("Hero", "lives", new Integer(2));
        // The second hit straight after the first costs nothing: lives only goes from 2 to 1 while
        // hitTimer is still running.
        Host.call("Hero", "hit", NONE);
        Host.call("Hero", "hit", NONE);
        assertEquals(1, Host.num("Hero", "lives"));
        // Resetting hitTimer lets the next hit count; with upgradeOwned[0] set, that hit still
        // leaves lives at 1.
        Host.set("Hero", "hitTimer", new Integer(0));
        ((int[]) Host.get("GameCanvas", "upgradeOwned"))[0] = 1;
        Host.call("Hero", "hit", NONE);
        assertEquals(1, Host.num("Hero", "lives"));
        ((int[]) Host.get("GameCanvas", "upgradeOwned"))[0] = 0;
        Host.set("Hero", "hitTimer", new Integer(0));
        // With no protection and one life left, the hit kills the ship.
        Host.call("Hero", "hit", NONE);
        assertTrue(Host.flag("Hero", "dead"));

        // The boss waits for the last wave and for every enemy to be gone.
        Host.set("Hero", "dead", Boolean.FALSE);
        // dead is cleared first, and start(1) then resets the waves.
        Host.call("Stage", "start", new int[]{1});
        // Puts the stage on the last frame of the last wave: one update rolls wave over to
        // waveCount and stops spawning.
        Host.set("Stage", "wave", new Integer(((Integer) Host.call("Stage", "waveCount", NONE)).intValue() - 1));
        Host.set("Stage", "waveTimer", new Integer(89));
        // A live enemy keeps the boss warning off through the second update.
        Host.call("Enemies", "spawn", new int[]{0, 0});
        Host.call("Stage", "update", NONE);
        Host.call("Stage", "update", NONE);
        assertFalse(Host.flag("Enemies", "spawning"));
        assertFalse(Host.flag("Enemies", "bossWarning"));
        // Once slot 0 is hidden, the first update raises the warning and 45 more bring the boss:
        // Prompt is visible for calls 0 to 44 and gone at 45.
        Host.set(enemy(0), "visible", Boolean.FALSE);
        for (int frame = 0; frame < 46; ++frame) {
            Host.call("Stage", "update", NONE);
            assertEquals(frame < 45, Host.flag("Prompt", "visible"));
        }
        assertTrue(Host.flag("Enemies", "bossActive"));
        Object boss = Host.get("Enemies", "boss");
        Host.set(boss, "hp", new Integer(1));
        // The bullet is placed 40 to the right of the boss's x and 20 below its y, so it lands on
        // the boss; with 1 hit point it is the killing shot that starts the fade out.
        Host.call("Bullets", "fire", new int[]{Host.num(boss, "x") + 40, Host.num(boss, "y") + 20, 0, 1});
        Host.call("Bullets", "checkCollisions", NONE);
        assertFalse(Host.flag("Enemies", "bossActive"));
        assertTrue(Host.flag("GameCanvas", "fadingOut"));

        // start must bring back a hidden ship that cannot be controlled.
        Host.set(ship(), "visible", Boolean.FALSE);
        Host.set("Hero", "controllable", Boolean.FALSE);
        Host.call("Stage", "start", new int[]{2});
        assertTrue(Host.flag(ship(), "visible"));
        assertTrue(Host.flag("Hero", "controllable"));
    }

    /**
     * Skips to the boss, kills it and lets the ship fly off.
     */
    private static void killBoss() throws Exception {
        // Stopping spawning and hiding all 16 pool slots lets Stage.update go straight to the
        // warning and the boss.
        Host.set("Enemies", "spawning", Boolean.FALSE);
        for (int index = 0; index < 16; ++index) {
            Host.set(enemy(index), "visible", Boolean.FALSE);
        }
        Host.until("Enemies", "bossActive", Boolean.TRUE);
        // The game's own frame sees hp 0, ends the boss and starts the fade.
        Host.set(Host.get("Enemies", "boss"), "hp", new Integer(0));
        Host.until("GameCanvas", "fadingOut", Boolean.TRUE);
        // Moves the fade and the fly-off forward (fadeTimer 80, ship at y -5), so the wait below
        // does not sit through them.
        Host.set("GameCanvas", "fadeTimer", new Integer(80));
        Host.set(ship(), "y", new Integer(-5));
        Host.until("GameCanvas", "fadingOut", Boolean.FALSE);
    }

    @Test
    public void bossDeathLeadsToStatsNextLevelAndAfterLevel4RoundTwo() throws Exception {
        Host.toPlay(1);
        ((int[]) Host.get("GameCanvas", "upgradeOwned"))[0] = 1;
        killBoss();
        // State 7 is the stats screen. Key 7 leads to state 5, and key 6 there starts level 2 with
        // the ship back under control.
        Host.until("GameCanvas", "screenState", 7);
        Host.key(7);
        assertEquals(5, Host.num("GameCanvas", "screenState"));
        Host.key(6);
        Host.until("GameCanvas", "levelIntro", Boolean.FALSE);
        assertEquals(2, Host.num("Stage", "level"));
        assertTrue(Host.flag(ship(), "visible"));
        assertTrue(Host.flag("Hero", "controllable"));

        // Level 4's boss ends the round: a prompt opens, and key 6 starts round two back at level
        // 1 with the titles rewritten.
        Host.set("Stage", "level", new Integer(4));
        killBoss();
        assertTrue(Host.flag("GameCanvas", "newRoundPromptOpen"));
        Host.key(6);
        Host.until("GameCanvas", "levelIntro", Boolean.FALSE);
        assertTrue(Host.flag("Stage", "secondRound"));
        assertEquals(1, Host.num("Stage", "level"));
        assertEquals("2-1", ((String[]) Host.get("Stage", "titles"))[1]);
        // In round two, a boss kill leads to level 2's play (state 3) without the test pressing a
        // key.
        killBoss();
        Host.until("GameCanvas", "levelIntro", Boolean.FALSE);
        assertEquals(3, Host.num("GameCanvas", "screenState"));
        assertEquals(2, Host.num("Stage", "level"));
    }

    private static void die() throws Exception {
        // One life and no hit protection, so a single Effects shot of kind 3, fired at the ship's
        // x + 9, y - 8, kills it.
        Host.set("Hero", "lives", new Integer(1));
        Host.set("Hero", "hitTimer", new Integer(0));
        Host.call("Effects", "fire", new int[]{Host.num(ship(), "x") + 9, Host.num(ship(), "y") - 8, 3});
        Host.until("Hero", "dead", Boolean.TRUE);
    }

    @Test
    public void deathOffersRevivalOrTheMenu() throws Exception {
        Host.toPlay(1);
        die();
        Host.frames(2);
        // Pixel (4, 120) reads black on the death screen.
        assertEquals(0, Host.pixel(4, 120));
        // Key 6 revives the ship with 5 lives; on the second death, key 7 returns to the main
        // menu, state 1.
        Host.key(6);
        assertFalse(Host.flag("Hero", "dead"));
        assertEquals(5, Host.num("Hero", "lives"));
        assertTrue(Host.flag(ship(), "visible"));
        die();
        Host.key(7);
        assertEquals(1, Host.num("GameCanvas", "screenState"));
    }

    @Test
    public void hidingPausesAndShowingResumes() throws Exception {
        Host.toPlay(1);
        Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        Displayable canvas = display.getCurrent();
        // Showing another Displayable hides the canvas, which must set both suspended and paused.
        display.setCurrent(new Form(""));
        Host.until("GameCanvas", "suspended", Boolean.TRUE);
        assertTrue(Host.flag("GameCanvas", "paused"));
        int tick = Host.num("GameCanvas", "tickCount");
        // tickCount must not move for 300 ms while the canvas is hidden.
        Thread.sleep(300);
        assertEquals(tick, Host.num("GameCanvas", "tickCount"));
        display.setCurrent(canvas);
        Host.until("GameCanvas", "suspended", Boolean.FALSE);
        Host.frames(3);
        // Showing the canvas again resumes play and clears paused.
        assertFalse(Host.flag("GameCanvas", "paused"));

        // The pause menu opened before hiding still answers its keys after showing.
        Host.key(6);
        display.setCurrent(new Form(""));
        Host.until("GameCanvas", "suspended", Boolean.TRUE);
        display.setCurrent(canvas);
        Host.until("GameCanvas", "suspended", Boolean.FALSE);
        // Key 2 after the round trip moves the pause menu to entry 1, which shows the menu kept
        // its state.
        Host.key(2);
        assertTrue(Host.flag("GameCanvas", "paused"));
        assertEquals(1, Host.num("GameCanvas", "menuIndex"));
    }
}
