/*
 * Loads bitmaps from app assets, external storage, the app's private files directory, a URL, or
 * packaged drawable resources. Each stream source is opened through StreamOpener and decoded by
 * decodeStream, which applies the shared ARGB_8888 preference and closes the stream. Resources go
 * through BitmapFactory.decodeResource with the same preference.
 */
package app.image.drawable;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.InputStream;

public class BitmapLoader {
	static Bitmap.Config config = Bitmap.Config.ARGB_8888;
	
	public static Bitmap loadAsset(AssetManager assets, String path) throws Exception {
		InputStream in;
		Bitmap bmp;
		
		in = StreamOpener.openAsset(assets, path);
		bmp = BitmapLoader.decodeStream(in);
		
		return bmp;
	}

	public static Bitmap loadExternal(String path) throws Exception {
		InputStream in;
		Bitmap bmp;
		
		in = StreamOpener.openFile(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator, path);
		bmp = BitmapLoader.decodeStream(in);
		
		return bmp;
	}
	
	public static Bitmap loadFromFiles(Context context, String path) throws Exception {
		InputStream in;
		Bitmap bmp;
		
		in = StreamOpener.openFile(context.getFilesDir().getAbsolutePath(), path);
		bmp = BitmapLoader.decodeStream(in);
		
		return bmp;
	}
	
	public static Bitmap loadResource(Resources res, int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = config;
		
		Bitmap bmp = BitmapLoader.decodeResource(res, resId, options);
		return bmp;
	}
	
	public static Bitmap decodeResource(Resources res, int resId, BitmapFactory.Options opt) {
		// The options are passed through unchanged, and the result is null if the resource cannot
		// be decoded.
		Bitmap bmp = BitmapFactory.decodeResource(res, resId, opt);
		return bmp;
	}
	
	public static Bitmap decodeStream(InputStream stream) throws Exception {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = config;
		
		Bitmap bmp = BitmapFactory.decodeStream(stream, null, options);
		// The stream is closed here after a successful decode, so callers must not reuse it.
		stream.close();

		return bmp;
	}
	
	public static Bitmap loadUrl(String url) throws Exception {
		InputStream in;
		Bitmap bmp;

		in = StreamOpener.openUrl(url);
		bmp = BitmapLoader.decodeStream(in);
		
		return bmp;
	}
	
}
