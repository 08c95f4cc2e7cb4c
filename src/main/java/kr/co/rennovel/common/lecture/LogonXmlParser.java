/*
 * Downloads a logon reply over HTTP or HTTPS and turns its XML into a UserSession. fetch opens the
 * connection and adds the current account's code to the User-Agent. Only on a 200 reply does it
 * hand the body to parseStream, which forwards to parseLogonStream with an empty path.
 * parseLogonStream copies the attributes of each return element into one UserSession, so the last
 * such element wins. fetch returns null for a non-200 status or for a failure that comes before
 * parsing. The HTTPS branch also replaces the process-wide default SSL socket factory before it
 * connects.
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
import kr.co.rennovel.common.model.UserSession;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The attribute readers getAttribute, getIntAttribute and getAttributeOrDefault are inherited from
 * AsyncXmlFetcher.
 */
public class LogonXmlParser extends AsyncXmlFetcher {
	

	@Override
	public ApiResponse fetch(String xmlurl) {
		// Stays null unless parsing completes, so each early exit and each exception caught before
		// parsing yields a null result.
		UserSession userInfo = null;
		InputStream is = null;
		
		HttpURLConnection conn = null;
		
		try {
			AppConfig.logger.debug("LogonXmlParser url", xmlurl);
			URL url = new URL(xmlurl);
			if (xmlurl.startsWith("https:")) {
				javax.net.ssl.SSLContext sc;
					sc = javax.net.ssl.SSLContext.getInstance("SSL");
				 // Null key and trust managers plus a fresh SecureRandom make init fall back to
				 // the platform's default managers.
				 sc.init(null, null, new java.security.SecureRandom());
				 // This sets the default for every HttpsURLConnection created afterwards in the
				 // process, so it reaches other HTTPS callers as well as the connection opened
				 // next.
				 javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());	
				 
				 HttpsURLConnection conn2 = (HttpsURLConnection) url.openConnection();
				 if(conn2 == null){
					return null;
				 }
				 try{
					 conn2.setUseCaches(false);
					 conn2.setDoInput(true);
					 conn2.setDoOutput(true);
					 // UrlBuilder timeouts are taken as seconds, so a value of 15 becomes 15000 ms
					 // here.
					 conn2.setReadTimeout(UrlBuilder.readTimeout * 1000);// milliseconds
					 conn2.setConnectTimeout(UrlBuilder.connectTimeout * 1000);// milliseconds
					 String userAgent = System.getProperty("http.agent");
					 // The server sees the platform agent string, a space, then the current
					 // account's code; a null account throws a NullPointerException, which falls
					 // to the RuntimeException handler below and gives null.
					 conn2.setRequestProperty("User-Agent", userAgent + " " + AppState.getInstance().getAccount().getCode());
					 conn2.connect();
					 
					int response = conn2.getResponseCode();
					String usermsg  = conn2.getResponseMessage();
					AppConfig.logger.debug("sora", "https " + response + "==" + usermsg + "==>" + userAgent);
					// Any status other than 200, including other 2xx codes, returns null; the
					// finally block still closes the stream and disconnects.
					if (response == HttpURLConnection.HTTP_OK) {
						is = conn2.getInputStream(); 
						// The cast holds because parseStream returns the UserSession built by
						// parseLogonStream, or null.
						userInfo = (UserSession)parseStream(is);
					}else{
						AppConfig.logger.debug("sora", "LogonXmlParser " + response + "==" + usermsg) ;
						return null;
					}
				}finally {
					if (is != null)
						is.close(); 
					if(conn2 != null){
						conn2.disconnect();
						conn2 = null;
					}
				}
			}else{
				 // Mirrors the HTTPS steps without touching the SSL setup; conn is declared at
				 // method scope but used only here.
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
					 String userAgent = System.getProperty("http.agent") ;
					 conn.setRequestProperty("User-Agent", userAgent + " " + AppState.getInstance().getAccount().getCode());
					 conn.connect();
					 
					 int response = conn.getResponseCode();
					 
					 String usermsg  = conn.getResponseMessage();
					 AppConfig.logger.debug("sora", "http " + response + "==" + usermsg );
					 if (response == HttpURLConnection.HTTP_OK) {
					 is = conn.getInputStream(); 
					 userInfo = (UserSession)parseStream(is);
					 
				 }else{
					 AppConfig.logger.debug("sora", "LogonXmlParser " + response + "==" + usermsg) ;
					 return null;
				 }
					  }finally {
						  if (is != null)
							  is.close(); 
						  if(conn != null){
							  conn.disconnect();
							  conn = null;
						  }
					  }
			}
		} catch (MalformedURLException e) {
			AppConfig.logger.debug("sora", LogonXmlParser.class.getName() + " MalformedURLException ..." + e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			// Connect and read timeouts arrive as SocketTimeoutException, a subclass of
			// IOException, and are logged here without a stack trace.
			AppConfig.logger.debug("sora", LogonXmlParser.class.getName() + " SocketTimeout ..." +e.getMessage());
		} catch (java.lang.RuntimeException e) {
			AppConfig.logger.debug("sora", LogonXmlParser.class.getName() + " RuntimeException ..." + e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			AppConfig.logger.debug("sora", LogonXmlParser.class.getName() + " Exception ..." + e.getMessage());
			e.printStackTrace();
		}
		
		// Either the parsed session after a 200 reply, or whatever userInfo held when an exception
		// was caught, normally null.
		return userInfo;
	}

	public ApiResponse parseStream(
			InputStream in) {
		// An empty path is passed because parseLogonStream never reads xmlPath.
		return this.parseLogonStream(in, "");
	}
	
	public ApiResponse parseLogonStream(
			InputStream in, String xmlPath) {
		// Created before parsing, so a document with no return element still yields an empty
		// UserSession rather than null.
		UserSession userInfo = new  UserSession();
		
		InputStream isSteam = null;
		try {
			isSteam = new BufferedInputStream(in);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);

			XmlPullParser parser = factory.newPullParser();
			// Passing UTF-8 makes the parser use it instead of any encoding named in the XML
			// declaration.
			parser.setInput(isSteam, "UTF-8");
			
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				// getName is null for text and other non-tag events, so name is used only inside
				// the START_TAG check.
				String name = parser.getName();

				if (event == XmlPullParser.START_TAG) {
					// Matching ignores case, so RETURN also qualifies; a second such element
					// overwrites every field the first one set.
					if (name.equalsIgnoreCase("return")) {			
						userInfo.setReturnId(getAttribute(parser, "id"));
						userInfo.setYear(getAttribute(parser, "year"));
						userInfo.setTerm(getAttribute(parser, "term"));
						userInfo.setUserId(getAttribute(parser, "name"));
						userInfo.setBody(getAttribute(parser, "message"));	
						userInfo.setKey(getAttribute(parser, "key"));
						userInfo.setStatus(getIntAttribute(parser, "code"));
						userInfo.setInfo(getAttribute(parser, "info"));
						userInfo.setStdInfo(getAttribute(parser, "stdInfo"));
						// The log below labels values by attribute name. A missing attribute takes
						// the literal default given on its line.
						userInfo.setTryCnt(this.getAttributeOrDefault(parser, "tryCnt", "0"));
						userInfo.setMenuType(this.getAttributeOrDefault(parser, "menu_type", "0"));
						userInfo.setProfType(this.getAttributeOrDefault(parser, "prof_type", "%"));
						userInfo.setSbjtType(this.getAttributeOrDefault(parser, "sbjt_type", "%"));
						userInfo.setHakgwaType(this.getAttributeOrDefault(parser, "hakgwa_type", "%"));
						userInfo.setAppImageInfo(this.getAttributeOrDefault(parser, "app_image_info", ""));
						userInfo.setAppImageUrl(this.getAttributeOrDefault(parser, "app_image_url", ""));
						userInfo.setStudHakgwa(this.getAttributeOrDefault(parser, "stud_hakgwa", ""));
						userInfo.setStudProf(this.getAttributeOrDefault(parser, "stud_prof", ""));
						userInfo.setBasketYN(this.getAttributeOrDefault(parser, "basketYN", "N"));
						userInfo.setPid(this.getAttributeOrDefault(parser, "pid", "X"));
						userInfo.setNid(this.getAttributeOrDefault(parser, "nid", ""));
						userInfo.setMainType(this.getAttributeOrDefault(parser, "main_type", ""));
						userInfo.setSqliteInfo(this.getAttributeOrDefault(parser, "sqlite_info", ""));
						userInfo.setSqliteUrl(this.getAttributeOrDefault(parser, "sqlite_url", ""));
						userInfo.setMainHybridType(this.getAttributeOrDefault(parser, "main_hybrid_type", "0"));
						
						AppConfig.logger.debug(this.getClass().getName(), 
								"userInfo{returnId:" + userInfo.getReturnId()
								+ ", year:" + userInfo.getYear()
								+ ", term:" + userInfo.getTerm()
								+ ", name:" + userInfo.getUserId()
								+ ", message:" + userInfo.getMessage()
								+ ", key:" + userInfo.getKey()
								+ ", code:" + userInfo.getCode()
								+ ", tryCnt:" + userInfo.getTryCnt()
								+ ", menuType:" + userInfo.getMenuType()
								+ ", hakgwaType:" + userInfo.getHakgwaType()
								+ ", sbjtType:" + userInfo.getSbjtType()
								+ ", profType:" + userInfo.getProfType()
								+ ", stud_hakgwa:" + userInfo.getStudHakgwa()
								+ ", stud_prof:" + userInfo.getStudProf()
								+ ", basketYN:" + userInfo.getBasketYN()
								+ ", app_image_info:" + userInfo.getAppImageInfo()
								+ ", app_image_url:" + userInfo.getAppImageUrl()
								+ ", sqlite_info_xml:" + userInfo.getSqliteInfo()
								+ ", sqlite_down_file:" + userInfo.getSqliteUrl()
								+ ", mainType:" + userInfo.getMainType()
								+ ", main_hybrid_type:" + userInfo.getMainHybridType() + "}");
					}
				}  
				
				// Advances one event at a time until END_DOCUMENT ends the loop.
				event = parser.next();
			}
		} catch (XmlPullParserException e) {
			// Malformed XML discards any partly filled session and makes the result null.
			userInfo = null;
		} catch (IOException ioe) {
			// A read failure keeps the session with whatever attributes were already set, so a
			// caller can receive a partial object.
			ioe.printStackTrace();
		} finally {
			// Closing the wrapper also closes the stream fetch passed in; a failed close is
			// ignored so it cannot replace the result.
			if (isSteam != null)
				try {
					isSteam.close();
				} catch (IOException e) {

				}
		}
		return  userInfo;
	}

}
