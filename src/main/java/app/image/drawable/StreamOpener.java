/*
 * Opens raw input streams from assets, a concatenated file path, or a URL; callers own each stream
 * and must close it.
 */
package app.image.drawable;

import android.content.res.AssetManager;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

public class StreamOpener {
	public static InputStream openAsset(AssetManager assets, String path) throws Exception {
		return assets.open(path);
	}
	
	public static InputStream openFile(String basePath, String path) throws Exception {
		// The two parts are joined with no separator, so basePath must end with one or path must
		// start with one.
		return new FileInputStream(basePath + path);
	}
	
	public static InputStream openUrl(String urlStr) throws Exception {
		URL url = new URL(urlStr);

		return url.openStream();
	}
}
