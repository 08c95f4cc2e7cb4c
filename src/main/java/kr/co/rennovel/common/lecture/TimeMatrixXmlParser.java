/*
 * Downloads a lecture timetable as XML and turns it into a TimeMatrix. fetch opens an HTTPS or
 * HTTP connection based on the URL prefix and sets timeouts from UrlBuilder. On a 200 response it
 * hands the body stream to parse, then closes the stream and disconnects. parse walks pull-parser
 * events, taking grid size from the lectures tag, a status from the return tag and one Item from
 * each lecture tag. fetch yields null when the request or response fails, while parse returns
 * whatever it filled before an error.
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
import kr.co.rennovel.common.UrlBuilder;
import kr.co.rennovel.common.model.ApiResponse;
import kr.co.rennovel.common.model.TimeMatrix;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Fetches a lecture timetable as XML over HTTP or HTTPS and maps it onto a TimeMatrix.
 */
public class TimeMatrixXmlParser extends AsyncXmlFetcher {
	@Override
	public ApiResponse fetch(String urlStr) {
		InputStream is = null;
		TimeMatrix result = null;
		
		try {
			AppConfig.logger.debug("TimeMatrixXmlParser url", urlStr);
			
			// URL Connection 초기화
			URL url = new URL(urlStr);
	
			// HTTPS
			if(urlStr.startsWith("https:")) {
				// The cast relies on the case-sensitive "https:" prefix check above; a URL
				// starting with "HTTPS:" falls through to the plain HTTP branch.
				HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
				if(conn == null) return result;
						
				try {
					conn.setUseCaches(false);
					conn.setDoInput(true);
					conn.setDoOutput(true);
						
					// Timeout 설정
					conn.setReadTimeout(UrlBuilder.readTimeout*1000);
					// Both timeouts in UrlBuilder are in seconds, so they are multiplied by 1000
					// for the millisecond setters; for example, 10 becomes 10000 ms.
					conn.setConnectTimeout(UrlBuilder.connectTimeout*1000);
					
					// This branch has no explicit connect(): getResponseCode sends the request
					// itself.
					int responseCode = conn.getResponseCode();
					String responseMessage = conn.getResponseMessage();
					
					AppConfig.logger.debug("hee", "https "+responseCode+"=="+responseMessage);
					
					// Only 200 is parsed, so any other status leaves result null.
					if(responseCode == HttpsURLConnection.HTTP_OK) {
						is = conn.getInputStream();
						result = (TimeMatrix) this.parse(is);
					}
				} finally {
					// Runs even when parsing throws; an IOException from close reaches the outer
					// catch.
					if (is != null) is.close();
					if (conn != null) conn.disconnect();
				}
			
			// HTTP
			} else {
				// Taken for every URL not starting with "https:".
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				if(conn == null) return result;
				
				try {
					conn.setUseCaches(false);
					conn.setDoInput(true);
					conn.setDoOutput(true);
					
					// Timeout 설정
					conn.setReadTimeout(UrlBuilder.readTimeout*1000);
					conn.setConnectTimeout(UrlBuilder.connectTimeout*1000);
					conn.connect();
					
					int responseCode = conn.getResponseCode();
					String responseMessage = conn.getResponseMessage();
					
					AppConfig.logger.debug("hee", "http "+responseCode+"=="+responseMessage);
					
					if(responseCode == HttpsURLConnection.HTTP_OK) {
						is = conn.getInputStream();
						result = (TimeMatrix) this.parse(is);
					}
				} finally {
					if (is != null) is.close();
					if (conn != null) conn.disconnect();
				}
			}	
					
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// Any IOException, not only a timeout, ends here; result is still null unless parsing
			// had already finished before close failed.
			AppConfig.logger.debug("hee", TimeMatrixXmlParser.class.getName()+" SocketTimeout ...");
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		return result;
	}
	
	/*
	 * 입력 스트림으로부터 데이터를 읽어 객체로 변환시킨다.
	 */
	public ApiResponse parse(InputStream is) {
		return parse(is, "");
	}
	
	public ApiResponse parse(InputStream inputStream, String charSet) {
		// Created before parsing, so a malformed document still returns an object holding the
		// fields read up to the error.
		TimeMatrix result = new TimeMatrix();
	
		InputStream is = null;
		try {
			is = new BufferedInputStream(inputStream);
			
			// inputStream을 xml pull parser로 분석한다.
			XmlPullParserFactory factory;
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			
			XmlPullParser p = factory.newPullParser();
			p.setInput(is, "UTF-8");
			
			// 이벤트 타입을 가져온다. 이벤트 타입은 구문 분석의 현재 단계를 나타낸다.
			// 이벤트 타입이 END_DOCUMENT가 아닐 때까지 루프를 돈다.
			int eventType = p.getEventType();
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// getName is null for text and other non-tag events, but it is only compared
				// inside the START_TAG branch.
				String tagName = p.getName();
			
				// # START TAG
				if (eventType == XmlPullParser.START_TAG) {
					// Tag names match case-insensitively; the lectures attributes give the grid's
					// day and time counts.
					if (tagName.equalsIgnoreCase("lectures")) {
						result.setDayCount(getIntAttribute(p, "day"));
						result.setTimeCount(getIntAttribute(p, "time"));
						result.setTimeDisplay(getAttribute(p, "timeDisplay"));
						
						AppConfig.logger.debug(getClass().getName(), "lectures"+
								"{day:"+result.getDayCount()+
								", time:"+result.getTimeCount()+
								", timeDisplay:"+result.getTimeDisplay()+"}");
					}
					else if (tagName.equalsIgnoreCase("return")) {
						// The return tag carries a status code and message that are stored on the
						// TimeMatrix itself.
						result.setBody(getAttribute(p, "message"));
						result.setStatus(getIntAttribute(p, "code"));
					    
						AppConfig.logger.debug(getClass().getName(), "returnMessage"+
								"{message:"+result.getBody()+
								", code:"+result.getStatus()+"}");
					}
					else if (tagName.equalsIgnoreCase("lecture")) {
						// Each lecture element adds one Item, placed in the grid by its day and
						// time attributes.
						TimeMatrix.Item item = new TimeMatrix.Item();
						item.setColor(getAttribute(p, "color"));
						item.setContents(getAttribute(p, "contents"));
						item.setDay(getIntAttribute(p, "day"));
						item.setLectCd(getAttribute(p, "lectCd"));
						item.setTime(getIntAttribute(p, "time"));
						result.addItem(item);
						
						AppConfig.logger.debug(getClass().getName(), "lecture"+
								"{color:"+item.getColor()+
								", contents:"+item.getContents()+
								", day:"+item.getDay()+
								", lectCd:"+item.getLectCd()+
								", time:"+item.getTime()+"}");
					}
				}
				
				// Advances to the next event; the loop ends once END_DOCUMENT is reached.
				eventType = p.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing the buffered wrapper also closes the stream passed in, and any failure to
			// close is ignored.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		
		return result;
	}
}
