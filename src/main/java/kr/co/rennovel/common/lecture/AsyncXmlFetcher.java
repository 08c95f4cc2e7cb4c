package kr.co.rennovel.common.lecture;

import android.os.Handler;
import android.os.Looper;

import app.resource.xml.ResourceXmlLoader;
import kr.co.rennovel.common.model.ApiResponse;

import org.xmlpull.v1.XmlPullParser;

/**
 * Base of the XML fetchers. fetch(url) runs on the calling thread; the asynchronous forms run it
 * on a worker thread and hand the result to the callback on the main thread.
 */
public abstract class AsyncXmlFetcher extends ResourceXmlLoader {

	public interface Callback {
		/**
		 * result is null when no reply could be read.
		 */
		void onResult(ApiResponse result);
	}

	public abstract ApiResponse fetch(String url);

	public void fetchAsync(final String url, final Callback cb) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				ApiResponse result;
				try {
					result = fetch(url);
				} catch (RuntimeException e) {
					result = null;
				}
				final ApiResponse response = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						cb.onResult(response);
					}
				});
			}
		}).start();
	}

	public void request(String url, Callback cb) {
		fetchAsync(url, cb);
	}

	public void fetch(String url, Callback cb) {
		fetchAsync(url, cb);
	}

	protected String getAttributeOrDefault(XmlPullParser parser, String name, String def) {
		String value = getAttribute(parser, name);
		return value == null ? def : value;
	}
}
