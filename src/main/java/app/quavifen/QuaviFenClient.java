package app.quavifen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import kr.co.rennovel.common.AppConfig;

/**
 * QuaviFen 서버에 Ticket 을 발급받고, 지정 서비스에 진입하도록 하는 클라이언트.
 */
@SuppressLint("HandlerLeak")
public class QuaviFenClient {

	/**
	 * Key from the last 200, 201 or 202 reply; setComplete sends it with the 5004 request.
	 */
	String sessionkey;
	
	/**
	 * Field initialisers run before the constructor body, so this takes the baseUrl value from
	 * before the constructor assigns it; updateServer later copies the current baseUrl.
	 */
	private String wseqUrl = QuaviFenClient.baseUrl;
	
	public boolean enabled = true; 
	
	private Context context;
	private QuaviFenView view;

	public Timer timer;
	
	/**
	 * START means idle, TRY means the first check is in flight, PASSPORT means a timed check is
	 * pending; isIdle only tells START from the other two.
	 */
	private int state = QUAVIFEN_STATE_START;	
	
	private final static int QUAVIFEN_STATE_START = 0;
	private final static int QUAVIFEN_STATE_TRY = 1;
	private final static int QUAVIFEN_STATE_PASSPORT = 2;
	
	/**
	 * Extra attempts for the first check after a connection failure; every constructor overwrites
	 * this static, so all clients share it.
	 */
	public static int maxRepairCount = 2;

	// QuaviFen init parameters
	public static String appId;
	public static String baseUrl = "";			// *** 서버Url로 설정 필요 ***
	public static String sessionId;
	public static String extraFlag;
	public static String extraParams;
	
	public static boolean quaviFenOn;
	
	public HttpRequester requester = new HttpRequester();
	
	private String language = "ko";
	
	
	public QuaviFenClient(Context context) {
		this(context, QuaviFenClient.maxRepairCount, QuaviFenClient.quaviFenOn);
	}

	public QuaviFenClient(Context context, int maxRepairCount, boolean quaviFenOn) {
		this(context, QuaviFenClient.baseUrl, maxRepairCount, quaviFenOn);
	}

	/**
	 * All three values go into statics, so a later client replaces them for every existing one;
	 * the fourth argument sets quaviFenOn.
	 */
	public QuaviFenClient(Context context, String baseUrl, int repairCount, boolean quaviFenOn) {
		this.context = context;
		
		QuaviFenClient.baseUrl = baseUrl;
		QuaviFenClient.maxRepairCount = repairCount;
		QuaviFenClient.quaviFenOn = quaviFenOn;
		
		this.view = new QuaviFenView(context, this);
	}
	
	/**
	 * Schedules the next check of the waiting status.
	 */
	final void requestTicket(HashMap<String, String> responseParams, QuaviFenCallback callback) {		
		scheduleCheck(responseParams, callback, 0L);		
	}
	
	
	/**
	 * Shows the wait estimate and arms a one-shot timer that polls with the 5002 request. Run it
	 * on a thread with a Looper, because CheckTask creates its Handler in its constructor.
	 */
	private void scheduleCheck(final HashMap<String, String> responseParams, final QuaviFenCallback callback, long delay) {
		state = QUAVIFEN_STATE_PASSPORT;
		String ttl = responseParams.get("ttl");
		String waitCount = responseParams.get("nwait");
		// Integer division of nwait by ttl: nwait "120" and ttl "5" give 24, shown as "24(s)". A ttl
		// of zero or a missing field shows 0.
		int waitTime = 0;
		try {
			waitTime = Integer.parseInt(waitCount) / Integer.parseInt(ttl);
		} catch (RuntimeException e) {
		}
		view.setStatusText(formatWaitCount(waitCount, language) + " / " + formatWaitTime(waitTime, language));
		String url = baseUrl + "/ts.wseq?opcode=5002&key=" + responseParams.get("key");
		AppConfig.logger.debug("QuaviFen", "[QuaviFen] url = > " + url);
		// Without an explicit delay the server's ttl (in seconds) is used
		if (delay <= 0L) {
			try {
				// A ttl of "5" gives 5000 ms; a ttl that does not parse falls back to 2 s.
				delay = Long.parseLong(ttl) * 1000L;
			} catch (Exception e) {
				delay = 2000L;
			}
		}
		// Only one check may be pending, so the previous timer is cancelled before a new one is
		// armed.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(new CheckTask(url, responseParams, callback), delay);
	}

	private String formatWaitCount(String count, String lang) {
		String text = (lang.equals("en") ? "Delay : " : "\ub300\uae30 : ") + count;
		return text + (lang.equals("en") ? "(p)" : "(\uba85)");
	}

	/**
	 * 7200 gives "2(h)", 3600 gives "60(m)", 90 gives "1(m)" and 60 gives "60(s)"; any language
	 * other than "en" gets the other suffixes.
	 */
	private String formatWaitTime(int seconds, String lang) {
		if (seconds > 3600) {
			return seconds / 3600 + (lang.equals("en") ? "(h)" : "(\uc2dc\uac04)");
		}
		if (seconds <= 60) {
			return seconds + (lang.equals("en") ? "(s)" : "(\ucd08)");
		}
		return seconds / 60 + (lang.equals("en") ? "(m)" : "(\ubd84)");
	}

	/**
	 * Returns to START, removes the overlay and stops polling; no callback is called from here.
	 */
	private void cleanUp() {
		state = QUAVIFEN_STATE_START;
		if (view != null) {
			view.dismiss();
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Sends the first 5101 request on a new thread and handles the reply on a Handler bound to the
	 * calling thread's Looper, so the callbacks run on that thread.
	 */
	final void checkEnter(final QuaviFenCallback callback, final int retryCount) {
		final Handler handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message message) {
				// A reply arriving after isIdle cancelled the wait is dropped.
				if (state == QUAVIFEN_STATE_START) {
					return;
				}
				Object reply = message.obj;
				if (reply == null) {
					// Connection failed: retry after a second until the retry limit is reached
					if (maxRepairCount > retryCount) {
						// With maxRepairCount 2 the request goes out at most three times
						// (retryCount 0, 1, 2), one second apart, before onError.
						AppConfig.logger.debug("QuaviFen", "[QuaviFen] getTidChkEnter repairCount = > " + retryCount);
						postDelayed(new Runnable() {
							@Override
							public void run() {
								checkEnter(callback, retryCount + 1);
							}
						}, 1000L);
						return;
					}
					finishWithError("[QuaviFen] http url connect fail.", callback);
					return;
				}
				HashMap<String, String> result = (HashMap<String, String>) reply;
				int opcode = Integer.parseInt(result.get("opcode"));
				if (opcode == 302) {
					finishWithBlock("[QuaviFen] " + result.get("message"), callback);
					return;
				}
				if (opcode == 500) {
					finishWithError("[QuaviFen] " + result.get("message"), callback);
					return;
				}
				switch (opcode) {
					case 200: {
						// sessionkey must be set before setComplete, which sends it with the 5004
						// request.
						sessionkey = result.get("key");
						updateServer(result.get("ip"), result.get("port"));
						boolean useQuaviFen = quaviFenOn && enabled;
						// onSuccess runs while the overlay is still shown; setComplete dismisses
						// it afterwards.
						callback.onSuccess(result, useQuaviFen);
						setComplete();
						return;
					}
					case 201:
					case 202: {
						sessionkey = result.get("key");
						updateServer(result.get("ip"), result.get("port"));
						// Still waiting: poll again after the ttl from this reply.
						requestTicket(result, callback);
						return;
					}
					default:
						finishWithError("[QuaviFen] Unknown Retrun Code.", callback);
						break;
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				StringBuilder builder = new StringBuilder().append(baseUrl).append("/ts.wseq?opcode=5101&sid=").append(sessionId)
						.append("&aid=").append(appId);
				String extra = "";
				// extraParams is appended right after the aid value, so it must carry its own
				// leading '&'. It is used only when extraFlag is exactly "Y".
				if ("Y".equals(extraFlag)) {
					if (extraParams != null) {
						extra = extraParams;
					}
				}
				String url = builder.append(extra).toString();
				AppConfig.logger.debug("QuaviFen", "[QuaviFen] url = > " + url);
				HashMap<String, String> result = null;
				try {
					String response = requester.get(url);
					AppConfig.logger.debug("QuaviFen", "[QuaviFen] result = > " + response);
					result = parseResult(response);
				} catch (Exception e) {
					AppConfig.logger.debug("QuaviFen", "[QuaviFen] result error = > connect fail");
				}
				// A null result marks a connection failure and leads to the retry branch.
				Message message = handler.obtainMessage(0, result);
				handler.sendMessage(message);
			}
		}.start();
	}

	final void updateServer(String ip, String port) {
		// The address built here is discarded; requests keep using the base URL
		new StringBuffer().append("http://").append(ip).append(":").append(port);
		wseqUrl = baseUrl;
	}

	final void finishWithBlock(String message, QuaviFenCallback callback) {
		cleanUp();
		callback.onRedirect(message);
	}

	final void finishWithError(String message, QuaviFenCallback callback) {
		cleanUp();
		callback.onError(message);
	}

	/**
	 * Parses a server response of the form "opcode:key=value&key=value".
	 */
	public HashMap<String, String> parseResult(String response) {
		// Example: "201:key=k1&nwait=10&ttl=5" gives opcode 201, key k1, nwait 10 and ttl 5. Text
		// after a second ':' is ignored.
		HashMap<String, String> result = new HashMap<>();
		String message;
		// A null or colon-less response becomes opcode 500 with a message, which the handlers pass
		// to onError.
		if (response == null) {
			result.put("opcode", "500");
			message = "[QuaviFen] host result data null.";
		} else {
			String[] parts = response.split(":");
			if (parts.length >= 2) {
				int opcode = Integer.parseInt(parts[0]);
				result.put("opcode", parts[0]);
				// For 500 the text after the colon is kept whole as the message, without splitting
				// it into pairs.
				if (opcode == 500) {
					result.put("message", parts[1]);
				} else {
					String[] pairs = parts[1].split("&");
					for (int i = 0; i < pairs.length; i++) {
						String[] pair = pairs[i].split("=");
						result.put(pair[0], pair[1]);
					}
				}
				return result;
			}
			result.put("opcode", "500");
			message = "[QuaviFen] host result data fail.";
		}
		result.put("message", message);
		return result;
	}

	public String getLanguage() {
		return language;
	}

	/**
	 * When disabled, onSuccess(null, false) is called at once on the caller's thread and no
	 * request is sent. Otherwise the overlay is shown, so call this on the UI thread.
	 */
	public synchronized void start2(QuaviFenCallback callback) {
		boolean useQuaviFen;
		if (quaviFenOn && enabled) {
			useQuaviFen = true;
		} else {
			useQuaviFen = false;
		}
		if (useQuaviFen) {
			state = QUAVIFEN_STATE_TRY;
			view.show();
			checkEnter(callback, 0);
		} else {
			callback.onSuccess(null, useQuaviFen);
		}
	}

	/**
	 * Returns true when nothing is in progress; otherwise stops the waiting and returns false.
	 */
	public boolean isIdle() {
		if (state == QUAVIFEN_STATE_START) {
			return true;
		}
		// Stops the waiting without calling the callback.
		cleanUp();
		return false;
	}

	/**
	 * Dismisses the overlay and reports completion to the server on a background thread; a failed
	 * request is only printed. The overlay's close button also calls this.
	 */
	public synchronized void setComplete() {
		cleanUp();
		new Thread() {
			@Override
			public void run() {
				String url = wseqUrl + "/ts.wseq?opcode=5004&key=" + sessionkey;
				try {
					requester.get(url);
					AppConfig.logger.debug("QuaviFen", "[QuaviFen] url setComplete = > " + url);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * One timed poll. run executes on the Timer thread and posts the parsed reply to a Handler
	 * created with this task, on the thread that called scheduleCheck.
	 */
	public class CheckTask extends TimerTask {
		String url;
		HashMap<String, String> params;
		QuaviFenCallback callback;
		Handler handler;

		public CheckTask(String url, HashMap<String, String> params, QuaviFenCallback callback) {
			this.url = url;
			this.params = params;
			this.callback = callback;
			handler = new Handler() {
				@SuppressWarnings("unchecked")
				@Override
				public void handleMessage(Message message) {
					// A null result re-arms the poll after one second; maxRepairCount is not
					// applied on this path. A reply arriving after isIdle cancelled the wait is
					// dropped.
					if (state == QUAVIFEN_STATE_START) {
						return;
					}
					Object reply = message.obj;
					if (reply != null) {
						HashMap<String, String> result = (HashMap<String, String>) reply;
						int opcode = Integer.parseInt(result.get("opcode"));
						if (opcode != 500) {
							switch (opcode) {
								case 200: {
									sessionkey = result.get("key");
									updateServer(result.get("ip"), result.get("port"));
									boolean useQuaviFen = quaviFenOn && enabled;
									CheckTask.this.callback.onSuccess(result, useQuaviFen);
									setComplete();
									break;
								}
								case 201:
								case 202: {
									sessionkey = result.get("key");
									updateServer(result.get("ip"), result.get("port"));
									requestTicket(result, CheckTask.this.callback);
									break;
								}
								default: {
									finishWithError("[QuaviFen] Unknown Retrun Code.", CheckTask.this.callback);
									break;
								}
							}
						} else {
							finishWithError("[QuaviFen] " + result.get("message"), CheckTask.this.callback);
						}
					} else {
						// Connection failed: check again after a second
						scheduleCheck(CheckTask.this.params, CheckTask.this.callback, 1000L);
					}
				}
			};
		}

		@Override
		public void run() {
			HashMap<String, String> result;
			try {
				String response = requester.get(url);
				AppConfig.logger.debug("QuaviFen", "[QuaviFen] run result = > " + response);
				result = parseResult(response);
			} catch (Exception e) {
				AppConfig.logger.debug("QuaviFen", "[QuaviFen] run result error = > connect fail");
				result = null;
			}
			Message message = handler.obtainMessage(0, result);
			handler.sendMessage(message);
		}
	}
}
