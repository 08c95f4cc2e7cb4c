/*
 * Turns a university entry and a request path into a full URL. It chooses a base, appends the
 * path, runs the result through UrlParamEncryptor, then appends lang and device parameters. Only
 * the login template has placeholder keys that get filled from the values. .zip and .xml paths are
 * appended as they are, and every other path gets the session's year, term, id, key and pid.
 * Encryption errors are rethrown for the login template, while any other URL keeps its unencrypted
 * form when encryption throws.
 */
package kr.co.rennovel.common;

import app.security.UrlParamEncryptor;
import kr.co.rennovel.common.model.UnivList.UnivEntry;
import kr.co.rennovel.common.model.UserSession;

public class UrlBuilder {
	
	public static int connectTimeout = 30;
	public static int readTimeout = 30;
	public static boolean enabled;
	public static int retryCount;
	public static String[] univListUrls = { "", "", "" };
	
	public static void setUnivListUrls(String[] values) {
		univListUrls = values;
	}
	
	public static String buildUrl(UnivEntry univ, String uri, Object...values) throws Exception {
		
		StringBuffer sb = new StringBuffer();
		// Uses the static base only when the path names a .zip or .xml file and the entry has a
		// non-empty static context root; otherwise it uses the regular service base.
		sb.append((uri.contains(".zip") || uri.contains(".xml")) && univ.getContextRootStatic() != null && !"".equals(univ.getContextRootStatic()) ? univ.getStaticServiceUrlWithPort(): univ.getServiceUrlWithPort());
		
		String keys = paramKeysFor(uri);
		if(keys == null) {
			if(uri.contains(".zip") || uri.contains(".xml")) {
				sb.append(uri);
			} else {
				UserSession s = AppState.getInstance().getAccount();
				String pram = "&year="+s.getYear()+"&term="+s.getTerm()+"&id="+s.getReturnId()+"&key="+s.getKey()+"&pid="+s.getPid();
				sb.append(uri+pram);
			}
		} else {
			String[] k = keys.split(",");
			// Values are matched to keys by position. The login template gives two keys, $id$ and
			// $pwd$, so exactly two values are needed, and passing only one throws here.
			if( k.length != values.length ) throw new Exception("Parameter Not Match Error. [key:"+k.length+"][param:"+values.length+"]");
			String url = uri;
			for( int i=0; i< k.length; i++ ) {
				url = url.replace(k[i], String.valueOf(values[i]));
			}
			sb.append(url);
		}
		String encryptUrl = sb.toString();
		try {
			if(uri.equals("/login?attribute=loginCheck&id=$id$&pwd=$pwd$")){
				encryptUrl = UrlParamEncryptor.encryptUrlParams(univ.getUnivCode(), sb.toString());
			}else{
				encryptUrl = UrlParamEncryptor.encryptUrlParam(univ.getUnivCode(), sb.toString());	
			}
			
		}catch(Exception e) {
			AppConfig.logger.debug("hee",e.getMessage());
			if(uri.equals("/login?attribute=loginCheck&id=$id$&pwd=$pwd$")){
				throw e;
			}
		}
		
		// the login URL carries the credentials, so only its template is logged
		String logUrl = uri.equals("/login?attribute=loginCheck&id=$id$&pwd=$pwd$") ? uri : encryptUrl;
		// Picks & or ? by whether the URL already holds a query mark, so the added parameters join
		// one query string. Only the ? branch adds the fake timestamp.
		if(encryptUrl.contains("?")){
			AppConfig.logger.debug("url=> "+UrlBuilder.class.getName(), "MappingURL : "+logUrl+"&lang="+AppConfig.language+"&device=android");
			encryptUrl = encryptUrl+"&lang="+AppConfig.language+"&device=android";
		}else{
			AppConfig.logger.debug("url=> "+UrlBuilder.class.getName(), "MappingURL : "+logUrl+"?lang="+AppConfig.language+"&device=android&fake="+System.currentTimeMillis());
			encryptUrl = encryptUrl+"?lang="+AppConfig.language+"&device=android&fake="+System.currentTimeMillis();
		}
		
		return encryptUrl;
	}
	
	private static String paramKeysFor(String uri) {
		String keys = null;
		if(uri.equals("/login?attribute=loginCheck&id=$id$&pwd=$pwd$")){
			keys = "$id$,$pwd$";
		} 
		return keys;
	}
}
