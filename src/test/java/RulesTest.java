/*
 * Checks single rules through GameCanvas, TileGameScreen and MeldRound members instead of whole
 * menus: slot payouts and reel shuffling, caret wrapping, held-key and digit input, the record's
 * byte layout, win settlement and the reward ladder, kong promotion, deal layouts, and the discard
 * limit. Some tests call the game's members on a finished or staged state; others borrow
 * RoundJobsTest's round set-up first. The seat tests run MeldRound.update by hand, with
 * screen.keyPressed set for exactly one update.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules and branches the jobs rest on, each through the game's own members. */
public class RulesTest {

	static TileGameScreen screen;

	@BeforeClass
	public static void startMidlet() {
		Phone.start();
		screen = GameCanvas.screen;
	}

	/** Slot rows picked by reel position: 40 px a card. */
	private static int spin(int a, int b, int c) {
		// Reel position 40 is one 40 px card down, so row 1 of each reel is the one scored.
		GameCanvas.slots[0][1] = a;
		GameCanvas.slots[1][1] = b;
		GameCanvas.slots[2][1] = c;
		return GameCanvas.slotResult(new int[] { 40, 40, 40 });
	}

	@Test
	public void slotResultPaysThreeAlikeByRarityAndANeighbouringPair() {
		GameCanvas.initSlots();
		// Three alike pay by rarity: symbol 0 pays 5, 2 pays 20, 3 pays 50 and 5 pays 100.
		assertEquals(5, spin(0, 0, 0));
		assertEquals(20, spin(2, 2, 2));
		assertEquals(50, spin(3, 3, 3));
		assertEquals(100, spin(5, 5, 5));
		// A pair pays 2 only when the two cards sit next to each other; 1, 4, 1 scores -1.
		assertEquals(2, spin(1, 1, 4));
		assertEquals(2, spin(4, 1, 1));
		assertEquals("first and third only", -1, spin(1, 4, 1));
	}

	@Test
	public void shuffleSlotsKeepsEachReelsSymbolsAndItsEnds() {
		GameCanvas.initSlots();
		GameCanvas.shuffleSlots();
		for (int reel = 0; reel < 3; reel++) {
			// Each reel holds 25 cards, counted 10 + 5 + 4 + 3 + 2 + 1 by symbol.
			int[] counts = new int[6];
			for (int i = 0; i < 25; i++) {
				counts[GameCanvas.slots[reel][i]]++;
			}
			assertArrayEquals(new int[] { 10, 5, 4, 3, 2, 1 }, counts);
			assertEquals(0, GameCanvas.slots[reel][0]);
			assertEquals(0, GameCanvas.slots[reel][24]);
		}
	}

	@Test
	public void wrapTextBreaksOnCaretsAndWidth() {
		// The double caret gives an empty middle line, and an empty string gives null.
		assertArrayEquals(new String[] { "ab", "", "c" }, GameCanvas.wrapText("ab^^c", GameCanvas.smallFont, 100));
		String[] lines = GameCanvas.wrapText("1234567890", GameCanvas.smallFont, GameCanvas.smallFont.stringWidth("1234"));
		assertArrayEquals(new String[] { "1234", "5678", "90" }, lines);
		assertNull(GameCanvas.wrapText("", GameCanvas.smallFont, 100));
	}

	@Test
	public void heldKeyActsOnceAndDigitsShareTheArrowMasks() {
		RoundJobsTest.screen = screen;
		RoundJobsTest.startRound();
		GameCanvas.initSlots();
		GameCanvas.shuffleSlots();
		GameCanvas.loadCardImages();
		screen.state = TileGameScreen.SLOT_MACHINE;
		GameCanvas.pendingBet = 0;
		// The key is held for 400 ms, which is eight 50 ms frames, yet it adds only one step of
		// 100.
		Phone.canvas.keyPressed(Phone.UP);
		Phone.sleep(400);
		Phone.canvas.keyReleased(Phone.UP);
		Phone.sleep(100);
		assertEquals("held for eight frames", 100, GameCanvas.pendingBet);
		// Key codes 50 and 56, the digits '2' and '8', act as UP and DOWN.
		Phone.press(50);
		assertEquals(200, GameCanvas.pendingBet);
		Phone.press(56);
		assertEquals(100, GameCanvas.pendingBet);
	}

	@Test
	public void recordHoldsItsFieldsInOrder() throws Exception {
		GameCanvas.selectedItem = 2;
		GameCanvas.coins = 777;
		GameCanvas.lastRecord = 5;
		GameCanvas.ownedCounts[1] = 3;
		GameCanvas.cardCounts[4] = 9;
		GameCanvas.unlocked[2] = true;
		GameCanvas.saveRecord();
		byte[] record = RecordStore.openRecordStore("mj", true).getRecord(1);
		// The layout is 11 ints and 3 bytes, so 44 + 3 = 47. The reads go selectedItem, coins and
		// lastRecord, two ints (the second is 3), five skipped ints, then 9, two skipped bytes,
		// then a 1 for the third flag.
		assertEquals(47, record.length);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
		assertEquals(2, in.readInt());
		assertEquals(777, in.readInt());
		assertEquals(5, in.readInt());
		in.readInt();
		assertEquals(3, in.readInt());
		in.skipBytes(4 * 5);
		assertEquals(9, in.readInt());
		in.skipBytes(2);
		assertEquals(1, in.read());
	}

	/** A finished round won by the human against the given opponent, for the fan, pool and doubling, then collected. */
	private static void collectHumanWin(int opponent, int fan, int pool, boolean doubled) {
		RoundJobsTest.screen = screen;
		RoundJobsTest.startRound();
		GameCanvas.selectedItem = opponent;
		// Puts lastRecord one below the opponent's first step: -1 for opponent 0 and 2 for
		// opponent 1.
		GameCanvas.lastRecord = opponent * 3 - 1;
		// State 4 with state WON stages a finished human win without playing the round out.
		TileGameScreen.humanPlayer.state = 4;
		TileGameScreen.humanPlayer.solver.totalFan = fan;
		GameCanvas.bonusScore = pool;
		screen.doubleScore = doubled;
		screen.state = TileGameScreen.WON;
		RoundJobsTest.collectResult();
		assertTrue(Phone.waitFor(() -> screen.state != TileGameScreen.WON, 3000));
	}

	@Test
	public void humanWinIsCappedByThePoolAndDoubledByTheItem() {
		// 10 fan × 50 = 500, capped by the pool of 300, which empties it. Doubled, the same win
		// pays 1000 out of 8000.
		collectHumanWin(0, 10, 300, false);
		assertEquals(1818 + 300, GameCanvas.coins);
		assertEquals(0, GameCanvas.bonusScore);
		collectHumanWin(0, 10, 8000, true);
		assertEquals(1818 + 1000, GameCanvas.coins);
		assertEquals(7000, GameCanvas.bonusScore);
	}

	@Test
	public void rewardLadderClimbsSeveralStepsAndUnlocksTheNextOpponent() {
		// 160 × 50 = 8000 takes the whole pool and climbs lastRecord from -1 to 2, which is three
		// pictures and unlocks the second opponent only.
		collectHumanWin(0, 160, 8000, false);
		assertEquals(TileGameScreen.GIFT, screen.state);
		assertEquals(2, GameCanvas.lastRecord);
		assertEquals(3, GameCanvas.ownedCounts[0]);
		assertTrue(GameCanvas.unlocked[1]);
		assertFalse(GameCanvas.unlocked[2]);
		Phone.press(Phone.SELECT);
		assertEquals(TileGameScreen.SELECT_GODDESS_CARD, screen.state);
		assertEquals(1, GameCanvas.selectedItem);
		// Moving on to the next opponent resets the pool to her level target.
		assertEquals(GameCanvas.levelTargets[1], GameCanvas.bonusScore);
		collectHumanWin(1, 60, 20000, false);
		assertEquals("3000 taken reaches the second opponent's first step", 3, GameCanvas.lastRecord);
		assertEquals(1, GameCanvas.ownedCounts[1]);
	}

	/** A human seat holding the pungs of tiles 0 and 9 and the given hand; it draws the given tile. */
	private static MeldRound drawWithPungs(int[] hand, int drawn) {
		Phone.toTitle();
		// This is a fresh seat, not the screen's player, so only its own update runs.
		MeldRound player = new MeldRound(screen, 0, new java.util.Random());
		System.arraycopy(hand, 0, player.hand, 0, hand.length);
		player.handSize = hand.length;
		System.arraycopy(new int[] { 0, 0, 0, 9, 9, 9 }, 0, player.melds, 0, 6);
		player.meldSize = 6;
		// tileSelected and drawnCard make update take the draw at once, so actions are set on
		// return.
		TileGameScreen.tileSelected = true;
		player.drawnCard = drawn;
		player.state = 3;
		player.update();
		return player;
	}

	/** Presses the key for one update of the seat. */
	private static void press(MeldRound player, int key) {
		screen.keyPressed[key] = true;
		player.update();
		screen.keyPressed[key] = false;
	}

	@Test
	public void kongPromotionTakesTheHighlightedSetAndEndsWithTheTurn() {
		// A drawn 0 could join the 0 pung and the held 9 the 9 pung; the cursor starts on the 9.
		MeldRound player = drawWithPungs(new int[] { 9, 12, 14, 20, 22, 27, 29 }, 0);
		// The cursor starts on the 9 set, so accepting promotes melds 3 to 5 (meldStates[3]), not
		// the 0 pung; the drawn 0 goes into the hand.
		assertTrue(player.actions[0]);
		press(player, 0);
		assertEquals(1, player.meldStates[3]);
		assertEquals(0, player.meldStates[0]);
		assertEquals(0, player.hand[0]);

		// The held 9 is offered, the player discards it instead: the next draw offers nothing.
		player = drawWithPungs(new int[] { 9, 12, 14, 20, 22, 27, 29 }, 30);
		assertTrue(player.actions[0]);
		// Moves to discard the held 9 instead of promoting it; discardCount is reset first so
		// recordDiscard cannot end the round.
		TileGameScreen.discardCount = 0;
		press(player, 2);
		press(player, 0);
		assertEquals(2, player.state);
		press(player, 3);
		press(player, 0);
		assertEquals(9, screen.lastTile);
		player.update();
		TileGameScreen.tileSelected = true;
		player.drawnCard = 31;
		player.update();
		// After passing the promotion once, a later draw offers it no more.
		assertFalse(player.actions[0]);
	}

	@Test
	public void dealTakesTheTutorialOrLuckyLayouts() {
		MeldRound player = new MeldRound(screen, 0, new java.util.Random());
		// Tutorial mode deals the row of tileLayoutsB chosen by selected64.
		GameCanvas.tutorialMode = true;
		GameCanvas.subSelect = 1;
		GameCanvas.selected64 = 4;
		player.deal();
		assertArrayEquals(MahjongTables.tileLayoutsB[4], player.hand);
		assertEquals(13, player.handSize);
		GameCanvas.tutorialMode = false;
		// With ready set and turn 1, the deal sets luckyRoll and copies the first 12 tiles of some
		// row listed in tileIndexGroups[3].
		GameCanvas.ready = true;
		GameCanvas.turn = 1;
		player.deal();
		assertTrue(TileGameScreen.luckyRoll);
		boolean fromRow = false;
		for (int r = 0; r < MahjongTables.tileIndexGroups[3].length; r++) {
			int[] row = MahjongTables.tileLayouts[MahjongTables.tileIndexGroups[3][r]];
			boolean same = true;
			for (int i = 0; i < 12; i++) {
				same &= row[i] == player.hand[i];
			}
			fromRow |= same;
		}
		assertTrue(fromRow);
	}

	@Test
	public void discardsAlternateTurnsAndTheFiftySeventhIsADraw() {
		RoundJobsTest.screen = screen;
		RoundJobsTest.startRound();
		GameCanvas.setState(1);
		screen.state = TileGameScreen.PLAYING;
		TileGameScreen.discardCount = 0;
		TileGameScreen.turn = 0;
		// Each discard passes the turn, so it alternates 1, 0, 1…; 56 discards leave play going,
		// and the 57th ends in DRAW_OVER.
		for (int i = 0; i < 56; i++) {
			screen.recordDiscard(i % 34);
			assertEquals(i % 2 == 0 ? 1 : 0, TileGameScreen.turn);
		}
		assertEquals(55 % 34, screen.lastTile);
		assertEquals(TileGameScreen.PLAYING, screen.state);
		screen.recordDiscard(3);
		assertEquals(TileGameScreen.DRAW_OVER, screen.state);
	}
}
