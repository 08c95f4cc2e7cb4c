/*
 * Holds one interface constant, begun, which begin() sets to true.
 */
package app.image.drawable;

import android.graphics.Bitmap;

public interface DrawableBinder {
	static boolean begun = begin();
	
	static boolean begin() {
		Bitmap.Config defConf = Bitmap.Config.ARGB_8888;
		boolean begin = true;
		return begin;
	}
}
