/*
 * Holds one seat's tiles and melds and moves them one step per update() call through a state
 * machine. State 0 checks the last discard for claims. State 3 draws a tile and looks for kong,
 * ready and win offers. State 1 runs the action menu, state 2 picks and records a discard, state 5
 * waits for an effect animation, and state 4 stops on a win. In mode 0 the menu follows key flags;
 * in other modes it takes the first offered action at once, and mode 1 also discards without
 * input. deal() must run first, and draw() advances the cursors and counters that update() later
 * acts on.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class MeldRound {
  private int screenHeight;
  private int screenWidth;
  private int mode;
  private Random random;
  private TileGameScreen screen;
  /**
   * Tile ids of the concealed tiles. Entries past handSize are -1 after compactHand(), and the
   * meld and discard steps re-sort the entries below handSize.
   */
  public int[] hand = new int[13];
  /**
   * Claimed tiles, three per meld in meld order, with -1 past meldSize after deal(). A kong still
   * stores only three copies; its fourth tile is shown through meldStates.
   */
  public int[] melds = new int[16];
  /**
   * Indexed by meld slot. 1 marks a meld that has a fourth tile (meldQuad sets it on the first
   * slot), 2 marks a concealed kong, and deal() sets -1. draw() and paintHand() place the
   * fourth-tile marker from this value.
   */
  public byte[] meldStates = new byte[16];
  /**
   * True for each of the three slots of a concealed kong, which draw() then shows as tile backs.
   */
  public boolean[] meldConcealed = new boolean[16];
  /**
   * The tile drawn this turn, or -1 when there is none, as after a claim or once a discard is
   * recorded.
   */
  public int drawnCard;
  private boolean selfDrawnWin;
  public int meldSize = 0;
  public int handSize = 0;
  public int state = 0;
  /**
   * Menu offers, read in index order by currentAction(): 0 kong, 1 pong, 2 chow, 3 win, 4 skip the
   * claim and draw, 5 skip the offers and discard, 6 declare ready. The names follow the effect
   * each index plays in update().
   */
  public boolean[] actions = new boolean[7];
  private int menuIndex = 0;
  /**
   * Number of set flags in actions, used to wrap menuIndex.
   */
  private int actionCount = 0;
  /**
   * Hand index chosen for the discard; -1 means the drawn tile.
   */
  public int selectedIndex = -1;
  public int frameCounter = 0;
  /**
   * Up to four rows of hand indices forming four of a kind, filled in state 3. A -1 entry stands
   * for the drawn tile completing the set.
   */
  private int[][] quadSets = new int[4][4];
  /**
   * One hand index per row, for a hand tile that matches an existing three-of-a-kind meld.
   */
  private int[][] promoteSets = new int[4][1];
  /**
   * Passed to the evaluator. It is set after any kong and cleared only by resetTurn() in state 0,
   * so it is still true for the replacement draw in state 3.
   */
  private boolean afterKong = false;
  private boolean quadAvailable = false;
  private boolean tripleAvailable = false;
  private boolean promoteAvailable;
  public int concealedKongs;
  public int meldedKongs;
  public int quadSetCount = 0;
  private int promoteSetCount;
  private int tripleSetCount = 0;
  private int setCursor = 0;
  /**
   * Up to three pairs of hand indices, one per sequence shape found by findSequences().
   */
  private int[][] sequenceOptions = new int[3][2];
  private int sequenceCount = 0;
  private int sequenceCursor = 0;
  /**
   * Receives the result of each win check; winsWith() commits a winning score into it.
   */
  public SearchContext solver = new SearchContext();
  public boolean sequenceMade;
  /**
   * Whether some tile would complete a winning hand, as last computed by isListening().
   */
  public boolean listening;
  public boolean readyDeclared;
  /**
   * When true, state 2 discards the current selection without key input.
   */
  public boolean autoDiscard;
  /**
   * Static, so shared by every instance. It holds the effect being played, which state 5 uses to
   * pick the next state and draw() also reads.
   */
  public static int effectIndex;
  /**
   * Static frame counters shared across instances. blinkCounter hides blinking tiles one frame in
   * ten, and animCounter times the menu intro.
   */
  public static int blinkCounter;
  public static int animCounter;

  public void update() {
    switch(this.state) {
      // Start of a turn after another seat's discard. The turn data is cleared, and unless a claim
      // or win is offered, the next call draws in state 3.
      case 0:
        this.listening = this.isListening();
        // A ready declaration lapses when no tile would complete the hand.
        if(!this.listening) {
          this.readyDeclared = false;
        } else {
          this.listening = false;
        }

        this.state = 3;
        this.resetTurn();
        if(this.screen.lastTile != -1) {
          // Modes other than 0 and 1, and mode 1 while listening, only test the discard for a win
          // and skip the claim offers.
          if(this.mode != 0 && (this.mode != 1 || this.listening)) {
            if(this.winsWith(this.screen.lastTile, false)) {
              this.state = 4;
            }
            break;
          }

          // isCardCountEqual also counts drawnCard, but resetTurn() has just set it to -1. So a
          // count of 3 means three hand copies, which the discard would make four.
          if(this.isCardCountEqual(this.screen.lastTile, 3) && !GameCanvas.tutorialMode && !this.readyDeclared) {
            this.actions[0] = true;
            ++this.actionCount;
          }

          // hasPair needs two hand copies for a three-of-a-kind with the discard. Tutorial mode
          // and a ready declaration suppress every claim except the win.
          if(this.hasPair(this.screen.lastTile) && !GameCanvas.tutorialMode && !this.readyDeclared) {
            this.actions[1] = true;
            ++this.actionCount;
          }

          // findSequences appends to sequenceOptions, which resetTurn() emptied just above, so
          // resetTurn() must run first.
          if(this.findSequences(this.screen.lastTile) && !GameCanvas.tutorialMode && !this.readyDeclared) {
            this.actions[2] = true;
            ++this.actionCount;
          }

          if(this.winsWith(this.screen.lastTile, false)) {
            this.actions[3] = true;
            ++this.actionCount;
          }

          // With no offer the state stays 3, so the next call draws.
          if(!this.actions[0] && !this.actions[1] && !this.actions[2] && !this.actions[3] && !this.actions[6]) {
            break;
          }

          // With any offer, the skip option 4 is added and the menu opens with its cursor on the
          // first set flag.
          this.actions[4] = true;
          ++this.actionCount;
          this.menuIndex = 0;
          this.state = 1;
        }
        break;
      // Menu state. Mode 0 moves menuIndex back with key 3 and forward with key 2, wrapping over
      // actionCount entries, and acts on key 0 or 4. Other modes act on the first set flag at
      // once.
      case 1:
        if(this.mode == 0) {
          if(this.screen.keyPressed[3]) {
            --this.menuIndex;
            if(this.menuIndex < 0) {
              this.menuIndex = this.actionCount - 1;
            }
            break;
          }

          if(this.screen.keyPressed[2]) {
            ++this.menuIndex;
            if(this.menuIndex > this.actionCount - 1) {
              this.menuIndex = 0;
            }
            break;
          }

          if(!this.screen.keyPressed[0] && !this.screen.keyPressed[4]) {
            break;
          }
        }

        // currentAction() turns the cursor position into an action index.
        switch(this.currentAction()) {
          case 0:
            effectIndex = MahjongTables.kongEffect;
            // setCursor runs over quad sets first, then promote sets, then triple sets, the same
            // order draw(Graphics) cycles through.
            if(this.quadAvailable && this.setCursor < this.quadSetCount) {
              // Concealed kong. Writing drawnCard over the set's second hand slot keeps the drawn
              // tile. If the drawn tile is a different fifth tile, it takes that slot and meldQuad
              // removes the other three copies. If it is the fourth copy, it is removed with them.
              // Example: 13 tiles holding four 7s plus a drawn 20 leave 10 hand tiles, including
              // the 20, and three 7s in melds.
              ++this.concealedKongs;
              this.hand[this.quadSets[this.setCursor][1]] = this.drawnCard;
              this.drawnCard = -1;
              this.meldQuad(this.hand[this.quadSets[this.setCursor][0]]);

              // meldQuad marked the new meld's first slot with state 1. A concealed kong turns
              // that to 2 and flags all three slots as concealed.
              for(int meldIdx = this.meldSize - 3; meldIdx < this.meldSize; ++meldIdx) {
                this.meldConcealed[meldIdx] = true;
                if(this.meldStates[meldIdx] == 1) {
                  this.meldStates[meldIdx] = 2;
                }
              }
            } else if(this.tripleAvailable && this.setCursor - this.quadSetCount >= this.promoteSetCount) {
              // The drawn tile matches a three-of-a-kind meld. That meld is marked as a kong and
              // the drawn tile is used up.
              ++this.meldedKongs;
              this.promoteMeld(this.drawnCard);
              this.drawnCard = -1;
            } else if(this.promoteAvailable && this.setCursor - this.quadSetCount < this.promoteSetCount) {
              ++this.meldedKongs;
              // The argument is read before promoteMeldFromHand writes the drawn tile into that same
              // hand slot.
              this.promoteMeldFromHand(this.hand[this.promoteSets[this.setCursor - this.quadSetCount][0]]);
            } else {
              // Kong on the discard: three hand copies plus the discard, which is taken off the
              // discard pile.
              this.screen.removeLastDiscard();
              ++this.meldedKongs;
              this.meldQuad(this.screen.lastTile);
            }

            // Every kong path ends here. State 5 then routes to state 3 for a replacement draw
            // with afterKong set.
            this.afterKong = true;
            this.quadAvailable = false;
            this.tripleAvailable = false;
            this.promoteAvailable = false;
            this.quadSetCount = 0;
            this.tripleSetCount = 0;
            this.promoteSetCount = 0;
            this.state = 5;
            break;
          case 1:
            effectIndex = MahjongTables.pongEffect;
            // Pong: two hand copies plus the discard. The last hand slot is preselected for the
            // discard that follows in state 2.
            this.meldTriple(this.screen.lastTile);
            this.screen.removeLastDiscard();
            this.selectedIndex = this.handSize - 1;
            this.state = 5;
            break;
          case 2:
            // sequenceMade is cleared again by resetTurn() at the next state 0.
            this.sequenceMade = true;
            effectIndex = MahjongTables.chowEffect;
            // meldSequence uses the option at sequenceCursor, which draw() cycles while the menu
            // is shown, so the highlighted option is the one taken.
            this.meldSequence(this.screen.lastTile);
            this.screen.removeLastDiscard();
            this.selectedIndex = this.handSize - 1;
            this.state = 5;
            break;
          case 3:
            TileGameScreen.shaking = true;
            // selfDrawnWin is set only on the draw path in state 3, when the drawn tile wins.
            if(this.selfDrawnWin) {
              effectIndex = MahjongTables.selfDrawnEffect;
            } else {
              effectIndex = MahjongTables.discardWinEffect;
            }

            this.state = 5;
            break;
          case 4:
            // Skip the claim and go on to draw.
            this.state = 3;
            break;
          case 5:
            // Skip the drawn-tile offers and choose a discard, starting on the drawn tile.
            this.state = 2;
            this.selectedIndex = -1;
            this.listening = false;
            break;
          case 6:
            this.readyDeclared = true;
            this.listening = false;
            effectIndex = MahjongTables.readyEffect;
            this.state = 5;
            break;
          default:
            break;
        }

        // Flags are cleared after every action, so the next set of offers starts empty.
        for(int actionIdx = 0; actionIdx < this.actions.length; ++actionIdx) {
          this.actions[actionIdx] = false;
        }
        break;
      case 2:
        // Mode 1 discards without input. It discards the drawn tile when nothing is selected, as
        // after an ordinary draw, or the preselected hand tile after a claim.
        if(this.mode == 1) {
          this.state = 0;
          if(this.selectedIndex == -1) {
            this.screen.recordDiscard(this.drawnCard);
          } else {
            this.screen.recordDiscard(this.hand[this.selectedIndex]);
            // The drawn tile takes the discarded tile's slot and sortHand() restores order. With
            // no drawn tile the slot is emptied and compacted, so handSize drops by one.
            if(this.drawnCard != -1) {
              this.hand[this.selectedIndex] = this.drawnCard;
            } else {
              this.hand[this.selectedIndex] = -1;
              --this.handSize;
              this.compactHand();
            }

            this.sortHand();
          }

          this.drawnCard = -1;
          break;
        } else if(this.screen.keyPressed[2] && !GameCanvas.tutorialMode && !this.autoDiscard) {
          if(this.selectedIndex > 0) {
            --this.selectedIndex;
            break;
          } else if(this.selectedIndex == 0) {
            if(this.drawnCard != -1) {
              this.selectedIndex = -1;
              break;
            } else {
              this.selectedIndex = this.handSize - 1;
              break;
            }
          } else if(this.selectedIndex == -1) {
            this.selectedIndex = this.handSize - 1;
            break;
          } else {
            break;
          }
        } else if(!this.screen.keyPressed[3] || GameCanvas.tutorialMode || this.autoDiscard) {
          if(!this.autoDiscard) {
            if(!this.screen.keyPressed[0] && !this.screen.keyPressed[4]) {
              break;
            }
          } else {
            // With autoDiscard the confirm keys are forced, so the current selection is discarded
            // without input.
            this.screen.keyPressed[0] = true;
            this.screen.keyPressed[4] = true;
          }

          this.screen.actionFlags[0] = false;
          this.state = 0;
          if(this.selectedIndex == -1) {
            this.screen.recordDiscard(this.drawnCard);
            this.sortHand();
          } else {
            this.screen.recordDiscard(this.hand[this.selectedIndex]);
            if(this.drawnCard != -1) {
              this.hand[this.selectedIndex] = this.drawnCard;
            } else {
              this.hand[this.selectedIndex] = -1;
              --this.handSize;
              this.compactHand();
            }

            this.sortHand();
          }

          // A seat that declared ready and can still win keeps autoDiscard, so its discards go on
          // without input. Once the hand can no longer win, both flags clear.
          this.listening = this.isListening();
          if(this.listening && this.readyDeclared) {
            this.autoDiscard = true;
          } else {
            this.readyDeclared = false;
            this.autoDiscard = false;
          }

          this.selectedIndex = -1;
          this.drawnCard = -1;
          break;
        } else {
          // Key 3 moves forward. Past the last hand tile it goes to the drawn tile if there is
          // one, otherwise back to index 0.
          ++this.selectedIndex;
          if(this.selectedIndex <= this.handSize - 1) {
            break;
          } else if(this.drawnCard != -1) {
            this.selectedIndex = -1;
            break;
          } else {
            this.selectedIndex = 0;
            break;
          }
        }
      // Draw state. It is entered after a skipped claim and, through state 5, after each kong.
      case 3:
        if(GameCanvas.tutorialMode) {
          // Tutorial hands draw the table's winning tile when the discard count reaches the set
          // value, and random tiles otherwise. A pick of 3 is redrawn once.
          if(GameCanvas.subSelect == 0) {
            if(TileGameScreen.discardCount == GameCanvas.tutorialWinDiscard) {
              this.drawnCard = MahjongTables.winningTiles88[GameCanvas.selected88];
            } else {
              this.drawnCard = this.screen.pickRandomTile();
              if(this.drawnCard == 3) {
                this.drawnCard = this.screen.pickRandomTile();
              }
            }
          } else if(GameCanvas.subSelect == 1) {
            if(TileGameScreen.discardCount == GameCanvas.tutorialWinDiscard) {
              this.drawnCard = MahjongTables.winningTiles64[GameCanvas.selected64];
            } else {
              this.drawnCard = this.screen.pickRandomTile();
              if(this.drawnCard == 3) {
                this.drawnCard = this.screen.pickRandomTile();
              }
            }
          }
        } else {
          // When tileSelected is set, drawnCard is not replaced here and the flag is cleared.
          if(!TileGameScreen.tileSelected) {
            this.drawnCard = this.screen.pickRandomTile();
          } else {
            TileGameScreen.tileSelected = false;
          }
        }

        // (nextInt() >>> 1) is non-negative, so the test passes for 20 of the 100 possible
        // remainders. If the hand is listening, the ready offer takes the menu, where mode 1 acts
        // on it at once, and this call ends without the kong and win checks below.
        if(this.mode == 1 && (this.random.nextInt() >>> 1) % 100 < 20) {
          if(!this.readyDeclared) {
            this.listening = this.isListening();
          }

          if(this.listening) {
            this.actions[6] = true;
            ++this.actionCount;
            this.menuIndex = 0;
            this.state = 1;
            break;
          }
        }

        // Modes other than 0 and 1, and mode 1 once listening, only check for a self-drawn win and
        // otherwise go to the discard.
        if(this.mode != 0 && (this.mode != 1 || this.listening)) {
          this.state = 2;
          if(this.winsWith(this.drawnCard, true)) {
            this.state = 4;
          }
          break;
        } else {
          // slot counts the hand indices in the current quadSets row. isCardCountEqual includes
          // drawnCard, so three hand copies plus a drawn fourth fill three slots and then -1. Rows
          // group correctly only when equal tiles sit together, as sortHand() leaves them.
          byte slot = 0;
          this.actionCount = 0;

          for(int handIdx = 0; handIdx < this.handSize; ++handIdx) {
            if(this.isCardCountEqual(this.hand[handIdx], 4) && !GameCanvas.tutorialMode) {
              this.quadAvailable = true;
              this.quadSets[this.quadSetCount][slot] = handIdx;
              ++slot;
              if(slot == 3 && this.drawnCard == this.hand[handIdx]) {
                this.quadSets[this.quadSetCount][slot] = -1;
                ++slot;
              }
            }

            if(slot == 4) {
              slot = 0;
              ++this.quadSetCount;
            }
          }

          // tripleSetCount is at most 1, because only the drawn tile is tested against the melds.
          if(this.hasTriple(this.drawnCard) && !GameCanvas.tutorialMode && !this.readyDeclared) {
            this.tripleAvailable = true;
            ++this.tripleSetCount;
          }

          if(this.mode == 0) {
            byte promoteSlot = 0;

            // Each promoteSets row holds a single hand index: a hand tile matching an existing
            // three-of-a-kind meld. So promoteSlot returns to 0 every time.
            for(int handIdx = 0; handIdx < this.handSize; ++handIdx) {
              if(this.hasTriple(this.hand[handIdx])) {
                this.promoteAvailable = true;
                this.promoteSets[this.promoteSetCount][promoteSlot] = handIdx;
                ++promoteSlot;
                if(promoteSlot == 1) {
                  promoteSlot = 0;
                  ++this.promoteSetCount;
                }
              }
            }
          }

          // Mode 0 may declare ready here. Option 5 is added at most once, however many offers are
          // made.
          if(this.mode == 0) {
            if(!this.readyDeclared) {
              this.listening = this.isListening();
            }

            if(this.listening) {
              this.actions[6] = true;
              ++this.actionCount;
              this.menuIndex = 0;
              this.state = 1;
              if(!this.actions[5]) {
                this.actions[5] = true;
                ++this.actionCount;
                this.menuIndex = 0;
              }
            }
          }

          // Any kong option opens the menu with the set cursor on the first candidate set.
          if(this.quadAvailable || this.tripleAvailable || this.promoteAvailable) {
            this.state = 1;
            this.actions[0] = true;
            ++this.actionCount;
            this.menuIndex = 0;
            this.setCursor = 0;
            if(!this.actions[5]) {
              this.actions[5] = true;
              ++this.actionCount;
              this.menuIndex = 0;
            }
          }

          // selfDrawnWin tells the win action which effect to play.
          if(this.winsWith(this.drawnCard, true)) {
            this.state = 1;
            this.actions[3] = true;
            this.selfDrawnWin = true;
            ++this.actionCount;
            this.menuIndex = 0;
            if(!this.actions[5]) {
              this.actions[5] = true;
              ++this.actionCount;
            }
          }

          // With no offers, go straight to choosing a discard, starting on the drawn tile.
          if(this.actionCount == 0) {
            this.selectedIndex = -1;
            this.state = 2;
            break;
          } else {
            break;
          }
        }
      case 4:
      default:
        break;
      case 5:
        // Waits for GameCanvas.animIndex to reach 0, then routes by effect: pong and chow to the
        // discard, kong to a replacement draw, either win to state 4, and ready to the discard.
        if(GameCanvas.animIndex == 0) {
          if(effectIndex != MahjongTables.chowEffect && effectIndex != MahjongTables.pongEffect) {
            if(effectIndex == MahjongTables.kongEffect) {
              this.state = 3;
            } else if(effectIndex == MahjongTables.discardWinEffect || effectIndex == MahjongTables.selfDrawnEffect) {
              this.state = 4;
            } else if(effectIndex == MahjongTables.readyEffect) {
              this.state = 2;
            }
          } else {
            this.state = 2;
          }
        }
    }

  }

  /**
   * The screen size is fixed at 176 by 204, which draw() and paintHand() use for the right edge
   * and the hand row.
   */
  public MeldRound(TileGameScreen screen, int mode, Random random) {
    this.random = random;
    this.screen = screen;
    this.screenHeight = 204;
    this.screenWidth = 176;
    this.mode = mode;
  }

  /**
   * Deals 13 tiles and clears the melds. Preset layouts are used by chance or in tutorial mode;
   * each preset tile is passed to screen.consumeTile(), and the other tiles come from
   * pickRandomTile().
   */
  public void deal() {
    int lastLayoutIndex = 0;
    int luckyLayoutPicked = 0;
    int layoutPicked = 0;
    if(GameCanvas.turn > 3) {
      GameCanvas.ready = false;
    }
    // pick is in the range 0 to 9999, because the sign bit is shifted off before the remainder is
    // taken.
    int pick = (this.random.nextInt() >>> 1) % 10000;
    // A ready flag in mode 0, cleared above once turn passes 3, forces a layout from group 3 and
    // marks the round as a lucky roll.
    if(GameCanvas.ready && this.mode == 0) {
      pick = MahjongTables.tileIndexGroups[3][Math.abs(this.random.nextInt()) % MahjongTables.tileIndexGroups[3].length];
      // The last hand index taken from the layout: 11 gives twelve layout tiles and
      // one random tile; 12 gives all thirteen.
      lastLayoutIndex = (this.random.nextInt() & Integer.MAX_VALUE) % 100 < 50?11:12;
      TileGameScreen.luckyRoll = true;
      luckyLayoutPicked = 1;
      layoutPicked = 0;
    } else if(TileGameScreen.luckyRoll) {
      // The first group whose threshold exceeds pick is chosen, so rising thresholds act as odds
      // out of 10000. When no threshold exceeds pick, no layout is used. This path keeps 9 or 11
      // layout tiles (last index 8 or 10).
      for(int groupIdx = 0; groupIdx < MahjongTables.luckyLayoutOdds[GameCanvas.selectedItem].length; ++groupIdx) {
        if(pick < MahjongTables.luckyLayoutOdds[GameCanvas.selectedItem][groupIdx]) {
          int randIdx = (this.random.nextInt() & Integer.MAX_VALUE) % MahjongTables.tileIndexGroups[groupIdx].length;
          pick = MahjongTables.tileIndexGroups[groupIdx][randIdx];
          lastLayoutIndex = (this.random.nextInt() & Integer.MAX_VALUE) % 100 < 50?8:10;
          luckyLayoutPicked = 1;
          break;
        }
      }
    } else {
      // Same threshold walk using layoutOdds. This path sets layoutPicked, which only modes other
      // than 0 read.
      for(int groupIdx = 0; groupIdx < MahjongTables.layoutOdds[GameCanvas.selectedItem].length; ++groupIdx) {
        if(pick < MahjongTables.layoutOdds[GameCanvas.selectedItem][groupIdx]) {
          int randIdx = (this.random.nextInt() & Integer.MAX_VALUE) % MahjongTables.tileIndexGroups[groupIdx].length;
          pick = MahjongTables.tileIndexGroups[groupIdx][randIdx];
          layoutPicked = 1;
          break;
        }
      }
    }

    for(int handIdx = 0; handIdx < 13; ++handIdx) {
      if(this.mode == 0) {
        if(!GameCanvas.tutorialMode) {
          if(TileGameScreen.luckyRoll && luckyLayoutPicked != 0) {
            // Slots up to lastLayoutIndex come from the chosen layout. With lastLayoutIndex 8,
            // slots 0 to 8 come from it and slots 9 to 12 are random.
            if(handIdx <= lastLayoutIndex) {
              this.hand[handIdx] = MahjongTables.tileLayouts[pick][handIdx];
              this.screen.consumeTile(this.hand[handIdx]);
            } else {
              this.hand[handIdx] = this.screen.pickRandomTile();
            }
          } else {
            this.hand[handIdx] = this.screen.pickRandomTile();
          }
        } else if(GameCanvas.subSelect == 0) {
          this.hand[handIdx] = MahjongTables.tileLayoutsA[GameCanvas.selected88][handIdx];
          this.screen.consumeTile(this.hand[handIdx]);
        } else {
          this.hand[handIdx] = MahjongTables.tileLayoutsB[GameCanvas.selected64][handIdx];
          this.screen.consumeTile(this.hand[handIdx]);
        }
      } else if(!GameCanvas.tutorialMode) {
        // Outside mode 0 a layout is used only from the layoutOdds path.
        if(!TileGameScreen.luckyRoll && layoutPicked != 0) {
          this.hand[handIdx] = MahjongTables.tileLayouts[pick][handIdx];
          this.screen.consumeTile(this.hand[handIdx]);
        } else {
          this.hand[handIdx] = this.screen.pickRandomTile();
        }
      } else {
        this.hand[handIdx] = this.screen.pickRandomTile();
      }
    }

    this.handSize = 13;

    // All 16 slots are reset because draw() and paintHand() read meldStates across the whole
    // array.
    for(int handX = 0; handX < 16; ++handX) {
      this.melds[handX] = -1;
      this.meldStates[handX] = -1;
      this.meldConcealed[handX] = false;
    }

    this.concealedKongs = 0;
    this.meldedKongs = 0;
    this.meldSize = 0;
    this.state = 0;
  }

  /**
   * Clears the per-turn offer data before state 0 checks the discard. The action flags are not
   * touched here; state 1 clears them after each choice.
   */
  private void resetTurn() {
    this.selfDrawnWin = false;
    this.sequenceMade = false;
    this.drawnCard = -1;
    this.actionCount = 0;

    int idx;
    int col;
    for(idx = 0; idx < 4; ++idx) {
      for(col = 0; col < 4; ++col) {
        this.quadSets[idx][col] = -1;
      }
    }

    for(idx = 0; idx < 4; ++idx) {
      for(col = 0; col < 1; ++col) {
        this.promoteSets[idx][col] = -1;
      }
    }

    this.tripleAvailable = false;
    this.afterKong = false;
    this.quadAvailable = false;
    this.promoteAvailable = false;
    this.quadSetCount = 0;
    this.promoteSetCount = 0;
    this.tripleSetCount = 0;
    this.frameCounter = 0;

    for(idx = 0; idx < 3; ++idx) {
      this.sequenceOptions[idx][0] = -1;
      this.sequenceOptions[idx][1] = -1;
    }

    this.sequenceCount = 0;
    this.sequenceCursor = 0;
  }

  /**
   * Returns the index of the menuIndex-th set flag, counting from 0. With flags 1, 2 and 4 set,
   * menuIndex 1 gives 2. With no match it returns 0.
   */
  private int currentAction() {
    int idx = this.menuIndex;

    for(int i = 0; i < 7; ++i) {
      if(this.actions[i]) {
        if(idx == 0) {
          return i;
        }

        --idx;
      }
    }

    return 0;
  }

  /**
   * Counts matching hand tiles plus the drawn tile and requires an exact match, so four copies
   * fail a test for three.
   */
  private boolean isCardCountEqual(int cardId, int count) {
    int instances = 0;

    for(int handIdx = 0; handIdx < this.handSize; ++handIdx) {
      if(this.hand[handIdx] == cardId) {
        ++instances;
      }
    }

    if(this.drawnCard == cardId) {
      ++instances;
    }

    return instances == count;
  }

  /**
   * Looks for three equal consecutive meld entries, each starting before meldSize - 2, which finds
   * three-of-a-kind melds.
   */
  private boolean hasTriple(int cardId) {
    for(int meldIdx = 0; meldIdx < this.meldSize - 2; ++meldIdx) {
      if(this.melds[meldIdx] == cardId && this.melds[meldIdx + 1] == cardId && this.melds[meldIdx + 2] == cardId) {
        return true;
      }
    }

    return false;
  }

  /**
   * Marks the first meld slot holding cardId with state 1, so the display adds a fourth tile. The
   * melds array itself does not change.
   */
  private void promoteMeld(int cardId) {
    for(int meldIdx = 0; meldIdx < this.meldSize - 2; ++meldIdx) {
      if(this.melds[meldIdx] == cardId) {
        this.meldStates[meldIdx] = 1;
        break;
      }
    }

  }

  /**
   * handLen is captured because handSize shrinks as copies are removed. Every hand copy is
   * removed, three copies are appended to melds, and the new meld's first slot gets state 1. For a
   * discard kong with three hand copies, handSize drops by 3 and meldSize grows by 3.
   */
  private void meldQuad(int cardId) {
    int handLen = this.handSize;

    int remaining;
    for(remaining = 0; remaining < handLen; ++remaining) {
      if(this.hand[remaining] == cardId) {
        this.hand[remaining] = -1;
        --this.handSize;
      }
    }

    this.compactHand();
    this.sortHand();
    this.meldStates[this.meldSize] = 1;

    for(remaining = 0; remaining < 3; ++remaining) {
      this.melds[this.meldSize++] = cardId;
    }

  }

  /**
   * The drawn tile takes the matching hand tile's slot, so handSize is unchanged. Then the first
   * meld slot holding cardId gets state 1.
   */
  private void promoteMeldFromHand(int cardId) {
    this.hand[this.promoteSets[this.setCursor - this.quadSetCount][0]] = this.drawnCard;
    this.drawnCard = -1;
    this.compactHand();
    this.sortHand();

    for(int meldIdx = 0; meldIdx < this.meldSize - 2; ++meldIdx) {
      if(this.melds[meldIdx] == cardId) {
        this.meldStates[meldIdx] = 1;
        break;
      }
    }

  }

  /**
   * Counts hand copies only; drawnCard is -1 whenever state 0 calls this.
   */
  private boolean hasPair(int cardId) {
    int instances = 0;

    for(int handIdx = 0; handIdx < this.handSize; ++handIdx) {
      if(this.hand[handIdx] == cardId) {
        ++instances;
      }
    }

    return instances >= 2;
  }

  /**
   * Clears the first two matching hand slots. handSize drops by two on the assumption, checked
   * earlier by hasPair, that two copies exist.
   */
  private void meldTriple(int cardId) {
    int handLen = this.handSize;
    int count = 0;

    for(int handIdx = 0; handIdx < handLen; ++handIdx) {
      if(this.hand[handIdx] == cardId) {
        ++count;
        this.hand[handIdx] = -1;
      }

      if(count == 2) {
        break;
      }
    }

    this.handSize -= 2;
    this.compactHand();
    this.sortHand();

    for(int meldIdx = 0; meldIdx < 3; ++meldIdx) {
      this.melds[this.meldSize++] = cardId;
    }

  }

  /**
   * Tiles 0 to 26 fall into runs of nine by discard % 9, and each shape is tried only when it
   * stays inside one run. Discard 12 has rank 3 and tries 13+14, 11+13 and 11+10. Discard 8 has
   * rank 8 and tries only 7+6. Each shape adds at most one option, so three rows suffice.
   */
  private boolean findSequences(int discard) {
    // tiles above 26 are honours and cannot form sequences
    if(discard > 26) {
      return false;
    }

    int rank = discard % 9;
    int cardA;
    int cardB;
    int idxA;
    int idxB;
    if(rank <= 6) {
      cardA = discard + 1;
      cardB = discard + 2;
      idxA = this.indexOfCard(cardA);
      idxB = this.indexOfCard(cardB);
      if(idxA != -1 && idxB != -1) {
        this.sequenceOptions[this.sequenceCount][0] = idxA;
        this.sequenceOptions[this.sequenceCount][1] = idxB;
        ++this.sequenceCount;
      }
    }

    if(rank >= 1 && rank <= 7) {
      cardA = discard - 1;
      cardB = discard + 1;
      idxA = this.indexOfCard(cardA);
      idxB = this.indexOfCard(cardB);
      if(idxA != -1 && idxB != -1) {
        this.sequenceOptions[this.sequenceCount][0] = idxA;
        this.sequenceOptions[this.sequenceCount][1] = idxB;
        ++this.sequenceCount;
      }
    }

    if(rank >= 2) {
      cardA = discard - 1;
      cardB = discard - 2;
      idxA = this.indexOfCard(cardA);
      idxB = this.indexOfCard(cardB);
      if(idxA != -1 && idxB != -1) {
        this.sequenceOptions[this.sequenceCount][0] = idxA;
        this.sequenceOptions[this.sequenceCount][1] = idxB;
        ++this.sequenceCount;
      }
    }

    return this.sequenceCount > 0;
  }

  /**
   * Takes the two hand tiles of the current option plus the discard, reading them before their
   * slots are cleared. sortMelds() then orders the new meld, so 13, 14, 12 becomes 12, 13, 14.
   */
  private void meldSequence(int discard) {
    if(this.sequenceCount != 0) {
      int idx1 = this.sequenceOptions[this.sequenceCursor][0];
      int idx2 = this.sequenceOptions[this.sequenceCursor][1];
      this.melds[this.meldSize++] = this.hand[idx1];
      this.melds[this.meldSize++] = this.hand[idx2];
      this.melds[this.meldSize++] = discard;
      this.hand[idx1] = -1;
      this.hand[idx2] = -1;
      this.handSize -= 2;
      this.compactHand();
      this.sortHand();
      this.sortMelds();
    }
  }

  public int getConcealedKongs() {
    return this.concealedKongs;
  }

  public int getMeldedKongs() {
    return this.meldedKongs;
  }

  public int getTotalKongs() {
    return this.concealedKongs + this.meldedKongs;
  }

  /**
   * Tries each tile id from 0 to 33 as a fourteenth tile and stops at the first one the evaluator
   * scores above 0. Between turns handSize + meldSize stays at 13: each claim removes two or three
   * hand tiles and adds three meld entries, and the next discard evens it out. So the 14-slot
   * array is filled exactly.
   */
  private boolean isListening() {
    for(int candidate = 0; candidate < 34; ++candidate) {
      int[] allCards = new int[14];

      for(int handIdx = 0; handIdx < this.handSize; ++handIdx) {
        allCards[handIdx] = this.hand[handIdx];
      }

      for(int meldIdx = 0; meldIdx < this.meldSize; ++meldIdx) {
        allCards[this.handSize + meldIdx] = this.melds[meldIdx];
      }

      allCards[this.handSize + this.meldSize] = candidate;

      int[] handCards = new int[this.handSize + 1];

      for(int handIdx = 0; handIdx < this.handSize; ++handIdx) {
        handCards[handIdx] = this.hand[handIdx];
      }

      handCards[this.handSize] = candidate;
      this.solver.reset();
      int result = HandEvaluator.evaluate(allCards, handCards, this.handSize + 1, false, this.afterKong, this.solver);
      if(result > 0) {
        // lastScore is reset so that a probe leaves no score behind.
        HandEvaluator.lastScore = 0;
        return true;
      }
    }

    return false;
  }

  /**
   * Uses the same 14-tile layout as isListening, but for one candidate. justPicked is true for the
   * drawn tile and false for a discard. On success the score is kept in solver and committed.
   */
  private boolean winsWith(int candidate, boolean justPicked) {
    int[] allCards = new int[14];

    for(int handIdx = 0; handIdx < this.handSize; ++handIdx) {
      allCards[handIdx] = this.hand[handIdx];
    }

    for(int meldIdx = 0; meldIdx < this.meldSize; ++meldIdx) {
      allCards[this.handSize + meldIdx] = this.melds[meldIdx];
    }

    allCards[this.handSize + this.meldSize] = candidate;

    int[] handCards = new int[this.handSize + 1];

    for(int handIdx = 0; handIdx < this.handSize; ++handIdx) {
      handCards[handIdx] = this.hand[handIdx];
    }

    handCards[this.handSize] = candidate;
    this.solver.reset();
    // The evaluator reads the kong counts from these statics.
    HandEvaluator.meldedKongCount = this.getMeldedKongs();
    HandEvaluator.concealedKongCount = this.getConcealedKongs();
    HandEvaluator.totalKongCount = this.getTotalKongs();
    int result = HandEvaluator.evaluate(allCards, handCards, this.handSize + 1, justPicked, this.afterKong, this.solver);
    // Only a winning result is stored and committed, after reset() has cleared the solver.
    if(result > 0) {
      this.solver.score = result;
      this.solver.commit();
      return true;
    } else {
      return false;
    }
  }

  /**
   * Returns the first hand index holding cardId, or -1.
   */
  private int indexOfCard(int cardId) {
    for(int handIdx = 0; handIdx < this.handSize; ++handIdx) {
      if(this.hand[handIdx] == cardId) {
        return handIdx;
      }
    }

    return -1;
  }

  /**
   * Scans all 13 slots, not just handSize, because callers lower handSize before compacting and a
   * hole may sit past the new size. For example, [4, -1, 9, ...] becomes [4, 9, ..., -1].
   */
  private void compactHand() {
    int[] temp = new int[13];
    int count = 0;

    for(int handIdx = 0; handIdx < 13; ++handIdx) {
      if(this.hand[handIdx] != -1) {
        temp[count++] = this.hand[handIdx];
      }
    }

    for(int handIdx = 0; handIdx < 13; ++handIdx) {
      this.hand[handIdx] = -1;
    }

    for(int handIdx = 0; handIdx < count; ++handIdx) {
      this.hand[handIdx] = temp[handIdx];
    }

  }

  /**
   * Bubble sort of the first handSize tiles that stops after a pass with no swaps. It places equal
   * tiles side by side, which the quadSets scan in state 3 depends on.
   */
  public void sortHand() {
    boolean swapped = true;

    for(int passes = 0; passes < this.handSize - 1 && swapped; ++passes) {
      swapped = false;

      for(int handIdx = 0; handIdx < this.handSize - 1; ++handIdx) {
        int cardA = this.hand[handIdx];
        int cardB = this.hand[handIdx + 1];
        if(cardA > cardB) {
          this.hand[handIdx] = cardB;
          this.hand[handIdx + 1] = cardA;
          swapped = true;
        }
      }
    }

  }

  /**
   * Bubble sort limited to the last three meld entries, the meld just added, with at most two
   * passes.
   */
  private void sortMelds() {
    boolean swapped = true;
    if(this.meldSize > 0) {
      for(int passes = this.meldSize - 3; passes < this.meldSize - 1 && swapped; ++passes) {
        swapped = false;

        for(int meldIdx = this.meldSize - 3; meldIdx < this.meldSize - 1; ++meldIdx) {
          int cardA = this.melds[meldIdx];
          int cardB = this.melds[meldIdx + 1];
          if(cardA > cardB) {
            this.melds[meldIdx] = cardB;
            this.melds[meldIdx + 1] = cardA;
            swapped = true;
          }
        }
      }
    }

  }

  /**
   * Draws one row. Melds start at x 0 with 12 pixels per tile, and kong markers sit 4 or 8 pixels
   * into their slot for states 1 and 2. The hand follows after an 8-pixel gap, so with meldSize 6
   * it starts at x 80.
   */
  public void paintHand(int y, Graphics g) {
    byte startX = 0;
    byte tileStyle = 1;

    int meldIdx;
    for(meldIdx = 0; meldIdx < this.meldSize; ++meldIdx) {
      this.screen.drawTileAt(startX + 12 * meldIdx, y, this.melds[meldIdx], tileStyle, g);
    }

    for(meldIdx = 0; meldIdx < 16; ++meldIdx) {
      if(this.meldStates[meldIdx] == 1) {
        this.screen.drawFrameRight(startX + 12 * meldIdx + 4, y, g);
      }

      if(this.meldStates[meldIdx] == 2) {
        this.screen.drawFrameRight(startX + 12 * meldIdx + 8, y, g);
      }
    }

    int handX = this.meldSize * 12 + 8;

    int handIdx;
    for(handIdx = 0; handIdx < this.handSize; ++handIdx) {
      this.screen.drawTileAt(handX + 12 * handIdx, y, this.hand[handIdx], tileStyle, g);
    }

    // In the win state the winning tile is shown at the right edge: the drawn tile for a
    // self-drawn win, otherwise the last discard.
    if(this.state == 4) {
      if(this.drawnCard != -1) {
        this.screen.drawTileAt(this.screenWidth - 14, y, this.drawnCard, tileStyle, g);
      } else {
        this.screen.drawTileAt(this.screenWidth - 14, y, this.screen.lastTile, tileStyle, g);
      }
    }

  }

  /**
   * Mode 0 draws this seat's row at y 141 (204 - 19 - 44). Other modes draw a row at y 12, with
   * the hand as backs unless actionFlags 0 or 1 reveal it. draw() also advances the counters that
   * time blinking, the menu intro, and the set and sequence cursors.
   */
  public void draw(Graphics g) {
    byte startX = 0;
    int handY = this.screenHeight - 19 - 44;

    int handBase;
    int relIdx;
    int handIdx;
    if(this.mode == 0) {
      if(this.state != 1) {
        animCounter = 0;
      }

      for(handBase = 0; handBase < this.meldSize; ++handBase) {
        // Concealed kong slots are drawn as frames instead of faces.
        if(!this.meldConcealed[handBase]) {
          this.screen.drawTileAt(startX + 12 * handBase, handY, this.melds[handBase], 1, g);
        } else {
          this.screen.drawFrameRight(startX + 12 * handBase, handY, g);
        }
      }

      // A kong marker sits 12 pixels right of its state slot and 6 pixels up. For a state on a
      // meld's first slot, that puts it over the middle tile: first slot 3 gives x 48, the x of
      // slot 4. State 2 shows the tile face, state 1 a frame.
      for(handBase = 0; handBase < 16; ++handBase) {
        if(this.meldStates[handBase] == 1) {
          this.screen.drawFrameRight(startX + 12 * handBase + 12, handY - 6, g);
        } else if(this.meldStates[handBase] == 2) {
          this.screen.drawTileAt(startX + 12 * handBase + 12, handY - 6, this.melds[handBase], 1, g);
        }
      }

      handBase = this.meldSize * 12;
      // While actionFlags[1] is set, the hand is drawn flat with no selection offset.
      if(!this.screen.actionFlags[1]) {
        if(this.selectedIndex != -1) {
          relIdx = this.selectedIndex;
          if(this.state == 2) {
            // In state 2 the selected tile is drawn raised by drawHighlightedTile, so the shifted run
            // starts after it. Tiles after the selection sit 8 pixels further right.
            relIdx = this.selectedIndex + 1;
          }

          // Tiles from relIdx onward move 8 pixels right to open a gap at the selection.
          for(handIdx = relIdx; handIdx < this.handSize; ++handIdx) {
            this.screen.drawTileAt(handBase + 12 * handIdx + 8, handY, this.hand[handIdx], 0, g);
          }

          for(handIdx = 0; handIdx < this.selectedIndex; ++handIdx) {
            this.screen.drawTileAt(handBase + 12 * handIdx, handY, this.hand[handIdx], 0, g);
          }

          // After a pong or chow, the last hand tile, preselected for discard, is also drawn
          // raised where the drawn tile goes.
          if(this.state == 5 && (effectIndex == MahjongTables.chowEffect || effectIndex == MahjongTables.pongEffect)) {
            this.screen.drawTileAt(this.screenWidth - 20, handY - 8, this.hand[this.handSize - 1], 5, g);
          }
        } else {
          for(handIdx = 0; handIdx < this.handSize; ++handIdx) {
            this.screen.drawTileAt(handBase + 12 * handIdx, handY, this.hand[handIdx], 0, g);
          }
        }
      } else {
        for(handIdx = 0; handIdx < this.handSize; ++handIdx) {
          this.screen.drawTileAt(handBase + 12 * handIdx, handY, this.hand[handIdx], 0, g);
        }
      }

      // blinkCounter++ % 10 skips drawing when the result is 0, so the drawn tile is hidden one
      // frame in ten while actionFlags[3] is set. When it is not selected it sits raised at x 156;
      // otherwise it sits in the row at x 164.
      if(this.screen.actionFlags[3] && blinkCounter++ % 10 != 0) {
        if(this.drawnCard != -1) {
          if(this.selectedIndex == -1) {
            if(!this.screen.actionFlags[1]) {
              this.screen.drawTileAt(this.screenWidth - 20, handY - 8, this.drawnCard, 5, g);
            } else {
              this.screen.drawTileAt(this.screenWidth - 12, handY, this.drawnCard, 0, g);
            }
          } else {
            this.screen.drawTileAt(this.screenWidth - 12, handY, this.drawnCard, 0, g);
          }
        }
      } else if(!this.screen.actionFlags[3] && this.drawnCard != -1) {
        if(this.selectedIndex == -1) {
          if(!this.screen.actionFlags[1]) {
            this.screen.drawTileAt(this.screenWidth - 20, handY - 8, this.drawnCard, 5, g);
          } else {
            this.screen.drawTileAt(this.screenWidth - 12, handY, this.drawnCard, 0, g);
          }
        } else {
          this.screen.drawTileAt(this.screenWidth - 12, handY, this.drawnCard, 0, g);
        }
      }

      // In the discard state the selection is drawn raised: the drawn tile at the right, or the
      // hand tile through drawHighlightedTile.
      if(this.state == 2) {
        if(this.selectedIndex == -1) {
          if(!this.screen.actionFlags[1]) {
            this.screen.drawTileAt(this.screenWidth - 20, handY - 8, this.drawnCard, 5, g);
          } else {
            this.screen.drawTileAt(this.screenWidth - 12, handY, this.drawnCard, 0, g);
          }
        } else if(!this.screen.actionFlags[1]) {
          relIdx = this.selectedIndex;
          this.screen.drawHighlightedTile(this.meldSize, relIdx, this.hand[relIdx], g);
        }
      } else if(this.state == 1) {
        // The first 11 menu frames play the intro. Inside this branch animCounter runs from 1 to
        // 11, so animCounter / 4 % 3 gives frame 0 three times and frames 1 and 2 four times each.
        // animCounter returns to 0 whenever the state is not 1.
        if(animCounter++ < 11) {
          GameCanvas.drawTileGroup(GameCanvas.graphics, 1, 1, animCounter / 4 % 3, MahjongTables.scoreOffsets);
        } else {
          // After the intro the menu buttons are shown, with arrows on the option that confirming
          // would take.
          this.screen.drawActionButtons(this.actions, this.currentAction(), g);
          if(this.currentAction() == 0) {
            if(this.quadAvailable || this.promoteAvailable || this.tripleAvailable) {
              if(this.setCursor < this.quadSetCount) {
                for(relIdx = 0; relIdx < 4; ++relIdx) {
                  this.screen.drawArrow(this.meldSize, this.quadSets[this.setCursor][relIdx], g);
                }
              } else if(this.setCursor - this.quadSetCount < this.promoteSetCount) {
                for(relIdx = 0; relIdx < 1; ++relIdx) {
                  this.screen.drawArrow(this.meldSize, this.promoteSets[this.setCursor - this.quadSetCount][relIdx], g);
                }
              } else if(this.setCursor - this.quadSetCount - this.promoteSetCount < this.tripleSetCount) {
                // A drawn-tile kong points at index handSize, one past the last hand tile.
                this.screen.drawArrow(this.meldSize, this.handSize, g);
              }

              // cycle the highlighted set every few frames
              ++this.frameCounter;
              // frameCounter must pass 10, so the highlight moves every 11 frames. It wraps over
              // the quad, promote and triple sets, and update() reads setCursor when the kong is
              // confirmed.
              if(this.frameCounter > 10) {
                this.frameCounter = 0;
                ++this.setCursor;
                if(this.setCursor >= this.quadSetCount + this.promoteSetCount + this.tripleSetCount) {
                  this.setCursor = 0;
                }
              }
            }
          } else if(this.currentAction() == 2) {
            for(relIdx = 0; relIdx < 2; ++relIdx) {
              this.screen.drawArrow(this.meldSize, this.sequenceOptions[this.sequenceCursor][relIdx], g);
            }

            // Sequence options cycle on the same 11-frame timer.
            ++this.frameCounter;
            if(this.frameCounter > 10) {
              this.frameCounter = 0;
              ++this.sequenceCursor;
              if(this.sequenceCursor >= this.sequenceCount) {
                this.sequenceCursor = 0;
              }
            }
          }
        }
      }

      // Hint overlays follow a priority order: flag 1, then 3, 2 and 4. Only the swap hint uses
      // this seat's cursor and focus.
      if(this.screen.actionFlags[1]) {
        this.screen.paintTileSwapHint(handBase + 12 * this.screen.ownCursor, handY - 16, g, this.screen.ownFocus);
      } else if(this.screen.actionFlags[3]) {
        this.screen.paintTilePicker(g);
      } else if(this.screen.actionFlags[2]) {
        this.screen.paintHandSwapHint(g);
      } else if(this.screen.actionFlags[4]) {
        this.screen.paintDoubleHint();
      }
    } else if(!this.screen.actionFlags[0] && !this.screen.actionFlags[1]) {
      // Neither actionFlags 0 nor 1 is set. The hand is drawn as backs from x 20, and the melds
      // are right-aligned to end at x 176, so with meldSize 6 they start at x 104.
      byte handX = 20;
      byte rowY = 12;
      handBase = 176 - this.meldSize * 12;

      // With actionFlags[2] set the backs blink one frame in ten; blinkCounter is shared with the
      // mode-0 drawn tile.
      if(this.screen.actionFlags[2] && blinkCounter++ % 10 != 0) {
        for(relIdx = 0; relIdx < this.handSize; ++relIdx) {
          this.screen.drawFrameLeft(handX + 12 * relIdx, rowY, g);
        }
      } else if(!this.screen.actionFlags[2]) {
        for(relIdx = 0; relIdx < this.handSize; ++relIdx) {
          this.screen.drawFrameLeft(handX + 12 * relIdx, rowY, g);
        }
      }

      for(relIdx = 0; relIdx < this.meldSize; ++relIdx) {
        if(!this.meldConcealed[relIdx]) {
          this.screen.drawTileAt(handBase + 12 * relIdx, rowY, this.melds[relIdx], 3, g);
        } else {
          this.screen.drawFrameRight(handBase + 12 * relIdx, rowY, g);
        }
      }

      // Kong markers are shown as frames here, whether or not the kong is concealed.
      for(relIdx = 0; relIdx < 16; ++relIdx) {
        if(this.meldStates[relIdx] == 1 || this.meldStates[relIdx] == 2) {
          this.screen.drawFrameRight(handBase + 12 * relIdx + 12, rowY - 6, g);
        }
      }

      handIdx = this.meldSize * 12;

      // A back at x 0 stands for the drawn tile while this seat chooses its discard.
      if(this.state == 2 && this.drawnCard != -1 && this.state != 5) {
        this.screen.drawFrameLeft(0, 12, g);
      }
    } else {
      // With actionFlags 0 or 1 set, the hand is shown face up. Drawing errors are caught and
      // printed so the frame still completes.
      try {
        byte handRowY = 12;
        byte handX = 20;
        handBase = 176 - this.meldSize * 12;
        byte meldRowY = 12;

        for(handIdx = 0; handIdx < this.meldSize; ++handIdx) {
          if(!this.meldConcealed[handIdx]) {
            this.screen.drawTileAt(handBase + 12 * handIdx, meldRowY, this.melds[handIdx], 3, g);
          } else {
            this.screen.drawFrameRight(handBase + 12 * handIdx, meldRowY, g);
          }
        }

        for(handIdx = 0; handIdx < 16; ++handIdx) {
          if(this.meldStates[handIdx] == 1 || this.meldStates[handIdx] == 2) {
            this.screen.drawFrameRight(handBase + 12 * handIdx + 12, meldRowY - 6, g);
          }
        }

        handIdx = this.meldSize * 12;
        // The face-up hand blinks under actionFlags[2] on the same shared counter.
        if(this.screen.actionFlags[2] && blinkCounter++ % 10 != 0) {
          for(handIdx = 0; handIdx < this.handSize; ++handIdx) {
            this.screen.drawTileAt(handX + startX + 12 * handIdx, handRowY, this.hand[handIdx], 0, g);
          }
        } else if(!this.screen.actionFlags[2]) {
          for(handIdx = 0; handIdx < this.handSize; ++handIdx) {
            this.screen.drawTileAt(handX + startX + 12 * handIdx, handRowY, this.hand[handIdx], 0, g);
          }
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    // The hint overlays are drawn again with the opponent cursor and focus, in the same priority
    // order.
    if(this.screen.actionFlags[1]) {
      this.screen.paintTileSwapHint(20 + 12 * this.screen.opponentCursor, 0, g, this.screen.opponentFocus);
    } else if(this.screen.actionFlags[3]) {
      this.screen.paintTilePicker(g);
    } else if(this.screen.actionFlags[2]) {
      this.screen.paintHandSwapHint(g);
    } else if(this.screen.actionFlags[4]) {
      this.screen.paintDoubleHint();
    }

  }
}
