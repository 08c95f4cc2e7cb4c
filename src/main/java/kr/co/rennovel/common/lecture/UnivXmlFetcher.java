/*
 * Fetches the university list over HTTP and turns its XML into a UnivList. fetch opens the
 * connection, accepts only a 200 reply and hands the body to parse. Any failure along the way,
 * including a parse error thrown out of parse, becomes a logged null. parse walks the document
 * once: a univList element fills the list-wide fields, and each univ element adds one entry.
 */
package kr.co.rennovel.common.lecture;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import kr.co.rennovel.common.AppConfig;
import kr.co.rennovel.common.UrlBuilder;
import kr.co.rennovel.common.model.ApiResponse;
import kr.co.rennovel.common.model.UnivList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Fetches the university list: a "univList" element carrying the list fields and one "univ"
 * element per university. An absent attribute leaves the field's default.
 */
public class UnivXmlFetcher extends AsyncXmlFetcher {

	/**
	 * GETs the absolute URL as given. A status other than 200, an I/O error or malformed XML
	 * gives null.
	 */
	@Override
	public ApiResponse fetch(String urlStr) {
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			AppConfig.logger.debug("UnivXmlFetcher url", urlStr);
			conn = (HttpURLConnection) new URL(urlStr).openConnection();
			conn.setUseCaches(false);
			// The configured timeouts are in seconds and the connection wants milliseconds, so a
			// value of 10 becomes 10000 ms.
			conn.setReadTimeout(UrlBuilder.readTimeout * 1000);
			conn.setConnectTimeout(UrlBuilder.connectTimeout * 1000);
			// getResponseCode is what actually sends the request. A 404 or 500 returns null at
			// this point, before any body is read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			is = new BufferedInputStream(conn.getInputStream());
			return parse(is);
		} catch (Exception e) {
			AppConfig.logger.debug("UnivXmlFetcher", e.toString());
			return null;
		} finally {
			// The stream is closed before disconnect, and an error while closing is swallowed. A
			// failed close therefore never replaces the value already being returned.
			try {
				if (is != null) is.close();
			} catch (Exception e) {
			}
			if (conn != null) conn.disconnect();
		}
	}

	public UnivList parse(InputStream is) throws Exception {
		UnivList list = new UnivList();

		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		// The parser reads the input as UTF-8 whatever the reply's headers say.
		factory.setNamespaceAware(true);
		XmlPullParser p = factory.newPullParser();
		p.setInput(is, "UTF-8");

		// Only start tags are examined, so text and end tags are skipped. A document with neither
		// element gives back an empty UnivList rather than null.
		for (int event = p.getEventType(); event != XmlPullParser.END_DOCUMENT; event = p.next()) {
			if (event != XmlPullParser.START_TAG) continue;
			String name = p.getName();

			// Names are matched ignoring case, so "UNIV" also counts as an entry. A second
			// univList element overwrites the fields set by the first.
			if (name.equalsIgnoreCase("univList")) {
				// Only these two fields fall back to the value the list already holds when
				// getAttribute gives null. The other fields take whatever getAttribute returns.
				list.setReleaseVersion(getAttributeOrDefault(p, "ReleaseVersion", list.getReleaseVersion()));
				list.setReleaseAppUpdate(getAttributeOrDefault(p, "ReleaseAppUpdate", list.getReleaseAppUpdate()));
				list.setReleaseUrl(getAttribute(p, "ReleaseUrl"));
				list.setReleaseUrlLog(getAttribute(p, "ReleaseUrlLog"));
				list.setReleaseUnivSelectYN(getAttribute(p, "ReleaseUnivSelectYN"));
				list.setAppVersion(getAttribute(p, "appVersion"));
				list.setAppLink(getAttribute(p, "appLink"));
				list.setAppStore(getAttribute(p, "appStore"));
				list.setAppPort(getAttribute(p, "appPort"));
				list.setUnivTitle(getAttribute(p, "univTitle"));
				list.setUnivMessage(getAttribute(p, "univMessage"));
				list.setUnivNotice(getAttribute(p, "univNotice"));
				list.setUnivLogo(getAttribute(p, "univLogo"));
				list.setUnivPhone(getAttribute(p, "univPhone"));
			} else if (name.equalsIgnoreCase("univ")) {
				// Entries are added in document order. A univ that appears before the univList
				// element is still kept.
				UnivList.UnivEntry univ = new UnivList.UnivEntry();
				univ.setUnivCode(getAttribute(p, "univCode"));
				univ.setUnivNm(getAttribute(p, "univNm"));
				univ.setUnivNmEn(getAttribute(p, "univNm_en"));
				univ.setServiceProtocol(getAttribute(p, "serviceProtocol"));
				univ.setServiceUrl(getAttribute(p, "serviceURL"));
				univ.setServicePort(getAttribute(p, "servicePort"));
				univ.setContextRoot(getAttribute(p, "contextRoot"));
				univ.setContextRootStatic(getAttribute(p, "contextRootStatic"));
				univ.setServiceUrlList(getAttribute(p, "serviceUrlList"));
				univ.setServicePortList(getAttribute(p, "servicePortList"));
				univ.setServiceCount(getAttribute(p, "serviceCount"));
				univ.setLogo(getAttribute(p, "logo"));
				univ.setUnivColor(getAttribute(p, "univColor"));
				univ.setOpenYN(getAttribute(p, "openYN"));
				univ.setOpenMsg(getAttribute(p, "openMsg"));
				univ.setEngYN(getAttribute(p, "engYN"));
				univ.setFastYN(getAttribute(p, "fastYN"));
				univ.setAppImage(getAttribute(p, "appImage"));
				univ.setFiller(getAttribute(p, "filler"));
				univ.setNfUrl(getAttribute(p, "nfURL"));
				univ.setNfYN(getAttribute(p, "nfYN"));
				univ.setNfCnt(getIntAttribute(p, "nfCnt"));
				univ.setNfPage(getAttribute(p, "nfPage"));
				univ.setNfSid(getAttribute(p, "nfSid"));
				univ.setNfAid(getAttribute(p, "nfAid"));
				univ.setUnivDesc(getAttribute(p, "univDesc"));
				list.addUniv(univ);
			}
		}
		return list;
	}
}
