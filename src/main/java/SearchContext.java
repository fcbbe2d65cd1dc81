/**
 * Fan result of one seat. HandEvaluator.evaluate works in flags and score; commit copies them to
 * fanFlags and totalFan, which the result screen reads. A probe that only calls reset and evaluate
 * therefore leaves the published result as it was.
 */
public class SearchContext {
  /** Number of fans, the length of TileGameScreen.fanNames. */
  public static final int FAN_COUNT = 81;

  /** Working fan flags, indexed like TileGameScreen.fanNames. */
  public boolean[] flags = new boolean[FAN_COUNT];
  /** Working total fan. */
  public int score;
  /** Published fan flags, set by commit. */
  public boolean[] fanFlags = new boolean[FAN_COUNT];
  /** Published total fan, set by commit. */
  public int totalFan;

  /** Clears the working flags and score. */
  public void reset() {
    for(int i = 0; i < FAN_COUNT; ++i) {
      this.flags[i] = false;
    }
    this.score = 0;
  }

  /** Publishes the working flags and score. */
  public void commit() {
    System.arraycopy(this.flags, 0, this.fanFlags, 0, FAN_COUNT);
    this.totalFan = this.score;
  }
}
