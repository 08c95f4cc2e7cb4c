/*
 * Fetches a URL over HTTP and extracts the response body as a zip archive into the directory at
 * path. The directory is created first if it does not exist, so the extractor has a place to
 * write.
 */
package app.image.download;

import app.security.ZipExtractor;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import kr.co.rennovel.common.AppConfig;

public class FileDownloader {
	
	public FileDownloader(Context context) {
	}

	public void download(String urlStr, String path) throws Exception {
		URL url = new URL(urlStr);
		
		HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
		
		InputStream is = urlConnection.getInputStream();
		
		File file = new File(path);
		
		// mkdirs also creates any missing parent directories, so a deep target such as a/b/c works
		// on a fresh install.
		if (!file.exists()) {
			file.mkdirs();
		}
		
		// The network stream goes straight to the extractor with no temporary file, and any
		// extraction exception propagates to the caller.
		ZipExtractor.unzip(is, path);
		try {
			is.close();
			urlConnection.disconnect();
		} catch (Exception e) {
			AppConfig.logger.debug("hee", "doInBackground download fail " + e.getMessage());
		} finally {
			// The finally block runs whether or not the close inside the try threw.
			urlConnection.disconnect();
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {} 
			}
		}
	}
	
}
