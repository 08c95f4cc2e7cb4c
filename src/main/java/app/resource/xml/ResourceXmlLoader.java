/*
 * Parses XML resource streams, decrypting them first when asked, into the string, image and
 * message tables. Each load method follows the same path: optionally wrap the stream with decrypt,
 * build a namespace-aware pull parser over it as UTF-8, and walk events to the end of the
 * document, turning each matching start tag into a table entry built from its attributes. I/O,
 * parse and key failures are logged and reported as false, and the stream is closed afterwards
 * whether parsing succeeded or not.
 */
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
  public static InputStream decrypt(InputStream stream)
    throws IOException, InvalidKeyException
  {
    CipherInputStream cipherStream;
    try
    {
      // The key bytes are the account code joined to the salt with an underscore; AES only accepts
      // 16, 24 or 32 bytes, so any other length makes init fail and lands in the catch.
      String keyText = AppState.getInstance().getAccount().getCode() + "_" + CryptoUtil.salt;
      SecretKeySpec keySpec = new SecretKeySpec(keyText.getBytes(), "AES");
      // ECB mode takes no IV, so init needs only the key, and PKCS5 padding is stripped as the
      // stream is read.
      Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");
      cipher.init(Cipher.DECRYPT_MODE, keySpec);
      cipherStream = new CipherInputStream(stream, cipher);
    }
    catch (Exception e)
    {
      AppConfig.logger.debug("hee1", e.getMessage());
      stream.close();
      // Rethrowing every failure as InvalidKeyException lets each loader handle it with its own
      // single InvalidKeyException catch.
      throw new InvalidKeyException(e.getMessage(), e);
    }
    return cipherStream;
  }

  /**
   * Reads an attribute through StyleUtils.parseIntSafe and returns 0 if that throws
   * NumberFormatException.
   */
  public static int getIntAttribute(XmlPullParser parser, String name)
  {
    try
    {
      String value = getAttribute(parser, name);
      return StyleUtils.parseIntSafe(value);
    }
    catch (NumberFormatException e)
    {
    }
    return 0;
  }

  public static String getAttribute(XmlPullParser parser, String name)
  {
    // A null namespace matches the attribute by name alone; an absent attribute gives null.
    return parser.getAttributeValue(null, name);
  }

  /**
   * Reads each config element's id, ko and en attributes into the table, returning true only if
   * the whole document parsed without an I/O, parse or key error.
   */
  public static boolean loadStrings(Context context, InputStream stream, StringTable table, boolean encrypted)
  {
    // A null table means the shared singleton is filled.
    if (table == null)
      table = StringTable.getInstance();
    InputStream input = null;
    try
    {
      if (encrypted)
        stream = decrypt(stream);
      // input is assigned only after decryption succeeds, so the finally block does not close a
      // stream that decrypt has already closed.
      input = stream;
      XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
      factory.setNamespaceAware(true);
      XmlPullParser parser = factory.newPullParser();
      parser.setInput(input, "utf-8");
      // Runs from the parser's first event until END_DOCUMENT; text and other events pass through
      // the switch unhandled.
      for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next())
      {
        switch (eventType)
        {
        case XmlPullParser.START_TAG:
          if (parser.getName().equals("config"))
          {
            StringTable.Entry entry = new StringTable.Entry();
            entry.key = getAttribute(parser, "id");
            entry.korean = getAttribute(parser, "ko");
            // A missing en falls back to ko, so an element with only ko="x" reads x in both
            // languages.
            entry.english = (getAttribute(parser, "en") == null ? getAttribute(parser, "ko") : getAttribute(parser, "en"));
            table.add(entry);
          }
          break;
        case XmlPullParser.END_TAG:
          parser.getName();
          break;
        }
      }
      return true;
    }
    catch (IOException e)
    {
      // Each failure is logged under the same tag, and the method then falls through to return
      // false.
      AppConfig.logger.error("[XmlParser][loadConfiges]", e.toString());
    }
    catch (XmlPullParserException e)
    {
      AppConfig.logger.error("[XmlParser][loadConfiges]", e.toString());
    }
    catch (InvalidKeyException e)
    {
      AppConfig.logger.error("[XmlParser][loadConfiges]", e.toString());
    }
    finally
    {
      // When decrypt wrapped the stream, closing the cipher stream also closes the underlying one.
      if (input != null)
      {
        try
        {
          input.close();
        }
        catch (IOException e)
        {
          AppConfig.logger.error("[XmlParser][loadConfiges]", e.toString());
        }
      }
    }
    // Reached only after one of the logged exceptions.
    return false;
  }

  /**
   * Same walk as loadStrings, but it collects img elements, with their text, numeric type and
   * voice attributes, into the image table.
   */
  public static boolean loadImages(Context context, InputStream stream, ImageTable table, boolean encrypted)
  {
    if (table == null)
      table = ImageTable.getInstance();
    InputStream input = null;
    try
    {
      if (encrypted)
        stream = decrypt(stream);
      input = stream;
      XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
      factory.setNamespaceAware(true);
      XmlPullParser parser = factory.newPullParser();
      parser.setInput(input, "utf-8");
      for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next())
      {
        switch (eventType)
        {
        case XmlPullParser.START_TAG:
          if (parser.getName().equals("img"))
          {
            ImageTable.ImageEntry entry = new ImageTable.ImageEntry();
            entry.key = getAttribute(parser, "id");
            entry.korean = getAttribute(parser, "ko");
            entry.english = (getAttribute(parser, "en") == null ? getAttribute(parser, "ko") : getAttribute(parser, "en"));
            entry.type = getIntAttribute(parser, "type");
            entry.voiceKo = getAttribute(parser, "voice_ko");
            // voice_en falls back to voice_ko in the same way that the English text falls back to
            // ko.
            entry.voiceEn = (getAttribute(parser, "voice_en") == null ? getAttribute(parser, "voice_ko") : getAttribute(parser, "voice_en"));
            table.add(entry);
          }
          break;
        case XmlPullParser.END_TAG:
          parser.getName();
          break;
        }
      }
      return true;
    }
    catch (IOException e)
    {
      AppConfig.logger.error("[XmlParser][loadImages]", e.toString());
    }
    catch (XmlPullParserException e)
    {
      AppConfig.logger.error("[XmlParser][loadImages]", e.toString());
    }
    catch (InvalidKeyException e)
    {
      AppConfig.logger.error("[XmlParser][loadImages]", e.toString());
    }
    finally
    {
      if (input != null)
      {
        try
        {
          input.close();
        }
        catch (IOException e)
        {
          AppConfig.logger.error("[XmlParser][loadImages]", e.toString());
        }
      }
    }
    return false;
  }

  /**
   * Same walk again, collecting message elements into the message table; only id, ko and en are
   * stored in each entry.
   */
  public static boolean loadMessages(Context context, InputStream stream, MessageTable table, boolean encrypted)
  {
    if (table == null)
      table = MessageTable.getInstance();
    InputStream input = null;
    try
    {
      if (encrypted)
        stream = decrypt(stream);
      input = stream;
      XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
      factory.setNamespaceAware(true);
      XmlPullParser parser = factory.newPullParser();
      parser.setInput(input, "utf-8");
      for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next())
      {
        switch (eventType)
        {
        case XmlPullParser.START_TAG:
          if (parser.getName().equals("message"))
          {
            MessageTable.MessageEntry entry = new MessageTable.MessageEntry();
            entry.key = getAttribute(parser, "id");
            entry.korean = getAttribute(parser, "ko");
            entry.english = (getAttribute(parser, "en") == null ? getAttribute(parser, "ko") : getAttribute(parser, "en"));
            getAttribute(parser, "voice_ko");
            if (getAttribute(parser, "voice_en") == null)
              getAttribute(parser, "voice_ko");
            else
              getAttribute(parser, "voice_en");
            table.add(entry);
          }
          break;
        case XmlPullParser.END_TAG:
          parser.getName();
          break;
        }
      }
      return true;
    }
    catch (IOException e)
    {
      AppConfig.logger.error("[XmlParser][loadMessages]", e.toString());
    }
    catch (XmlPullParserException e)
    {
      AppConfig.logger.error("[XmlParser][loadMessages]", e.toString());
    }
    catch (InvalidKeyException e)
    {
      AppConfig.logger.error("[XmlParser][loadMessages]", e.toString());
    }
    finally
    {
      if (input != null)
      {
        try
        {
          input.close();
        }
        catch (IOException e)
        {
          AppConfig.logger.error("[XmlParser][loadMessages]", e.toString());
        }
      }
    }
    return false;
  }
}
