package app.resource.xml;

import app.resource.ImageTable;
import app.resource.MessageTable;
import app.resource.StringTable;
import app.security.CryptoUtil;
import app.security.StyleUtils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

import kr.co.rennovel.common.AppConfig;
import kr.co.rennovel.common.AppState;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ResourceXmlLoader
{
  // Wraps the stream in an AES decrypting stream keyed by the account and salt; on failure the
  // stream is closed and an InvalidKeyException thrown.
  public static InputStream decrypt(InputStream paramInputStream)
    throws IOException, InvalidKeyException
  {
    CipherInputStream localCipherInputStream;
    try
    {
      String str = AppState.getInstance().getAccount().getCode() + "_" + CryptoUtil.salt;
      SecretKeySpec localSecretKeySpec = new SecretKeySpec(str.getBytes(), "AES");
      Cipher localCipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");
      localCipher.init(2, localSecretKeySpec);
      localCipherInputStream = new CipherInputStream(paramInputStream, localCipher);
    }
    catch (Exception localException)
    {
      AppConfig.logger.debug("hee1", localException.getMessage());
      paramInputStream.close();
      throw new InvalidKeyException(localException.getMessage(), localException);
    }
    return localCipherInputStream;
  }

  public static int getIntAttribute(XmlPullParser paramXmlPullParser, String paramString)
  {
    try
    {
      String str = getAttribute(paramXmlPullParser, paramString);
      int i = StyleUtils.parseIntSafe(str);
      return i;
    }
    catch (NumberFormatException localNumberFormatException)
    {
    }
    return 0;
  }

  public static String getAttribute(XmlPullParser paramXmlPullParser, String paramString)
  {
    return paramXmlPullParser.getAttributeValue(null, paramString);
  }

  public static boolean loadStrings(Context paramContext, InputStream paramInputStream, StringTable paramStringTable, boolean paramBoolean)
  {
    if (paramStringTable == null)
      paramStringTable = StringTable.getInstance();
    InputStream localInputStream = null;
    try
    {
      if (paramBoolean)
        paramInputStream = decrypt(paramInputStream);
      localInputStream = paramInputStream;
      XmlPullParserFactory localXmlPullParserFactory = XmlPullParserFactory.newInstance();
      localXmlPullParserFactory.setNamespaceAware(true);
      XmlPullParser localXmlPullParser = localXmlPullParserFactory.newPullParser();
      localXmlPullParser.setInput(localInputStream, "utf-8");
      for (int i = localXmlPullParser.getEventType(); i != 1; i = localXmlPullParser.next())
      {
        switch (i)
        {
        case 2:
          if (localXmlPullParser.getName().equals("config"))
          {
            StringTable.Entry localEntry = new StringTable.Entry();
            localEntry.key = getAttribute(localXmlPullParser, "id");
            localEntry.korean = getAttribute(localXmlPullParser, "ko");
            localEntry.english = (getAttribute(localXmlPullParser, "en") == null ? getAttribute(localXmlPullParser, "ko") : getAttribute(localXmlPullParser, "en"));
            paramStringTable.add(localEntry);
          }
          break;
        case 3:
          localXmlPullParser.getName();
          break;
        }
      }
      return true;
    }
    catch (IOException localIOException)
    {
      AppConfig.logger.error("[XmlParser][loadConfiges]", localIOException.toString());
    }
    catch (XmlPullParserException localXmlPullParserException)
    {
      AppConfig.logger.error("[XmlParser][loadConfiges]", localXmlPullParserException.toString());
    }
    catch (InvalidKeyException localInvalidKeyException)
    {
      AppConfig.logger.error("[XmlParser][loadConfiges]", localInvalidKeyException.toString());
    }
    finally
    {
      if (localInputStream != null)
      {
        try
        {
          localInputStream.close();
        }
        catch (IOException localCloseException)
        {
          AppConfig.logger.error("[XmlParser][loadConfiges]", localCloseException.toString());
        }
      }
    }
    return false;
  }

  public static boolean loadImages(Context paramContext, InputStream paramInputStream, ImageTable paramImageTable, boolean paramBoolean)
  {
    if (paramImageTable == null)
      paramImageTable = ImageTable.getInstance();
    InputStream localInputStream = null;
    try
    {
      if (paramBoolean)
        paramInputStream = decrypt(paramInputStream);
      localInputStream = paramInputStream;
      XmlPullParserFactory localXmlPullParserFactory = XmlPullParserFactory.newInstance();
      localXmlPullParserFactory.setNamespaceAware(true);
      XmlPullParser localXmlPullParser = localXmlPullParserFactory.newPullParser();
      localXmlPullParser.setInput(localInputStream, "utf-8");
      for (int i = localXmlPullParser.getEventType(); i != 1; i = localXmlPullParser.next())
      {
        switch (i)
        {
        case 2:
          if (localXmlPullParser.getName().equals("img"))
          {
            ImageTable.ImageEntry localImageEntry = new ImageTable.ImageEntry();
            localImageEntry.key = getAttribute(localXmlPullParser, "id");
            localImageEntry.korean = getAttribute(localXmlPullParser, "ko");
            localImageEntry.english = (getAttribute(localXmlPullParser, "en") == null ? getAttribute(localXmlPullParser, "ko") : getAttribute(localXmlPullParser, "en"));
            localImageEntry.type = getIntAttribute(localXmlPullParser, "type");
            localImageEntry.voiceKo = getAttribute(localXmlPullParser, "voice_ko");
            localImageEntry.voiceEn = (getAttribute(localXmlPullParser, "voice_en") == null ? getAttribute(localXmlPullParser, "voice_ko") : getAttribute(localXmlPullParser, "voice_en"));
            paramImageTable.add(localImageEntry);
          }
          break;
        case 3:
          localXmlPullParser.getName();
          break;
        }
      }
      return true;
    }
    catch (IOException localIOException)
    {
      AppConfig.logger.error("[XmlParser][loadImages]", localIOException.toString());
    }
    catch (XmlPullParserException localXmlPullParserException)
    {
      AppConfig.logger.error("[XmlParser][loadImages]", localXmlPullParserException.toString());
    }
    catch (InvalidKeyException localInvalidKeyException)
    {
      AppConfig.logger.error("[XmlParser][loadImages]", localInvalidKeyException.toString());
    }
    finally
    {
      if (localInputStream != null)
      {
        try
        {
          localInputStream.close();
        }
        catch (IOException localCloseException)
        {
          AppConfig.logger.error("[XmlParser][loadImages]", localCloseException.toString());
        }
      }
    }
    return false;
  }

  public static boolean loadMessages(Context paramContext, InputStream paramInputStream, MessageTable paramMessageTable, boolean paramBoolean)
  {
    if (paramMessageTable == null)
      paramMessageTable = MessageTable.getInstance();
    InputStream localInputStream = null;
    try
    {
      if (paramBoolean)
        paramInputStream = decrypt(paramInputStream);
      localInputStream = paramInputStream;
      XmlPullParserFactory localXmlPullParserFactory = XmlPullParserFactory.newInstance();
      localXmlPullParserFactory.setNamespaceAware(true);
      XmlPullParser localXmlPullParser = localXmlPullParserFactory.newPullParser();
      localXmlPullParser.setInput(localInputStream, "utf-8");
      for (int i = localXmlPullParser.getEventType(); i != 1; i = localXmlPullParser.next())
      {
        switch (i)
        {
        case 2:
          if (localXmlPullParser.getName().equals("message"))
          {
            MessageTable.MessageEntry localMessageEntry = new MessageTable.MessageEntry();
            localMessageEntry.key = getAttribute(localXmlPullParser, "id");
            localMessageEntry.korean = getAttribute(localXmlPullParser, "ko");
            localMessageEntry.english = (getAttribute(localXmlPullParser, "en") == null ? getAttribute(localXmlPullParser, "ko") : getAttribute(localXmlPullParser, "en"));
            getAttribute(localXmlPullParser, "voice_ko");
            if (getAttribute(localXmlPullParser, "voice_en") == null)
              getAttribute(localXmlPullParser, "voice_ko");
            else
              getAttribute(localXmlPullParser, "voice_en");
            paramMessageTable.add(localMessageEntry);
          }
          break;
        case 3:
          localXmlPullParser.getName();
          break;
        }
      }
      return true;
    }
    catch (IOException localIOException)
    {
      AppConfig.logger.error("[XmlParser][loadMessages]", localIOException.toString());
    }
    catch (XmlPullParserException localXmlPullParserException)
    {
      AppConfig.logger.error("[XmlParser][loadMessages]", localXmlPullParserException.toString());
    }
    catch (InvalidKeyException localInvalidKeyException)
    {
      AppConfig.logger.error("[XmlParser][loadMessages]", localInvalidKeyException.toString());
    }
    finally
    {
      if (localInputStream != null)
      {
        try
        {
          localInputStream.close();
        }
        catch (IOException localCloseException)
        {
          AppConfig.logger.error("[XmlParser][loadMessages]", localCloseException.toString());
        }
      }
    }
    return false;
  }
}
