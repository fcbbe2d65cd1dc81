/**
 * Scores a fourteen-tile hand by the Chinese Official (MCR) fans of TileGameScreen.fanNames. Every
 * arrangement of the tiles into a winning form is tried, with the winning tile in each set that can
 * hold it, and the one with the highest total is kept. Fans that a larger flagged fan implies are
 * not flagged again (EXCLUDES). Wind, flower, last-tile and robbing-kong fans are never flagged.
 * Each fan is a flag, so a fan that occurs twice (two 一般高, two 幺九刻) scores once. Wind pungs
 * score 幺九刻, as the round and seat winds are unknown. A hand whose fan implies 门前清 scores
 * 自摸 instead of 不求人 when self-drawn; 边张, 坎张 and 单钓 need the winning tile to be the only
 * one the hand waits on.
 */
public class HandEvaluator {
  /** Concealed, melded and all kongs of the hand; MeldRound sets them before winsWith's call. */
  public static int concealedKongCount, meldedKongCount, totalKongCount;
  /** The value the last evaluate returned. */
  public static int lastScore;

  // Fan indices into TileGameScreen.fanNames and fanScores.
  static final int BIG_DRAGONS = 0, BIG_WINDS = 1, ALL_GREEN = 2, NINE_GATES = 3, FOUR_KONGS = 4,
      SEVEN_SHIFTED_PAIRS = 5, THIRTEEN_ORPHANS = 6, ALL_TERMINALS = 7, LITTLE_WINDS = 8,
      LITTLE_DRAGONS = 9, ALL_HONORS = 10, FOUR_CONCEALED = 11, PURE_TWIN_DRAGON = 12,
      QUAD_CHOW = 13, FOUR_SHIFTED_PUNGS = 14, FOUR_STEP_CHOWS = 15, THREE_KONGS = 16,
      TERMINALS_HONORS = 17, SEVEN_PAIRS = 18, GREATER_KNITTED = 19, ALL_EVEN = 20, FULL_FLUSH = 21,
      PURE_TRIPLE_CHOW = 22, PURE_SHIFTED_PUNGS = 23, UPPER_TILES = 24, MIDDLE_TILES = 25,
      LOWER_TILES = 26, PURE_STRAIGHT = 27, MIXED_TWIN_DRAGON = 28, PURE_STEP_CHOWS = 29,
      ALL_FIVES = 30, TRIPLE_PUNG = 31, THREE_CONCEALED = 32, LESSER_KNITTED = 33,
      KNITTED_STRAIGHT = 34, UPPER_FOUR = 35, LOWER_FOUR = 36, BIG_THREE_WINDS = 37,
      MIXED_STRAIGHT = 38, REVERSIBLE = 39, MIXED_TRIPLE_CHOW = 40, MIXED_SHIFTED_PUNGS = 41,
      CHICKEN = 42, KONG_FLOWER = 45, ALL_PUNGS = 47, HALF_FLUSH = 48, MIXED_STEP_CHOWS = 49,
      ALL_TYPES = 50, MELDED_HAND = 51, TWO_CONCEALED_KONGS = 52, TWO_DRAGON_PUNGS = 53,
      OUTSIDE_HAND = 54, FULLY_CONCEALED = 55, TWO_MELDED_KONGS = 56, DRAGON_PUNG = 58,
      CONCEALED_HAND = 61, ALL_CHOWS = 62, TILE_HOG = 63, DOUBLE_PUNG = 64,
      TWO_CONCEALED_PUNGS = 65, CONCEALED_KONG = 66, ALL_SIMPLES = 67, PURE_DOUBLE_CHOW = 68,
      MIXED_DOUBLE_CHOW = 69, SHORT_STRAIGHT = 70, TERMINAL_CHOWS = 71, PUNG_OF_TERMINALS = 72,
      MELDED_KONG = 73, ONE_VOIDED_SUIT = 74, NO_HONORS = 75, EDGE_WAIT = 76, CLOSED_WAIT = 77,
      SINGLE_WAIT = 78, SELF_DRAWN = 79;

  /** Each row: a fan, then the fans it implies. Rows run in fan index order, largest fans first. */
  static final int[][] EXCLUDES = {
      {BIG_DRAGONS, TWO_DRAGON_PUNGS, DRAGON_PUNG},
      {BIG_WINDS, BIG_THREE_WINDS, ALL_PUNGS, PUNG_OF_TERMINALS},
      {ALL_GREEN, HALF_FLUSH},
      {NINE_GATES, FULL_FLUSH, CONCEALED_HAND, FULLY_CONCEALED, NO_HONORS},
      {FOUR_KONGS, THREE_KONGS, TWO_CONCEALED_KONGS, TWO_MELDED_KONGS, CONCEALED_KONG, MELDED_KONG,
          ALL_PUNGS, SINGLE_WAIT},
      {SEVEN_SHIFTED_PAIRS, SEVEN_PAIRS, FULL_FLUSH, CONCEALED_HAND, FULLY_CONCEALED, SINGLE_WAIT,
          NO_HONORS},
      {THIRTEEN_ORPHANS, ALL_TYPES, TERMINALS_HONORS, CONCEALED_HAND, FULLY_CONCEALED, SINGLE_WAIT},
      {ALL_TERMINALS, TERMINALS_HONORS, ALL_PUNGS, TRIPLE_PUNG, DOUBLE_PUNG, PUNG_OF_TERMINALS,
          NO_HONORS, OUTSIDE_HAND},
      {LITTLE_DRAGONS, TWO_DRAGON_PUNGS, DRAGON_PUNG},
      {ALL_HONORS, ALL_PUNGS, TERMINALS_HONORS, OUTSIDE_HAND, PUNG_OF_TERMINALS},
      {FOUR_CONCEALED, CONCEALED_HAND, FULLY_CONCEALED, ALL_PUNGS, THREE_CONCEALED,
          TWO_CONCEALED_PUNGS},
      {PURE_TWIN_DRAGON, SEVEN_PAIRS, FULL_FLUSH, ALL_CHOWS, PURE_DOUBLE_CHOW, TERMINAL_CHOWS,
          NO_HONORS},
      {QUAD_CHOW, PURE_TRIPLE_CHOW, PURE_SHIFTED_PUNGS, PURE_DOUBLE_CHOW, TILE_HOG, SEVEN_PAIRS},
      {FOUR_SHIFTED_PUNGS, PURE_TRIPLE_CHOW, PURE_SHIFTED_PUNGS, ALL_PUNGS},
      {FOUR_STEP_CHOWS, PURE_STEP_CHOWS, SHORT_STRAIGHT, TERMINAL_CHOWS},
      {THREE_KONGS, TWO_CONCEALED_KONGS, TWO_MELDED_KONGS, CONCEALED_KONG, MELDED_KONG},
      {TERMINALS_HONORS, ALL_PUNGS, PUNG_OF_TERMINALS, OUTSIDE_HAND},
      {SEVEN_PAIRS, CONCEALED_HAND, FULLY_CONCEALED, SINGLE_WAIT},
      {GREATER_KNITTED, LESSER_KNITTED, ALL_TYPES, CONCEALED_HAND, FULLY_CONCEALED, SINGLE_WAIT},
      {ALL_EVEN, ALL_PUNGS, ALL_SIMPLES, NO_HONORS},
      {FULL_FLUSH, NO_HONORS},
      {PURE_TRIPLE_CHOW, PURE_SHIFTED_PUNGS, PURE_DOUBLE_CHOW},
      {PURE_SHIFTED_PUNGS, PURE_TRIPLE_CHOW},
      {UPPER_TILES, UPPER_FOUR, NO_HONORS},
      {MIDDLE_TILES, ALL_SIMPLES, NO_HONORS},
      {LOWER_TILES, LOWER_FOUR, NO_HONORS},
      {PURE_STRAIGHT, SHORT_STRAIGHT, TERMINAL_CHOWS},
      {MIXED_TWIN_DRAGON, MIXED_DOUBLE_CHOW, TERMINAL_CHOWS, ALL_CHOWS, NO_HONORS},
      {ALL_FIVES, ALL_SIMPLES, NO_HONORS},
      {TRIPLE_PUNG, DOUBLE_PUNG},
      {THREE_CONCEALED, TWO_CONCEALED_PUNGS},
      {LESSER_KNITTED, ALL_TYPES, CONCEALED_HAND, FULLY_CONCEALED, SINGLE_WAIT},
      {UPPER_FOUR, NO_HONORS},
      {LOWER_FOUR, NO_HONORS},
      {REVERSIBLE, ONE_VOIDED_SUIT},
      {MIXED_TRIPLE_CHOW, MIXED_DOUBLE_CHOW},
      {KONG_FLOWER, SELF_DRAWN},
      {MELDED_HAND, SINGLE_WAIT},
      {TWO_CONCEALED_KONGS, CONCEALED_KONG, TWO_CONCEALED_PUNGS},
      {TWO_DRAGON_PUNGS, DRAGON_PUNG},
      {FULLY_CONCEALED, CONCEALED_HAND, SELF_DRAWN},
      {TWO_MELDED_KONGS, MELDED_KONG},
      {ALL_CHOWS, NO_HONORS},
      {ALL_SIMPLES, NO_HONORS}};

  /** Suit orders of a knitted straight: suit PERMS[k][j] holds ranks j, j + 3 and j + 6. */
  private static final int[][] PERMS = {{0, 1, 2}, {0, 2, 1}, {1, 0, 2}, {1, 2, 0}, {2, 0, 1}, {2, 1, 0}};
  /** Bit t set: tile t is green (23468 bamboo, green dragon) or reversible. */
  private static final long GREEN = 1L << 19 | 1L << 20 | 1L << 21 | 1L << 23 | 1L << 25 | 1L << 32;
  private static final long REVERSE = 0x3E00L | 3L << 16 | 1L << 19 | 7L << 21 | 3L << 25 | 1L << 33;

  private static int[] hc = new int[34], ac = new int[34];
  private static int[] setType = new int[4], setTile = new int[4], chows = new int[4];
  private static boolean[] meldConcealed = new boolean[4], used = new boolean[4];
  private static boolean[] pungAt = new boolean[27], fans = new boolean[SearchContext.FAN_COUNT];
  private static int nMeld, exposed, concealedKongs, meldedKongs, pair, cand, best;
  private static boolean picked, kongDraw, nineGates, singleWait, scoring, found;
  private static SearchContext out;

  /**
   * allCards: the concealed hand, the meld row (three slots a group) and the candidate last.
   * handCards: the concealed hand and the candidate, handCount tiles. Fills ctx's working flags
   * and score with the best arrangement and returns its total fan, 0 when the tiles do not win.
   */
  public static int evaluate(int[] allCards, int[] handCards, int handCount, boolean justPicked,
      boolean afterKong, SearchContext ctx) {
    lastScore = 0;
    out = ctx;
    for(int i = 0; i < SearchContext.FAN_COUNT; ++i) {
      ctx.flags[i] = false;
    }
    ctx.score = 0;
    int meldSize = 14 - handCount;
    if(meldSize < 0 || meldSize > 12 || meldSize % 3 != 0) {
      return 0;
    }
    for(int i = 0; i < 34; ++i) {
      hc[i] = ac[i] = 0;
    }
    for(int i = 0; i < 14; ++i) {
      int t = allCards[i];
      if(t < 0 || t > 33 || ++ac[t] > 4 || i < handCount && (handCards[i] < 0 || handCards[i] > 33)) {
        return 0;
      }
      if(i < handCount) {
        ++hc[handCards[i]];
      }
    }
    cand = handCards[handCount - 1];
    nMeld = meldSize / 3;
    int pungMelds = 0;
    for(int g = 0; g < nMeld; ++g) {
      int a = allCards[handCount - 1 + 3 * g], b = allCards[handCount + 3 * g], c = allCards[handCount + 1 + 3 * g];
      int lo = Math.min(a, Math.min(b, c)), hi = Math.max(a, Math.max(b, c));
      if(lo == hi) {
        setType[g] = 1;
        ++pungMelds;
      } else if(lo < 27 && lo % 9 < 7 && hi == lo + 2 && a + b + c == 3 * lo + 3) {
        setType[g] = 0;
      } else {
        return 0;
      }
      setTile[g] = lo;
    }
    concealedKongs = Math.max(0, Math.min(concealedKongCount, pungMelds));
    meldedKongs = Math.max(0, Math.min(meldedKongCount, pungMelds - concealedKongs));
    for(int g = 0, k = concealedKongs; g < nMeld; ++g) {
      meldConcealed[g] = setType[g] == 1 && k-- > 0;
    }
    exposed = nMeld - concealedKongs;
    picked = justPicked;
    kongDraw = afterKong;
    if(!search(false)) {
      return 0;
    }
    // Wait fans need the candidate to be the only tile that completes the other thirteen.
    singleWait = true;
    --hc[cand];
    for(int t = 0; t < 34 && singleWait; ++t) {
      if(t != cand && ac[t] < 4) {
        ++hc[t];
        singleWait = !search(false);
        --hc[t];
      }
    }
    nineGates = nMeld == 0 && cand < 27;
    for(int r = 0; r < 9 && nineGates; ++r) {
      nineGates = hc[cand / 9 * 9 + r] == (r == 0 || r == 8 ? 3 : 1);
    }
    ++hc[cand];
    best = 0;
    search(true);
    ctx.score = best;
    lastScore = best;
    return best;
  }

  /** Runs over every winning form of hc; scores each when doScore, else stops at the first. */
  private static boolean search(boolean doScore) {
    scoring = doScore;
    found = false;
    for(int p = 0; p < 34 && !(found && !scoring); ++p) {
      if(hc[p] >= 2) {
        hc[p] -= 2;
        pair = p;
        sets(0, nMeld);
        hc[p] += 2;
      }
    }
    if(nMeld == 0 && !(found && !scoring)) {
      specials();
    }
    for(int k = 0; k < 6 && nMeld <= 1 && !(found && !scoring); ++k) {
      if(knitted(k)) {
        for(int j = 0; j < 9; ++j) {
          --hc[PERMS[k][j % 3] * 9 + j];
        }
        for(int n = nMeld; n < nMeld + 3; ++n) {
          setType[n] = 2;
          setTile[n] = k;
        }
        for(int p = 0; p < 34; ++p) {
          if(hc[p] >= 2) {
            hc[p] -= 2;
            pair = p;
            sets(0, nMeld + 3);
            hc[p] += 2;
          }
        }
        for(int j = 0; j < 9; ++j) {
          ++hc[PERMS[k][j % 3] * 9 + j];
        }
      }
    }
    return found;
  }

  /** Whether hc holds the nine tiles of knitted straight k. */
  private static boolean knitted(int k) {
    for(int j = 0; j < 9; ++j) {
      if(hc[PERMS[k][j % 3] * 9 + j] == 0) {
        return false;
      }
    }
    return true;
  }

  /** Splits hc from tile i on into chows and pungs, set slots from n on. */
  private static void sets(int i, int n) {
    while(i < 34 && hc[i] == 0) {
      ++i;
    }
    if(i == 34) {
      found = true;
      if(scoring) {
        for(int w = nMeld; w <= 4; ++w) {
          int v = w < 4 ? setTile[w] : pair;
          if(w == 4 ? pair == cand : setType[w] == 1 ? v == cand : setType[w] == 0 ? cand >= v && cand <= v + 2
              : cand < 27 && PERMS[v][cand % 9 % 3] == cand / 9) {
            score(w);
          }
        }
      }
      return;
    }
    if(hc[i] >= 3) {
      hc[i] -= 3;
      setType[n] = 1;
      setTile[n] = i;
      sets(i, n + 1);
      hc[i] += 3;
      if(found && !scoring) {
        return;
      }
    }
    if(i < 27 && i % 9 < 7 && hc[i + 1] > 0 && hc[i + 2] > 0) {
      --hc[i];
      --hc[i + 1];
      --hc[i + 2];
      setType[n] = 0;
      setTile[n] = i;
      sets(i, n + 1);
      ++hc[i];
      ++hc[i + 1];
      ++hc[i + 2];
    }
  }

  /** Seven pairs, thirteen orphans and the knitted hands of 全不靠 / 七星不靠. */
  private static void specials() {
    boolean pairs = true;
    int orphans = 0, orphanTiles = 0;
    for(int t = 0; t < 34; ++t) {
      pairs &= hc[t] % 2 == 0;
      if(t >= 27 || t % 9 == 0 || t % 9 == 8) {
        orphans += hc[t] > 0 ? 1 : 0;
        orphanTiles += hc[t];
      }
    }
    if(pairs) {
      found = true;
      if(scoring) {
        clear();
        int s = 0;
        while(hc[s] == 0) {
          ++s;
        }
        boolean shifted = s < 21 && s % 9 < 3;
        for(int t = s; t < s + 7 && shifted; ++t) {
          shifted = hc[t] == 2;
        }
        fans[shifted ? SEVEN_SHIFTED_PAIRS : SEVEN_PAIRS] = true;
        finish(0);
      }
    }
    if(orphans == 13 && orphanTiles == 14) {
      found = true;
      if(scoring) {
        clear();
        fans[THIRTEEN_ORPHANS] = true;
        finish(0);
      }
    }
    for(int k = 0; k < 6; ++k) {
      int honors = 0;
      boolean ok = true;
      for(int t = 0; t < 34 && ok; ++t) {
        ok = hc[t] == 0 || hc[t] == 1 && (t >= 27 || PERMS[k][t % 9 % 3] == t / 9);
        honors += t >= 27 ? hc[t] : 0;
      }
      if(ok) {
        found = true;
        if(scoring) {
          clear();
          fans[honors == 7 ? GREATER_KNITTED : LESSER_KNITTED] = true;
          fans[KNITTED_STRAIGHT] = knitted(k);
          finish(0);
        }
        return;
      }
    }
  }

  /** Clears the scratch flags and flags the fans read from the tiles alone. */
  private static void clear() {
    for(int i = 0; i < SearchContext.FAN_COUNT; ++i) {
      fans[i] = false;
    }
    int suits = 0, lo = 9, hi = -1;
    boolean honor = false, wind = false, dragon = false, green = true, reverse = true, ends = true, simple = true;
    for(int t = 0; t < 34; ++t) {
      if(ac[t] == 0) {
        continue;
      }
      fans[TILE_HOG] |= ac[t] == 4;
      green &= (GREEN >> t & 1) != 0;
      reverse &= (REVERSE >> t & 1) != 0;
      if(t >= 27) {
        honor = true;
        wind |= t < 31;
        dragon |= t >= 31;
      } else {
        int r = t % 9;
        suits |= 1 << t / 9;
        lo = Math.min(lo, r);
        hi = Math.max(hi, r);
        ends &= r == 0 || r == 8;
        simple &= r != 0 && r != 8;
      }
    }
    int suitCount = (suits & 1) + (suits >> 1 & 1) + (suits >> 2);
    fans[ALL_GREEN] = green;
    fans[REVERSIBLE] = reverse;
    fans[ALL_HONORS] = suitCount == 0;
    fans[honor ? HALF_FLUSH : FULL_FLUSH] = suitCount == 1;
    fans[ONE_VOIDED_SUIT] = suitCount == 2;
    fans[ALL_TYPES] = suitCount == 3 && wind && dragon;
    if(ends && suitCount > 0) {
      fans[honor ? TERMINALS_HONORS : ALL_TERMINALS] = true;
    }
    if(!honor) {
      fans[NO_HONORS] = true;
      fans[ALL_SIMPLES] = simple;
      fans[UPPER_TILES] = lo >= 6;
      fans[MIDDLE_TILES] = lo >= 3 && hi <= 5;
      fans[LOWER_TILES] = hi <= 2;
      fans[UPPER_FOUR] = lo >= 5;
      fans[LOWER_FOUR] = hi <= 3;
    }
  }

  /** Scores the four sets and pair in the slots with the candidate in set w (4: the pair). */
  private static void score(int w) {
    clear();
    boolean[] f = fans;
    int winds = 0, dragons = 0, terminals = 0, pungs = 0, runs = 0, concealed = 0, nc = 0;
    boolean outside = pair >= 27 || pair % 9 == 0 || pair % 9 == 8;
    boolean fives = pair < 27 && pair % 9 == 4, even = pair < 27 && pair % 9 % 2 == 1;
    for(int i = 0; i < 27; ++i) {
      pungAt[i] = false;
    }
    for(int k = 0; k < 4; ++k) {
      int v = setTile[k], r = v % 9;
      if(setType[k] == 1) {
        ++pungs;
        if(k < nMeld ? meldConcealed[k] : picked || k != w) {
          ++concealed;
        }
        if(v >= 31) {
          ++dragons;
        } else if(v >= 27) {
          ++winds;
        } else {
          pungAt[v] = true;
          terminals += r == 0 || r == 8 ? 1 : 0;
        }
        outside &= v >= 27 || r == 0 || r == 8;
        fives &= v < 27 && r == 4;
        even &= v < 27 && r % 2 == 1;
      } else {
        ++runs;
        if(setType[k] == 0) {
          chows[nc++] = v;
        } else {
          f[KNITTED_STRAIGHT] = true;
        }
        outside &= setType[k] == 0 && (r == 0 || r == 6);
        fives &= setType[k] == 0 && r >= 2 && r <= 4;
        even = false;
      }
    }
    boolean windPair = pair >= 27 && pair < 31, dragonPair = pair >= 31;
    f[BIG_WINDS] = winds == 4;
    f[LITTLE_WINDS] = winds == 3 && windPair;
    f[BIG_THREE_WINDS] = winds == 3 && !windPair;
    f[BIG_DRAGONS] = dragons == 3;
    f[LITTLE_DRAGONS] = dragons == 2 && dragonPair;
    f[TWO_DRAGON_PUNGS] = dragons == 2 && !dragonPair;
    f[DRAGON_PUNG] = dragons == 1;
    // Dragon pungs score as 箭刻, three or four wind pungs as the wind fans, instead.
    f[PUNG_OF_TERMINALS] = terminals + (winds < 3 ? winds : 0) > (nineGates ? 1 : 0);
    f[ALL_PUNGS] = pungs == 4;
    f[FOUR_CONCEALED] = concealed == 4;
    f[THREE_CONCEALED] = concealed == 3;
    f[TWO_CONCEALED_PUNGS] = concealed == 2;
    f[OUTSIDE_HAND] = outside;
    f[ALL_FIVES] = fives;
    f[ALL_EVEN] = even;
    f[ALL_CHOWS] = runs == 4 && pair < 27;
    f[NINE_GATES] = nineGates;
    for(int r = 0; r < 9; ++r) {
      int n = (pungAt[r] ? 1 : 0) + (pungAt[9 + r] ? 1 : 0) + (pungAt[18 + r] ? 1 : 0);
      f[TRIPLE_PUNG] |= n == 3;
      f[DOUBLE_PUNG] |= n == 2;
    }
    for(int s = 0; s < 27; s += 9) {
      for(int r = 0, run = 0; r < 9; ++r) {
        run = pungAt[s + r] ? run + 1 : 0;
        f[PURE_SHIFTED_PUNGS] |= run == 3;
        f[FOUR_SHIFTED_PUNGS] |= run == 4;
      }
    }
    for(int r = 0; r < 7; ++r) {
      for(int k = 0; k < 6; ++k) {
        int[] p = PERMS[k];
        f[MIXED_SHIFTED_PUNGS] |= pungAt[p[0] * 9 + r] && pungAt[p[1] * 9 + r + 1] && pungAt[p[2] * 9 + r + 2];
      }
    }
    chowFans(nc);
    int wait = 0;
    if(singleWait && w == 4) {
      wait = SINGLE_WAIT;
    } else if(singleWait && setType[w] == 0) {
      int d = cand - setTile[w], r = setTile[w] % 9;
      wait = d == 1 ? CLOSED_WAIT : d == 0 && r == 6 || d == 2 && r == 0 ? EDGE_WAIT : 0;
    }
    finish(wait);
  }

  /** Flags the fans of the nc chows (sorted here): the best group of four or three, then pairs. */
  private static void chowFans(int nc) {
    boolean[] f = fans;
    for(int i = 1; i < nc; ++i) {
      for(int j = i; j > 0 && chows[j - 1] > chows[j]; --j) {
        int t = chows[j];
        chows[j] = chows[j - 1];
        chows[j - 1] = t;
      }
    }
    for(int i = 0; i < 4; ++i) {
      used[i] = false;
    }
    int a = chows[0], b = chows[1], c = chows[2], d = chows[3];
    int four = -1;
    if(nc == 4) {
      boolean oneSuit = a / 9 == d / 9;
      if(a == d) {
        four = QUAD_CHOW;
      } else if(oneSuit && b - a == c - b && c - b == d - c && (b == a + 1 || b == a + 2)) {
        four = FOUR_STEP_CHOWS;
      } else if(oneSuit && a == b && c == d && a % 9 == 0 && c == a + 6 && pair == a + 4) {
        four = PURE_TWIN_DRAGON;
      } else if(a % 9 == 0 && b == a + 6 && c % 9 == 0 && d == c + 6 && a != c && pair < 27
          && pair % 9 == 4 && pair / 9 != a / 9 && pair / 9 != c / 9) {
        four = MIXED_TWIN_DRAGON;
      }
    }
    if(four >= 0) {
      f[four] = true;
      return;
    }
    int bestFan = -1, bestSkip = -1;
    // Each group of three leaves out one chow (the fourth slot when there are only three).
    for(int skip = nc == 4 ? 0 : 3; nc >= 3 && skip < 4; ++skip) {
      int x = chows[skip == 0 ? 1 : 0], y = chows[skip <= 1 ? 2 : 1], z = chows[skip <= 2 ? 3 : 2];
      int fan = tripleFan(x, y, z);
      if(fan >= 0 && (bestFan < 0 || TileGameScreen.fanScores[fan] > TileGameScreen.fanScores[bestFan])) {
        bestFan = fan;
        bestSkip = skip;
      }
    }
    if(bestFan >= 0) {
      f[bestFan] = true;
      for(int i = 0; i < nc; ++i) {
        used[i] = i != bestSkip;
      }
    }
    for(int i = 0; i < nc; ++i) {
      for(int j = i + 1; j < nc; ++j) {
        int x = chows[i], y = chows[j];
        if(used[i] && used[j]) {
          continue;
        }
        if(x / 9 == y / 9) {
          f[PURE_DOUBLE_CHOW] |= x == y;
          f[SHORT_STRAIGHT] |= y - x == 3;
          f[TERMINAL_CHOWS] |= y - x == 6 && x % 9 == 0;
        } else {
          f[MIXED_DOUBLE_CHOW] |= x % 9 == y % 9;
        }
      }
    }
  }

  /** The fan three chows x <= y <= z form, or -1. */
  private static int tripleFan(int x, int y, int z) {
    if(x / 9 == z / 9) {
      return x == z ? PURE_TRIPLE_CHOW : y - x == z - y && (y == x + 1 || y == x + 2) ? PURE_STEP_CHOWS
          : x % 9 == 0 && y == x + 3 && z == x + 6 ? PURE_STRAIGHT : -1;
    }
    if(x / 9 == y / 9 || y / 9 == z / 9) {
      return -1;
    }
    int r0 = x % 9, r1 = y % 9, r2 = z % 9;
    int lo = Math.min(r0, Math.min(r1, r2)), hi = Math.max(r0, Math.max(r1, r2));
    int mid = r0 + r1 + r2 - lo - hi;
    return lo == 0 && mid == 3 && hi == 6 ? MIXED_STRAIGHT : lo == hi ? MIXED_TRIPLE_CHOW
        : mid == lo + 1 && hi == lo + 2 ? MIXED_STEP_CHOWS : -1;
  }

  /** Adds the fans of how the hand was won and its kongs, applies EXCLUDES and keeps the best. */
  private static void finish(int wait) {
    boolean[] f = fans;
    f[KONG_FLOWER] = kongDraw && picked;
    f[FULLY_CONCEALED] = exposed == 0 && picked;
    f[CONCEALED_HAND] = exposed == 0 && !picked;
    f[MELDED_HAND] = exposed == 4 && !picked;
    int kongs = concealedKongs + meldedKongs;
    f[FOUR_KONGS] = kongs == 4;
    f[THREE_KONGS] = kongs == 3;
    f[TWO_CONCEALED_KONGS] = kongs == 2 && concealedKongs == 2;
    f[TWO_MELDED_KONGS] = kongs == 2 && meldedKongs == 2;
    f[CONCEALED_KONG] = concealedKongs == 1 && kongs <= 2;
    f[MELDED_KONG] = meldedKongs == 1 && kongs <= 2;
    if(wait > 0) {
      f[wait] = true;
    }
    for(int i = 0; i < EXCLUDES.length; ++i) {
      int[] row = EXCLUDES[i];
      if(f[row[0]]) {
        for(int j = 1; j < row.length; ++j) {
          f[row[j]] = false;
        }
      }
    }
    f[SELF_DRAWN] = picked && !f[FULLY_CONCEALED] && !f[KONG_FLOWER];
    int total = 0;
    for(int i = 0; i < SearchContext.FAN_COUNT; ++i) {
      total += f[i] ? TileGameScreen.fanScores[i] : 0;
    }
    if(total == 0) {
      f[CHICKEN] = true;
      total = TileGameScreen.fanScores[CHICKEN];
    }
    if(total > best) {
      best = total;
      System.arraycopy(f, 0, out.flags, 0, SearchContext.FAN_COUNT);
    }
  }
}
