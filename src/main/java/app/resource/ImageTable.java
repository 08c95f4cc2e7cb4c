/*
 * Holds one shared map from key to image entries, each with Korean and English text and voice
 * names, and returns whichever variant matches the app's current language. Entries are stored by
 * their key, so adding a second entry with the same key replaces the first. Text and voice lookups
 * of an unknown key return an empty string rather than null.
 */
package app.resource;

import java.util.HashMap;
import java.util.Map;

import kr.co.rennovel.common.AppConfig;

public class ImageTable
{
  private static ImageTable instance;
  public ImageSource source = ImageSource.ASSET;
  public Map<String, ImageEntry> images = new HashMap();

  public static synchronized ImageTable getInstance()
  {
    if (instance == null)
      instance = new ImageTable();
    return instance;
  }

  public void add(ImageEntry entry)
  {
    this.images.put(entry.key, entry);
  }

  public String getText(String key)
  {
    ImageEntry entry = find(key);
    if (entry == null)
      return "";
    // Any language other than "en" falls back to the Korean value.
    if (AppConfig.language.equals("en"))
      return entry.english;
    return entry.korean;
  }

  public String[] getTexts(String key)
  {
    ImageEntry entry = find(key);
    if (entry == null)
      return new String[] { "" };
    String text = entry.korean;
    if (AppConfig.language.equals("en"))
      text = entry.english;
    // Splits the chosen text on commas, so "a,b" yields two elements; an unknown key yields a
    // one-element array holding an empty string.
    return text.split(",");
  }

  public ImageEntry find(String key)
  {
    if (this.images == null)
      return null;
    return this.images.get(key);
  }

  public String getVoice(String key)
  {
    ImageEntry entry = find(key);
    if (entry == null)
      return "";
    if (AppConfig.language.equals("en"))
      return entry.voiceEn;
    return entry.voiceKo;
  }

  public static class ImageEntry
  {
    public String english;
    public String key;
    public String korean;
    public int type;
    public String voiceEn;
    public String voiceKo;
  }

  public static enum ImageSource
  {
      ASSET, FILES, EXTERNAL, URL, RES;
  }

  public static enum ImageType
  {
      /**
       * Each constant carries its own int code, returned by getValue, running from 0 for IMAGE to
       * 7 for COLOR.
       */
      IMAGE(0), BACKGROUND(1), SELECTOR(2), ROTATE(3), FRAME(4), MOTION_H(5), MOTION_V(6), COLOR(7);

    private int value;

    private ImageType(int value)
    {
      this.value = value;
    }

    public int getValue()
    {
      return this.value;
    }
  }
}
