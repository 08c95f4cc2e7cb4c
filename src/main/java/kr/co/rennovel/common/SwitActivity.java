/*
 * Splash screen that starts the app: it marks AppState ready, restores the saved language, loads
 * the image, message and string tables from XML assets, and on each onStart requests a UnivList
 * from one of UrlBuilder.univListUrls. A non-empty list is stored in AppState and, three seconds
 * later, the handler checks for root and an existing login, then opens LoginActivity or closes.
 * Failed requests move through the URL list, automatically at first and then at the user's choice.
 * Launching any activity from here also finishes this one.
 */
package kr.co.rennovel.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.IOException;

import app.network.NetworkChecker;
import app.resource.xml.ResourceXmlLoader;
import app.security.RootDetector;
import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.common.lecture.UnivXmlFetcher;
import kr.co.rennovel.common.lecture.AsyncXmlFetcher;
import kr.co.rennovel.common.model.ApiResponse;
import kr.co.rennovel.common.model.UnivList;
import kr.co.rennovel.lib.view.AlertDialogWrapper;
import kr.co.rennovel.lib.view.AlertDialogWrapper.ButtonCallback;
import kr.co.rennovel.lib.view.AlertDialogWrapper.ButtonType;

public class SwitActivity extends BaseActivity {
	
	private Context				context;

	private Handler				handler;

    static {
        // A missing "native-lib" makes class initialization fail with UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
	}

	@Override
	protected void onStartLoad() { }

	public void startActivity(Intent intent) {
		super.startActivity(intent);

		// 화면이동시 현재 스플래시 Activity 제거
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must precede super.onCreate, which kills the process while AppState.ready is false.
		AppState.getInstance().ready = true;

		super.onCreate(savedInstanceState);

		context = this;

		// 기본 데이터 로드
		SharedPreferences pref = getSharedPreferences("SaveUserInfo", MODE_PRIVATE);

		if (pref != null) {
			String id = pref.getString("id", "");
			AppConfig.language = pref.getString("choiceLanguage", "ko");

		}

		// The three loads share one try, so an asset that fails to open skips the remaining ones.
		try {
			ResourceXmlLoader.loadImages(SwitActivity.this, getApplicationContext().getAssets().open("images.xml"), AppConfig.images, false);
			ResourceXmlLoader.loadMessages(SwitActivity.this, getApplicationContext().getAssets().open("messages.xml"), AppConfig.messages, false);
			ResourceXmlLoader.loadStrings(SwitActivity.this, getApplicationContext().getAssets().open("config.xml"), AppConfig.config, false);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		// Built on the main thread, so connectHost's delayed message arrives here; its content is
		// ignored.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				if(RootDetector.isRooted()) {

					Toast.makeText(context, AppConfig.messages.getText("alert_msg_12"), Toast.LENGTH_SHORT).show();
					finish();
				} else {
					SessionChecker checker = new SessionChecker(context);
					boolean login = checker.isLoggedIn();
					if(!login) {
						Intent intent = new Intent(SwitActivity.this, LoginActivity.class);
						startActivity(intent);
					} else {
						Toast.makeText(context, AppConfig.messages.getText("alert_msg_13"), Toast.LENGTH_SHORT).show();
						finish();
					}
				}

			}
				
		};
		
	}

	// 재시도 횟수가 적으면 바로 다시 요청하고, 그 외에는 사용자에게 재접속 여부를 묻는다
	private void showRetryDialog() {
		// retryCount is static and spans calls: with four URLs, indices 0, 1 and 2 are tried
		// unasked, then the dialog appears at count 3; Reconnect tries index 3, and the next
		// Reconnect wraps to index 0 with the count back at 1, so automatic retries resume.
		if(UrlBuilder.retryCount < 3) {
			connectHost();
			Toast.makeText(context, "대학정보 가져오는 중 ... ", Toast.LENGTH_LONG).show();

		} else {
			AlertDialogWrapper dlgWarn = AlertDialogWrapper.createNotify(this, AppConfig.messages.getText("alert_msg_01"));
			dlgWarn.setPositiveButton(AppConfig.messages.getText("text_reconnect"));
			dlgWarn.setNegativeButton(AppConfig.messages.getText("text_cancel"));
			dlgWarn.setCallback(new ButtonCallback() {

				@Override
				public void onButtonClick(ButtonType type) {

					if (ButtonType.POSITIVE == type) {

						connectHost();

					} else if (ButtonType.NEGATIVE == type) {

						finish();
					}
				}

			});

			dlgWarn.show();
		}
	}

	private void connectHost() {
		NetworkChecker networkChecker = new NetworkChecker(this.getApplicationContext());
		if(networkChecker.isConnected()) {
			AppConfig.logger.debug(this.getClass().getName(), "Network Alive");
			if (UrlBuilder.retryCount >= UrlBuilder.univListUrls.length) {
				UrlBuilder.retryCount = 0;
			}
			UnivXmlFetcher univXmlFetcher = new UnivXmlFetcher();
			univXmlFetcher.fetchAsync(UrlBuilder.univListUrls[UrlBuilder.retryCount++], new AsyncXmlFetcher.Callback() {
				@Override
				public void onResult(ApiResponse response) {
					if(response != null) {
						AppState appState = AppState.getInstance();
						UnivList univList = (UnivList) response;
						if (univList != null && univList.getUnivCount() > 0) {
							// The list is stored at once; only the root and login checks wait
							// three seconds.
							handler.sendEmptyMessageDelayed(0, 3000L);
							appState.setServerConfig(univList);
						} else {
							AppConfig.logger.error(getLocalClassName(), "host univ xml error");
							showRetryDialog();
						}
					} else {
						showRetryDialog();
					}
				}
			});

		} else {
			AppConfig.logger.debug(this.getClass().getName(), "Network Die");
			AlertDialogWrapper dialog = AlertDialogWrapper.createNotify(this, AppConfig.messages.getText("alert_msg_02"));
			dialog.show();

			dialog.setCallback(new AlertDialogWrapper.ButtonCallback() {
				@Override
				public void onButtonClick(AlertDialogWrapper.ButtonType type) {
					if(AlertDialogWrapper.ButtonType.POSITIVE == type) {
						finish();
					}
				}
			});
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Runs after the no-op onStartLoad, so every return to this screen issues a new request.
		connectHost();
	}

}
