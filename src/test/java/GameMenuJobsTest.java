/*
 * Drives the MIDlet through phone key presses into three entries of a new game's menu: shop,
 * gallery and tutorial. After each press it checks GameCanvas's static fields. The MIDlet is
 * started once and shared by all tests, so each test first rebuilds its starting point with
 * openGameMenuEntry. The tutorial test hands the human seat to playUntil, which keeps pressing
 * select on that seat's turn.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 9-11, reached from the game menu: shop, gallery and tutorial. */
public class GameMenuJobsTest {

	@BeforeClass
	public static void startMidlet() {
		Phone.start();
	}

	/** A new game's menu, with entry index picked by pressing down. */
	private static void openGameMenuEntry(int entry) {
		// Deleting record 1 before going to the title gives a new game's values, whatever an
		// earlier test saved; the shop test relies on starting with 1818 coins.
		GameCanvas.deleteRecord(1);
		Phone.toTitle();
		Phone.press(Phone.SELECT);
		for (int i = 0; i < entry; i++) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.SELECT);
	}

	@Test
	public void shopSellsAnItemAndRefusesWhenCoinsAreShort() {
		openGameMenuEntry(3);
		assertEquals(12, GameCanvas.state);
		// Right then select buys the item: 1818 minus 1500 leaves 318 coins, and cardCounts[1]
		// becomes 2.
		Phone.press(Phone.RIGHT, Phone.SELECT);
		assertEquals(1818 - 1500, GameCanvas.coins);
		assertEquals(2, GameCanvas.cardCounts[1]);
		assertTrue(Phone.waitFor(() -> !GameCanvas.spinning, 3000));
		// With 318 coins left, a second purchase must change neither coins nor cardCounts[1].
		Phone.press(Phone.SELECT);
		assertEquals(318, GameCanvas.coins);
		assertEquals(2, GameCanvas.cardCounts[1]);
		Phone.press(Phone.LEFT_SOFT);
		assertEquals("the first left soft closes the notice", 12, GameCanvas.state);
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(2, GameCanvas.state);
	}

	@Test
	public void galleryOpensOnlyAnOpponentWithPictures() {
		openGameMenuEntry(2);
		assertEquals(11, GameCanvas.state);
		Phone.press(Phone.DOWN, Phone.SELECT);
		assertEquals("locked", 11, GameCanvas.state);
		Phone.press(Phone.UP, Phone.SELECT);
		assertEquals("no pictures", 11, GameCanvas.state);
		// Giving opponent 0 two pictures is what lets the same select open state 15; right then
		// steps itemIndex 0 to 1 and back to 0.
		GameCanvas.ownedCounts[0] = 2;
		Phone.press(Phone.SELECT);
		assertEquals(15, GameCanvas.state);
		Phone.press(Phone.RIGHT);
		assertEquals(1, GameCanvas.itemIndex);
		assertNotNull(GameCanvas.images[26]);
		Phone.press(Phone.RIGHT);
		assertEquals(0, GameCanvas.itemIndex);
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(11, GameCanvas.state);
	}

	@Test
	public void tutorialDealsTheChosenHandAndWinsWithItsFan() {
		openGameMenuEntry(1);
		assertEquals(10, GameCanvas.state);
		Phone.press(Phone.SELECT, Phone.DOWN, Phone.UP, Phone.DOWN);
		assertEquals(1, GameCanvas.subSelect);
		Phone.press(Phone.LEFT, Phone.LEFT, Phone.LEFT);
		assertEquals(3, GameCanvas.selected64);
		Phone.press(Phone.SELECT, Phone.SELECT);
		assertEquals(9, GameCanvas.state);
		// Held in a local so that every lambda below polls the same screen.
		TileGameScreen screen = GameCanvas.screen;
		assertTrue(Phone.waitFor(() -> screen.state == TileGameScreen.PLAYING, 5000));
		// Pressing left three times set selected64 to 3, so the human's hand must come from
		// tileLayoutsB row 3.
		assertEquals(MahjongTables.tileLayoutsB[3][12], TileGameScreen.humanPlayer.hand[12]);
		playUntil(() -> screen.state != TileGameScreen.PLAYING);
		assertEquals(TileGameScreen.ROUND_OVER, screen.state);
		assertTrue(Phone.waitFor(() -> screen.state == TileGameScreen.WON && screen.resultText != null, 5000));
		assertTrue(screen.resultText, screen.resultText.contains("四 暗 刻"));
		// At most 20 presses, so a result screen that never closes fails the test instead of
		// hanging it.
		for (int i = 0; i < 20 && GameCanvas.state == 9; i++) {
			Phone.press(Phone.SELECT);
		}
		assertEquals(10, GameCanvas.state);
		assertEquals("continue?", 3, GameCanvas.ruleState);
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(2, GameCanvas.state);
	}

	/** Plays the human seat with select (first action, or discard the drawn tile). */
	static void playUntil(Phone.Condition done) {
		// A one-minute deadline ends the loop even if the condition never holds.
		for (long end = System.currentTimeMillis() + 60000; !done.holds() && System.currentTimeMillis() < end;) {
			MeldRound human = TileGameScreen.humanPlayer;
			if (human != null && TileGameScreen.turn == 0 && (human.state == 1 || human.state == 2)) {
				Phone.press(Phone.SELECT);
			} else {
				Phone.sleep(20);
			}
		}
	}
}
