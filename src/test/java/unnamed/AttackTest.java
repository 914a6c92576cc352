/*
 * Drives bombs, charge shots, plane 2's blast and the in-play shop on a running MIDlet through
 * Host, reading and writing game fields by reflection. Each test begins with Host.toPlay, which
 * deletes the saved record, and the @After stops the MIDlet, so every test starts from a fresh
 * game. upgradeOwned entries are flipped directly to check what an owned upgrade changes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * The bomb, the charge attacks, the upgrade shop and what its upgrades keep.
 */
public class AttackTest {
    @After
    public void end() throws Exception {
        Host.stop();
    }

    /**
     * Clears the waves and puts an enemy of wave 0 (type 1, 4 hit points) and one of wave 1 (type 2, 12) on screen.
     */
    private static void enemies() throws Exception {
        // Emptying the pool makes the two spawns land in slots 0 and 1, which the loop below and
        // the tests read by index.
        Host.call("Enemies", "reset", new int[0]);
        for (int wave = 0; wave < 2; ++wave) {
            Host.call("Enemies", "spawn", new int[]{wave, 0});
        }
        for (int index = 0; index < 2; ++index) {
            Object enemy = Host.item("Enemies", "pool", index);
            // Puts them at x 20 and 170, 150 pixels apart, and stops their motion so they stay
            // where the checks expect them.
            Host.set(enemy, "x", new Integer(20 + index * 150));
            Host.set(enemy, "y", new Integer(60));
            Host.set(enemy, "dy", new Integer(0));
            Host.set(enemy, "dx", new Integer(0));
        }
    }

    @Test
    public void bombClearsBulletsKillsWeakEnemiesAndTakesOneBomb() throws Exception {
        Host.toPlay(1);
        enemies();
        // An enemy bullet in the Effects pool, so the bomb has something to clear.
        Host.call("Effects", "fire", new int[]{100, 100, 1});
        int bombs = Host.num("Hero", "bombs");
        Host.key(55);
        assertEquals(bombs - 1, Host.num("Hero", "bombs"));
        assertFalse(Host.flag(Host.item("Enemies", "pool", 0), "visible"));
        assertTrue(Host.flag(Host.item("Enemies", "pool", 1), "visible"));
        // All 48 slots of the Effects pool must be empty after the bomb.
        for (int index = 0; index < 48; ++index) {
            assertFalse(Host.flag(Host.item("Effects", "pool", index), "visible"));
        }
        // Waits for Effects.hidden to drop back to false before the next press.
        Host.until("Effects", "hidden", Boolean.FALSE);

        ((int[]) Host.get("GameCanvas", "upgradeOwned"))[1] = 1;
        // With upgrade 1 owned, a second bomb leaves the count at bombs - 1.
        Host.key(55);
        assertEquals(bombs - 1, Host.num("Hero", "bombs"));
        ((int[]) Host.get("GameCanvas", "upgradeOwned"))[1] = 0;
        // With no bombs left and no explosion running, the key must do nothing: the explosion
        // timer stays 0 and no bomb count goes negative.
        Host.set("Hero", "bombs", new Integer(0));
        Host.until("Explosions", "timer", new Integer(0));
        Host.key(55);
        assertEquals(0, Host.num("Explosions", "timer"));
        assertEquals(0, Host.num("Hero", "bombs"));
    }

    /**
     * Key 9 twice: the first press charges, the second fires, with a full gauge only.
     */
    private static void charge(boolean full) throws Exception {
        Host.key(57);
        assertTrue(Host.flag("Hero", "charging"));
        if (full) {
            // Without this wait the second press finds less than 76 energy and fires nothing.
            Host.until("Hero", "energy", new Integer(76));
        }
        Host.key(57);
    }

    @Test
    public void plane1FiresItsShotsWithAFullGaugeOnly() throws Exception {
        Host.toPlay(1);
        // An empty gauge: the second press leaves shot slot 0 unused.
        charge(false);
        assertFalse(Host.flag(Host.item("Shots", "pool", 0), "visible"));
        charge(true);
        assertTrue(Host.flag(Host.item("Shots", "pool", 0), "visible"));
        assertEquals(0, Host.num("Hero", "energy"));
        ((int[]) Host.get("GameCanvas", "upgradeOwned"))[2] = 1;
        // With upgrade 2 owned, firing leaves the gauge at 76 instead of draining it to 0.
        charge(true);
        assertEquals(76, Host.num("Hero", "energy"));
    }

    @Test
    public void plane2BlastDamagesEveryEnemyInIt() throws Exception {
        Host.toPlay(2);
        // Plane 2 is only selectable because toPlay(2) sets saveData[0] first.
        assertEquals(2, Host.num("Hero", "planeType"));
        charge(true);
        enemies();
        // Under the ship's own fire, 20 frames of bullets alone leave 15 hit points standing.
        Host.set(Host.item("Enemies", "pool", 0), "x", new Integer(Host.num(Host.get("Hero", "ship"), "x")));
        // Moving enemy 0 into the ship's column with exactly 15 hit points means only the blast's
        // damage can finish it.
        Host.set(Host.item("Enemies", "pool", 0), "hp", new Integer(15));
        Host.frames(1);
        // Polls for up to 2 s for the blast to end before checking the enemy.
        for (int wait = 0; wait < 100 && Host.flag(Host.get("Blasts", "blast"), "visible"); ++wait) {
            Thread.sleep(20);
        }
        assertFalse(Host.flag(Host.item("Enemies", "pool", 0), "visible"));
        assertEquals(0, Host.num("Hero", "energy"));
    }

    @Test
    public void shopTogglesBoughtUpgradesAndOffersTheOthers() throws Exception {
        Host.toPlay(1);
        // Key 7 opens the settings; keys 3 and 4 move the cursor between 2 and 1, and key 5 there
        // leaves an unbought upgrade at 0.
        Host.key(7);
        assertTrue(Host.flag("GameCanvas", "settingsOpen"));
        Host.key(3);
        assertEquals(2, Host.num("GameCanvas", "settingsCursor"));
        Host.key(4);
        assertEquals(1, Host.num("GameCanvas", "settingsCursor"));
        Host.key(5);
        assertEquals(0, ((int[]) Host.get("GameCanvas", "upgradeOwned"))[1]);
        // Key 6 on an unbought entry opens the item menu offering it, and key 7 closes it again.
        Host.key(6);
        assertTrue(Host.flag("GameCanvas", "itemMenuOpen"));
        Host.key(7);
        assertFalse(Host.flag("GameCanvas", "itemMenuOpen"));

        ((byte[]) Host.get("GameCanvas", "saveData"))[2] = 1;
        // With saveData[2] marking upgrade 1 as bought, key 5 switches it on and refills bombs
        // from 0 to 3, and a second key 5 switches it off.
        Host.set("Hero", "bombs", new Integer(0));
        Host.key(5);
        assertEquals(1, ((int[]) Host.get("GameCanvas", "upgradeOwned"))[1]);
        assertEquals(3, Host.num("Hero", "bombs"));
        Host.key(5);
        assertEquals(0, ((int[]) Host.get("GameCanvas", "upgradeOwned"))[1]);
        Host.key(7);
        assertFalse(Host.flag("GameCanvas", "settingsOpen"));
    }
}
