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

  public void add(MessageEntry paramMessageEntry)
  {
    this.messages.put(paramMessageEntry.key, paramMessageEntry);
  }

  public String getText(String paramString)
  {
    MessageEntry localMessageEntry = find(paramString);
    if (localMessageEntry == null)
      return "";
    String str = localMessageEntry.korean;
    if (AppConfig.language.equals("en"))
      str = localMessageEntry.english;
    return str.replaceAll("\\\\n", "\n");
  }

  public String format(String paramString, String... paramArrayOfString)
  {
    MessageEntry localMessageEntry = find(paramString);
    if (localMessageEntry == null)
      return "";
    String str2 = localMessageEntry.korean;
    if (AppConfig.language.equals("en"))
      str2 = localMessageEntry.english;
    return String.format(str2.replaceAll("\\\\n", "\n"), paramArrayOfString);
  }

  public MessageEntry find(String paramString)
  {
    if (this.messages == null)
      return null;
    return (MessageEntry)this.messages.get(paramString);
  }

  public static class MessageEntry
  {
    public String english;
    public String key;
    public String korean;
  }
}
