/*
 * Runs the settings screen: four tappable rows (version check, logout, full reset, language
 * change) and a seek bar that sets a timeout in minutes. onCreate tags each row with its index 0–3
 * and gives all of them one click listener, which switches on that tag. onStartLoad fills every
 * label from AppConfig.messages. When confirmed, the logout, reset and language rows end by
 * starting LoginActivity with clear-top flags and finishing this screen. The seek bar writes
 * AppConfig.cacheTimeout in seconds while it moves and saves it to "SaveUserInfo" when released.
 * State is shared through the AppState singleton and static AppConfig fields.
 */
package kr.co.rennovel.common.activity.main;

import app.image.drawable.ImageLoader;
import app.network.AppInfo;
import app.resource.ImageTable;
import app.security.StyleUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;

import kr.co.rennovel.common.AppConfig;
import kr.co.rennovel.common.AppState;
import kr.co.rennovel.common.BaseActivity;
import kr.co.rennovel.common.LayoutIds;
import kr.co.rennovel.common.UrlBuilder;
import kr.co.rennovel.common.ViewIds;
import kr.co.rennovel.common.lecture.AsyncXmlFetcher;
import kr.co.rennovel.common.lecture.MessageXmlParser;
import kr.co.rennovel.common.model.ApiResponse;
import kr.co.rennovel.common.model.UnivList;
import kr.co.rennovel.common.view.HeaderView;
import kr.co.rennovel.lib.view.AlertDialogWrapper;

public class SettingActivity extends BaseActivity
{
	/**
	 * Holds this activity as a Context; set in onCreate and passed to ImageLoader.
	 */
	private Context activity;

	/**
	 * Array index, view tag and switch case in the click listener are the same number, so the
	 * order here decides which action each row triggers.
	 */
	private TableRow[] menuRows = new TableRow[4];

	private SeekBar timeSeekBar;

	/**
	 * Every row shares this listener; it works out which row was tapped from the Integer tag that
	 * onCreate sets, so a view without that tag cannot be routed through here.
	 */
	protected View.OnClickListener itemClickListener = new View.OnClickListener()
	{
        @Override
		public void onClick(View v)
		{
			int idx = (Integer) v.getTag();
            AlertDialogWrapper dialog;
			switch(idx)
			{
				case 0: {
					final AppState state = AppState.getInstance();
					final AppInfo appinfo = new AppInfo(getApplicationContext());
					String appVersion = appinfo.getVersionName();
					String serverVersion = state.getServerConfig().getReleaseVersion();

                    // Uses plain string equality, so any mismatch prompts an update, not only an
                    // older local version; e.g. local "1.2.0" against server "1.1.9" still shows
                    // the update dialog.
                    if (!appVersion.equals(serverVersion))
					{
						// Declared final so the anonymous dialog callback can capture it.
						final String releaseUrl = state.getServerConfig().getReleaseUrl();
						String msg = AppConfig.messages.format("alert_msg_19_an", serverVersion);

						AlertDialogWrapper adw = AlertDialogWrapper.createNotify(SettingActivity.this, msg);
						adw.setPositiveButton(AppConfig.messages.getText("text_update"));
						adw.setCallback(new AlertDialogWrapper.ButtonCallback()
						{
							@Override
							public void onButtonClick(AlertDialogWrapper.ButtonType buttonType)
							{
								if(AlertDialogWrapper.ButtonType.POSITIVE == buttonType)
								{
									Uri uri = Uri.parse(releaseUrl);
									Intent intent = new Intent(Intent.ACTION_VIEW, uri);
									// ACTION_VIEW hands the release URI to whichever installed app
									// handles it.
									startActivity(intent);
								}
							}
						});
						adw.show();
						// Leaves onClick at once; here that has the same effect as the break
						// below.
						return;

					} else {
						String msg = AppConfig.messages.format("alert_msg_20_an", appVersion);
						dialog = AlertDialogWrapper.createNotify(SettingActivity.this, msg);
						dialog.show();
					}
				}
				break;
				case 1:
					dialog = AlertDialogWrapper.createNotify(SettingActivity.this, AppConfig.messages.getText("alert_msg_16"));
					dialog.setPositiveButton(AppConfig.messages.getText("text_ok"));
					dialog.setNegativeButton(AppConfig.messages.getText("text_cancel"));
					dialog.setCallback(new AlertDialogWrapper.ButtonCallback()
					{
						@Override
						public void onButtonClick(AlertDialogWrapper.ButtonType buttonType)
						{
							if(AlertDialogWrapper.ButtonType.POSITIVE == buttonType)
							{
								// Logout runs only on the positive button; the negative branch is
								// empty, so cancelling just closes the dialog.
								logout();
							} else if(AlertDialogWrapper.ButtonType.NEGATIVE == buttonType)
							{

							}
						}
					});
					dialog.show();
					break;
				case 2:
					dialog = AlertDialogWrapper.createNotify(SettingActivity.this, AppConfig.messages.getText("alert_msg_17"));
					dialog.setPositiveButton(AppConfig.messages.getText("text_ok"));
					dialog.setNegativeButton(AppConfig.messages.getText("text_cancel"));
					dialog.setCallback(new AlertDialogWrapper.ButtonCallback()
					{
						@Override
						public void onButtonClick(AlertDialogWrapper.ButtonType buttonType)
						{
							if(AlertDialogWrapper.ButtonType.POSITIVE == buttonType)
							{
								// Image lookup goes back to bundled assets before the downloaded
								// resource folder is deleted below.
								AppConfig.images.source = ImageTable.ImageSource.ASSET;
								// Clears the saved login data; per SharedPreferences, putString
								// with null removes the key, so "choiceLanguage" and "timeOut"
								// disappear instead of becoming empty.
								SharedPreferences pref = getSharedPreferences("SaveUserInfo", Activity.MODE_PRIVATE);
								if (pref != null)
								{
									SharedPreferences.Editor editor = pref.edit();
									editor.putString("univ", "");
									editor.putString("id", "");
									editor.putString("pwd", "");
									editor.putBoolean("saveId", false);
									editor.putBoolean("savePwd", false);
    								editor.putString("choiceLanguage",null);
									editor.putString("timeOut",null);
									// commit writes synchronously, so the cleared values are on
									// disk before LoginActivity starts.
									editor.commit();
								}
								pref = getSharedPreferences("SaveSqliteInfo",Activity.MODE_PRIVATE);
								if (pref != null)
								{
									SharedPreferences.Editor editor = pref.edit();
									editor.putString("dbuniv","");
									editor.putString("dbdate","");
									editor.commit();
								}

								// The cached database file is removed; the result of delete is not
								// checked.
								String path = getFilesDir().getAbsolutePath() + "/sqlite.db";
								File file = new File(path);
								if (file.exists())
									file.delete();
								pref = getSharedPreferences("SaveResourceInfo",Activity.MODE_PRIVATE);
								if (pref != null)
								{
									SharedPreferences.Editor editor = pref.edit();
									editor.putString("resuniv", null);
									editor.putString("resdate", null);
									editor.commit();
								}

								// The whole downloaded resource directory is removed recursively;
								// its stored university/date markers were cleared just above.
								path = getFilesDir().getAbsolutePath() + "/resource/";
								file = new File(path);
								if (file.exists())
								{
									StyleUtils.deleteRecursively(file);
								}

                                AppState.getInstance().getAccount().setForceDownload(false);
								Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
								// With CLEAR_TOP and SINGLE_TOP, an existing LoginActivity in the
								// task is reused and everything above it is dropped; finish() then
								// removes this screen as well.
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								startActivity(intent);
								finish();
							} else if(AlertDialogWrapper.ButtonType.NEGATIVE == buttonType)
							{

							}
						}
					});
					dialog.show();
					break;
				case 3:

					dialog = AlertDialogWrapper.createNotify(SettingActivity.this, AppConfig.messages.getText("alert_msg_27"));
					dialog.setPositiveButton(AppConfig.messages.getText("text_ok"));
					dialog.setNegativeButton(AppConfig.messages.getText("text_cancel"));
					dialog.setCallback(new AlertDialogWrapper.ButtonCallback()
					{
						@Override
						public void onButtonClick(AlertDialogWrapper.ButtonType buttonType)
						{
							if(AlertDialogWrapper.ButtonType.POSITIVE == buttonType)
							{
								// Changing the language clears only "choiceLanguage"; saved
								// credentials and the timeout stay.
								SharedPreferences pref = getSharedPreferences("SaveUserInfo", Activity.MODE_PRIVATE);
								if (pref != null)
								{
									SharedPreferences.Editor editor = pref.edit();
									editor.putString("choiceLanguage",null);
									editor.commit();
								}
                                AppState.getInstance().getAccount().setForceDownload(false);
								Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								startActivity(intent);
								finish();
							} else if(AlertDialogWrapper.ButtonType.NEGATIVE == buttonType)
							{

							}
						}
					});
					dialog.show();
					break;
			}
		}
	};

	//로그아웃
	private void logout()
	{
		// The server is called only when the "logout" setting is exactly "Y"; any other value,
		// including a missing one, takes the local-only branch at the end.
		if ("Y".equals(AppConfig.config.getString("logout" ))) {
			// The progress indicator shown here is dismissed either in the fetch callback or in
			// the catch block.
			showProgress();
			AppState state = AppState.getInstance();
			UnivList.UnivEntry univentry = state.getServerConfig().findUnivByCode(state.getAccount().getCode());
			try {

						// The logout endpoint is built from the current account's university
						// entry.
						String url = UrlBuilder.buildUrl(univentry, "/login?attribute=logout");

						MessageXmlParser client = new MessageXmlParser();
						client.fetch(url, new AsyncXmlFetcher.Callback()
						{
							@Override
							public void onResult(ApiResponse result)
							{
								// Dismissed first so that every result path below starts with the
								// progress indicator gone.
								dismissProgress();

								if (result != null)
								{
									// Status 999: the body is shown, and the positive button goes
									// to login without resetting forceDownload, unlike the 200
									// path.
									if (result.getStatus() == 999)
									{
										AlertDialogWrapper dialog;
										dialog = AlertDialogWrapper.createNotify(SettingActivity.this, result.getBody());
										dialog.show();
										dialog.setCallback(		new AlertDialogWrapper.ButtonCallback()
										{
											@Override
											public void onButtonClick(AlertDialogWrapper.ButtonType buttonType)
											{
												if(AlertDialogWrapper.ButtonType.POSITIVE == buttonType)
												{
													Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
													intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
													startActivity(intent);
													finish();
												}
											}
										});
										return;
									}

									// Status 200: an empty or null body goes straight to login;
									// otherwise the body is shown first and login follows on
									// confirm.
									if (result.getStatus() == 200)
									{
										AppConfig.logger.debug(getClass().getName(), "[logOut] sucess");
										if (result.getBody() == null || "".equals(result.getBody()) )
										{
											AppState.getInstance().getAccount().setForceDownload(false);
											Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
											intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
											startActivity(intent);
											finish();
											return;
										}

										AlertDialogWrapper dialog;
										dialog = AlertDialogWrapper.createNotify(SettingActivity.this, result.getBody());
										dialog.show();
										dialog.setCallback(		new AlertDialogWrapper.ButtonCallback()
										{
											@Override
											public void onButtonClick(AlertDialogWrapper.ButtonType buttonType)
											{
												if(AlertDialogWrapper.ButtonType.POSITIVE == buttonType) // 확인
												{
													AppState.getInstance().getAccount().setForceDownload(false);
													Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
													intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
													startActivity(intent);
													finish();
												}
											}
										});
										return;
									}
									// Any other status only shows the body and leaves the user on
									// this screen.
									AlertDialogWrapper dialog = AlertDialogWrapper.createNotify(SettingActivity.this, result.getBody());
									dialog.show();
								} else {
									// A null result offers a reconnect that calls logout() again,
									// repeating the whole request with a new progress indicator;
									// cancel just closes the dialog.
									AlertDialogWrapper dialog = AlertDialogWrapper.createNotify(SettingActivity.this, AppConfig.messages.getText("alert_msg_07"));
									dialog.setPositiveButton(AppConfig.messages.getText("text_reconnect"));
									dialog.setNegativeButton(AppConfig.messages.getText("text_cancel"));
									dialog.setCallback(new AlertDialogWrapper.ButtonCallback()
									{
										@Override
										public void onButtonClick(AlertDialogWrapper.ButtonType buttonType)
										{
											if(AlertDialogWrapper.ButtonType.POSITIVE == buttonType)
											{
												logout();
											} else if(AlertDialogWrapper.ButtonType.NEGATIVE == buttonType)
											{

											}
										}
									});
									dialog.show();
								}
							}
						});
			}
			catch(Exception e)
			{
				// Exceptions while building the URL or starting the fetch only hide the progress
				// indicator and log; no dialog is shown.
				dismissProgress();
				e.printStackTrace();
			}

		}else
		{
            // Local-only logout: clears the flag and returns to login without contacting the
            // server.
            AppState.getInstance().getAccount().setForceDownload(false);
			Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		}

	}

	/**
	 * <pre>
	 * @name    : onCreate
	 * @comment : 엑티비티가 기동될 때 호출되어 현재 엑티비티의 기본구성을 초기화한다.
	 * @param savedInstanceState 엑티비티 파라미터를 넘기기 위해 사용한다.
	 * </pre>
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.setting);

		activity = this;

		final HeaderView headerView = (HeaderView) findViewById(ViewIds.headerView);
		AppState state = AppState.getInstance();
		// The account's university entry is looked up by code; the check below reads it directly.
		UnivList.UnivEntry univentry = state.getServerConfig().findUnivByCode(state.getAccount().getCode());

        menuRows[0] = (TableRow)findViewById(ViewIds.first_row1);
		menuRows[1] = (TableRow)findViewById(ViewIds.first_row2);
		menuRows[2] = (TableRow)findViewById(ViewIds.first_row3);
		menuRows[3] = (TableRow)findViewById(ViewIds.first_row4);

        // When the entry's flag is "N", the fourth row and its separator are hidden; the loop
        // below still tags that row and attaches the listener.
        if (univentry.getEngYN().equals("N"))
		{
			View line = findViewById(ViewIds.first_row4line);
			menuRows[3].setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}

		for(int i = 0; i < menuRows.length; i++)
		{
			// Tag i matches switch case i in itemClickListener.
			menuRows[i].setTag(i);
			menuRows[i].setOnClickListener(itemClickListener);
		}

		//--------------------------------------------------------------------------------------
		// Image Loader
		ImageView iconReset = (ImageView) findViewById(ViewIds.icon_reset);
		// Icons are loaded by resource name through ImageLoader.
		ImageLoader.create(activity, iconReset, "icon_reset");
		ImageView iconVer = (ImageView) findViewById(ViewIds.icon_ver);
		ImageLoader.create(activity, iconVer, "icon_ver");
		ImageView iconLock = (ImageView) findViewById(ViewIds.icon_lock);
		ImageLoader.create(activity, iconLock, "icon_lock");
		ImageView iconTime = (ImageView) findViewById(ViewIds.icon_time);
		ImageLoader.create(activity, iconTime, "icon_time");
		ImageView iconLanguage = (ImageView) findViewById(ViewIds.icon_language);
		ImageLoader.create(activity, iconLanguage, "icon_language");

		// The upper bound comes from the "max_timeout" config string and is in minutes, because
		// progress is multiplied by 60 below.
		final int maxTimeOut = StyleUtils.parseIntSafe(AppConfig.config.getString("max_timeout"));

		timeSeekBar = (SeekBar) findViewById(ViewIds.barTime);

		timeSeekBar.setMax(maxTimeOut);
		// cacheTimeout is held in seconds, so the bar shows minutes; e.g. 1800 seconds puts the
		// bar at 30.
		timeSeekBar.setProgress((int)(AppConfig.cacheTimeout/60));

		timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {

				// Zero is not allowed: the bar snaps to 1, which calls this method again with
				// progress 1, so the shortest timeout is 60 seconds.
				if(progress == 0)
				{
					seekBar.setProgress(1);
				    return;
				}
				// Converts minutes back to seconds; e.g. progress 15 gives 900, and the label
				// shows 15 followed by the "text_min" text.
				AppConfig.cacheTimeout = progress * 60;
				TextView text = (TextView) findViewById(ViewIds.txtTimeout);
				text.setText( AppConfig.cacheTimeout/60 + AppConfig.messages.getText("text_min"));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Saved only when the user lets go, as a long under "timeOut", the same key that
				// the reset row clears.
				SharedPreferences pref = getSharedPreferences("SaveUserInfo", Activity.MODE_PRIVATE);
				if (pref != null)
				{
					SharedPreferences.Editor editor = pref.edit();
					editor.putLong("timeOut",AppConfig.cacheTimeout);
					editor.commit();
				}
			}
		});

	}

	/**
	 * <pre>
	 * @name    : onStartLoad
	 * @comment : 엑티비티 화면에 보여줄때 호출되며, 헤더 부분을 동적으로 변경한다.
	 * @param 없음
	 * @return  : 없음
	 * </pre>
	 */
	@Override
	protected void onStartLoad()
	{
		final HeaderView headerView = (HeaderView) findViewById(ViewIds.headerView);
		headerView.setTitle(AppConfig.messages.getText("title_setting"), true, false);

        TextView txtSystem = (TextView)findViewById(ViewIds.titleSystem);
        TextView txtSession = (TextView)findViewById(ViewIds.titleSession);

        txtSystem.setText(AppConfig.messages.getText("title_system_mgr"));
        txtSession.setText(AppConfig.messages.getText("title_session_mgr"));

        TextView ver = (TextView)findViewById(ViewIds.txtVer);
		TextView logout = (TextView)findViewById(ViewIds.txtLock);
		TextView reset = (TextView)findViewById(ViewIds.txtReset);
        TextView lang = (TextView)findViewById(ViewIds.txtLang);

		AppInfo appinfo = new AppInfo(getApplicationContext());
		String appVersion = appinfo.getVersionName();

		// The version label shows the installed version name in parentheses after the localized
		// text.
		ver.setText(AppConfig.messages.getText("set_version") + "(" + appVersion + ")");
		logout.setText(AppConfig.messages.getText("set_logout"));
		reset.setText(AppConfig.messages.getText("set_reset"));
        lang.setText(AppConfig.messages.getText("set_lang"));

        TextView time = (TextView)findViewById(ViewIds.txtTime);
		TextView timeout = (TextView)findViewById(ViewIds.txtTimeout);

        time.setText(AppConfig.messages.getText("set_time"));
		// Uses the same seconds-to-minutes division as the seek bar, so label and bar agree when
		// the screen opens.
		timeout.setText(AppConfig.cacheTimeout/60 + AppConfig.messages.getText("text_min"));
	}
}
