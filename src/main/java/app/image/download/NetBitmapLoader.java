/*
 * Downloads an image from a URL and decodes it into an ARGB_8888 bitmap, closing the network
 * stream once decoding is done.
 */
package app.image.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;

import kr.co.rennovel.common.AppConfig;

public class NetBitmapLoader {
	/**
	 * The preferred pixel format for every decode in this class; ARGB_8888 uses four bytes per
	 * pixel.
	 */
	static Bitmap.Config config = Bitmap.Config.ARGB_8888;
	
	public static Bitmap decodeStream(InputStream stream) throws Exception {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = config;
		
		// BitmapFactory returns null for data it cannot decode, so callers may get null without an
		// exception.
		Bitmap bmp = BitmapFactory.decodeStream(stream, null, options);
		stream.close();

		return bmp;
	}
	
	public static Bitmap downloadBitmap(String url) throws Exception {
		Bitmap bitmap = null;
		InputStream in = null;
		
		try{
			URL imgUrl = new URL(url);
			in = imgUrl.openStream();
		} catch (Exception e) {
			AppConfig.logger.debug("hee", "exception icon " + e.getMessage());
			// A failure to open the URL yields null, while decode errors still throw.
			return null;
		}

		bitmap = NetBitmapLoader.decodeStream(in);
		
		
		return bitmap;
	}
	
}
