/*
 * Fetches a server reply over HTTP or HTTPS and reduces its XML to an ApiResponse that holds only
 * a message and a code. fetch goes through the same connection steps as the logon fetcher and
 * passes the request URL to parseMessageStream. When the body is not valid XML, the status of the
 * error response depends on that URL. Only a 200 reply is parsed; any other status, and any
 * failure before parsing, gives null. The HTTPS branch replaces the JVM-wide default SSL socket
 * factory before it connects.
 */
package kr.co.rennovel.common.lecture;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import kr.co.rennovel.common.AppConfig;
import kr.co.rennovel.common.AppState;
import kr.co.rennovel.common.UrlBuilder;
import kr.co.rennovel.common.model.ApiResponse;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MessageXmlParser extends AsyncXmlFetcher {

	@Override
	public ApiResponse fetch(String xmlpath) {
		
		InputStream is = null;
		// Left null for a non-200 status, so the non-OK branches below need no early return.
		ApiResponse retData = null;
		HttpURLConnection conn = null;
		
		try {
			AppConfig.logger.debug("MessageXmlParser url", xmlpath);
			URL url = new URL(xmlpath);
			if (xmlpath.startsWith("https:")) {
				javax.net.ssl.SSLContext sc;
					sc = javax.net.ssl.SSLContext.getInstance("SSL");
				 // Null managers make init use the platform defaults, and the resulting factory
				 // then becomes the default for all later HTTPS connections.
				 sc.init(null, null, new java.security.SecureRandom());
				 javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());		
				 
				 HttpsURLConnection conn2 = (HttpsURLConnection) url.openConnection();
				 if(conn2 == null){
					 return null;
				 }
				 try{
					 conn2.setUseCaches(false);
					 conn2.setDoInput(true);
					 conn2.setDoOutput(true);
					 // Timeouts are taken as seconds; 20 becomes 20000 ms.
					 conn2.setReadTimeout(UrlBuilder.readTimeout * 1000);// milliseconds
					 conn2.setConnectTimeout(UrlBuilder.connectTimeout * 1000);// milliseconds
					 String userAgent = System.getProperty("http.agent");
					 // Requires a current account; a null one throws a NullPointerException, which
					 // is caught below and yields null.
					 conn2.setRequestProperty("User-Agent", userAgent + " " + AppState.getInstance().getAccount().getCode());
					 conn2.connect();
					 
					 int response = conn2.getResponseCode();
					 String usermsg  = conn2.getResponseMessage();
					 AppConfig.logger.debug("sora", "https " + response + "==" + usermsg);
					if (response ==  HttpURLConnection.HTTP_OK) {
						is = conn2.getInputStream();  
						// The full URL is forwarded so a parse failure can compare it with the
						// account's SqliteInfo and SqliteUrl values.
						retData = this.parseMessageStream(is,xmlpath );
						
					}else{
						retData = null;
					}		
				}finally {
					if (is != null) {
						is.close(); 
					 }
					if(conn2 != null){
						conn2.disconnect();
						conn2 = null;
					}
				}
				
			}else{
				 // Same steps as the HTTPS branch, without the SSL setup.
				 conn = (HttpURLConnection) url.openConnection();
				 if(conn == null){
					 return null;
				 }
				 try{
					 conn.setUseCaches(false);
					 conn.setDoInput(true);
					 conn.setDoOutput(true);
					 conn.setReadTimeout(UrlBuilder.readTimeout * 1000);// milliseconds
					 conn.setConnectTimeout(UrlBuilder.connectTimeout * 1000);// milliseconds
					 String userAgent = System.getProperty("http.agent");
					 conn.setRequestProperty("User-Agent", userAgent + " " + AppState.getInstance().getAccount().getCode());
					 conn.connect();
					int response = conn.getResponseCode();
					String usermsg  = conn.getResponseMessage();
					AppConfig.logger.debug("sora", "http " + response + "==" + usermsg);
					if (response == HttpURLConnection.HTTP_OK) {
						is = conn.getInputStream();  
						retData = this.parseMessageStream(is,xmlpath);
					}else{
						retData = null;
					}	
				}finally {
					if (is != null) {
						is.close(); 
					}
					if(conn != null){
						conn.disconnect();
						conn = null;
					}
				}
			} 
		} catch (MalformedURLException e) {
			AppConfig.logger.debug("sora", MessageXmlParser.class.getName() + " MalformedURLException ...");
			e.printStackTrace();
		} catch (IOException e) {
			// Timeouts arrive as SocketTimeoutException, an IOException, and are logged without a
			// stack trace; retData keeps whatever was set, which is null if parsing had not run.
			AppConfig.logger.debug("sora", MessageXmlParser.class.getName() + " SocketTimeout ...");
		} catch (java.lang.RuntimeException e) {
			AppConfig.logger.debug("sora", MessageXmlParser.class.getName() + " RuntimeException ...");
			e.printStackTrace();
		} catch (Exception e) {
			AppConfig.logger.debug("sora", MessageXmlParser.class.getName() + " Exception ...");
			e.printStackTrace();
		}
		return retData;
	}
	
	/**
	 * Builds the error reply used when the body is not well-formed XML: status goes to setStatus
	 * and the text to setBody.
	 */
	protected ApiResponse createError(int status, String message) {
		ApiResponse error = new ApiResponse();
		error.setStatus(status);
		error.setBody(message);
		return error;
	}

	/**
	 * xmlPath is read only to choose the error on malformed XML. With no "return" element the
	 * result is an empty ApiResponse; a failed read gives null.
	 */
	public ApiResponse parseMessageStream(InputStream in,String xmlPath) {
		ApiResponse retData = new ApiResponse();
		InputStream isSteam = null;
		try {
			isSteam = new BufferedInputStream(in);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);

			XmlPullParser parser = factory.newPullParser();
			// UTF-8 is forced instead of being read from the XML declaration.
			parser.setInput(isSteam, "UTF-8");
			
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				
				if (event == XmlPullParser.START_TAG) {
					// The match ignores case; if several return elements appear, the last one's
					// message and code are kept.
					if (name.equalsIgnoreCase("return")) {
						retData.setBody(this.getAttribute(parser, "message"));
						retData.setStatus(this.getIntAttribute(parser, "code"));
						
						AppConfig.logger.debug(this.getClass().getName(), 
								"returnMessage{message:" + retData.getMessage()
								+ ", code:" + retData.getStatus() + "}");
					}
				}
				
				event = parser.next();
				
			}
		} catch (XmlPullParserException e) {
			// In both branches below, the partly filled retData is replaced by an error response.
			AppConfig.logger.debug("sora", " IOException ..." + e.getMessage());
			AppState appstate = AppState.getInstance();
			int statusCode;
			String statusMsg;
			
			// A path containing either stored account value gets status 509 with alert_msg_03, and
			// any other path gets 500 with alert_msg_08; for example, a URL that embeds the
			// account's SqliteUrl value and returns HTML yields 509.
			if(xmlPath.contains(appstate.getAccount().getSqliteInfo()) || xmlPath.contains(appstate.getAccount().getSqliteUrl())){
				statusCode = 509;
				statusMsg = AppConfig.messages.getText("alert_msg_03");
			}else{
				AppConfig.logger.debug("sora", " IOException ..." + e.getMessage());
				statusCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
				statusMsg = AppConfig.messages.getText("alert_msg_08");
			}
			retData = this.createError(statusCode, statusMsg);
		} catch (IOException ioe) {
			AppConfig.logger.debug("sora", " IOException ...");
			ioe.printStackTrace();
			// A read failure yields null rather than a partial or error response.
			retData = null;
		} finally {
			// Closing the wrapper also closes the connection's stream, which fetch closes again in
			// its own finally; a failed close is ignored.
			if (isSteam != null)
				try {
					isSteam.close();
				} catch (IOException e) {

				}
		}
		return retData;
	}
	
}
