/*
 * Drives the running MIDlet with Phone key presses and checks GameCanvas's static fields after
 * each one: the start sequence, title-menu moves that depend on whether a record is saved, new
 * game versus continue, the help and about screens, and the game menu. Every test shares one
 * started MIDlet and the "mj" record store. So each test first deletes record 1 and returns to the
 * title, which stops an earlier test's save from changing which entries can be reached.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 1-6, 8 and 19: start, the title menu and what it opens, the game menu, save and load. */
public class MenuJobsTest {

	/**
	 * Runs once for this class, and Phone.start itself starts the MIDlet only once per JVM.
	 */
	@BeforeClass
	public static void startMidlet() {
		Phone.start();
	}

	/** Title menu with no saved record, so entry 1 (continue) is skipped. */
	private static void toTitleWithoutRecord() {
		// The record is deleted before the state change so that the title menu opens with no saved
		// record.
		GameCanvas.deleteRecord(1);
		Phone.toTitle();
	}

	@Test
	public void startShowsLogoThenWaitScreenThenTitleMenu() {
		// Every recorded state is followed by a space, so the log must be one or more 0s, then 18,
		// then 1; for example "0 0 18 1 " passes, and a start that skipped 18 fails.
		assertTrue(Phone.startStates.toString(), Phone.startStates.toString().matches("0 (0 )*18 1 "));
		assertNull(GameCanvas.imgLogo);
		assertNotNull(Phone.canvas.particles);
	}

	@Test
	public void titleMenuSkipsContinueWhileNoRecordIsSaved() {
		toTitleWithoutRecord();
		// With no record, RIGHT from entry 0 lands on 2 and LEFT from 0 wraps to 4, so the title
		// menu has entries 0 to 4.
		Phone.press(Phone.RIGHT);
		assertEquals(2, GameCanvas.menuIndex);
		Phone.press(Phone.LEFT);
		assertEquals(0, GameCanvas.menuIndex);
		Phone.press(Phone.LEFT);
		assertEquals(4, GameCanvas.menuIndex);
		Phone.press(Phone.RIGHT);
		assertEquals(0, GameCanvas.menuIndex);
		// Once a record exists, the same RIGHT from 0 stops on 1, so the skip is decided at each
		// key press and not when the menu opens.
		GameCanvas.saveRecord();
		Phone.press(Phone.RIGHT);
		assertEquals(1, GameCanvas.menuIndex);
	}

	@Test
	public void newGameStartsFreshAndAsksBeforeDeletingARecord() throws Exception {
		toTitleWithoutRecord();
		// These values are changed before SELECT, so the asserts below prove that a new game
		// resets them.
		GameCanvas.coins = 5;
		GameCanvas.ownedCounts[0] = 2;
		GameCanvas.unlocked[1] = true;
		GameCanvas.cardCounts[3] = 0;
		Phone.press(Phone.SELECT);
		assertEquals(2, GameCanvas.state);
		assertEquals(1818, GameCanvas.coins);
		assertArrayEquals(new int[] { 1, 1, 1, 1, 1 }, GameCanvas.cardCounts);
		assertArrayEquals(new int[] { 0, 0, 0 }, GameCanvas.ownedCounts);
		assertArrayEquals(new boolean[] { true, false, false }, GameCanvas.unlocked);

		// With a record now saved, SELECT on entry 0 opens state 17 instead of the game menu (2).
		GameCanvas.saveRecord();
		Phone.toTitle();
		Phone.press(Phone.SELECT);
		assertEquals(17, GameCanvas.state);
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(1, GameCanvas.state);
		// Entering state 17 again and pressing RIGHT_SOFT goes on to state 2 and empties the
		// store.
		Phone.press(Phone.SELECT, Phone.RIGHT_SOFT);
		assertEquals(2, GameCanvas.state);
		assertFalse(GameCanvas.hasRecord);
		assertEquals(0, RecordStore.openRecordStore("mj", true).getNumRecords());
	}

	@Test
	public void continueLoadsTheSavedRecord() {
		toTitleWithoutRecord();
		// These non-default values are saved and then overwritten in memory, so only loading the
		// record can bring them back.
		GameCanvas.coins = 4321;
		GameCanvas.ownedCounts[0] = 3;
		GameCanvas.cardCounts[2] = 7;
		GameCanvas.unlocked[1] = true;
		GameCanvas.lastRecord = 2;
		GameCanvas.saveRecord();
		GameCanvas.coins = 1;
		GameCanvas.ownedCounts[0] = 0;
		GameCanvas.cardCounts[2] = 0;
		GameCanvas.unlocked[1] = false;
		GameCanvas.lastRecord = -1;
		// RIGHT reaches entry 1 because a record exists at the time of the press.
		Phone.press(Phone.RIGHT, Phone.SELECT);
		assertEquals(2, GameCanvas.state);
		assertEquals(4321, GameCanvas.coins);
		assertEquals(3, GameCanvas.ownedCounts[0]);
		assertEquals(7, GameCanvas.cardCounts[2]);
		assertTrue(GameCanvas.unlocked[1]);
		assertEquals(2, GameCanvas.lastRecord);
	}

	@Test
	public void helpTurnsPagesAndReturnsToTheTitle() {
		toTitleWithoutRecord();
		// With no record, RIGHT lands on entry 2, which opens state 5.
		Phone.press(Phone.RIGHT, Phone.SELECT);
		assertEquals(5, GameCanvas.state);
		assertTrue(GameCanvas.wrapMode);
		// pageCount is filled in after the state change, so the test polls for it instead of
		// reading it at once.
		assertTrue(Phone.waitFor(() -> GameCanvas.pageCount > 1, 2000));
		Phone.press(Phone.RIGHT);
		assertEquals(1, GameCanvas.pageIndex);
		Phone.press(Phone.LEFT);
		assertEquals(0, GameCanvas.pageIndex);
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(1, GameCanvas.state);
		assertFalse(GameCanvas.wrapMode);
	}

	@Test
	public void aboutShowsTheTextFromSmsZm() {
		toTitleWithoutRecord();
		// Two LEFTs go 0 → 4 → 3, using the wrap shown above.
		Phone.press(Phone.LEFT, Phone.LEFT, Phone.SELECT);
		assertEquals(6, GameCanvas.state);
		assertTrue(Phone.waitFor(() -> GameCanvas.wrappedLines != null, 2000));
		// wrapText breaks at '^', so the first line is strInfo[4] up to its first caret.
		assertEquals(GameCanvas.strInfo[4].substring(0, GameCanvas.strInfo[4].indexOf('^')),
				GameCanvas.wrappedLines[0]);
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(1, GameCanvas.state);
	}

	@Test
	public void gameMenuWrapsAndGoesBackToTheTitle() {
		toTitleWithoutRecord();
		// SELECT on entry 0 opens the game menu, and DOWN moves its cursor to 1.
		Phone.press(Phone.SELECT, Phone.DOWN);
		assertEquals(1, GameCanvas.menuIndex);
		// Three more DOWNs go 1 → 2 → 3 → 0, so the game menu has four entries, and UP from 0
		// wraps back to 3.
		Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN);
		assertEquals(0, GameCanvas.menuIndex);
		Phone.press(Phone.UP);
		assertEquals(3, GameCanvas.menuIndex);
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(1, GameCanvas.state);
	}
}
