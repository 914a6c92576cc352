/*
 * Walks the paid features through the running MIDlet. Each purchase key leads to the SMS screen,
 * which hands back to a given state with previousState 99, and the paid flags land in saveData
 * entries. SmsSender.paid is set by reflection to choose between a refused and a granted payment.
 * Several tests stop and restart the MIDlet without deleting the record, to check that the bought
 * flags and smsCount were saved.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.After;
import org.junit.Test;

/**
 * Activation, plane 2, all levels, the shop items, the QQ screens and upload, the SMS screen and
 * purchases kept over a restart. The stand-in answers unpaid unless paid(true).
 */
public class PurchaseTest {
    @After
    public void end() throws Exception {
        Host.stop();
    }

    private static void paid(boolean answer) throws Exception {
        // A fully qualified name, so Host loads the class outside the game package.
        Host.set("com.ophyer.SmsSender", "paid", Boolean.valueOf(answer));
    }

    private static byte[] saved() throws Exception {
        return (byte[]) Host.get("GameCanvas", "saveData");
    }

    /**
     * Presses the key that asks for the purchase, then waits for the SMS screen to hand back.
     */
    private static void buy(int key, int back) throws Exception {
        Host.key(key);
        Host.until("GameCanvas", "screenState", new Integer(back));
        // Every return checked here leaves previousState at 99.
        assertEquals(99, Host.num("GameCanvas", "previousState"));
    }

    @Test
    public void activationAndPlane2FailUnpaidApplyPaidAndSurviveARestart() throws Exception {
        Host.toMenu(true);
        // Without activation, key 5 on the menu opens state 50, the purchase offer.
        Host.key(5);
        assertEquals(50, Host.num("GameCanvas", "screenState"));
        // Unpaid: back to the menu with saveData[5] still 0.
        buy(6, 1);
        assertEquals(0, saved()[5]);
        Host.key(5);
        paid(true);
        // Paid: on to plane select (state 2), with two SMS counted and both entries 4 and 5 set by
        // one payment.
        buy(6, 2);
        assertEquals(2, Host.num("GameCanvas", "smsCount"));
        assertEquals(1, saved()[4]);
        assertEquals(1, saved()[5]);

        paid(false);
        // Key 4 moves to plane 2. Unpaid, the game stays at plane select; paid, it sets
        // saveData[0] and goes on to state 5.
        Host.key(4);
        buy(6, 2);
        assertEquals(0, saved()[0]);
        paid(true);
        buy(6, 5);
        assertEquals(1, saved()[0]);

        Host.stop();
        // start(false) keeps the record files, so the flags and the SMS count are read back.
        Host.start(false);
        assertEquals(1, saved()[0]);
        assertEquals(1, saved()[5]);
        assertEquals(2, Host.num("GameCanvas", "smsCount"));
    }

    /**
     * Whether the right soft key's label, outlined in white, is drawn.
     */
    private static boolean labelShown() throws Exception {
        for (int x = 200; x < 240; ++x) {
            for (int y = 300; y < 320; ++y) {
                // Any pixel with the top bit set in every channel counts as light, which is enough
                // to find the white outline in the corner from x 200 to 239, y 300 to 319.
                if ((Host.pixel(x, y) & 0x808080) == 0x808080) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The briefing after level 1, without all levels bought.
     */
    private static void toLevel1Briefing() throws Exception {
        // Clears the all-levels flag that toPlaneSelect set, so the briefing offers the purchase.
        saved()[4] = 0;
        Host.set("Stage", "level", new Integer(1));
        Host.key(5);
        Host.frames(15);
    }

    @Test
    public void allLevelsAreOfferedAfterLevel1WithAMenuKey() throws Exception {
        Host.toPlaneSelect();
        toLevel1Briefing();
        // Black at (4, 120) and a label on the right soft key mark the offer.
        assertEquals(0, Host.pixel(4, 120));
        assertTrue(labelShown());
        buy(6, 5);
        assertEquals(0, saved()[4]);
        Host.set("Hero", "score", new Integer(500));
        // Refusing with key 7 returns to the menu and clears the score.
        Host.key(7);
        assertEquals(1, Host.num("GameCanvas", "screenState"));
        assertEquals(0, Host.num("Hero", "score"));

        Host.key(5);
        toLevel1Briefing();
        paid(true);
        buy(6, 5);
        assertEquals(1, saved()[4]);
        Host.frames(15);
        // Once bought, the pixel is no longer black and the label is gone, and key 6 goes to play.
        assertNotEquals(0, Host.pixel(4, 120));
        assertFalse(labelShown());
        Host.key(6);
        assertEquals(3, Host.num("GameCanvas", "screenState"));
        Host.stop();
        Host.start(false);
        assertEquals(1, saved()[4]);
    }

    @Test
    public void shopItemsFailBackIntoTheShopAndPaidSwitchOn() throws Exception {
        Host.toPlay(1);
        // Key 7 opens the settings and key 6 asks to buy the first item; unpaid, the SMS screen
        // returns to play with the settings still open.
        Host.key(7);
        Host.key(6);
        buy(6, 3);
        assertTrue(Host.flag("GameCanvas", "settingsOpen"));
        assertEquals(0, saved()[2]);
        paid(true);
        Host.key(6);
        buy(6, 3);
        assertEquals(1, saved()[2]);
        // Key 4 moves to the next item; paying sets saveData[3], and both upgradeOwned[1] and [2]
        // are on.
        Host.key(4);
        Host.key(6);
        buy(6, 3);
        assertEquals(1, saved()[3]);
        int[] upgrades = (int[]) Host.get("GameCanvas", "upgradeOwned");
        assertEquals(1, upgrades[1]);
        assertEquals(1, upgrades[2]);
        Host.stop();
        Host.start(false);
        // The upgrades come back from the record after the restart.
        assertEquals(1, ((int[]) Host.get("GameCanvas", "upgradeOwned"))[2]);
        assertEquals(1, saved()[2]);
    }

    @Test
    public void qqScreensOpenPageTakeDigitsUploadSignedAndCancel() throws Exception {
        Host.toMenu(true);
        // Keys 2, 2 and 5 open an entry from the menu; key 7 closes it with helpOpen false and
        // state 1, and another key 7 opens state 9.
        Host.key(2);
        Host.key(2);
        Host.key(5);
        Host.key(7);
        assertFalse(Host.flag("GameCanvas", "helpOpen"));
        assertEquals(1, Host.num("GameCanvas", "screenState"));
        Host.key(7);
        assertEquals(9, Host.num("GameCanvas", "screenState"));
        // In state 9, key 3 moves qqMenuIndex to 2 and two presses of key 4 bring it back to 1;
        // key 6 on that entry stays in state 9.
        Host.key(3);
        assertEquals(2, Host.num("GameCanvas", "qqMenuIndex"));
        Host.key(4);
        Host.key(4);
        assertEquals(1, Host.num("GameCanvas", "qqMenuIndex"));
        Host.key(6);
        assertEquals(9, Host.num("GameCanvas", "screenState"));
        Host.key(3);
        // Entry 2 opens qqScreen 1, where keys 49 to 51 type three digits and key 7 removes one,
        // leaving length 2 and the number "12".
        Host.key(6);
        assertEquals(1, Host.num("GameCanvas", "qqScreen"));
        Host.key(49);
        Host.key(50);
        Host.key(51);
        Host.key(7);
        assertEquals(2, Host.num("GameCanvas", "qqInputLength"));
        // Unpaid, the upload stays on qqScreen 1; paid, it moves to qqScreen 2 with a signature.
        buy(6, 9);
        assertEquals(1, Host.num("GameCanvas", "qqScreen"));
        Host.set("Hero", "score", new Integer(253000));
        paid(true);
        buy(6, 9);
        assertEquals(2, Host.num("GameCanvas", "qqScreen"));
        assertEquals("12", Host.get("GameCanvas", "qqNumber"));
        // The expected signature is the first two and last two digits of the 32-digit, zero-padded
        // hex form of the MD5 of a fixed string.
        String hash = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest("106 002 12 25".getBytes("UTF-8"))));
        assertEquals(hash.substring(0, 2) + hash.substring(30), Host.get("GameCanvas", "signature"));
        Host.key(7);
        assertEquals(1, Host.num("GameCanvas", "screenState"));

        Host.set("Stage", "level", new Integer(1));
        // From state 7, key 6 opens state 10; backing out with key 7 steps through qqScreen 1 and
        // back to state 7, with previousState 10.
        Host.call("GameCanvas", "setScreen", new int[]{7});
        Host.key(6);
        assertEquals(10, Host.num("GameCanvas", "screenState"));
        Host.key(6);
        Host.key(7);
        Host.key(7);
        assertEquals(1, Host.num("GameCanvas", "qqScreen"));
        Host.key(7);
        assertEquals(7, Host.num("GameCanvas", "screenState"));
        assertEquals(10, Host.num("GameCanvas", "previousState"));
    }
}
