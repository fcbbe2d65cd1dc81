/*
 * Checks HandEvaluator.evaluate on hands written in a compact notation; each test asserts the
 * total fan, or which fans are set and which are not. tiles turns the notation into tile indices
 * 0-33: m is 0-8, p 9-17, s 18-26 and z 27-33. eval builds the fourteen-slot array evaluate
 * expects, and has finds a fan by name in ctx.flags. The kong counts are static fields of
 * HandEvaluator, so noKongs resets them to zero before every test.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** MCR fan scoring of HandEvaluator. Tiles are written like "123m 456p 789s 11z" (z: 东南西北中发白). */
public class HandEvaluatorTest {
  private final SearchContext ctx = new SearchContext();

  @Before
  public void noKongs() {
    kongs(0, 0);
  }

  private static void kongs(int concealed, int exposed) {
    HandEvaluator.concealedKongCount = concealed;
    HandEvaluator.meldedKongCount = exposed;
    HandEvaluator.totalKongCount = concealed + exposed;
  }

  private static int[] tiles(String s) {
    int[] out = new int[14];
    int n = 0, from = 0;
    for(char c : s.toCharArray()) {
      // A suit letter gives base 0, 9, 18 or 27; any other character gives -9, which only matters
      // for characters that are not digits, and those are ignored.
      int base = "mpsz".indexOf(c) * 9;
      if(c >= '1' && c <= '9') {
        out[n++] = c - '1';
      } else if(base >= 0) {
        // from marks the first digit not yet given a suit, so "123m 45p" yields 0, 1, 2, 12, 13.
        for(; from < n; ++from) {
          out[from] += base;
        }
      }
    }
    int[] t = new int[n];
    System.arraycopy(out, 0, t, 0, n);
    return t;
  }

  /** Scores concealed tiles (the candidate last) with a meld row of three-slot groups. */
  private int eval(int[] hand, int[] melds, boolean picked, boolean afterKong) {
    int n = hand.length;
    // Slots 0 to n-2 hold the concealed tiles, the meld groups follow from n-1, and slot 13 holds
    // the candidate; evaluate reads its groups from handCount-1 onward. With 8 hand tiles and two
    // melds, the melds fill slots 7-12.
    int[] all = new int[14];
    System.arraycopy(hand, 0, all, 0, n - 1);
    System.arraycopy(melds, 0, all, n - 1, melds.length);
    all[13] = hand[n - 1];
    ctx.reset();
    return HandEvaluator.evaluate(all, hand, n, picked, afterKong, ctx);
  }

  private int eval(String hand, String melds, boolean picked) {
    return eval(tiles(hand), tiles(melds), picked, false);
  }

  private boolean has(String name) {
    for(int i = 0; i < TileGameScreen.fanNames.length; ++i) {
      // Spaces are dropped on both sides, so "四暗刻" matches a name stored as "四 暗 刻".
      if(TileGameScreen.fanNames[i].replace(" ", "").equals(name.replace(" ", ""))) {
        return ctx.flags[i];
      }
    }
    // An unknown name fails the test, so a typo cannot pass as an unset fan.
    throw new AssertionError("no fan " + name);
  }

  private void assertFans(String yes, String no) {
    for(String name : yes.split(",")) {
      // split on "" gives one empty name, so an empty list checks nothing.
      assertTrue(name, name.isEmpty() || has(name));
    }
    for(String name : no.split(",")) {
      assertFalse(name, !name.isEmpty() && has(name));
    }
  }

  private static int[] plus(int[] hand, int tile) {
    int[] t = new int[hand.length + 1];
    System.arraycopy(hand, 0, t, 0, hand.length);
    t[hand.length] = tile;
    return t;
  }

  @Test
  public void tutorialHandsWinWithTheirFans() {
    for(int i = 0; i < 6; ++i) {
      assertTrue(eval(plus(MahjongTables.tileLayoutsA[i], MahjongTables.winningTiles88[i]), new int[0], true, false) > 0);
      assertTrue(MahjongTables.fanNames[i], has(MahjongTables.fanNames[i]));
      eval(plus(MahjongTables.tileLayoutsB[i], MahjongTables.winningTiles64[i]), new int[0], true, false);
      // Row 1 of the 64 layouts must score 大三元 rather than its listed small fan, and never 小三元 as
      // well.
      assertTrue(MahjongTables.smallFanNames[i], has(i == 1 ? "大三元" : MahjongTables.smallFanNames[i]));
      assertFalse(i == 1 && has("小三元"));
    }
    // Row 1 also wins on 4m (tile 3): 444m with 白白 as the pair is 小三元.
    eval(plus(MahjongTables.tileLayoutsB[1], 3), new int[0], true, false);
    assertFans("小三元", "大三元,双箭刻,箭刻");
  }

  @Test
  public void standardFormUsesMeldRowGroups() {
    assertTrue(eval("234m 567m 9m 9m", "978p 111s", false) > 0);
    assertFans("幺九刻,单钓", "门前清,自摸");
    assertEquals(0, eval("234m 567m 9m 9m", "978p 124s", false));
  }

  @Test
  public void sevenPairs() {
    // 24 for 七对, 2 for 四归一 (1111m) and 1 for 自摸; 七对 excludes 不求人, so the self-draw scores 自摸.
    assertEquals(24 + 2 + 1, eval("1111m 3399p 5577s 1z 1z", "", true));
    assertFans("七对,四归一,自摸", "门前清,不求人,单钓");
  }

  @Test
  public void thirteenOrphans() {
    assertEquals(88, eval("19m 19p 19s 1234567z 1m", "", false));
    assertEquals(0, eval("19m 19p 19s 1234567z 2m", "", false));
  }

  @Test
  public void knittedForms() {
    assertEquals(24, eval("147m 258p 369s 1234z 5z", "", false));
    assertFans("全不靠,组合龙", "五门齐,门前清,单钓");
    assertEquals(24 + 1, eval("14m 258p 36s 123456z 7z", "", true));
    assertFans("七星不靠,自摸", "全不靠,不求人");
    // Melded 111z with a 5z pair: 组合龙 12, 五门齐 6, 幺九刻 1 and 单钓 1.
    assertEquals(12 + 6 + 1 + 1, eval("147m 258p 369s 5z 5z", "111z", false));
    assertFans("组合龙,五门齐,幺九刻,单钓", "门前清");
  }

  @Test
  public void nonWinningTilesScoreZeroAndPublishNothing() {
    int won = eval("234m 567m 9m 9m", "978p 111s", false);
    ctx.score = won;
    // commit publishes this first win; the evaluations below only write the working flags and
    // score.
    ctx.commit();
    boolean[] published = ctx.fanFlags.clone();
    assertEquals(0, eval("234m 567m 9m 8m", "978p 111s", false));
    assertEquals(0, HandEvaluator.lastScore);
    // 1111m plus a drawn 1m makes five of one tile, which evaluate rejects with 0.
    assertEquals(0, eval("1111234567899m 1m", "", true));
    assertTrue(eval("19m 19p 19s 1234567z 1m", "", false) > won);
    assertEquals(won, ctx.totalFan);
    assertArrayEquals(published, ctx.fanFlags);
  }

  @Test
  public void suitAndHonorFans() {
    eval("123m 456m 111z 555z 9m 9m", "", false);
    assertFans("混一色,箭刻,幺九刻", "缺一门,清一色,无字,五门齐");
    eval("123m 456p 789s 111z 5z 5z", "", false);
    assertFans("五门齐", "缺一门");
    eval("234m 456p 678s 345s 2p 2p", "", false);
    assertFans("断幺", "无字");
    eval("789m 789p 789s 999m 8s 8s", "", false);
    assertFans("全大,三色三同顺", "大于五,无字,喜相逢");
    eval("123p 345p 456s 888s 7z 7z", "", false);
    assertFans("推不倒", "缺一门");
    eval("111m 999p 111z 555z 1s 1s", "", false);
    assertFans("混幺九", "碰碰和,幺九刻,全带幺");
    eval("111z 222z 333z 234m 5m 5m", "", false);
    assertFans("三风刻", "幺九刻");
  }

  @Test
  public void sequenceFans() {
    eval("123m 123m 456m 789m 5p 5p", "", false);
    assertFans("清龙,一般高", "连六,老少副,一色三同顺");
    eval("123m 789m 456p 789p 5s 5s", "", false);
    assertFans("老少副,连六,喜相逢,平和", "无字");
    eval("123m 789m 123p 456s 1z 1z", "", false);
    assertFans("花龙,喜相逢,老少副", "平和");
    eval("123m 234p 345s 777s 9m 9m", "", false);
    assertFans("三色三步高", "");
    eval("123m 789m 123p 789p 5s 5s", "", false);
    assertFans("三色双龙会", "平和,喜相逢,老少副,无字");
  }

  @Test
  public void tripletAndKongFansFollowMeldCounts() {
    kongs(1, 3);
    // With one concealed and three melded kong counts over four melded pungs, all four pungs count
    // as kongs, and 四杠 excludes the fans listed as absent.
    eval("5s 5s", "111m 999p 222s 777z", false);
    assertFans("四杠", "碰碰和,单钓,三杠,暗杠,明杠,全求人");
    kongs(1, 0);
    eval("222m 333s 456m 7z 7z", "111p", false);
    assertFans("三暗刻,暗杠,门前清", "双暗刻");
    kongs(2, 0);
    eval("234s 567s 7z 7z", "111m 999p", false);
    assertFans("双暗杠,门前清", "双暗刻,暗杠");
    kongs(0, 2);
    eval("234s 567s 7z 7z", "111m 999p", false);
    assertFans("双明杠", "明杠");
    kongs(1, 1);
    eval("234s 567s 7z 7z", "111m 999p", false);
    assertFans("暗杠,明杠", "");
    kongs(0, 0);
    eval("222m 444p 66s 789s 55m 6s", "", false);
    assertFans("双暗刻", "三暗刻");
    // The same tiles self-drawn make the 666s pung that holds 6s concealed as well, raising two
    // concealed pungs to three.
    eval("222m 444p 66s 789s 55m 6s", "", true);
    assertFans("三暗刻", "双暗刻");
    eval("222m 222p 222s 456m 9s 9s", "", false);
    assertFans("三同刻", "双同刻");
    eval("222m 333p 444s 789m 9s 9s", "", false);
    assertFans("三色三节高", "");
  }

  @Test
  public void waitAndDrawFans() {
    eval("13m 456p 789p 234s 55s 2m", "", false);
    assertFans("坎张,门前清,平和", "边张,自摸");
    eval("12m 456p 789p 234s 55s 3m", "", true);
    assertFans("边张,不求人", "坎张,自摸,门前清");
    // 2345m waits on both 2m and 5m, so none of the wait fans apply.
    eval("2345m 678p 345s 111z 2m", "", false);
    assertFans("", "单钓,边张,坎张");
    eval("5s 5s", "123m 456p 789p 222s", false);
    assertFans("全求人", "单钓");
    kongs(1, 0);
    eval(tiles("234s 567s 234p 7z 7z"), tiles("111m"), true, true);
    assertFans("杠上开花,不求人", "自摸,门前清");
    kongs(0, 1);
    eval(tiles("234s 567s 234p 7z 7z"), tiles("111m"), true, true);
    assertFans("杠上开花,明杠", "自摸,不求人");
    kongs(0, 0);
    eval("234s 567s 7z 7z", "123m 999p", true);
    assertFans("自摸", "不求人,门前清");
  }

  @Test
  public void exclusionsLeaveOnlyTheLargestFans() {
    // 大四喜 88 + 混一色 6 + 双暗刻 2 + 单钓 1: no 碰碰和, 三风刻, 幺九刻.
    assertEquals(88 + 6 + 2 + 1, eval("333z 444z 5m 5m", "111z 222z", false));
    // 全双刻 24 + 三暗刻 16 + 双同刻 2 + 门前清 2: no 碰碰和, 断幺, 无字.
    assertEquals(24 + 16 + 2 + 2, eval("222m 444p 88s 444s 66m 8s", "", false));
  }

  @Test
  public void chickenHand() {
    // No other fan survives, so 无番和 is flagged and its score, 8, is the total.
    assertEquals(8, eval("678s 78p 1z 1z 9p", "234m 555p", false));
    assertFans("无番和", "");
  }

  @Test
  public void highestArrangementIsKept() {
    // 111m 222m 333m can also be read as three 123m chows; only the higher-scoring pung reading is
    // kept, and self-drawing makes all three pungs concealed.
    eval("111m 222m 333m 789p 5s 5s", "", true);
    assertFans("一色三节高,三暗刻", "一色三同顺,平和");
  }
}
