package yoyo;

/**
 * Whoever hands a Context its lists: told when each one has finished.
 */
public interface YoYoCaller {
  /**
   * Called with the Context whose list has finished.
   */
  public void done(Context c);
}
