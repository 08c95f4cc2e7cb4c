/*
 * Decodes images from app assets, or from any stream, into ARGB_8888 bitmaps, and closes the
 * stream once decoding returns.
 */
package app.quavifen;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 *
 * 애셋의 비트맵 을 가져오기위한 유틸 클래스
 *
 *
 */
public class BitmapLoader {
	
	static Bitmap.Config ARGB_FORMAT = Bitmap.Config.ARGB_8888;

    public static Bitmap loadFromAssets(AssetManager assets, String name) throws Exception {
        return decodeStream(assets.open(name));
    }

    public static Bitmap decodeStream(InputStream stream) throws Exception {
    	BitmapFactory.Options opt = new BitmapFactory.Options();
    	opt.inPreferredConfig = ARGB_FORMAT;
    	
        // 애셋에서 스트림으로 따오고
        Bitmap image = BitmapFactory.decodeStream(stream, null, opt);
        // Reached only after decoding returns. BitmapFactory gives null rather than throwing for
        // data it cannot decode, so callers may receive null.
        stream. close ();
        return image;
    }

}
