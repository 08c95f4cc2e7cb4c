/*
 * Runs configured SQL against an on-device SQLite file and turns each result row into a map keyed
 * code, code_disp, name, fgcolor, bgcolor and, for department and professor lists, skip_subject. A
 * caller constructs it with a path, calls open() for a read-only connection, calls find methods,
 * then close(). Each find method reads its SQL and an @-separated list of parameter names from
 * AppConfig.config, and bindQueryArgs turns those names into values from the signed-in UserSession
 * or from the search text. Failures are logged and yield an empty list instead of an exception.
 */
package kr.co.rennovel.common.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.rennovel.common.AppConfig;
import kr.co.rennovel.common.AppState;
import kr.co.rennovel.common.model.UserSession;

/**
 * SQLite 연결 라이브러리.
 *
 * SQLite쿼리를 수행한 후 결과값을 리턴한다.
 */
public class DatabaseHelper {
	/**
	 * sqlite3 객체.
	 *
 	 */
	private SQLiteDatabase db;
	/**
	 * sqlite3 데이터베이스 파일 경로.
	 *
 	 */
	private String dbPath;

	/**
	 * query에 binding 할 파라미터 값 배열을 만든다.
	 * @param type binding 할 값의 유형.
	 * 		  type(1) : 과목타입, 검색파라미터
     *		type(2) : 학과코드, 학과타입, 검색파라미터
     *		type(3) : 교수코드, 교수타입, 검색파라미터
	 * @param query 로그에 남길 query.
	 * @param bindParams : query와 binding 시킬 파라미터 이름 배열.
	 * @param findStringBinding : 검색 파라미터.
	 * @return query에 binding 할 값을 String 배열로 반환한다.
	 *
	 */
	private String[] bindQueryArgs(int type, String query, String[] bindParams, String findStringBinding) {
		
		// Maps each name in bindParams, position by position, to a value. Type 1 knows SBJT_TYPE,
		// LIKE, HAKGWA_CODE and PROF_CODE; type 2 knows STUD_HAKGWA, HAKGWA_TYPE, HAKGWA_CODE and
		// LIKE; type 3 knows PROF_TYPE, STUD_PROF and LIKE. A name the chosen type does not know,
		// or any other type number, leaves that slot null. For example, type 2 with names
		// [STUD_HAKGWA, LIKE] and search % gives [the session's studHakgwa, %]. The query argument
		// is only logged. getAccount() must return a session, since every getter is called on it
		// before the loop.
		UserSession account = AppState.getInstance().getAccount();
		
		String sbjt_type    = account.getSbjtType();
		String prof_type    = account.getProfType();
		String hakgwa_type  = account.getHakgwaType();
		String stud_hakgwa  = account.getStudHakgwa();
		String stud_prof    = account.getStudProf();

		AppConfig.logger.debug ("hee", "================== debug query & parameter ============================== start" );
		AppConfig.logger.debug ("hee", query);
		// A null name list gives a zero-length array, so the query then runs with no bound values.
		String[] returnArray = new String[bindParams == null ? 0 : bindParams.length];
		for (int i=0; i<returnArray.length; i++){
			if(type == 1){
				if("SBJT_TYPE".equals(bindParams[i])){
					returnArray[i] = sbjt_type;
				}else if("LIKE".equals(bindParams[i])){
					returnArray[i] = findStringBinding;
				}else if("HAKGWA_CODE".equals(bindParams[i])){
					returnArray[i] = findStringBinding;
				}else if("PROF_CODE".equals(bindParams[i])){
					returnArray[i] = findStringBinding;
				}
		        AppConfig.logger.debug("hee", "과목테이블 || "+(i+1)+"번째값= "+returnArray[i] + " || type="+bindParams[i] +" || find="+findStringBinding);
			}else if(type == 2 ){
		        if("STUD_HAKGWA".equals(bindParams[i])){
		        	returnArray[i] = stud_hakgwa;
		        }else if("HAKGWA_TYPE".equals(bindParams[i])){
		        	returnArray[i] = hakgwa_type;
		        }else if("HAKGWA_CODE".equals(bindParams[i])){
		        	returnArray[i] = findStringBinding;
		        }else if("LIKE".equals(bindParams[i])){
		        	returnArray[i] = findStringBinding;
		        }
		        AppConfig.logger.debug("hee", "학과테이블 || "+(i+1)+"번째값="+returnArray[i] + " || type="+bindParams[i] +" || find="+findStringBinding);
			}else if(type == 3){
				if("PROF_TYPE".equals(bindParams[i])){
					returnArray[i] = prof_type;
				}else if("STUD_PROF".equals(bindParams[i])){
					returnArray[i] = stud_prof;
				}else if("LIKE".equals(bindParams[i])){
					returnArray[i] = findStringBinding;
				}
				AppConfig.logger.debug("hee", "교수테이블 || "+(i+1)+"번째값= "+returnArray[i] + " || type="+bindParams[i] +" || find="+findStringBinding);
			}
		}
		AppConfig.logger.debug ("hee", "================== debug query & parameter ============================== end" );
		return returnArray;
	}

	/**
	 * 필요한 정보를 설정한다.
	 *
	 * @param ctx Context.
	 * @param dbPath DB파일 경로.
 	 */
	public DatabaseHelper (Context ctx, String dbPath) {
		// Only the path is kept; the context is not stored and nothing is opened here.
		this.dbPath = dbPath;
	}

	/**
	 * db 연결을 종료한다.
 	 */
	public void close() {
		// After closing, the field still points at the closed connection, so open() must be called
		// again before any find method.
		Log.d ("[DatabaseHelper]", "close");
		if(db != null) {
		    db.close();
		}
	}

	/**
	 * db 연결을 생성한다.
	 * @return 생성된 db를 갖는 DatabaseHelper 객체를 돌려준다.
 	 */
	public DatabaseHelper open() throws SQLException {
		Log.d ("[DatabaseHelper]", "open");
		// Opens read-only, so this connection can only run queries; a missing or unreadable file
		// throws an SQLiteException, a subclass of android.database.SQLException, out of this
		// method.
		db = SQLiteDatabase.openDatabase (this.dbPath, null, SQLiteDatabase.OPEN_READONLY);
		// Returning this lets a caller write new DatabaseHelper(ctx, path).open() in one
		// expression.
		return this;
	}

	/**
	 * db쿼리를 수행하여 값을 반환한다.
	 * 학과검색 결과를 반환한다.
	 * @param findString 검색할 문자열.
	 * @return 쿼리 결과값을 Array형태로 반환한다.
 	 */
	public List<Map<String, Object>> findHakgwa (String findString) {
		// Runs selectHakgwaAll with type 2 bindings, so department rows can be filtered by the
		// session's studHakgwa and hakgwaType as well as by the search text, depending on which
		// names the binding list holds.
		List<Map<String, Object>> returnData = new ArrayList<Map<String, Object>>();

		try {
	        String query = AppConfig.config.getString ("selectHakgwaAll");
	        String queryBinding = AppConfig.config.getString ("selectHakgwaAllBinding");

	        // A binding string such as STUD_HAKGWA@LIKE splits into two names; an empty string
	        // means the query takes no parameters.
	        String[] bindParams = "".equals(queryBinding) ? null : queryBinding.split ("@");
	        // Null or empty search text becomes %, the SQL LIKE wildcard that matches any text, so
	        // a blank search lists every department the other conditions allow.
	        String findStringBinding = findString==null || "".equals(findString) ? "%" : findString;
	        // bind the query values
	        bindParams = bindQueryArgs (2, query, bindParams, findStringBinding);

	        	Cursor cursor;
	        	cursor = db.rawQuery (query, bindParams);
	        	// The cursor is advanced once per counted row before reading, because a fresh
	        	// cursor sits before the first row. Columns are read by position, so the
	        	// configured SELECT must return them in the order of the keys put below.
	        	for (int i=0; cursor.getCount() > i; i++) {
	        		Map<String, Object> row = new HashMap<String, Object>();
	    			cursor.moveToNext();
	        		row.put ("code", 	cursor.getString (0));
	        		row.put ("code_disp", 	cursor.getString (1));
	        		row.put ("name", 	cursor.getString (2));
	        		row.put ("fgcolor", cursor.getString (3));
	        		row.put ("bgcolor", cursor.getString (4));
	        		row.put ("skip_subject", cursor.getString (5));
	        		returnData.add (row);
	        	}
	        	cursor.close();
	    } catch (Exception e) {
	    	AppConfig.logger.debug ("hee", e.getMessage());
	    }
		return returnData;
	}

	/**
	 * db쿼리를 수행하여 값을 반환한다.
	 * 과목검색 결과를 반환한다.
	 * @param findString 과목명에서 검색할 문자열.
	 * @return 쿼리 결과값을 Array형태로 반환한다.
 	 */
	public List<Map<String, Object>> findSubjects (String findString) {

		// The session is fetched before the try block, so a missing account throws out of this
		// method instead of returning an empty list.
		UserSession account = AppState.getInstance().getAccount();
        String sbjt_type    = account.getSbjtType();

        List<Map<String, Object>> returnData = new ArrayList<Map<String, Object>>();
	    try {
	        // The SQL key and the binding key differ here, so the names in selectSbjtFindBinding
	        // must match the placeholders of selectSbjtAll.
	        String query = AppConfig.config.getString ("selectSbjtAll");

	        String queryBinding = AppConfig.config.getString ("selectSbjtFindBinding");
	        String[] bindParams = "".equals(queryBinding) ? null : queryBinding.split ("@");
	        String findStringBinded = findString==null || "".equals(findString) ? "%" : findString;
	        // bind the query values
	        bindParams = bindQueryArgs (1, query, bindParams, findStringBinded);

	        	Cursor cursor;
	        	cursor = db.rawQuery (query, bindParams);
	        	// Only five columns are copied; subject rows carry no skip_subject key.
	        	for (int i=0; cursor.getCount() > i; i++) {
	        		Map<String, Object> row = new HashMap<String, Object>();
	    			cursor.moveToNext();
	        		row.put ("code", 	cursor.getString (0));
	        		row.put ("code_disp", 	cursor.getString (1));
	        		row.put ("name", 	cursor.getString (2));
	        		row.put ("fgcolor", cursor.getString (3));
	        		row.put ("bgcolor", cursor.getString (4));
	        		returnData.add (row);
	        	}
	        	cursor.close();
	    } catch (Exception e) {
	    	AppConfig.logger.debug ("hee", e.getMessage());
	    }
		return returnData;
	}

	/**
	 * db쿼리를 수행하여 값을 반환한다.
	 * 학과별 과목 검색 결과를 반환한다.
	 * @param findHakgwa 검색할 학과 코드.
	 * @return 쿼리 결과값을 Array형태로 반환한다.
 	 */
	public List<Map<String, Object>> findSubjectsByHakgwa (String findHakgwa) {
        // As in findSubjects, a missing account throws here, outside the try block.
        UserSession account = AppState.getInstance().getAccount();
        String sbjt_type    = account.getSbjtType();

        List<Map<String, Object>> returnData = new ArrayList<Map<String, Object>>();
		String[] bindParams = null;
	    try {
	        String query = AppConfig.config.getString ("selectSbjtFindByHakgwaCode");
	        String queryBinding = AppConfig.config.getString ("selectSbjtFindByHakgwaCodeBinding");
	        // The department code is bound unchanged, with no % substitution, so a null code
	        // becomes a null bind value, which rawQuery rejects; the method then returns an empty
	        // list.
	        bindParams = "".equals(queryBinding) ? null : queryBinding.split ("@");
	        // bind the query values
	        bindParams = bindQueryArgs (1, query, bindParams, findHakgwa);

        	Cursor cursor;
        	cursor = db.rawQuery (query, bindParams);
        	for (int i=0; cursor.getCount() > i; i++) {
        		Map<String, Object> row = new HashMap<String, Object>();
    			cursor.moveToNext();
        		row.put ("code", 	cursor.getString (0));
        		row.put ("code_disp", 	cursor.getString (1));
        		row.put ("name", 	cursor.getString (2));
        		row.put ("fgcolor", cursor.getString (3));
        		row.put ("bgcolor", cursor.getString (4));
        		returnData.add (row);
        	}
        	cursor.close();
	    } catch (Exception e) {
	    	AppConfig.logger.debug ("hee", e.getMessage());
	    }
		return returnData;
	}

	/**
	 * db쿼리를 수행하여 값을 반환한다.
	 * 교수별 과목 검색 결과를 반환한다.
	 * @param findProf 검색할 교수 코드.
	 * @return 쿼리 결과값을 Array형태로 반환한다.
 	 */
	public List<Map<String, Object>> findSubjectsByProf (String findProf) {
		List<Map<String, Object>> returnData = new ArrayList<Map<String, Object>>();
		String[] bindParams = null;
	    try {
	        // Type 1 fills PROF_CODE with findProf exactly as given, so a null professor code is
	        // not widened to % either.
	        String query = AppConfig.config.getString ("selectSbjtFindByProfCode");
	        String queryBinding = AppConfig.config.getString ("selectSbjtFindByProfCodeBinding");
	        bindParams = "".equals(queryBinding) ? null : queryBinding.split ("@");
	        // bind the query values
	        bindParams = bindQueryArgs (1, query, bindParams, findProf);

        	Cursor cursor;
        	cursor = db.rawQuery (query, bindParams);
        	for (int i=0; cursor.getCount() > i; i++) {
        		Map<String, Object> row = new HashMap<String, Object>();
    			cursor.moveToNext();
        		row.put ("code", 	cursor.getString (0));
        		row.put ("code_disp", 	cursor.getString (1));
        		row.put ("name", 	cursor.getString (2));
        		row.put ("fgcolor", cursor.getString (3));
        		row.put ("bgcolor", cursor.getString (4));
        		returnData.add (row);
        	}
        	cursor.close();
	    } catch (Exception e) {
	    	AppConfig.logger.debug ("hee", e.getMessage());
	    }
		return returnData;
	}

	/**
	 * db쿼리를 수행하여 값을 반환한다.
	 * 교수목록을 반환한다.
	 * @param findString 이름으로 검색할 문자열.
	 * @return 반환값을 Array형태로 반환한다.
 	 */
	public List<Map<String, Object>> findProfessors (String findString) {
		List<Map<String, Object>> returnData = new ArrayList<Map<String, Object>>();

		// Read outside the try block, so a missing account throws from this method.
		String prof_type = AppState.getInstance().getAccount().getProfType();
		try {
	        String query = AppConfig.config.getString ("selectProfAll");
	        String queryBinding = AppConfig.config.getString ("selectProfAllBinding");
	        String[] bindParams = "".equals(queryBinding) ? null : queryBinding.split ("@");
	        String findStringBinded = findString==null || "".equals(findString) ? "%" : findString;
	        // bind the query values
	        bindParams = bindQueryArgs (3, query, bindParams, findStringBinded);

			Cursor  cursor = db.rawQuery (query, bindParams);
			// moveToNext() returns false once it moves past the last row, so this loop collects
			// the same rows as the counted loops above.
			while (cursor.moveToNext()) {
				Map<String, Object> row = new HashMap<String, Object>();
				row.put ("code", 	cursor.getString (0));
				row.put ("code_disp", 	cursor.getString (1));
				row.put ("name", 	cursor.getString (2));
				row.put ("fgcolor", cursor.getString (3));
				row.put ("bgcolor", cursor.getString (4));
				// Professor rows include skip_subject, as department rows do.
				row.put ("skip_subject", cursor.getString (5));
				returnData.add (row);
			}
			cursor.close();
	    } catch (Exception e) {
	    	AppConfig.logger.debug ("hee", e.getMessage());
	    }
	    return returnData;
	}
	
}
