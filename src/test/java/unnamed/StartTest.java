/*
 * Starts the game through Host and checks the opening screens, the sound prompt, main menu
 * navigation, the saved record and music. Each test sends keys and then reads GameCanvas fields by
 * name. Host.until polls a field until it reaches a value, and Host.stop in the after-method tears
 * the game down so each test begins fresh. The exit test stops and restarts the host to see that
 * data written at exit is read back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The start, the sound prompt, the main menu, saved progress and music.
 */
public class StartTest {
    @After
    public void end() throws Exception {
        Host.stop();
    }

    @Test
    public void startShowsLogoThenIntroAndAKeySkipsToTheSoundPrompt() throws Exception {
        Host.start(true);
        assertEquals(6, Host.num("GameCanvas", "previousState"));
        // At 66 ms a frame the intro's 60 frames take 4 s: after 2 s at most 31 have passed.
        Thread.sleep(2000);
        assertEquals(8, Host.num("GameCanvas", "screenState"));
        // The bound of 32 allows one frame more than the 31 computed above.
        assertTrue(Host.num("GameCanvas", "tickCount") <= 32);
        Host.key(5);
        Host.until("GameCanvas", "screenState", 4);
        // Answering the prompt must already have written the GOW.rs record store file under the
        // emulator's folder in the user's home.
        assertTrue(new File(System.getProperty("user.home"), ".microemulator/suite-null/GOW.rs").exists());
    }

    @Test
    public void soundPromptAnswersOnAndOff() throws Exception {
        Host.toMenu(true, 6);
        assertTrue(Host.flag("GameCanvas", "soundEnabled"));
        Host.stop();
        Host.toMenu(false);
        assertFalse(Host.flag("GameCanvas", "soundEnabled"));
    }

    @Test
    public void menuWrapsTogglesSoundOpensHelpAndExitSavesTheRecord() throws Exception {
        Host.toMenu(true);
        // Key 1 landing on 3 and key 2 then landing on 0 show that the menu wraps at both ends.
        Host.key(1);
        assertEquals(3, Host.num("GameCanvas", "menuIndex"));
        Host.key(2);
        assertEquals(0, Host.num("GameCanvas", "menuIndex"));
        Host.key(2);
        // Entry 1 toggles sound; turning it on also sets track 5.
        Host.key(5);
        assertTrue(Host.flag("GameCanvas", "soundEnabled"));
        assertEquals(5, Host.num("GameCanvas", "currentMusic"));
        Host.key(5);
        assertFalse(Host.flag("GameCanvas", "soundEnabled"));
        Host.key(2);
        // Entry 2 opens help, which key 7 closes.
        Host.key(5);
        assertTrue(Host.flag("GameCanvas", "helpOpen"));
        Host.key(7);
        assertFalse(Host.flag("GameCanvas", "helpOpen"));

        // A purchase held only in memory, and the message count, reach the record at exit.
        byte[] saveData = (byte[]) Host.get("GameCanvas", "saveData");
        saveData[0] = 1;
        saveData[8] = 1;
        Object midlet = MIDletBridge.getCurrentMIDlet();
        Host.key(2);
        // Entry 3 exits: screenState becomes -1 and, after stop, the bridge holds a different
        // MIDlet from the one that ran.
        Host.key(5);
        Host.until("GameCanvas", "screenState", -1);
        Host.stop();
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());

        Host.start(false);
        // saveData is fetched again because the restarted game holds its own array. Once smsCount
        // has come back as 1, the purchase byte must have come back too.
        saveData = (byte[]) Host.get("GameCanvas", "saveData");
        Host.until("GameCanvas", "smsCount", 1);
        assertEquals(1, saveData[0]);
    }

    @Test
    public void mainMenuPlaysItsTrackFromPack2() throws Exception {
        Host.toMenu(true, 6);
        assertEquals(5, Host.num("GameCanvas", "currentMusic"));
        // Polls every 20 ms for at most 5 s until a player exists; 400 is Player.STARTED in MMAPI.
        for (int wait = 0; wait < 250 && Host.get("GameCanvas", "player") == null; ++wait) {
            Thread.sleep(20);
        }
        assertEquals(400, ((javax.microedition.media.Player) Host.get("GameCanvas", "player")).getState());
    }
}
