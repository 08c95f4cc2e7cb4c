/*
 * Keeps one shared map of messages by key, each with Korean and English text, and returns the text
 * for the current language. Literal backslash-n sequences in the stored text become real newlines,
 * and an unknown key gives an empty string.
 */
package app.resource;

import java.util.HashMap;
import java.util.Map;

import kr.co.rennovel.common.AppConfig;

public class MessageTable
{
  private static MessageTable instance;
  private Map<String, MessageEntry> messages = new HashMap();

  public static synchronized MessageTable getInstance()
  {
    if (instance == null)
      instance = new MessageTable();
    return instance;
  }

  public void add(MessageEntry entry)
  {
    this.messages.put(entry.key, entry);
  }

  public String getText(String key)
  {
    MessageEntry entry = find(key);
    if (entry == null)
      return "";
    String text = entry.korean;
    if (AppConfig.language.equals("en"))
      text = entry.english;
    // The regex matches a backslash followed by n, so stored text reading a\nb comes out as two
    // lines.
    return text.replaceAll("\\\\n", "\n");
  }

  public String format(String key, String... args)
  {
    MessageEntry entry = find(key);
    if (entry == null)
      return "";
    String text = entry.korean;
    if (AppConfig.language.equals("en"))
      text = entry.english;
    // Newlines are converted before formatting, and args then fill the placeholders in the chosen
    // text.
    return String.format(text.replaceAll("\\\\n", "\n"), args);
  }

  public MessageEntry find(String key)
  {
    if (this.messages == null)
      return null;
    return this.messages.get(key);
  }

  public static class MessageEntry
  {
    public String english;
    public String key;
    public String korean;
  }
}
