/*
 * Rewrites a URL's query string before it is sent. encryptUrlParams keeps each parameter and
 * replaces the pwd value with its salted encryption, while encryptUrlParam packs every value after
 * the first parameter into one encrypted "param" value. In both methods the first query parameter
 * passes through unchanged.
 */
package app.security;

import java.net.URLDecoder;
import java.net.URLEncoder;

public class UrlParamEncryptor {
	public static String encryptUrlParams(String key ,String urlPath) throws Exception{
		// A URL with no "?", or one that starts with "?", is returned as it is.
		if(urlPath.indexOf("?") <= 0)return urlPath;
		String paramPath = urlPath.substring(0, urlPath.indexOf("?")+1);
		String paramParam = urlPath.substring(urlPath.indexOf("?")+1);
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(paramPath);
		String[] paramArr = paramParam.split("&");
		strBuf.append(paramArr[0]).append("&");
		String encParamStr = "";
		for(int i=1; i<paramArr.length; i++){
			String param = paramArr[i];
			// A parameter without "=" gets an empty value, and the split limit of 2 keeps any
			// later "=" inside the value, so "a=b=c" gives name a and value "b=c".
			String[] paramVal = (param.contains("=") ? param : param + "=").split("=", 2);
			encParamStr = encParamStr+paramVal[0];
			if("pwd".equals(paramVal[0])){
				// The pwd value is URL-decoded before encryption and its hex result is encoded
				// again; other values are encoded as they stand.
				encParamStr = encParamStr+"="+URLEncoder.encode(CryptoUtil.encryptWithSalt(key, URLDecoder.decode(paramVal[1],"utf-8")),"utf-8");
			}else{
				encParamStr = encParamStr+"="+URLEncoder.encode(paramVal[1],"utf-8");
			}
			if(i < (paramArr.length-1))encParamStr = encParamStr+"&";
		}
		strBuf.append(encParamStr);
		return strBuf.toString();
	}

	public static String encryptUrlParam(String key ,String urlPath) throws Exception{
		if(urlPath.indexOf("?") <= 0)return urlPath;
		String paramPath = urlPath.substring(0, urlPath.indexOf("?")+1);
		String paramParam = urlPath.substring(urlPath.indexOf("?")+1);
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(paramPath);
		String[] paramArr = paramParam.split("&");
		strBuf.append(paramArr[0]).append("&");
		String encParamStr = "param"+"=";
		String stringParam = "";
		// Names are dropped and values are joined with "@" in order, so "a?x&y=1&z=2" encrypts the
		// text "1@2" and becomes "a?x&param=" followed by the encoded result.
		for(int i=1; i<paramArr.length; i++){
			String param = paramArr[i];
			String[] paramVal = (param.contains("=") ? param : param + "=").split("=", 2);
			stringParam = stringParam+paramVal[1];
			if(i < (paramArr.length-1))stringParam = stringParam+"@";
		}

		encParamStr += URLEncoder.encode(CryptoUtil.encryptWithSalt(key, stringParam),"utf-8");
		strBuf.append(encParamStr);
		return strBuf.toString();
	}
}
