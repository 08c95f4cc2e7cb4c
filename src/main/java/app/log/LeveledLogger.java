package app.log;

import android.util.Log;

public class LeveledLogger
{
  private int level;

  public LeveledLogger(int paramInt)
  {
    this.level = paramInt;
  }

  public void debug(String paramString1, String paramString2)
  {
    if (this.level >= 3)
      Log.d(paramString1, paramString2);
  }

  public void error(String paramString1, String paramString2)
  {
    if (this.level >= 1)
      Log.e(paramString1, paramString2);
  }
}
