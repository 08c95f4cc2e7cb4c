/*
 * Process-wide settings held in static fields: the UI language, defaulting to "ko" and overwritten
 * by SwitActivity from saved preferences, a cache timeout, one shared logger, and singleton image,
 * message and string tables that SwitActivity fills from XML assets and other screens read by key.
 * Each of the four enums maps its constants to fixed int codes through getCode().
 */
package kr.co.rennovel.common;

import app.log.LeveledLogger;
import app.resource.ImageTable;
import app.resource.MessageTable;
import app.resource.StringTable;

public class AppConfig {

	public enum LoginType {
		LOGIN(0);

		int code;
		
		private LoginType(int code){
			this.code = code;
		}
		
		public int getCode(){
			return code;
		}
	}
	
	public enum CrudAction {
		SEARCH(0),
		LIST(1),
		SAVE(2),
		DEL(3);
		
		int code;
		
		private CrudAction(int code){
			this.code = code;
		}
		
		public int getCode(){
			return code;
		}
	}

	public enum ListAction {
		LIST_BK(0),
		SEARCH(1),
		LIST_SU(2),
		SAVE(3),
		DEL(4);
		
		int code;
		
		private ListAction(int code){
			this.code = code;
		}
		
		public int getCode(){
			return code;
		}
	}

	public enum SearchListType {
		SEARCH(0),
		LIST_BK(1),
		LIST_SU(2),
		LIST_SJ(3);
		
		int code;
		
		private SearchListType(int code){
			this.code = code;
		}
		
		public int getCode(){
			return code;
		}
	}
	
	public static String	        language			    = "ko";
	public static long		        cacheTimeout		    = 900L;

	public static final LeveledLogger logger                = new LeveledLogger(0);

	public static ImageTable        images                  = ImageTable.getInstance();
	public static MessageTable      messages                = MessageTable.getInstance();
	public static StringTable       config                  = StringTable.getInstance();

}
