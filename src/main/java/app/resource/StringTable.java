package app.resource;

import java.util.HashMap;
import java.util.Map;

import kr.co.rennovel.common.AppConfig;

public class StringTable
{
  private static StringTable instance;
  private Map<String, Entry> entries = new HashMap();

  public static synchronized StringTable getInstance()
  {
    if (instance == null)
      instance = new StringTable();
    return instance;
  }

  public void add(Entry paramEntry)
  {
    this.entries.put(paramEntry.key, paramEntry);
  }

  public String getString(String paramString)
  {
    Entry localEntry = find(paramString);
    if (localEntry == null)
      return "";
    String str = localEntry.korean;
    if (AppConfig.language.equals("en"))
      str = localEntry.english;
    return str.replaceAll("\\\\n", "\n");
  }

  public Entry find(String paramString)
  {
    if (this.entries == null)
      return null;
    return (Entry)this.entries.get(paramString);
  }

  public static class Entry
  {
    public String english;
    public String korean;
    public String key;
  }
}
