/*
 * Pairs an integer score with an index; ordering compares scores only, so items with equal scores
 * compare as equal whatever their indices.
 */
package app.device;

class ScoredItem implements Comparable<ScoredItem> {
  private final int score;
  private final int index;

  public ScoredItem(int score, int index) {
    this.score = score;
    this.index = index;
  }

  @Override
  public int compareTo(ScoredItem it) {
    return Integer.compare(this.score, it.score);
  }

  public int getIndex() {
    return this.index;
  }

  public int getScore() {
    return this.score;
  }
}
