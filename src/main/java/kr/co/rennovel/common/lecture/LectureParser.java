/*
 * Fetches a lecture list over HTTP or HTTPS and turns the XML reply into a QueryResult. fetch
 * opens the connection, sets timeouts and checks for status 200, then passes the body stream to
 * parseStream, which delegates to parseXml. parseXml walks the document with a pull parser and
 * reads only start-tag attributes. The top-level "lectures" tag and the "return" tag fill the
 * result's header fields, and each "lecture" tag becomes one row. Any failure along the way yields
 * null rather than a partial result.
 */
package kr.co.rennovel.common.lecture;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import kr.co.rennovel.common.AppConfig;
import kr.co.rennovel.common.UrlBuilder;
import kr.co.rennovel.common.model.ApiResponse;
import kr.co.rennovel.common.model.QueryResult;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 강의 목록 HTTP API (XML 형태의 데이터를 파싱하여 리턴한다)
 */
public class LectureParser extends AsyncXmlFetcher {

    public LectureParser() {
    }

    /**
     * Returns the parsed QueryResult, or null when the URL is malformed, the connection cannot be
     * opened, the status is not 200, parsing fails, or an exception escapes.
     */
    @Override
    public ApiResponse fetch(String URLString) {
        InputStream is = null;
        QueryResult result = null;
        URL aURL = null;

        try {
            AppConfig.logger.debug("LectureXmlParser url", URLString);
            aURL = new URL(URLString);

            // The prefix check is case-sensitive, so a URL starting with "HTTPS:" takes the plain
            // branch. That branch still works, because an HttpsURLConnection is also an
            // HttpURLConnection.
            if (URLString.startsWith("https:")) {
                // https 접속 (기본 인증서 검증)
                SSLContext sc = SSLContext.getInstance("SSL");
                // Passing null key and trust managers makes JSSE use its default managers. The
                // factory set on the next line becomes the process-wide default for every
                // HttpsURLConnection opened afterwards, not just this one.
                sc.init(null, null, new SecureRandom());
                HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

                HttpsURLConnection conn = (HttpsURLConnection) aURL.openConnection();

                if (conn != null) {
                    try {
                        conn.setUseCaches(false);
                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        // The configured timeouts are multiplied by 1000 because these setters
                        // take milliseconds; a configured value of 10 becomes 10000 ms.
                        conn.setReadTimeout(UrlBuilder.readTimeout * 1000);
                        conn.setConnectTimeout(UrlBuilder.connectTimeout * 1000);

                        // This branch never calls connect(); getResponseCode() opens the
                        // connection implicitly before reading the status line.
                        int resCode = conn.getResponseCode();
                        String resMsg = conn.getResponseMessage();
                        AppConfig.logger.debug("hee", "https " + resCode + "==" + resMsg);
                        // Only 200 leads to parsing. Any other code, such as 204 or 500, leaves
                        // result null.
                        if (resCode == HttpURLConnection.HTTP_OK) {
                            is = conn.getInputStream();
                            // The cast holds because parseXml always builds a QueryResult or
                            // returns null.
                            result = (QueryResult) parseStream(is);
                        } else {
                            result = null;
                        }
                    } finally {
                        // This finally block runs even when parsing throws. It closes the body
                        // stream before disconnecting, and any exception then reaches the outer
                        // catch blocks.
                        if (is != null) is.close();
                        if (conn != null) conn.disconnect();
                    }
                }
            } else {
                HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();

                // A null connection returns the still-null result before any timeouts are set.
                if (conn == null) return result;

                try {
                    conn.setUseCaches(false);
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setReadTimeout(UrlBuilder.readTimeout * 1000);
                    conn.setConnectTimeout(UrlBuilder.connectTimeout * 1000);
                    // The plain branch connects explicitly before asking for the response code.
                    conn.connect();

                    int resCode = conn.getResponseCode();
                    String resMsg = conn.getResponseMessage();
                    AppConfig.logger.debug("hee", "http " + resCode + "==" + resMsg);
                    if (resCode == HttpURLConnection.HTTP_OK) {
                        is = conn.getInputStream();
                        result = (QueryResult) parseStream(is);
                    } else {
                        result = null;
                    }
                } finally {
                    if (is != null) is.close();
                    if (conn != null) conn.disconnect();
                }
            }
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            // Every IOException lands here, including non-timeout I/O errors, and all are logged
            // with the same fixed text. result keeps whatever was assigned before the failure.
            AppConfig.logger.debug("hee", LectureParser.class.getName() + " SocketTimeout ..." );
        }
        catch (RuntimeException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Parses an already-open response body by delegating to parseXml with an empty path argument.
     */
    public ApiResponse parseStream(InputStream in) {
        return parseXml(in, "");
    }

    /**
     * Builds a QueryResult from start tags alone. Text content and end tags are never read,
     * because every value comes from attributes.
     */
    public ApiResponse parseXml(InputStream in, String filePath) {
        QueryResult result = new QueryResult();

        InputStream is = null;

        try {
            is = new BufferedInputStream(in);

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespace awareness on, getName() returns the local name, so a prefixed tag
            // still matches the comparisons below.
            factory.setNamespaceAware(true);

            XmlPullParser xpp = factory.newPullParser();
            // The stream is decoded as UTF-8, as fixed by this argument.
            xpp.setInput( is, "UTF-8" );

            String name = null;

            QueryResult.Row dataInfo = null;

            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName() is null for non-tag events. It is only dereferenced inside the
                // START_TAG branch below, so text and end events pass safely.
                name = xpp.getName();
                if (eventType == XmlPullParser.START_TAG) {
                    // Tag names match case-insensitively at any nesting depth. A second "lectures"
                    // tag would simply overwrite the header fields.
                    if (name.equalsIgnoreCase("lectures")) {
                        // 최상위 태그
                        result.setBunban(getAttribute(xpp, "bunban"));
                        result.setDisplayCount(getIntAttribute(xpp, "displayCount"));

                        AppConfig.logger.debug(getClass().getName(), "lectures" +
                                "{bunban:" + result.getBunban() +
                                ", displayCount:" + result.getDisplayCount() +
                                "}");
                    }
                    else if (name.equalsIgnoreCase("return")) {
                        // The attribute-to-field mapping crosses over: "message" goes to body,
                        // "code" to status, and "description" to message.
                        result.setBody(getAttribute(xpp, "message"));
                        result.setStatus(getIntAttribute(xpp, "code"));
                        result.setMessage(getAttribute(xpp, "description"));

                        AppConfig.logger.debug(getClass().getName(), "returnMessage" +
                                "{message:" + result.getBody() +
                                ", code:" + result.getStatus() +
                                ", description:" + result.getMessage() +
                                "}");
                    }
                    else if (name.equalsIgnoreCase("lecture")) {
                        // Each "lecture" start tag creates a fresh Row that is added at once, so
                        // rows keep document order.
                        dataInfo = new QueryResult.Row();

                        // The getAttributeOrDefault calls pass the value used when an attribute is
                        // absent. Here contents and skip_subject fall back to an empty string.
                        dataInfo.setContents(getAttributeOrDefault(xpp, "contents", ""));
                        dataInfo.setSkipSubject(getAttributeOrDefault(xpp, "skip_subject", ""));
                        dataInfo.setLectBan(getAttribute(xpp, "lectBan"));
                        dataInfo.setCode(getAttribute(xpp, "lectCd"));
                        dataInfo.setCodeDisp(getAttribute(xpp, "lectCd_disp"));
                        dataInfo.setName(getAttribute(xpp, "lectName"));
                        dataInfo.setFgcolor(getAttribute(xpp, "fgColor"));
                        dataInfo.setBgcolor(getAttribute(xpp, "bgColor"));
                        dataInfo.setMessage(getAttribute(xpp, "message"));
                        dataInfo.setCredit(getAttribute(xpp, "credit"));
                        dataInfo.setUnitCnt(getAttribute(xpp, "unitCnt"));
                        dataInfo.setCredit2(getAttribute(xpp, "credit2"));
                        dataInfo.setUnitCnt2(getAttribute(xpp, "unitCnt2"));
                        // A missing btn_first attribute yields "E". The msg, param and lectPlanYN
                        // attributes fall back to null instead.
                        dataInfo.setBtnFirst(getAttributeOrDefault(xpp, "btn_first", "E"));
                        dataInfo.setBtnSecond(getAttributeOrDefault(xpp, "btn_second", ""));
                        dataInfo.setMsgFirst(getAttributeOrDefault(xpp, "msg_first", null));
                        dataInfo.setMsgSecond(getAttributeOrDefault(xpp, "msg_second", null));
                        dataInfo.setParamFirst(getAttributeOrDefault(xpp, "param_first", null));
                        dataInfo.setParamSecond(getAttributeOrDefault(xpp, "param_second", null));
                        dataInfo.setLectPlanYN(getAttributeOrDefault(xpp, "lectPlanYN", null));

                        result.addRow(dataInfo);

                        AppConfig.logger.debug(getClass().getName(), "lecture" +
                                "{contents:" + dataInfo.getContents() +
                                ", skip_subject:" + dataInfo.getSkipSubject() +
                                ", lectBan:" + dataInfo.getLectBan() +
                                ", lectCd:" + dataInfo.getCode() +
                                ", lectCd_disp:" + dataInfo.getCodeDisp() +
                                ", lectName:" + dataInfo.getName() +
                                ", fgColor:" + dataInfo.getFgcolor() +
                                ", bgColor:" + dataInfo.getBgcolor() +
                                ", credit:" + dataInfo.getCredit() +
                                ", unitCnt:" + dataInfo.getUnitCnt() +
                                ", credit2:" + dataInfo.getCredit2() +
                                ", unitCnt2:" + dataInfo.getUnitCnt2() +
                                ", btnFirst:" + dataInfo.getBtnFirst() +
                                ", btnSecond:" + dataInfo.getBtnSecond() +
                                ", msgFirst:" + dataInfo.getMsgFirst() +
                                ", msgSecond:" + dataInfo.getMsgSecond() +
                                ", paramFirst:" + dataInfo.getParamFirst() +
                                ", paramSecond:" + dataInfo.getParamSecond() +
                                ", lectPlanYN:" + dataInfo.getLectPlanYN() +
                                "}");
                    }
                }
                // Advances to the next event; the loop stops at END_DOCUMENT.
                eventType = xpp.next();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
            // On a parse error the whole result is dropped, so rows already collected are
            // discarded and the caller sees null.
            result = null;
        } catch (IOException ioe) {
            ioe.printStackTrace();
            result = null;
        } finally {
            try {
                // Closing the buffered wrapper also closes the caller's stream. A close failure is
                // swallowed so it cannot replace the result.
                if (is != null)
                    is.close();
            } catch (IOException ioe) {
                // ignore
            }
        }

        return result;
    } // parseXml()
}
