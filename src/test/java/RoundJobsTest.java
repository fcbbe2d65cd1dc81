/*
 * Plays real rounds on the shared MIDlet and checks scoring, settlement, the slot machine, the
 * in-game menu and items. startRound drives the title, the opponent choice and her lines into a
 * round, and returns on the human's first clean discard turn. The tests then rewrite hands on
 * TileGameScreen's static players, or use items, so that the outcome is fixed. collectResult pages
 * through the result until the reward is collected. Fields persist between tests in the one JVM,
 * so each round starts from a deleted record and the first opponent.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 12-18 and 20: a round, its settlement, the slot machine, the in-game menu and items. */
public class RoundJobsTest {

	/**
	 * Set in startMidlet. RulesTest also assigns it before calling startRound, because the helpers
	 * read it.
	 */
	static TileGameScreen screen;

	@BeforeClass
	public static void startMidlet() {
		Phone.start();
		screen = GameCanvas.screen;
	}

	/** New game, first opponent, her lines, then the deal: returns on the human's first discard. */
	static void startRound() {
		// With no record and selectedItem 0, the round is a new game against the first opponent,
		// whose pool of 8000 is checked below.
		GameCanvas.deleteRecord(1);
		GameCanvas.selectedItem = 0;
		Phone.toTitle();
		Phone.press(Phone.SELECT, Phone.SELECT);
		assertEquals(TileGameScreen.CHOOSE_GODDESS, screen.state);
		Phone.press(Phone.SELECT);
		// Presses through the lines while state is SELECT_GODDESS_CARD; the cap of 20 keeps a
		// stuck screen from looping forever.
		for (int i = 0; i < 20 && screen.state == TileGameScreen.SELECT_GODDESS_CARD; i++) {
			Phone.press(Phone.SELECT);
		}
		assertEquals(8000, GameCanvas.bonusScore);
		// Offers are passed (the last one, or the one before a declared ready hand); a kong offer
		// on a draw stays set until the next discard, so a copy of that tile is discarded first.
		boolean passedOnDraw = false;
		// Handles up to 40 human turns, and each wait allows 10 s for the human to reach state 1
		// (an offer) or 2 (a discard).
		for (int i = 0; i < 40; i++) {
			assertTrue(Phone.waitFor(() -> screen.state == TileGameScreen.PLAYING && TileGameScreen.turn == 0
					&& (TileGameScreen.humanPlayer.state == 1 || TileGameScreen.humanPlayer.state == 2), 10000));
			MeldRound human = TileGameScreen.humanPlayer;
			// State 2 with no offer just passed on a draw is the clean turn wanted here, with no
			// melds made yet.
			if (human.state == 2 && !passedOnDraw) {
				assertEquals(0, human.meldSize);
				return;
			}
			if (human.state == 2) {
				// Looks for the first tile held four times, meaning the kong copy. One RIGHT
				// selects index 0, so it takes at + 1 presses: at = 2 needs three.
				int at = 0;
				while (at < human.handSize && copies(human, human.hand[at]) < 4) {
					at++;
				}
				for (int step = 0; at < human.handSize && step <= at; step++) {
					Phone.press(Phone.RIGHT);
				}
				Phone.press(Phone.SELECT);
				passedOnDraw = false;
			} else {
				// Remembers whether this offer came on a draw with action 0 set, because that
				// offer stays open until the next discard.
				passedOnDraw = human.drawnCard != -1 && human.actions[0];
				// RIGHT moves to pass, and one more RIGHT is needed when action 6 is also on
				// offer.
				Phone.press(Phone.RIGHT);
				if (human.actions[6]) {
					Phone.press(Phone.RIGHT);
				}
				Phone.press(Phone.SELECT);
				// Waits until the seat leaves states 1 and 5, so the next loop does not read the
				// same offer again.
				Phone.waitFor(() -> TileGameScreen.humanPlayer.state != 1 && TileGameScreen.humanPlayer.state != 5, 2000);
			}
		}
		fail("no clean turn");
	}

	/** The item menu by `*`, moved right n times (left when n is negative), then select. */
	static void useItem(int n) {
		Phone.press(Phone.STAR);
		// The sign of n picks the direction; for example, -2 presses LEFT twice.
		for (int i = 0; i < Math.abs(n); i++) {
			Phone.press(n > 0 ? Phone.RIGHT : Phone.LEFT);
		}
		Phone.press(Phone.SELECT);
	}

	/** Opens the tile-picker item at the given tile; returns the tile it offers (one with copies left). */
	static int openPicker(int tile) {
		// The picker opens at the preset tile and may move on to one with copies left, so its
		// final selectedTile is returned.
		TileGameScreen.selectedTile = tile;
		useItem(2);
		assertTrue(screen.actionFlags[3]);
		return TileGameScreen.selectedTile;
	}

	/** A hand of the three dragon pungs, a chow and a single, waiting on that single: 大三元. */
	static void dealBigThreeDragons(MeldRound player, int single) {
		// The chow is 9, 10, 11 when the single is below 9, otherwise 0, 1, 2; for example, single
		// 16 gives the chow 0, 1, 2.
		int chow = single < 9 ? 9 : 0;
		int[] hand = { 31, 31, 31, 32, 32, 32, 33, 33, 33, chow, chow + 1, chow + 2, single };
		System.arraycopy(hand, 0, player.hand, 0, 13);
		// The computer may have melded a discard before the human's clean turn.
		player.handSize = 13;
		player.meldSize = 0;
	}

	/** Turns the result pages to the last one and collects. */
	static void collectResult() {
		assertTrue(Phone.waitFor(() -> screen.state == TileGameScreen.WON && screen.resultText != null, 5000));
		// Up to 20 SELECTs, stopping as soon as rewardCollected is set.
		for (int i = 0; i < 20 && !TileGameScreen.rewardCollected; i++) {
			Phone.press(Phone.SELECT);
		}
	}

	/**
	 * Counts only the hand, not drawnCard, so callers add the drawn tile themselves where it
	 * matters.
	 */
	static int copies(MeldRound player, int tile) {
		int n = 0;
		for (int i = 0; i < player.handSize; i++) {
			n += player.hand[i] == tile ? 1 : 0;
		}
		return n;
	}

	@Test
	public void roundDrawsDiscardsAndEndsInAResult() {
		startRound();
		MeldRound human = TileGameScreen.humanPlayer;
		int first = human.hand[0];
		// Counts every copy of the first tile, including the drawn one, so that the discard can be
		// checked as one fewer.
		int copies = copies(human, first) + (human.drawnCard == first ? 1 : 0);
		Phone.press(Phone.RIGHT);
		assertEquals(0, human.selectedIndex);
		Phone.press(Phone.SELECT);
		assertEquals(copies - 1, copies(human, first));
		assertTrue(TileGameScreen.discardCount >= 1);
		GameMenuJobsTest.playUntil(() -> screen.state != TileGameScreen.PLAYING);
		// A drawn round ends at 57 discards, the same limit RulesTest checks through
		// recordDiscard.
		if (screen.state == TileGameScreen.DRAW_OVER) {
			assertEquals(57, TileGameScreen.discardCount);
		} else {
			assertEquals(TileGameScreen.ROUND_OVER, screen.state);
			assertTrue(Phone.waitFor(() -> screen.resultText != null, 5000));
			assertTrue(screen.resultText.contains("合计"));
		}
	}

	@Test
	public void humanWinPaysFromThePoolAndWinsPictures() {
		startRound();
		// The picker item's tile becomes the single the hand waits on, and using the item takes
		// cardCounts[2] to 0.
		dealBigThreeDragons(TileGameScreen.humanPlayer, openPicker(16));
		Phone.press(Phone.SELECT);
		assertEquals(0, GameCanvas.cardCounts[2]);
		// The human is offered the win (state 1), and SELECT takes it.
		assertTrue(Phone.waitFor(() -> TileGameScreen.humanPlayer.state == 1, 2000));
		Phone.press(Phone.SELECT);
		collectResult();
		// Pay is 50 coins a fan; for example, 64 fan gives 3200, which reaches the 3000 that sets
		// lastRecord to 1.
		int pay = TileGameScreen.humanPlayer.solver.totalFan * 50;
		assertTrue(TileGameScreen.humanPlayer.solver.fanFlags[0]);
		assertEquals(1818 + pay, GameCanvas.coins);
		assertEquals(8000 - pay, GameCanvas.bonusScore);
		assertTrue(Phone.waitFor(() -> screen.state == TileGameScreen.GIFT, 3000));
		assertEquals(pay >= 3000 ? 1 : 0, GameCanvas.lastRecord);
		assertEquals(GameCanvas.lastRecord + 1, GameCanvas.ownedCounts[0]);
		Phone.press(Phone.SELECT);
		assertEquals(TileGameScreen.SLOT_MACHINE, screen.state);
	}

	@Test
	public void computerWinAtLowCoinsOffersTheRefusedTopUpThenLosesTheGame() {
		startRound();
		GameCanvas.coins = 100;
		// The opponent gets the winning hand, and the human gets thirteen scattered tiles.
		dealBigThreeDragons(TileGameScreen.aiPlayer, openPicker(16));
		System.arraycopy(new int[] { 0, 4, 8, 10, 14, 19, 23, 27, 28, 29, 30, 31, 33 }, 0,
				TileGameScreen.humanPlayer.hand, 0, 13);
		Phone.press(Phone.SELECT);
		assertTrue(Phone.waitFor(() -> TileGameScreen.humanPlayer.state == 2, 2000));
		Phone.press(Phone.SELECT);
		collectResult();
		// The loss takes all 100 coins, and the pool grows by the opponent's fan × 50.
		assertEquals(0, GameCanvas.coins);
		assertEquals(8000 + TileGameScreen.aiPlayer.solver.totalFan * 50, GameCanvas.bonusScore);
		// Pressing RIGHT_SOFT in state 1949 adds no coins and stays in 1949.
		assertTrue(Phone.waitFor(() -> GameCanvas.state == 1949, 3000));
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals("the SMS cannot be sent", 0, GameCanvas.coins);
		assertEquals(1949, GameCanvas.state);
		// A record is saved so the next check shows that LEFT_SOFT deletes it and restarts at 1818
		// coins.
		GameCanvas.saveRecord();
		Phone.press(Phone.LEFT_SOFT);
		assertTrue(Phone.waitFor(() -> GameCanvas.state == 1, 5000));
		assertFalse(GameCanvas.hasRecord);
		assertEquals(1818, GameCanvas.coins);
	}

	@Test
	public void slotMachineBetsSpinsPaysAndRefunds() {
		startRound();
		// Sets up the slot machine directly instead of winning a round to reach it.
		GameCanvas.releaseBaseImages();
		GameCanvas.initSlots();
		GameCanvas.shuffleSlots();
		GameCanvas.loadCardImages();
		screen.state = TileGameScreen.SLOT_MACHINE;
		int coins = GameCanvas.coins;
		// Each UP adds 100 to the bet and DOWN takes 100 off, so 200 − 100 = 100, and coins are
		// taken when the bet is placed.
		Phone.press(Phone.UP, Phone.UP, Phone.DOWN);
		assertEquals(100, GameCanvas.pendingBet);
		assertEquals(coins - 100, GameCanvas.coins);
		Phone.press(Phone.SELECT);
		assertFalse(GameCanvas.slotIdle);
		assertTrue(Phone.waitFor(() -> GameCanvas.slotIdle, 30000));
		// Pays score × 100 only for a positive score, so a -1 result pays nothing and a 5 pays
		// 500.
		int score = GameCanvas.slotResult(GameCanvas.reelPos);
		assertEquals(coins - 100 + (score > 0 ? score * 100 : 0), GameCanvas.coins);
		coins = GameCanvas.coins;
		// After UP, LEFT_SOFT leaves the machine and returns that pending bet, so coins end where
		// they stood.
		Phone.press(Phone.UP, Phone.LEFT_SOFT);
		assertEquals(coins, GameCanvas.coins);
		assertTrue(screen.state == TileGameScreen.ROUND_START || screen.state == TileGameScreen.AUTO_DRAW);
	}

	@Test
	public void inGameMenuOpensHelpAndSavesOnMainMenu() {
		startRound();
		// RIGHT_SOFT opens the in-game menu, and its entry 2 opens help; leaving help returns to
		// state 9, not the title.
		Phone.press(Phone.RIGHT_SOFT);
		assertTrue(TileGameScreen.inMenu);
		Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.SELECT);
		assertEquals(5, GameCanvas.state);
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(9, GameCanvas.state);
		GameCanvas.coins = 1234;
		// Entry 1 goes to the game menu and saves. Coins are then zeroed, so only loadRecord can
		// restore 1234.
		Phone.press(Phone.LEFT, Phone.SELECT);
		assertEquals(2, GameCanvas.state);
		assertTrue(GameCanvas.hasRecord);
		GameCanvas.coins = 0;
		GameCanvas.loadRecord();
		assertEquals(1234, GameCanvas.coins);
	}

	@Test
	public void itemsAreUsedUpThenBoughtInGameOrOfferTheTopUp() {
		startRound();
		// The item two places left is the double; cancelling it leaves doubleScore false and its
		// count at 1.
		useItem(-2);
		assertTrue(screen.actionFlags[4]);
		Phone.press(Phone.LEFT_SOFT);
		assertFalse("a cancelled double doubles nothing", screen.doubleScore);
		assertEquals(1, GameCanvas.cardCounts[3]);
		useItem(-2);
		Phone.press(Phone.SELECT);
		assertTrue(screen.doubleScore);
		assertEquals(0, GameCanvas.cardCounts[3]);
		// The item one place left shows the opponent's hand and uses its only copy.
		useItem(-1);
		assertTrue("the opponent's hand shows", screen.actionFlags[0]);
		assertEquals(0, GameCanvas.cardCounts[4]);
		// With none left, itemEmpty is set, and SELECT buys one for 400 coins.
		useItem(-1);
		assertTrue(screen.itemEmpty);
		Phone.press(Phone.SELECT);
		assertEquals(1818 - 400, GameCanvas.coins);
		assertEquals(1, GameCanvas.cardCounts[4]);
		GameCanvas.cardCounts[4] = 0;
		// At 100 coins the purchase fails with notEnough, and RIGHT_SOFT opens state 1949, where
		// coins stay at 100.
		GameCanvas.coins = 100;
		useItem(-1);
		Phone.press(Phone.SELECT);
		assertTrue(screen.notEnough);
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(1949, GameCanvas.state);
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(100, GameCanvas.coins);
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(9, GameCanvas.state);
	}

	@Test
	public void hidingTheCanvasMidRoundOpensTheInGameMenu() {
		startRound();
		assertFalse(TileGameScreen.inMenu);
		// Called directly, as the platform would call it when the canvas is hidden.
		Phone.canvas.hideNotify();
		assertTrue(TileGameScreen.inMenu);
	}
}
