package app.security;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Posts a crash report form; the reply is ignored and any failure is thrown to the caller.
 */
public class ReportSender {

	public ReportSender() {
	}

	@SuppressWarnings("deprecation")
	public void post(String url, UrlEncodedFormEntity entity) throws Exception {
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(entity);
			client.execute(post);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
