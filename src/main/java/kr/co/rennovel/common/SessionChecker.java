package kr.co.rennovel.common;

import android.content.Context;

/**
 * Tells whether this process already holds a logged-in account.
 */
public class SessionChecker {

	public SessionChecker(Context context) {
	}

	public boolean isLoggedIn() {
		return AppState.getInstance().getAccount().getSignedIn();
	}
}
