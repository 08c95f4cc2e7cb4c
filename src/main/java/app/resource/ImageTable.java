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

  public void add(ImageEntry paramImageEntry)
  {
    this.images.put(paramImageEntry.key, paramImageEntry);
  }

  public String getText(String paramString)
  {
    ImageEntry localImageEntry = find(paramString);
    if (localImageEntry == null)
      return "";
    if (AppConfig.language.equals("en"))
      return localImageEntry.english;
    return localImageEntry.korean;
  }

  public String[] getTexts(String paramString)
  {
    ImageEntry localImageEntry = find(paramString);
    if (localImageEntry == null)
      return new String[] { "" };
    String str = localImageEntry.korean;
    if (AppConfig.language.equals("en"))
      str = localImageEntry.english;
    return str.split(",");
  }

  public ImageEntry find(String paramString)
  {
    if (this.images == null)
      return null;
    return (ImageEntry)this.images.get(paramString);
  }

  public String getVoice(String paramString)
  {
    ImageEntry localImageEntry = find(paramString);
    if (localImageEntry == null)
      return "";
    if (AppConfig.language.equals("en"))
      return localImageEntry.voiceEn;
    return localImageEntry.voiceKo;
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
      IMAGE(0), BACKGROUND(1), SELECTOR(2), ROTATE(3), FRAME(4), MOTION_H(5), MOTION_V(6), COLOR(7);

    private int value;

    private ImageType(int paramInt)
    {
      this.value = paramInt;
    }

    public int getValue()
    {
      return this.value;
    }
  }
}
