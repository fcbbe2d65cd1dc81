/*
 * Runs a mahjong match between a human hand and an AI hand, plus the reward, opponent-choice,
 * game-over and slot-machine screens around it. update() advances a state machine held in state,
 * with stateTimer as a tick counter that transitions reset; paint() draws whatever the current
 * state shows; handleInput() reads keys through game.isDown and either changes state directly or
 * sets keyPressed flags, which update() clears at its end. The wall is tileCounts, four copies of
 * each of 34 kinds, and every discard goes into discardedTiles, whose even and odd slots are drawn
 * as the two sides' discard rows. While an item prompt is open in actionFlags, that prompt's key
 * handler takes the place of normal play input. Much of the state is static and shared with the
 * game canvas and both MeldRound players.
 */
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class TileGameScreen {

	//fields----------------------------------------------------------------------------------------
	public static GameCanvas game;

	// game states
	public static final int //
	PLAYING = 1, ROUND_OVER = 2, DRAW_OVER = 3, WON = 4, ROUND_START = 5,
			GIFT = 7, SELECT_GODDESS_CARD = 8, CHOOSE_GODDESS = 9, THUNDER = 10,
			AUTO_DRAW = 12, ALL_CLEARED = 15, GAME_LOST = 16, SLOT_MACHINE = 17,
			UPLOAD_PROMPT = 123;

	//----------------------
	// fan names and their scores
	public static String[] fanNames = { //
	"大三元", "大四喜", "绿 一 色", "九莲宝灯", "四 杠", //
			"连 七 对", "十 三 幺", "清 幺 九", "小 四 喜", "小 三 元", //
			"字 一 色", "四 暗 刻", "一色双龙会", "一色四同顺", "一色四节高", //
			"一色四步高", "三 杠", "混 幺 九", "七 对", "七星不靠", //
			"全 双 刻", "清 一 色", "一色三同顺", "一色三节高", "全 大", //
			"全 中", "全 小", "清 龙", "三色双龙会", "一色三步高", //
			"全 带 五", "三 同 刻", "三 暗 刻", "全 不 靠", "组 合 龙", //
			"大 于 五", "小 于 五", "三 风 刻", "花 龙", "推 不 倒", //
			"三色三同顺", "三色三节高", "无 番 和", "妙手回春", "海底捞月", //
			"杠上开花", "抢 杠 和", "碰 碰 和", "混 一 色", "三色三步高", //
			"五 门 齐", "全 求 人", "双 暗 杠", "双 箭 刻", "全 带 幺", //
			"不 求 人", "双 明 杠", "和 绝 张", "箭 刻", "圈 风 刻",//
			"门 风 刻", "门 前 清", "平 和", "四 归一", "双 同 刻",//
			"双 暗 刻", "暗 杠", "断 幺", "一 般 高 ", "喜 相 逢", //
			"连 六 ", "老 少 副", "幺 九 刻", "明 杠", "缺 一 门", //
			"无 字", "边 张", "坎 张", "单 钓", "自 摸", "花 牌", };
	/**
	 * Parallel to fanNames: both hold 81 entries, and showScore prints fanScores[i] beside the
	 * label at the same index, so an entry added to one array needs its partner at the same
	 * position in the other.
	 */
	public static int[] fanScores = { //
	88, 88, 88, 88, 88, 88, 88,//
			64, 64, 64, 64, 64, 64,//
			48, 48,//
			32, 32, 32,//
			24, 24, 24, 24, 24, 24, 24, 24, 24,//
			16, 16, 16, 16, 16, 16,//
			12, 12, 12, 12, 12,//
			8, 8, 8, 8, 8, 8, 8, 8, 8,//
			6, 6, 6, 6, 6, 6, 6,//
			4, 4, 4, 4,//
			2, 2, 2, 2, 2, 2, 2, 2, 2, 2,//
			1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,//
	};
	//----------------------

	public Random random;
	/**
	 * Holds one of the state constants above; update and paint switch on it, and a value with no
	 * branch is ignored by update and draws nothing in paint.
	 */
	public int state;

	/**
	 * Indexed by tile kind 0 to 33, the same index used by tileCounts, discardedTiles and the
	 * players' hands.
	 */
	private Image[] tileImages, tileImagesAlt;
	private Image frameLeft, frameRight, tileBackDark, highlightFrame, tileBackLight,
			pointerImage, indicatorImage;
	/**
	 * Cleared on every PLAYING update, so a tip shows only as long as something keeps setting it.
	 */
	public static Image tipTitle, tipMessage;
	private Image previewTile;
	private Image[] buttonImages, arrowImages;
	/**
	 * A copy of fanNames filled by loadImages; showScore reads labels from here, so scores cannot
	 * be shown before images are loaded.
	 */
	private static String[] fanLabels;

	public boolean ready;
	/**
	 * One flag per item action: 0 shows the opponent's hand until the next discard, 1 tile swap,
	 * 2 hand swap, 3 tile picker, 4 double. Flags 1 to 4 keep their prompt open until cleared.
	 */
	public boolean[] actionFlags;
	public boolean doubleScore;
	private int swapCount;

	/**
	 * The tile-swap prompt keeps exactly one of these true: the up and down keys move focus
	 * between the opponent's row and the player's own row.
	 */
	public boolean opponentFocus = false, ownFocus = true;
	public int ownCursor, // cursor across the hand area
			opponentCursor;

	public static boolean inMenu;
	public boolean inItemMenu, itemEmpty, notEnough, openedByShortcut;
	private int menuIndex, menuSize;

	private int[] tileCounts;
	private int[] discardedTiles;
	/**
	 * Counts discards this round and is also the index of the next free slot in discardedTiles.
	 */
	public static int discardCount;
	public int lastTile;
	/**
	 * 0 means the human acts, 1 the AI; update calls the matching player's update and
	 * recordDiscard flips it.
	 */
	public static int turn;
	public static MeldRound humanPlayer;
	public static MeldRound aiPlayer;
	public boolean[] keyPressed;
	/**
	 * stateTimer is one counter shared by every timed state, which is why each transition sets it
	 * back to 0.
	 */
	private int arrowPhase, stateTimer;
	public final int minStep;
	public final int maxStep;
	private boolean rewardReached;
	public static boolean luckyRoll;
	/**
	 * Advanced by paint during AUTO_DRAW and read by update, which ends the deal when it reaches
	 * 35.
	 */
	public static int animFrame;
	/**
	 * Its sign flips on each shaken frame, so the screen jumps down and back up by 3 pixels.
	 */
	public int shakeOffset;
	public static boolean shaking;
	public int shakeCount;
	public int introFrames;
	public String caption;
	private String[] winHints64;
	private String[] winHints88;
	public StringBuffer stringBuffer;
	public String resultText;
	/**
	 * Set once the result pages are confirmed in WON; it holds the WON timer until then, and
	 * clearScore drops it.
	 */
	public static boolean rewardCollected;
	public String[] menuItems;
	private int animTick;
	private int itemCursor;
	/**
	 * -1 while no item has been browsed, 1 after moving left and 0 after moving right in the item
	 * menu.
	 */
	public int menuDirection;
	/**
	 * The tile kind, 0 to 33, offered by the tile-picker item.
	 */
	public static int selectedTile;
	public static boolean tileSelected;

	//----------------------------------------------------------------------------------------
	public TileGameScreen(GameCanvas mainClass) {
		minStep = 1;
		maxStep = 10;
		shakeOffset = 3;
		shakeCount = 4;
		caption = "就您目前的牌型来看，您还需要一张";
		winHints64 = new String[] { "【三万】才可以胡牌",
				"【四万或者白板】才可以胡牌",
				"【白板】才可以胡牌",
				"【发财】才可以胡牌",
				"【九饼】才可以胡牌",
				"【九饼】才可以胡牌" };
		winHints88 = new String[] { "【八饼】才可以胡牌",
				"【三万】才可以胡牌",
				"【发财】才可以胡牌",
				"【一万到九万其中任意一张】才可以胡牌",
				"【七条】才可以胡牌",
				"【任意一张幺九牌或者字牌】才可以胡牌" };
		menuItems = new String[] { "使用道具", "主 菜 单", "帮  助", "返回游戏" };
		menuDirection = -1;
		game = mainClass;
		// Sized before resetGame runs; resetTiles fills it and pickRandomTile draws from it.
		tileCounts = new int[34]; // copies left of each of the 34 kinds
		discardedTiles = new int[110]; // give some slack
		keyPressed = new boolean[5];
		ready = false;
		// Created before aiPlayer so the AI player and this screen draw from the same Random.
		random = new Random();
		actionFlags = new boolean[5];

		aiPlayer = new MeldRound(this, 1, random);

	}

	//----------------------------------------------------------------------------------------
	public void resetGame() {

		// Images are decoded once, on the first round, and kept for later rounds.
		if (tileImages == null) {
			loadImages();
		}
		// Refilling the wall before either deal() means both hands draw from a full set of 136
		// tiles.
		resetTiles();
		discardCount = 0;
		lastTile = -1;
		turn = 0;
		arrowPhase = 0;
		inMenu = false;
		inItemMenu = false;
		itemEmpty = false;
		notEnough = false;
		doubleScore = false;

		humanPlayer = null;

		// humanPlayer is rebuilt every round, while aiPlayer, made in the constructor, is only
		// restarted. luckyRoll is set before either deal() call.
		humanPlayer = new MeldRound(this, 0, random);
		rollLuck();
		humanPlayer.deal();
		aiPlayer.deal();

		// Both players restart in state 0; update treats state 4 on either of them as the end of
		// the round.
		aiPlayer.state = 0;
		humanPlayer.state = 0;

		humanPlayer.readyDeclared = false;

		aiPlayer.readyDeclared = false;

		humanPlayer.autoDiscard = false;
		humanPlayer.listening = false;

		aiPlayer.autoDiscard = false;
		aiPlayer.listening = false;
		// Every item prompt is closed, so no prompt carries over into the new round.
		for (int i = 0; i < actionFlags.length; i++) {

			actionFlags[i] = false;
		}
	}

	//----------------------------------------------------------------------------------------
	public void rollLuck() {
		luckyRoll = false;
		// A value from 0 to 99 is compared with the odds for the chosen opponent; with a table
		// value of 20, the 21 values 0 to 20 pass, a 21 in 100 chance.
		int randomInt = ((random.nextInt() & 0x7fffffff) % 100);
		if (randomInt <= MahjongTables.oddsTables[game.selectedItem][0]) {
			luckyRoll = true;
		}

	}

	//----------------------------------------------------------------------------------------
	private void collectGarbage() {

		// Called from paint on every GIFT frame.
		System.gc();
	}

	//----------------------------------------------------------------------------------------
	private void loadImages() {
		tileImages = new Image[34];
		tileImagesAlt = new Image[34];

		buttonImages = new Image[6];
		arrowImages = new Image[2];
		fanLabels = new String[81];

		try {
			// The sheet holds tile faces on a 12 by 16 pixel grid, nine per row: kind i sits at
			// column i % 9 and row i / 9, so the 34 kinds fill rows 0 to 3.
			Image mainSheet = Image.createImage("/mj.png");

			for (int i = 0; i < 34; ++i) {
				// Example: kind 20 is at column 2 and row 2, so it is cut from x 24 and y 32.
				tileImages[i] = Image.createImage(mainSheet, (i % 9) * 12, (i / 9) * 16,
						12, 16, Sprite.TRANS_NONE);
			}

			for (int i = 0; i < 34; ++i) {
				// The alternate faces repeat the same grid 64 pixels lower, so kind 20 comes from
				// x 24 and y 96.
				tileImagesAlt[i] = Image.createImage(mainSheet,
						(i % 9) * 12, (i / 9) * 16 + 64, 12, 16,
						Sprite.TRANS_NONE);
			}

			// Backs, frames and the pointer are cut from fixed spots below the face grids.
			frameLeft = Image.createImage(mainSheet, 0, 158, 12, 23,
					Sprite.TRANS_NONE);

			highlightFrame = Image.createImage(mainSheet, 78, 153, 20, 30,
					Sprite.TRANS_NONE);

			frameRight = Image.createImage(mainSheet, 13, 158, 12, 23,
					Sprite.TRANS_NONE);

			tileBackDark = Image.createImage(mainSheet, 26, 158, 12, 23,
					Sprite.TRANS_NONE);

			tileBackLight = Image.createImage(mainSheet, 39, 158, 12, 23,
					Sprite.TRANS_NONE);

			indicatorImage = Image.createImage(mainSheet, 37, 130, 16, 27,
					Sprite.TRANS_NONE);


			pointerImage = Image.createImage(mainSheet, 52, 158, 12, 25,
					Sprite.TRANS_NONE);
			// Fills the label table that showScore prints from.
			for (int i = 0; i < fanNames.length; i++) {
				fanLabels[i] = fanNames[i];
			}

			Image arrowSheet = Image.createImage("/arrow.png");

			for (int i = 0; i < 2; ++i) {
				arrowImages[i] = Image.createImage(arrowSheet, 11 * i, 0, 11, 16,
						Sprite.TRANS_NONE);
			}

			arrowSheet = null;
		} catch (Exception error) {
			error.printStackTrace();
		}
	}

	//----------------------------------------------------------------------------------------
	private void resetTiles() {
		// Four copies of each of the 34 kinds make the 136-tile wall.
		for (int i = 0; i < 34; ++i) {
			tileCounts[i] = 4;
		}
		for (int i = 0; i < 110; ++i) {
			discardedTiles[i] = -1;
		}
		discardCount = 0;
		lastTile = -1;
		stateTimer = 0;

	}

	//----------------------------------------------------------------------------------------
	public void update() {

		// The deal ends once paint has advanced animFrame to 35; both hands are then sorted and
		// the tutorial hint timer restarts.
		if (state == AUTO_DRAW) {
			if (animFrame == 35 ) {// deal animation finished
				animFrame = 0;
				state = PLAYING;
				humanPlayer.sortHand();
				aiPlayer.sortHand();
				introFrames = 0;
			}
		} else if (state == PLAYING) {
			// Tips and the preview tile are cleared every frame of play.
			tipTitle = null;
			tipMessage = null;
			previewTile = null;
			// Only one player is updated per tick, chosen by turn, until either reaches state 4.
			if (humanPlayer.state != 4 && aiPlayer.state != 4) {
				if (turn == 0) {
					humanPlayer.update();
				} else {
					aiPlayer.update();
				}
			} else {
				// state 4 on either player ends the round. WON later treats humanPlayer.state 4 as
				// the human's win.
				state = ROUND_OVER;
				// game.turn counts rounds; it is the number drawn in the ROUND_START banner.
				game.turn++;
				actionFlags[0] = false;
				MeldRound.blinkCounter = 0;
			}
		} else if (state == THUNDER) {
			// waits for a key in handleInput
		} else if (state == DRAW_OVER) {
			stateTimer++;
			// The draw is shown for 40 ticks. Then a new round starts or, in tutorial mode, control
			// passes to the game's state 10.
			if (stateTimer == 40) {
				if (!game.tutorialMode) {
					state = ROUND_START;
				} else {
					game.state = 10;
					game.ruleState = 1;
				}
				stateTimer = 0;
				game.turn++;
			}

		} else if (state == ROUND_OVER) {
			stateTimer++;
			// The result stays on screen for 30 ticks before the scoring screen.
			if (stateTimer >= 30) {
				state = WON;
				stateTimer = 0;

			}

		} else if (state == WON) {
			// The 20-tick countdown starts only after handleInput has set rewardCollected, so the
			// player reads every score page first.
			if (rewardCollected) {
				stateTimer++;
			}
			if ( stateTimer == 20 && rewardCollected ) {
				stateTimer = 0;
				if (humanPlayer.state == 4) {
					if (!game.tutorialMode) {
						if (game.bonusScore >= 0 && rewardCollected ) {

							// Reward ladder: lastRecord runs from -1 to 8, three steps per
							// selectedItem (-1..2, 2..5, 5..8). A step needs the amount taken from
							// the pool (levelTargets[item] minus bonusScore) to reach its
							// level sum, and lastRecord must equal the previous step. The checks
							// run in order, so one pass can climb several steps: with levels 200
							// and 300 and 500 won on item 0, lastRecord goes from -1 to 0 to 1 in
							// one update.
							if ( game.selectedItem == 0 ) {
								// unlock the rewards reached so far
								if ( (game.levelTargets[ 0 ] - game.bonusScore >= game.scoreLevels[0]) && game.lastRecord == -1 ) {
									game.lastRecord++;

									// Each step raises ownedCounts only when it equals that step's
									// position, 0, 1 or 2, so a step never adds a second unit to
									// the count.
									if (game.ownedCounts[game.selectedItem] == 0) {
										game.ownedCounts[game.selectedItem]++;
									}
									rewardReached = true;
								}

								if( (game.levelTargets[ 0 ] - game.bonusScore >= game.scoreLevels[1 ]+game.scoreLevels[0]) && game.lastRecord == 0) {
									game.lastRecord++;

									if (game.ownedCounts[game.selectedItem] == 1) {
										game.ownedCounts[game.selectedItem]++;
									}
									rewardReached = true;
								}

								if( (game.levelTargets[ 0 ] - game.bonusScore >= game.scoreLevels[0]+game.scoreLevels[1 ]+game.scoreLevels[2 ] ) && game.lastRecord == 1) {
									game.lastRecord++;

									if ( game.ownedCounts[game.selectedItem] == 2) {
										game.ownedCounts[game.selectedItem]++;
									}
									rewardReached = true;
								}
							}

							else if ( game.selectedItem == 1) {
								if( (game.levelTargets[ 1 ] - game.bonusScore >= game.scoreLevels[3]) && game.lastRecord == 2) {
									game.lastRecord++;
									if (game.ownedCounts[game.selectedItem] == 0) {
										game.ownedCounts[game.selectedItem]++;
									}
									rewardReached = true;
								}

								if( (game.levelTargets[ 1 ] - game.bonusScore >= game.scoreLevels[3 ]+game.scoreLevels[4]) && game.lastRecord == 3) {
									game.lastRecord++;
									if (game.ownedCounts[game.selectedItem] == 1) {
										game.ownedCounts[game.selectedItem]++;
									}
									rewardReached = true;
								}


								if( (game.levelTargets[ 1 ] - game.bonusScore >= game.scoreLevels[3 ]+game.scoreLevels[4]+game.scoreLevels[5]) && game.lastRecord == 4) {
									game.lastRecord++;
									if (game.ownedCounts[game.selectedItem] == 2) {
										game.ownedCounts[game.selectedItem]++;
									}
									rewardReached = true;
								}

							}


							else if ( game.selectedItem == 2) {

								if( (game.levelTargets[ 2 ] - game.bonusScore >= game.scoreLevels[6 ]) && game.lastRecord == 5) {
									game.lastRecord++;
									if (game.ownedCounts[game.selectedItem] == 0) {
										game.ownedCounts[game.selectedItem]++;
									}
									rewardReached = true;
								}

								if( (game.levelTargets[ 2 ] - game.bonusScore >= game.scoreLevels[6  ]+game.scoreLevels[7]) && game.lastRecord == 6) {
									game.lastRecord++;
									if (game.ownedCounts[game.selectedItem] == 1) {
										game.ownedCounts[game.selectedItem]++;
									}
									rewardReached = true;
								}


								if( (game.levelTargets[ 2 ] - game.bonusScore >= game.scoreLevels[6  ]+game.scoreLevels[7]+game.scoreLevels[8]) && game.lastRecord == 7 ) {
									game.lastRecord++;
									if (game.ownedCounts[game.selectedItem] == 2) {
										game.ownedCounts[game.selectedItem]++;
									}
									rewardReached = true;
								}

							}



							// Finishing the third step of item 0 or of item 1 unlocks the next
							// opponent in CHOOSE_GODDESS.
							if( game.lastRecord == 2) {
								game.unlocked[1] = true;
							}
							if( game.lastRecord == 5) {
								game.unlocked[2] = true;
							}



							// A new reward goes to the GIFT screen; without one, play moves on to
							// the slot machine.
							if( rewardReached) {
								game.loadItemImage(game.lastRecord);
								state = GIFT ;
							}
							else {
								state = SLOT_MACHINE;
								// The base images are released before the slot images load, and
								// the collection is requested first.
								System.gc();
								game.releaseBaseImages();
								game.initSlots();
								game.shuffleSlots();
								game.loadCardImages();
							}
							doubleScore = false;
						}
					} else {
						// A tutorial win hands control back to the game's state 10 with rule state
						// 3.
						game.state = 10;
						System.gc();
						game.ruleState = 3;
						game.releaseBaseImages();
						game.loadMenuImages();
					}
					// Dropping rewardCollected here stops the WON block from running again on the
					// next tick.
					clearScore();
				} else if (aiPlayer.state == 4) {
					// After an AI win the slot machine opens only if coins remain; at zero coins
					// the game leaves for state 1949 when strInfo[5] is "true", and otherwise ends
					// in GAME_LOST.
					if (game.coins > 0) {
						state = SLOT_MACHINE;
						System.gc();
						game.releaseBaseImages();
						game.initSlots();
						game.shuffleSlots();
						game.loadCardImages();
					} else if (game.coins == 0) {
						if ("true".equals(game.strInfo[ 5 ]) ) {
							game.setState( 1949 );
						} else {
							state = GAME_LOST;
						}
					}
					clearScore();
				}
			}

		} else if (state == ROUND_START) {
			stateTimer++;
			// The round banner shows for 20 ticks, then the wall and hands are rebuilt and the
			// deal animation starts with the human to act.
			if (stateTimer >= 20) {
				game.wrappedLines = null;
				resetGame();
				state = AUTO_DRAW;
				turn = 0;
			}
		} else if (state == GIFT) {
			// The reward shows for 59 ticks unless a key in handleInput moves on sooner along the
			// same three branches.
			if (++stateTimer > 58) {
				stateTimer = 0;
				rewardReached = false;
				game.releaseItem(game.lastRecord);

				// lastRecord 2 or 5 closes an opponent's ladder, so the next opponent is selected
				// and their pool is loaded from levelTargets.
				if (game.lastRecord == 2 || game.lastRecord == 5) {
					game.selectedItem++;
					game.bonusScore = game.levelTargets[ game.selectedItem ];
					game.wrappedLines = null ;
					state = SELECT_GODDESS_CARD;
				}

				else if ( game.lastRecord == 8) {
					state = ALL_CLEARED;
				}

				else {
					state = SLOT_MACHINE;
					System.gc();
					game.releaseBaseImages();
					game.initSlots();
					game.shuffleSlots();
					game.loadCardImages();
				}
			}
		} else if ( state == ALL_CLEARED ) {
			// Only one update is spent here before leaving for the game's state 1 and the menu
			// images.
			game.setState(1);
			System.gc();
			game.releaseBaseImages();
			game.loadMenuImages();
		}
		else if (state == GAME_LOST ) {
			// After 31 ticks the saved record is deleted and the game returns to its state 1.
			if (++stateTimer > 30) {
				game.setState(1);
				System.gc();
				game.releaseBaseImages();
				game.loadMenuImages();
				game.deleteRecord( 1 );
				game.hasRecord = false;
			}
		}

		else if ( state == SLOT_MACHINE || state == UPLOAD_PROMPT) {
			//Nothing for now.
		}

		// Key flags last a single update, so a press set in handleInput is seen by the player
		// update only once.
		for (int i = 0; i < 5; ++i) {
			keyPressed[i] = false;
		}
	}

	//----------------------------------------------------------------------------------------
	public void recordDiscard(int slot) {

		// The kind becomes lastTile and is appended at discardCount; the turn passes before the
		// draw check runs.
		lastTile = slot;
		discardedTiles[discardCount] = slot;

		discardCount++;

		switchTurn();
		// The 57th discard ends the round as a draw.
		if (discardCount > 56) {
			state = DRAW_OVER;
		}
	}

	//----------------------------------------------------------------------------------------
	public void removeLastDiscard() {

		// The slot is marked empty while discardCount stays the same, which keeps later discards
		// on the same even or odd side.
		discardedTiles[discardCount - 1] = -1;
	}

	//----------------------------------------------------------------------------------------
	private void switchTurn() {

		if (turn == 0) {
			turn = 1;
		} else {
			turn = 0;
		}
	}

	//----------------------------------------------------------------------------------------
	public int pickRandomTile() {

		int randomIndex;
		while (true) {
			// Picks kinds at random until one has copies left and takes one; at least one copy
			// must remain, or the loop never ends.
			randomIndex = ((random.nextInt() & 0x7fffffff) % 34);
			if (tileCounts[randomIndex] > 0) {
				tileCounts[randomIndex]--;
				break;
			}
		}
		return randomIndex;
	}

	//----------------------------------------------------------------------------------------
	public void consumeTile(int slot) {
		// Takes one copy of a known kind without checking that any are left.
		tileCounts[slot]--;
	}

	//----------------------------------------------------------------------------------------
	public void paint(Graphics g) {

		switch (state) {
		case PLAYING: {
			// Each shaken frame moves the view by shakeOffset; the first shake ends when
			// shakeCount, which starts at 4, passes 0 after 5 frames, and later shakes count down
			// from 8.
			if (shaking) {
				g.translate(0, shakeOffset);
				shakeOffset = -shakeOffset;
				if (shakeCount-- == 0) {
					shakeCount = 8;
					shaking = false;
				}
			}

			// Draw order sets the layering: table, scores, own discards, AI hand, opponent
			// discards, then the human hand.
			game.drawTileGroup(game.graphics, 1, 0, 0, MahjongTables.scoreOffsets);
			if( !itemEmpty ) {
				game.drawBonusScore( 6, 120);
			}

			game.drawCoins( 204 - 31, 120 );
			if (!inItemMenu && game.tutorialMode) {
				if (game.subSelect == 0) {
					game.drawMenuItemText(MahjongTables.fanDescriptions[game.selected88], 152, 24, 185);
				} else if (game.subSelect == 1) {
					game.drawMenuItemText(MahjongTables.smallFanDescriptions[game.selected64], 152, 24, 185);
				}
			}

			drawOwnDiscards(g);
			aiPlayer.draw(g);
			drawOpponentDiscards(g);
			humanPlayer.draw(g);
			// A player in state 5 plays the effect animation and advances it one frame per paint.
			if( humanPlayer.state == 5) {
				game.drawTileGroup(game.graphics, MahjongTables.effectPackage,
						MeldRound.effectIndex, game.animIndex, MahjongTables.scoreOffsets);
				game.nextFrameIndex(MahjongTables.effectPackage, MeldRound.effectIndex, 1);
			}
			else if( aiPlayer.state == 5) {
				game.drawTileGroup(game.graphics, MahjongTables.effectPackage,
						MeldRound.effectIndex, game.animIndex, MahjongTables.scoreOffsets);
				game.nextFrameIndex(MahjongTables.effectPackage, MeldRound.effectIndex, 1);
			}
			// Each listening player gets a banner, frame 5 for the human and frame 4 for the AI.
			if( humanPlayer.listening ) {
				game.drawTileGroup(game.graphics, 1,
						5, 0, MahjongTables.scoreOffsets);
			}
			if( aiPlayer.listening ) {
				game.drawTileGroup(game.graphics, 1,
						4, 0, MahjongTables.scoreOffsets);
			}
			// Overlays come last so the menu, item and shop panels cover the table.
			if (inMenu) {
				paintMenu(menuIndex, g);

			}
			if (inItemMenu) {

				paintItem(menuIndex, g);
			}

			if (itemEmpty) {
				paintShop(g);
			}

			if (notEnough) {
				paintNotEnough();
			}

			// In the tutorial the hint shows for the first 25 frames after the deal, picked by
			// subSelect from the 88-fan or 64-fan list.
			if (game.tutorialMode && introFrames++ < 25) {
				game.drawTileGroup(game.graphics, 5, 4, 0, MahjongTables.scoreOffsets);
				if (game.subSelect == 0) {
					game.drawWrapped(caption + winHints88[game.selected88],
							0xffffff, 35, 8, 140);
				}
				if (game.subSelect == 1) {

					game.drawWrapped(caption + winHints64[game.selected64],
							0xffffff, 35, 8, 140);
				}
			}

			// Cleared every frame so that drawWrapped text is wrapped again on the next paint.
			game.wrappedLines = null ;
		}
		break;

		case ROUND_OVER: {
			game.drawTileGroup(game.graphics, 1, 0, 0, MahjongTables.scoreOffsets);
			game.drawCoins( 204 - 31, 120 );
			game.drawBonusScore( 6, 120);
			if (!inItemMenu) {

			}
			// At the round's end both hands are drawn open, the AI's at the top and the human's at
			// y 141.
			aiPlayer.paintHand(12, g);
			drawOwnDiscards(g);
			drawOpponentDiscards(g);
			humanPlayer.paintHand(204 - 19 - 44, g);

			// The same state-4 test as in WON decides between the win and loss banners.
			if( humanPlayer.state == 4) {
				paintWin(g);
			} else {
				paintLose(g);
			}
		}
		break;

		case DRAW_OVER: {
			final int humanPlayerXPos = 44;
			final int y = 12;
			game.drawTileGroup(game.graphics, 1, 0, 0, MahjongTables.scoreOffsets);
			game.drawCoins( 204 - 31, 120 );
			game.drawBonusScore( 6, 120);
			if (!inItemMenu) {

			}

			aiPlayer.paintHand(y, g);
			drawOwnDiscards(g);
			drawOpponentDiscards(g);
			humanPlayer.paintHand(204 - 19 - humanPlayerXPos, g);
			paintDrawGame(g);

		}
		break;

		case WON:
			final int NUM = 44;

			if (humanPlayer.state == 4) {
				game.drawTileGroup(g, 7,
						0, 0, MahjongTables.scoreOffsets);

				humanPlayer.paintHand(204 - 19 - NUM, g);
				// Each fan is worth 50 coins, so a hand of 8 fan shows 400.
				showScore(humanPlayer.solver.fanFlags, humanPlayer.solver.totalFan,
						humanPlayer.solver.totalFan * 50, true);
			} else {
				game.drawTileGroup(g, 7,
						0, 0, MahjongTables.scoreOffsets);
				aiPlayer.paintHand(204 - 19 - NUM, g);
				showScore(aiPlayer.solver.fanFlags, aiPlayer.solver.totalFan, aiPlayer.solver.totalFan * 50, false);

			}
			game.drawCoins(204 - 31, 120);
			game.drawBonusScore(6, 120);

			break;

		case ROUND_START:
			game.drawTileGroup(game.graphics, 1, 0, 0, MahjongTables.scoreOffsets);
			game.drawCoins( 204 - 31, 120 );
			game.drawBonusScore( 6, 120);
			if (!inItemMenu) {

			}

			// Centred on the 176 by 204 screen.
			game.drawOutlineText("第" + game.turn + "圈", 0xff, 0xffa000, 176 / 2, 204 / 2, g);

			break;

		case GIFT:

			// Asks for a collection on every reward frame.
			collectGarbage();
			paintReward(game.lastRecord);
			break;

		case SELECT_GODDESS_CARD:
			game.drawTileGroup(g,3,6,0,MahjongTables.scoreOffsets);
			game.drawTileGroup(g,3,3,game.selectedItem,MahjongTables.scoreOffsets);
			game.drawWrapped( MahjongTables.opponentTaunts[game.selectedItem], 0x0080ff, 114,
					4, 140 );

			break;

		case CHOOSE_GODDESS :
		{
			final int color = 0x0080ff;
			if( game.unlocked[game.selectedItem] ) {
				game.drawTileGroup(g, 3, 5, game.selectedItem,MahjongTables.scoreOffsets);
				game.drawTileGroup(g,3,3,game.selectedItem,MahjongTables.scoreOffsets);
			} else {
				game.drawTileGroup(g, 3, 5, game.selectedItem,MahjongTables.scoreOffsets);
				game.drawTileGroup(g,3,3,game.selectedItem,MahjongTables.scoreOffsets);
			}
			game.drawText("请选择挑战" , 8, 50 ,0xffff, -1 );
			game.drawText("的美女：" , 8, 70 ,0xffff, -1 );
			// Frame i * 3 + ownedCounts[i] - 1 marks each opponent's progress; opponent 1 with a
			// count of 2 uses frame 4.
			for( int i = 0 ; i < MahjongTables.girlNames.length ; i++) {
				if( game.ownedCounts[ i ] > 0 ) {
					game.drawTileGroup( g , 3, 2, game.ownedCounts[ i ] - 1 +i*3 ,MahjongTables.scoreOffsets);
				}
				game.drawText( MahjongTables.girlNames[i] , 40, 117 + i * 23, color, -1 );
			}
		}
		break;

		case AUTO_DRAW: {
			game.drawTileGroup(game.graphics, 1, 0, 0, MahjongTables.scoreOffsets);
			game.drawBonusScore( 6, 120);
			game.drawCoins( 204 - 31, 120 );
			if (!inItemMenu) {

			}
			final int baseXPos = 0;
			final int humanYPos = 204 - 19 - 44;
			final int aiYPos = 12;
			// three more tiles are dealt every 8 frames
			int step = animFrame++ / 8;
			// Frames 8 to 15 show 3 tiles, frames 32 to 39 show 12, and from frame 40 the count
			// caps at 13.
			int shown = step * 3 <= 12 ? step * 3 : 13;
			for (int i = 0; i < shown; i++) {
				// Human tiles are drawn face up, and the AI's only as backs 20 pixels further
				// right.
				drawTileAt(baseXPos + 12 * i, humanYPos, humanPlayer.hand[i], 0, g);
			}
			for (int i = 0; i < shown; i++) {
				drawFrameLeft(20 + 12 * i, aiYPos, g);
			}
		}
		break;

		case ALL_CLEARED:
			game.drawTileGroup(g, 3, 6, 0,MahjongTables.scoreOffsets);
			game.drawTileGroup(g, 3, 3, 2,MahjongTables.scoreOffsets);

			game.drawWrapped( MahjongTables.opponentTaunts[3], 0x0080ff, 125, 4, 140 );
			break;

		case GAME_LOST:

			game.drawTileGroup(g, 3, 6, 0,MahjongTables.scoreOffsets);
			game.drawTileGroup(g, 3, 3, 2,MahjongTables.scoreOffsets);

			game.drawWrapped( MahjongTables.opponentTaunts[4], 0x0080ff, 125, 4, 140 );
			break;

		case SLOT_MACHINE:
			// The screen is blacked out first because the slot art is drawn at y -8 and may not
			// cover every pixel.
			g.setColor(0);
			g.fillRect(0, 0, 176, 204);
			if (shaking) {
				g.translate(0, shakeOffset);
				shakeOffset = -shakeOffset;
				if (shakeCount-- == 0) {
					shakeCount = 8;
					shaking = false;
				}
			}
			g.drawImage(game.images[38], 0, -8, 0);
			game.updateSlot(50, 95);
			game.drawCoins(204 - 12, 120);
			game.drawBet(91, 159);
			break;

		case UPLOAD_PROMPT:
			paintUploadPrompt(g);
			break;

		default:
			break;
		} // end switch

	}

	private void paintUploadPrompt(Graphics g) {
		game.drawTileGroup(game.graphics, 5, 4,0,MahjongTables.scoreOffsets);
		// Font 0 with style 0 requests the system face in plain style.
		g.setFont( Font.getFont( 0, 0, Font.SIZE_LARGE ) ) ;
		g.setColor( 0xffffff ) ;
		g.drawString( "您要上传积分吗？", 176 >> 1, 50, Graphics.TOP | Graphics.HCENTER ) ;
		game.drawText( "取消" , 5, 110,
				0x0080ff, -1 );
		game.drawText( "确定" , 142, 110,
				0x0080ff, -1 );

	}

	//----------------------------------------------------------------------------------------
	public void paintReward(int suitIndex) {

		game.drawTileGroup(game.graphics, 3, 1, 0,MahjongTables.scoreOffsets);
		// suitIndex is lastRecord, 0 to 8; the modulo keeps the frame and line index within nine
		// entries.
		game.drawTileGroup(game.graphics, 3, 4, suitIndex % 9,MahjongTables.scoreOffsets);
		game.drawWrapped(MahjongTables.loseLines[ suitIndex%9 ], 0x0080ff, 140, 3, 140);
	}

	//----------------------------------------------------------------------------------------

	public void paintTileSwapHint(int slot, int block, Graphics g, boolean player) {

		game.drawTileGroup(game.graphics, 5, 4, 0,MahjongTables.scoreOffsets);

		game.drawWrapped(MahjongTables.propHints[1], 0x0080ff, 45, 4, 140);
		if (player) {
			// Centres the arrow on a 12-pixel tile: an 11-pixel arrow over slot x 24 is drawn at
			// 24 + 6 - 5 = 25.
			g.drawImage(arrowImages[0], slot + 6 - arrowImages[0].getWidth() / 2, block,
					Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawImage(arrowImages[1], slot + 6 - arrowImages[1].getWidth() / 2, block,
					Graphics.TOP | Graphics.LEFT);
		}

	}

	//----------------------------------------------------------------------------------------
	public void paintTilePicker(Graphics g) {

		game.drawTileGroup(game.graphics, 5, 1, 0,MahjongTables.scoreOffsets);

		game.drawLayout(game.graphics, 5, 2, 0,(176 >> 1) - 10, ( 204 >> 1 ) +6 + 27 );

		game.drawLayout(game.graphics, 5, 3, 0,(176 >> 1) + 10, ( 204 >> 1 ) +6 + 27 );

		game.drawWrapped(MahjongTables.propHints[3], 0x0080ff, 65, 4, 140);

		// A kind with no copies left is stepped past once per paint.
		if (tileCounts[selectedTile] == 0) {
			++selectedTile;
			if (selectedTile == 33) {
				selectedTile = 0;
			}
		}
		// The chosen tile is drawn at x 84 and y 125, between the two picker arrows.
		drawTileAt((176 >> 1) - 4, (204 >> 1) + 23, selectedTile, 0, g);
	}

	public void paintDoubleHint() {
		game.drawTileGroup(game.graphics, 5, 1, 0,MahjongTables.scoreOffsets);
		game.drawWrapped( MahjongTables.propHints[4], 0x0080ff, 65, 4, 140 );
	}
	//----------------------------------------------------------------------------------------
	public void paintHandSwapHint(Graphics g) {

		game.drawTileGroup(game.graphics, 5, 1, 0,MahjongTables.scoreOffsets);
		game.drawWrapped(MahjongTables.propHints[2], 0x0080ff, 70, 4, 140);

	}
	//----------------------------------------------------------------------------------------
	public void drawTileAt(int x, int y, int slot, int style, Graphics g) {

		try {
			// Style 0 draws a dark back with the face 7 px lower, and 2 a dark back with the
			// alternate face 4 px lower. Styles 1 and 3 lay the face, 3 the alternate one, on a light
			// back, and 5 insets the face 4,10 in the highlight frame. Any other value draws nothing.
			if (style == 0) {

				g.drawImage(tileBackDark, x, y, Graphics.LEFT | Graphics.TOP);
				g.drawImage(tileImages[slot], x, y+7,Graphics.LEFT|Graphics.TOP);

			} else if(style == 2) {

				g.drawImage(tileBackDark, x, y, Graphics.LEFT | Graphics.TOP);
				g.drawImage(tileImagesAlt[slot], x, y + 4,Graphics.LEFT|Graphics.TOP);
			}

			else if (style == 1) {

				g.drawImage(tileBackLight, x, y, Graphics.LEFT | Graphics.TOP);
				g.drawImage(tileImages[slot], x, y,Graphics.LEFT|Graphics.TOP);
			}
			else if (style == 3) {

				g.drawImage(tileBackLight, x, y, Graphics.LEFT | Graphics.TOP);
				g.drawImage(tileImagesAlt[slot], x, y,Graphics.LEFT|Graphics.TOP);
			} else if (style == 5) {
				g.drawImage(highlightFrame, x, y, Graphics.LEFT | Graphics.TOP);
				g.drawImage(tileImages[slot], x+4, y + 10,Graphics.LEFT|Graphics.TOP);
			}

		} catch (Exception error) {
			System.out.print(slot);
			error.printStackTrace();
		}
	}

	//----------------------------------------------------------------------------------------
	public void drawFrameLeft(int x, int y, Graphics g) {

		g.drawImage(frameLeft, x, y, Graphics.LEFT | Graphics.TOP);
	}

	//----------------------------------------------------------------------------------------
	public void drawFrameRight(int x, int y, Graphics g) {

		g.drawImage(frameRight, x, y, Graphics.LEFT | Graphics.TOP);
	}

	//----------------------------------------------------------------------------------------
	public void drawArrow(int xPos, int playerIndex, Graphics g) {
		// The arrow sits at y 122, just above the human hand.
		final int height = 204 - 19 - 11 - 52;
		int playerSlot = 0;

		if (playerIndex == -1) {
			playerSlot = 176 - 12;
		} else {
			// Index -1, or a combined position of 13, places the arrow at the right edge, x 164;
			// otherwise position p gives x 12 * p - 2.
			if (xPos + playerIndex == 13) {
				playerSlot = 176 - 12;
			} else {
				playerSlot = 12 * (xPos + playerIndex) - 2;
			}
		}

		// arrowPhase is set back to 0 after each draw, so arrowImages[0] is drawn every time.
		g.drawImage(arrowImages[arrowPhase++], playerSlot, height,
				Graphics.LEFT | Graphics.TOP);
		if (arrowPhase == 1) {
			arrowPhase = 0;
		}

	}

	//----------------------------------------------------------------------------------------
	public void drawHighlightedTile(int xPos, int playerIndex, int slot, Graphics g) {
		// The highlighted tile is drawn at y 133, raised over the hand; index -1 puts it at x 156.
		final int height = 204 - 27 - 44;
		int playerSlot = 0;

		if (playerIndex == -1) {
			playerSlot = 176 - 20;
		} else {
			playerSlot = 12 * (xPos + playerIndex);
		}

		drawTileAt(playerSlot, height, slot, 5, g);

	}

	//----------------------------------------------------------------------------------------
	public void drawActionButtons(boolean[] set, int value, Graphics g) {

		// Frame 0 is the empty button bar; each true entry of set adds a button, so set must hold
		// at least 7 entries.
		game.drawTileGroup(game.graphics, 1, 2, 0,MahjongTables.scoreOffsets);

		if (set[0]) {

			game.drawTileGroup(game.graphics, 1, 2, 3,MahjongTables.scoreOffsets);

		}

		if (set[1]) {

			game.drawTileGroup(game.graphics, 1, 2, 2,MahjongTables.scoreOffsets);

		}

		if (set[2]) {

			game.drawTileGroup(game.graphics, 1, 2, 1,MahjongTables.scoreOffsets);

		}

		if (set[3]) {

			game.drawTileGroup(game.graphics, 1, 2, 4,MahjongTables.scoreOffsets);

		}

		// Entries 4 and 5 share one button, and values 4 and 5 share one highlight.
		if (set[4] || set[5]) {
			game.drawTileGroup(game.graphics, 1, 2, 6,MahjongTables.scoreOffsets);

		}

		if (set[6]) {

			game.drawTileGroup(game.graphics, 1, 2, 5,MahjongTables.scoreOffsets);
		}

		// value picks the highlighted button; any value outside 0 to 6 highlights none.
		switch (value) {
		case 0: {
			game.drawTileGroup(game.graphics, 1, 2, 9,MahjongTables.scoreOffsets);
		}
		break;
		case 1: {

			game.drawTileGroup(game.graphics, 1, 2, 8,MahjongTables.scoreOffsets);
		}
		break;
		case 2: {
			game.drawTileGroup(game.graphics, 1, 2, 7,MahjongTables.scoreOffsets);
		}
		break;
		case 3: {
			game.drawTileGroup(game.graphics, 1, 2, 10,MahjongTables.scoreOffsets);
		}
		break;

		case 4:
		case 5: {
			game.drawTileGroup(game.graphics, 1, 2, 12,MahjongTables.scoreOffsets);
		}
		break;
		case 6: {
			game.drawTileGroup(game.graphics, 1, 2, 11,MahjongTables.scoreOffsets);
		}
		break;
		}

	}

	//----------------------------------------------------------------------------------------
	private void drawOwnDiscards(Graphics g) {

		// Own discards fill rows of 14 from x 3 and grow upward by 23 pixels; the 15th tile drawn
		// starts a second row at x 3, y 96.
		final int baseXPos = 3;
		final int baseYPos = 119;
		int offset = 0;

		for (int i = 0; i < discardCount; ++i) {
			// Even slots hold one side's discards and odd slots the other's, since turn flips
			// after every discard; emptied slots take no column.
			if (i % 2 == 0 && discardedTiles[i] != -1) {
				drawTileAt(baseXPos + 12 * ((offset / 2) % 14),
						baseYPos - 23 * ((offset / 2) / 14), discardedTiles[i],
						1, g);
				offset += 2;
			}
		}

	}

	//----------------------------------------------------------------------------------------
	private void drawOpponentDiscards(Graphics g) {

		// Opponent discards mirror that layout, running leftward from x 161 and downward from y
		// 42.
		final int baseXPos = 161;
		final int baseYPos = 42;
		int offset = 0;

		for (int i = 0; i < discardCount; ++i) {
			if (i % 2 == 1 && discardedTiles[i] != -1) {
				drawTileAt(baseXPos - 12 * ((offset / 2) % 14),
						baseYPos + 23 * ((offset / 2) / 14), discardedTiles[i],
						1, g);
				offset += 2;
			}
		}

	}

	//----------------------------------------------------------------------------------------
	public static void paintWin(Graphics g) {

		game.drawOutlineText("您赢了", 0xff, 0xff0000, 176/2, 204/2, g);

	}

	//----------------------------------------------------------------------------------------
	public static void paintLose(Graphics g) {

		game.drawOutlineText("您输了", 0xff, 0xff0000, 176/2, 204/2, g);

	}

	//----------------------------------------------------------------------------------------
	private void paintDrawGame(Graphics g) {

		game.drawOutlineText("流局", 0xffff, 0xff0000, 176/2, 204/2, g);

	}

	//----------------------------------------------------------------------------------------
	public void showScore(boolean[] yaku, int totalScore, int innerScore, boolean playerOnTurn) {
		// The text is rebuilt on every paint, one line per fan that the solver flagged.
		stringBuffer = new StringBuffer();

		// All 81 flags are read, so the yaku array must hold 81 entries.
		for (int i = 0; i < 81; i++) {
			if (yaku[i]) {
				stringBuffer.append(fanLabels[i]).append(" X ").append(
						fanScores[i]).append('^');

			}
		}

		// '^' separates the entries that drawWrapped lays out.
		stringBuffer.append("合计").append(": ").append(totalScore).append('番');

		// A used double item multiplies the coin amount shown: 8 fan shows 800 instead of 400.
		if (doubleScore) {
			stringBuffer.append(" X 2");
			innerScore *= 2;
		}

		if (playerOnTurn) {
			stringBuffer.append("^你赢了 :^").append(
					"总计 :").append(innerScore).append("钱币");

		} else {
			stringBuffer.append("^你输掉 :^").append(
					"总计 :").append(innerScore).append("钱币");
		}


		resultText = stringBuffer.toString();

		game.drawWrapped( resultText, 0x0080ff, 40, 4, 100 );

	}

	public void clearScore() {

		// Puts paging, wrapped text, the item animation and both reward flags back to their start
		// values after a result has been handled.
		game.pageIndex = 0;
		stringBuffer = null;
		resultText = null;
		game.wrappedLines = null;
		animTick = 0;
		rewardCollected = false;
		rewardReached = false;
	}

	//----------------------------------------------------------------------------------------
	private void paintMenu(int i, Graphics g) {
		// The pause menu shows one entry at a time between arrows.
		game.drawOutlineText("<<   " + menuItems[i] + "   >>", 0xff,
				0xffa000, 176 / 2, 204 / 2, g);

	}

	//----------------------------------------------------------------------------------------
	private void paintNotEnough() {
		game.drawTileGroup(game.graphics, 5, 1, 0,MahjongTables.scoreOffsets);

		// The confirm label appears only when strInfo[5] is "true", the same test
		// handleNotEnoughKeys uses before acting on confirm.
		if ("true".equals(game.strInfo[5])) {
			game.drawText( "确定" , 142, 105,
					0xff00ff, -1 );
			game.drawWrapped(MahjongTables.propHints[7], 0x0080ff, 65, 4, 140);

		} else {
			game.drawWrapped(MahjongTables.propHints[6], 0x0080ff, 65, 4, 140);

		}

		game.drawText( "返回" , 5, 105,
				0xff00ff, -1 );


	}

	//----------------------------------------------------------------------------------------
	private void paintShop(Graphics g) {
		game.drawTileGroup(game.graphics, 5, 4, 0,MahjongTables.scoreOffsets);

		// animTick rises once per paint here, so the shop icon changes frame every paint.
		game.drawLayout(g, 2, menuIndex + 6, ++animTick % 4, 88, 111);
		game.drawText( "X" + game.cardCounts[menuIndex] , 102, 94,
				0x0080ff, 0xff00ff );

		game.drawWrapped(MahjongTables.propHints[5] + "此道具价格"
				+ game.itemPrices[menuIndex] + "圆", 0x0080ff, 32, 4, 140);
		game.drawText( "取消" , 4, 110,
				0xff00ff, -1 );
		game.drawText( "购买" , 142, 110,
				0xff00ff, -1 );


	}

	private void paintItem(int i, Graphics g) {
		game.drawTileGroup(game.graphics, 5, 4, 0,MahjongTables.scoreOffsets);

		// animTick rises twice per paint and is divided by 4, so the icon frame changes every
		// second paint.
		game.drawLayout(g, 2, i + 6, animTick++ / 4 % 4, 88, 62);
		game.drawText( "X" + game.cardCounts[i], 102, 48,
				0x0080ff, 0xff00ff );

		game.drawLayout(g, 2, i + 1, animTick++ / 4 % 4, 88, 70);
		game.drawMenuItemText( game.itemDescriptions[i], 80, 24, 185);

	}

	//----------------------------------------------------------------------------------------
	private void handleMenuKeys() {

		if (inMenu) {

			// Pause entries wrap across the four items of menuItems in both directions.
			if (game.isDown(0x201 | 0x2008)) {
				menuIndex = ++menuIndex <= menuItems.length - 1 ? menuIndex : 0;
			} else if (game.isDown((0x8002 | 0x804))) {
				menuIndex = --menuIndex >= 0 ? menuIndex : menuItems.length - 1;
			}
		} else if (inItemMenu) {

			// Item entries wrap over menuSize, 5, and moving resets the description's scroll.
			if (game.isDown( 2052)) {
				menuDirection = 1;
				game.scrollOffset = 0;
				menuIndex = menuIndex != 0 ? menuIndex - 1 : menuSize - 1;
			} else if (game.isDown( 8200)) {
				menuDirection = 0;
				game.scrollOffset = 0;
				menuIndex = menuIndex != menuSize - 1 ? menuIndex + 1 : 0;
			} else if ( game.isDown( 1048576 ) ) {
				inItemMenu = false;
				// Leaving the item menu returns to the pause menu unless it was opened through the
				// direct shortcut, which sets openedByShortcut.
				if (!openedByShortcut) {
					inMenu = true;
				} else {
					inMenu = false;
				}
				System.out.println(menuIndex);
				animTick = 0;
				menuIndex = 0;
				menuDirection = -1;
				itemCursor = 0;
			}
		}

	}

	//----------------------------------------------------------------------------------------
	private void useItem() {

		// Without a card of the chosen item the shop panel opens instead.
		if (game.cardCounts[menuIndex] > 0) {
			if (actionFlags[menuIndex] == false) {
				// Menu item i arms action flag (i + 1) % 5: item 0 opens the tile swap, 3 the
				// double and 4 the reveal; cardCounts stays indexed by the menu position.
				switch (menuIndex) {
				case 0:
					ownCursor = 0;
					opponentCursor = 0;
					menuIndex = 1;
					break;
				case 1:
					menuIndex = 2;
					break;
				case 2:
					menuIndex = 3;
					break;
				case 3:
					menuIndex = 4;
					break;
				case 4:
					menuIndex = 0;
					break;
				}

				// Setting the flag hands later key presses to that item's handler in handleInput.
				actionFlags[menuIndex] = true;

				if (actionFlags[4]) {
					// actionFlags[4] is tested first; once it is set, the other branches do not
					// run in this call. The double takes effect when handleDoubleKeys confirms it.
				} else if (actionFlags[0]) {

					// The reveal is paid for at once from cardCounts[4]; the other items are paid
					// for in their handlers on confirm.
					if (game.cardCounts[4] > 0) {
						game.cardCounts[4]--;
					}
				} else if (actionFlags[3]) {
					// The picker opens on a kind that still has copies, wrapping after 33; at
					// least one copy must remain.
					while (tileCounts[selectedTile] == 0) {
						selectedTile++;
						if (selectedTile == 34) {
							selectedTile = 0;
						}
					}
				}

			}

			// Reaching here with menuIndex 0, the reveal after its remap or item 0 with
			// actionFlags[0] already set, starts the screen shake that paint plays.
			if (menuIndex == 0) {
				shaking = true;
			}
			inItemMenu = false;
			animTick = 0;
			menuDirection = -1;
			menuIndex = 0;
		} else {
			itemEmpty = true;
		}

	}

	//----------------------------------------------------------------------------------------
	private void handleNotEnoughKeys() {

		if (game.isDown( 1048576)) {
			notEnough = false;
			game.wrappedLines = null ;
		}

		// Confirm leaves for the game's state 1949 only when strInfo[5] is "true".
		if (game.isDown(0x1010 | 0x200000)) {
			if("true".equals(game.strInfo[5])){
				game.wrappedLines = null ;
				game.setState( 1949 );
			}
		}

	}

	//----------------------------------------------------------------------------------------
	private void handleShopKeys() {

		// A purchase needs game.spinning clear and enough coins: price 300 with 500 coins leaves
		// 200 and one more card.
		if (game.isDown(0x1010 | 0x200000)) {
			if (!game.spinning
					&& game.coins - game.itemPrices[menuIndex] >= 0) {
				game.spinning = true;
				game.coins -= game.itemPrices[menuIndex];
				game.cardCounts[menuIndex]++;
				return;
			}
			// A purchase that cannot be afforded swaps the shop for the not-enough panel.
			if (game.coins - game.itemPrices[menuIndex] < 0) {
				notEnough = true;

				itemEmpty = false;

				game.wrappedLines = null ;
			}
		} else if (game.isDown(1048576)) {

			// Closing the shop also resets the picker to kind 0.
			itemEmpty = false;

			selectedTile = 0;
			game.wrappedLines = null ;
		}

	}

	//----------------------------------------------------------------------------------------
	private void handleDoubleKeys() {

		// Confirming spends one double card and sets doubleScore, which showScore and the WON
		// payout read.
		if (game.isDown( 4112 )) {
			if (game.cardCounts[3] > 0) {
				game.cardCounts[3]--;
			}
			doubleScore = true;
			actionFlags[4] = false;
			game.wrappedLines = null ;
		} else if (game.isDown( 1048576 )) {
			actionFlags[4] = false;
			game.wrappedLines = null ;
		}

	}

	//----------------------------------------------------------------------------------------
	private void handleTilePickerKeys() {

		// Left and right step through kinds, wrapping between 0 and 33 and skipping kinds with no
		// copies; at least one kind must have copies, or the loop never ends.
		if (game.isDown( 2052 )) {
			do {
				selectedTile--;
				if (selectedTile == -1) {
					selectedTile = 33;
				}
			} while (tileCounts[selectedTile] == 0);
		} else if ( game.isDown( 8200 )) {
			do {
				selectedTile++;
				if (selectedTile == 34) {
					selectedTile = 0;
				}
			} while (tileCounts[selectedTile] == 0);
		} else if ( game.isDown( 4112 )) {
			if (game.cardCounts[2] > 0) {
				game.cardCounts[2]--;
			}
			// The pick takes one copy from the wall and puts it in the human's drawnCard, setting
			// state 3 with no tile selected.
			if (humanPlayer.drawnCard != -1 && tileCounts[selectedTile] > 0) {
				-- tileCounts[selectedTile];
				actionFlags[3] = false;
				game.wrappedLines = null ;
				humanPlayer.state = 3;
				humanPlayer.drawnCard = selectedTile;
				humanPlayer.selectedIndex = -1;
				tileSelected = true;
				selectedTile = 0;
				humanPlayer.frameCounter = 0;
			}

		} else if ( game.isDown( 1048576 )) {
			actionFlags[3] = false;
			game.wrappedLines = null ;
		}

	}

	//----------------------------------------------------------------------------------------
	private void handleHandSwapKeys() {

		if (game.isDown( 4112 )) {

			// Swaps the two players' array references and counts, so each player keeps the other's
			// arrays, not copies of them.
			int tempVector[] = aiPlayer.hand;
			int tempMelds[] = aiPlayer.melds;
			byte tempStates[] = aiPlayer.meldStates;
			boolean tempGroup[] = aiPlayer.meldConcealed;
			int tempCount = aiPlayer.meldSize;
			int tempSize = aiPlayer.handSize;

			aiPlayer.hand = humanPlayer.hand;
			aiPlayer.melds = humanPlayer.melds;
			aiPlayer.meldStates = humanPlayer.meldStates;
			aiPlayer.meldConcealed = humanPlayer.meldConcealed;
			aiPlayer.meldSize = humanPlayer.meldSize;
			aiPlayer.handSize = humanPlayer.handSize;

			humanPlayer.hand = tempVector;
			humanPlayer.melds = tempMelds;
			humanPlayer.meldStates = tempStates;
			humanPlayer.meldConcealed = tempGroup;
			humanPlayer.meldSize = tempCount;
			humanPlayer.handSize = tempSize;

			actionFlags[2] = false;
			game.wrappedLines = null ;
			if (game.cardCounts[1] > 0) {
				game.cardCounts[1]--;
			}
		} else if (game.isDown(1048576)) {
			actionFlags[2] = false;
			game.wrappedLines = null ;
		}

	}

	//----------------------------------------------------------------------------------------
	private void handleTileSwapKeys() {

		// Key 513 moves focus to the opponent's row and key 32770 back to the player's own row.
		if (game.isDown(513)) {
			opponentFocus = true;
			ownFocus = false;
		} else if (game.isDown(32770)) {
			opponentFocus = false;
			ownFocus = true;
		}

		else if (game.isDown(8200)) {
			if (ownFocus) {
				// Cursors wrap within the focused hand's size, from its last tile to 0 and back.
				ownCursor = ownCursor >= humanPlayer.handSize - 1 ? 0
						: ownCursor + 1;
			} else if (opponentFocus) {
				opponentCursor = opponentCursor >= aiPlayer.handSize - 1 ? 0
						: opponentCursor + 1;
			}
		} else if (game.isDown(2052)) {

			if (ownFocus) {
				ownCursor = ownCursor == 0 ? humanPlayer.handSize - 1 : ownCursor - 1;
			} else if (opponentFocus) {
				opponentCursor = opponentCursor == 0 ? aiPlayer.handSize - 1
						: opponentCursor - 1;
			}

		} else if ( game.isDown( 4112)) {
			// One tile value is exchanged between the two cursor positions; each hand keeps its
			// size.
			int temp = aiPlayer.hand[opponentCursor];
			aiPlayer.hand[opponentCursor] = humanPlayer.hand[ownCursor];
			humanPlayer.hand[ownCursor] = temp;
			if (game.cardCounts[0] > 0) {
				game.cardCounts[0]--;
			}

			swapCount = 0;
			actionFlags[1] = false;
			game.wrappedLines = null ;
		} else if ( game.isDown( 1048576 )) {
			actionFlags[1] = false;
			game.wrappedLines = null ;
		}
	}

	//----------------------------------------------------------------------------------------
	private void selectMenuItem() {

		if (inMenu) {

			switch (menuIndex) {
			case 0:
				// Items cannot be used while listening or in the tutorial.
				if (!humanPlayer.listening && !game.tutorialMode) {
					menuSize = 5;
					menuIndex = 0;
					inMenu = false;
					inItemMenu = true;
				}

				break;

			case 1:

				// Going to the main menu saves the record first and leaves tutorial mode.
				game.setState(2);
				inMenu = false;

				if (game.tutorialMode) {
					game.tutorialMode = false;
				}
				// The record is saved after leaving the tutorial, so the saved state does not
				// include the tutorial flag.
				game.saveRecord();
				game.turn = 0;
				if (!game.hasRecord) {
					// Without a saved record the next tutorial start discard is set to 1.
					game.tutorialWinDiscard = 1;
				}
				System.gc();
				game.releaseBaseImages();
				game.loadMenuImages();

				break;

			case 2:
				// Opens the game's state 5 with text wrapping turned on.
				game.setState(5);
				game.wrapMode = true;
				break;
			case 3: {
				inMenu = false;
			}
			break;

			case 4:
				inMenu = false;
				break;

			}

		} else if (inItemMenu) {
			// Every item entry goes through useItem, which reads menuIndex itself.
			switch (menuIndex) {
			case 0:
				useItem();
				break;

			case 1:
				useItem();
				break;

			case 2:
				useItem();
				break;

			case 3:
				useItem();
				break;

			case 4:
				useItem();
				break;
			}

		}

	}

	//----------------------------------------------------------------------------------------
	// 打开游戏菜单
	private void openMenu() {
		// The pause menu shows four entries; the check runs only on the human's turn.
		if (turn == 0) {
			menuSize = 4;
		}
		menuIndex = 0;
		// The menu opens only when no shop, shortage panel or item prompt is showing.
		if( !itemEmpty && !notEnough && !actionFlags[0]
				&&!actionFlags[1] && !actionFlags[2]
				                                   && !actionFlags[3] && !actionFlags[ 4])
			inMenu = true;
	}

	//----------------------------------------------------------------------------------------
	public void handleInput() {

		// Key 2097152 opens the pause menu only during play with no menu or swap, hand or picker
		// prompt open, and only while the human's drawnCard is not -1 and the human is not in
		// state 1.
		if (game.isDown( 2097152 ) && !inMenu && !inItemMenu
				&& actionFlags[1] == false && actionFlags[2] == false
						&& actionFlags[3] == false && state == PLAYING
								&& humanPlayer.drawnCard != -1 && humanPlayer.state != 1) {
			openMenu();
			return;
		}
		// Key 262144 opens the item menu directly, outside the tutorial and while the human is
		// neither in state 5 nor listening.
		if (game.isDown( 262144 )
				&& !inItemMenu && !inMenu && state == PLAYING
				&& humanPlayer.drawnCard != -1 && humanPlayer.state != 1) {
			if (!game.tutorialMode && humanPlayer.state != 5 && humanPlayer.listening == false) {
				menuSize = 5;
				menuIndex = 0;
				inItemMenu = true;
				openedByShortcut = true;
				return;
			}

		}

		if (state == WON) {

			// Confirm turns score pages until the last one; there it pays out once, guarded by
			// rewardCollected.
			if ( game.isDown(4112) ) {

				if (game.pageIndex != game.pageCount - 1) {
					if (game.pageCount > 0) {
						game.pageIndex++;
					}
				} else {
					if (!rewardCollected) {

						if (humanPlayer.state == 4) {
							if (!game.tutorialMode) {
								game.spinning = true;
								if (doubleScore) {
									humanPlayer.solver.totalFan *= 2;
								}

								// A human win pays fan * 50 from the pool, capped by what the pool
								// holds: 400 won from a pool of 300 adds 300 coins and empties it.
								if (game.bonusScore >= humanPlayer.solver.totalFan * 50) {
									game.coins += humanPlayer.solver.totalFan * 50;
								} else {
									game.coins += game.bonusScore;
								}

								game.bonusScore -= humanPlayer.solver.totalFan * 50;
								if (game.bonusScore < 0) {
									game.bonusScore = 0;
								}

							}

						} else if (aiPlayer.state == 4) {

							game.spinning = true;

							// An AI win moves fan * 50 from the player's coins into the pool, with
							// coins floored at 0.
							game.bonusScore += aiPlayer.solver.totalFan
									* 50;
							game.coins -= aiPlayer.solver.totalFan
									* 50;
							if (game.coins < 0) {
								game.coins = 0;
							}

						}
					}

					rewardCollected = true;

				}

			}

		}

		if( state == SELECT_GODDESS_CARD ) {
			if ( game.isDown(1048576 ) ) {
				game .state = 2;
				game.pageIndex =0;
				game.wrappedLines = null ;
			}

			else if ( game.isDown(0x1010 | 0x200000 ) ) {

				// pageIndex is compared before it rises, so the round starts on confirm of the
				// last page, and the menu images are swapped for the table images.
				if ( game.pageIndex++ == game.pageCount - 1 ) {

					state = ROUND_START;
					System.gc();
					game.releaseMenuImages() ;
					game.loadBaseImages() ;

					game.wrappedLines = null ;
					game.pageIndex =0;
				}
			}

		}

		else if ( state == CHOOSE_GODDESS ) {
			// Only an unlocked opponent can be picked; picking loads that opponent's pool.
			if ( game.isDown(0x1010 | 0x200000 ) &&
					game.unlocked[game.selectedItem] ) {
				state = SELECT_GODDESS_CARD;
				game.bonusScore = game.levelTargets[ game.selectedItem ];
				// lastRecord starts one below that opponent's three reward steps, as the ladder in
				// update requires.
				if ( game.selectedItem == 0 ) {
					game.lastRecord = -1 ;
				} else if ( game.selectedItem == 1 ) {
					game.lastRecord = 2 ;
				} else if ( game.selectedItem == 2 ) {
					game.lastRecord = 5 ;
				}
				game.pageIndex = 0;
				game.wrappedLines = null;

			} else if ( game.isDown(1048576) ){
				game .state = 2;
				game.pageIndex =0;
				game.wrappedLines = null ;

			}

			// Keys 513 and 32770 cycle the opponent among 0, 1 and 2, wrapping at both ends.
			if ( game.isDown(513) ) {
				game.selectedItem--;
				game.wrappedLines = null;
				if ( game.selectedItem < 0 ) {
					game.selectedItem = 3 - 1;
				}

			} else if ( game.isDown(32770)) {
				game.selectedItem++;
				game.wrappedLines = null;
				if ( game.selectedItem == 3 ) {
					game.selectedItem = 0;
				}
			}

		}
		else {
			if ( state == GIFT ) {

				// Confirm skips the reward countdown along the same branches update takes when it
				// runs out.
				if ( game.isDown(0x1010 | 0x200000 ) ) {
					if( game.lastRecord == 2 || game.lastRecord == 5 ) {

						game.selectedItem++;
						game.bonusScore = game.levelTargets[ game.selectedItem ];
						game.wrappedLines = null ;
						state = SELECT_GODDESS_CARD;
						rewardReached = false;
						return;

					}

					if ( game.lastRecord == 8 ) {
						game.wrappedLines = null ;
						state = ALL_CLEARED;

						rewardReached = false;
						return;
					}

					state = SLOT_MACHINE;
					System.gc();
					game.releaseBaseImages();
					game.initSlots();
					game.shuffleSlots();
					game.loadCardImages();
					rewardReached = false;
					return;

				}

			}

			// Open item prompts are checked first, in the order swap, hand swap, picker, double,
			// shop, shortage, so only one handler acts per call.
			if (state == PLAYING && actionFlags[1]) {
				handleTileSwapKeys();
			} else if (state == PLAYING && actionFlags[2]) {
				handleHandSwapKeys();
			} else if (state == PLAYING && actionFlags[3]) {
				handleTilePickerKeys();
			} else if (state == PLAYING && actionFlags[4]) {
				handleDoubleKeys();
			} else if (state == PLAYING && itemEmpty) {
				handleShopKeys();
			} else if (state == PLAYING && notEnough) {
				handleNotEnoughKeys();
			} else if (state == THUNDER) {
				if (game.isDown(4112)) {
					state = PLAYING;
				}
			} else if (state == PLAYING && (inMenu || inItemMenu)) {
				// Key 1048576 closes the pause menu; confirm selects the shown entry, and any
				// other key moves through the list.
				if (inMenu) {
					menuSize = 4;
					if (game.isDown(1048576)) {
						inMenu = false;
					}
				}
				if (game.isDown(0x200000 | 0x1010)) {
					selectMenuItem();
				} else {
					handleMenuKeys();
				}
			} else if (state == UPLOAD_PROMPT) {
				if (game.isDown(0x200000 | 0x1010)) {
				}
				if (game.isDown(1048576)) {
					game.saveRecord();
					game.setState(1);
					System.gc();
					game.releaseBaseImages();
					game.loadMenuImages();
				}
			} else if ( state == SLOT_MACHINE ) {
				// While the reels are idle, key 513 moves 100 coins into the bet and key 32770
				// moves 100 back.
				if ( game.isDown( 513 ) && game.slotIdle ) {
					if ( game.coins - 100 >= 0 ) {
						game.pendingBet += 100;
						game.coins -= 100;
					}
				}

				else if ( game.isDown( 32770 ) ) {
					if ( game.slotIdle ) {
						if ( game.pendingBet - 100 >= 0 ) {
							game.pendingBet -= 100;
							game.coins += 100;
						} else {
							game.pendingBet = 0;
						}
					}
				}

				// Spinning needs idle reels and a bet above zero.
				if ( game.isDown(0x1010 | 0x200000 ) && game.slotIdle
						&& game.pendingBet > 0 ) {
					game.resetSlots();
				}

				else if ( game.isDown(1048576 ) ) {

					// Leaving the slot machine refunds the unspent bet and starts the next round.
					if ( game.slotIdle ) {
						if ( game.pendingBet > 0 ) {
							game.coins += game.pendingBet;
						}

						state = ROUND_START;
						System.gc();
						game.pendingBet = 0;
						game.releaseCardImages() ;
						game.loadBaseImages();
					}


				}

				// Releasing confirm with a bet placed draws the slot package's frame 1.
				if ( game.wasReleased( 0x1010 | 0x200000 )) {
					if ( game.pendingBet > 0 ) {
						game.drawTileGroup( game.graphics, MahjongTables.slotPackage, 1, 0, MahjongTables.scoreOffsets );
					}
				}
			}

			else if ( state != ROUND_START) {
				// Other states set one keyPressed flag per call: 0 for key 513, 2 for 2052, 3 for
				// 8200 and 4 for 4112.
				if ( game.isDown(513) ) {
					keyPressed[0] = true;
				} else if ( game.isDown(2052)) {
					keyPressed[2] = true;
				} else if ( game.isDown(8200)) {
					keyPressed[3] = true;
				} else if ( game.isDown(4112)) {

					if (humanPlayer.state == 1 && MeldRound.animCounter > 11) {
						keyPressed[4] = true;
					} else {
						keyPressed[4] = true;
					}

				}

			}
		}

	}

}
