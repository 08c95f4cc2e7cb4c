/*
 * Fetches search results from the server for the signed-in user's university and reshapes each
 * returned row into the same map layout DatabaseHelper builds from SQLite, so callers can show
 * either source the same way. queryOuterDbms finds the university from the session code, builds
 * the request URL, has LectureParser fetch and parse it, and copies six fields from each row.
 */
package kr.co.rennovel.common.database;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.rennovel.common.AppState;
import kr.co.rennovel.common.UrlBuilder;
import kr.co.rennovel.common.lecture.LectureParser;
import kr.co.rennovel.common.model.QueryResult;
import kr.co.rennovel.common.model.UnivList;
import kr.co.rennovel.common.model.UserSession;

/**
 * 외부 DBMS를 조회하기 위한 쿼리를 담은 클래스
 */
public class OuterDbmsQuery {
	/**
	 * 서버의 outerDBMSCall을 호출하여 일치하는 데이터를 조회한다.
	 *
	 * @param equalsString 일치하는 값을 검색하고자 하는 값.
	 * @param type 조회 모드.
	 * @param page 조회할 페이지.
	 *
	 */
	public static List<Map<String, Object>> queryOuterDbms (String equalsString, int type, String page){
		
		// A null search value is sent as an empty equals parameter rather than as the text null.
		if (equalsString == null) {
			equalsString = "";
		}

		UnivList list = AppState.getInstance().getServerConfig();
		UserSession session = AppState.getInstance().getAccount();
		// The university is looked up by the code that UserSession inherits from CodeItem.
		UnivList.UnivEntry univ = list.findUnivByCode (session.getCode());
		
		String stud_hakgwa  = session.getStudHakgwa();
		String stud_prof    = session.getStudProf();
		String sbjt_type    = session.getSbjtType();
		String hakgwa_type  = session.getHakgwaType();
		String prof_type	= session.getProfType();

		List<Map<String, Object>> returnData = new ArrayList<Map<String, Object>>();
		
		try {
			String baseUrl = UrlBuilder.buildUrl (univ, "/core?attribute=outerDBMSCall");
			// Only the search text is URL-encoded; page, type and the session values are appended
			// in their string form, so a null session value is sent as the text null.
			baseUrl += "&page=" + page;
			baseUrl += "&mode=" + type;
			baseUrl += "&equals=" + URLEncoder.encode(equalsString, "UTF-8");
			baseUrl += "&stud_hakgwa=" + stud_hakgwa;
			baseUrl += "&stud_prof=" + stud_prof;
			baseUrl += "&sbjt_type=" + sbjt_type;
			baseUrl += "&hakgwa_type=" + hakgwa_type;
			baseUrl += "&prof_type=" + prof_type;

			LectureParser parser = new LectureParser();
			// The parser's result is cast to QueryResult; any other type, like any network or
			// parse error, ends in the catch block.
			QueryResult  queryResult	= (QueryResult)parser.fetch (baseUrl);
			
			Map<String, Object> map = null;

			if(queryResult.getCount() > 0) {
				
				for (int i=0; i<queryResult.getCount(); i++) {
					
					map = new HashMap<String, Object>();
					
					map.put("code", queryResult.getRow(i).getCode());
					map.put("code_disp", queryResult.getRow(i).getCodeDisp());
					map.put("name", queryResult.getRow(i).getName());
					map.put("fgcolor", queryResult.getRow(i).getFgcolor());
					map.put("bgcolor", queryResult.getRow(i).getBgcolor());
					map.put("skip_subject", queryResult.getRow(i).getSkipSubject());
					
					returnData.add(map);
				}
			}
		} catch (Exception e) {
			// Errors are only printed, and the list is returned as built so far, usually empty.
			e.printStackTrace();
		}

		return returnData;
	}
}
