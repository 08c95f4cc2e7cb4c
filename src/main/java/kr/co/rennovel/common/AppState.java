/*
 * Keeps one shared AppState holding the current UserSession and UnivList. Each getter creates an
 * empty object when its field is null, so the getters never return null, even after a setter
 * stored null.
 */
package kr.co.rennovel.common;

import kr.co.rennovel.common.model.UnivList;
import kr.co.rennovel.common.model.UserSession;

public class AppState {
	
	// singleton pattern
	static AppState instance;
	/**
	 * The first call creates the instance, and later calls return that same object.
	 */
	public static AppState getInstance() {
		if (instance == null)
			instance = new AppState();
		return instance;
	}
	
	// field
	public boolean ready = false;
	private UserSession account;
	private UnivList serverConfig;
	
	// accessor
	public UserSession getAccount() {
		if(account==null) account = new UserSession();
		return account;
	}
	public UnivList getServerConfig() {
		if(serverConfig==null) serverConfig = new UnivList();
		return serverConfig;
	}
	public void setAccount(UserSession account) {
		this.account = account;
	}
	public void setServerConfig(UnivList serverConfig) {
		this.serverConfig = serverConfig;
	}
}
