/*
 * Stores a shared key-to-entry map of Korean and English strings and returns the string for the
 * current language. Literal backslash-n sequences are turned into real newlines, and unknown keys
 * give an empty string.
 */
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

  public void add(Entry entry)
  {
    // A repeated key overwrites the earlier entry.
    this.entries.put(entry.key, entry);
  }

  public String getString(String key)
  {
    Entry entry = find(key);
    if (entry == null)
      return "";
    String text = entry.korean;
    if (AppConfig.language.equals("en"))
      text = entry.english;
    return text.replaceAll("\\\\n", "\n");
  }

  public Entry find(String key)
  {
    if (this.entries == null)
      return null;
    return this.entries.get(key);
  }

  public static class Entry
  {
    public String english;
    public String korean;
    public String key;
  }
}
