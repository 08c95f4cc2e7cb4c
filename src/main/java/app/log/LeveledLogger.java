/*
 * Writes debug messages to the Android log only when the level is at least 3, and error messages
 * only when it is at least 1.
 */
package app.log;

import android.util.Log;

public class LeveledLogger
{
  private int level;

  public LeveledLogger(int level)
  {
    this.level = level;
  }

  public void debug(String tag, String message)
  {
    if (this.level >= 3)
      Log.d(tag, message);
  }

  public void error(String tag, String message)
  {
    if (this.level >= 1)
      Log.e(tag, message);
  }
}
