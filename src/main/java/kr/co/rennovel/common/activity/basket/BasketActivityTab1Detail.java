/*
 * Shows the server's lecture rows for one lecture code and lets the user save a chosen row to the
 * basket. onCreate reads the CODE, PROF and HAKGWA extras and starts the QuaviFen client for the
 * search action. Its callback calls loadLectureDetail, and resultParser fills the list adapter
 * with the reply. A tap on a row button shows a notice or a confirmation, or calls saveLecture
 * directly. saveLecture runs the QuaviFen client for the save action, then sendSaveRequest posts
 * the save and SaveResponseHandler reacts to the reply. Both QuaviFen setups write the same static
 * QuaviFenClient fields, so the values in force are those of the most recent setup.
 */
package kr.co.rennovel.common.activity.basket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.quavifen.QuaviFenCallback;
import app.quavifen.QuaviFenClient;
import app.security.StyleUtils;
import kr.co.rennovel.common.AppConfig;
import kr.co.rennovel.common.AppConfig.CrudAction;
import kr.co.rennovel.common.AppState;
import kr.co.rennovel.common.BaseActivity;
import kr.co.rennovel.common.LayoutIds;
import kr.co.rennovel.common.StringIds;
import kr.co.rennovel.common.UrlBuilder;
import kr.co.rennovel.common.ViewIds;
import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.common.lecture.AsyncXmlFetcher.Callback;
import kr.co.rennovel.common.lecture.LectureParser;
import kr.co.rennovel.common.lecture.MessageXmlParser;
import kr.co.rennovel.common.model.ApiResponse;
import kr.co.rennovel.common.model.QueryResult;
import kr.co.rennovel.common.model.UnivList;
import kr.co.rennovel.common.view.HeaderView;
import kr.co.rennovel.common.view.RequestLoadingView;
import kr.co.rennovel.lib.view.AlertDialogWrapper;
import kr.co.rennovel.lib.view.AlertDialogWrapper.ButtonCallback;
import kr.co.rennovel.lib.view.AlertDialogWrapper.ButtonType;

/**
 * Basket lecture detail list; lets the user save a lecture to the basket.
 */
public class BasketActivityTab1Detail extends BaseActivity {
	/**
	 * The rest of a status 300 or 301 save reply after its leading message, stored by
	 * SaveResponseHandler. It is passed to the re-sugang web screen and appended to the params of
	 * a confirmed re-save.
	 */
	String extraData;
	private BasketListAdapter adapter;
	/**
	 * Backing list shared with the adapter; adapter.add writes into it, and onDestroy clears it.
	 */
	private List<QueryResult.Row> items;
	/**
	 * Last lecture detail reply, kept after its rows are copied into the adapter.
	 */
	private QueryResult basketResponse;
	/**
	 * One client per screen, used for both the search and the save action; while it is not idle,
	 * onBackPressed ignores the back key.
	 */
	private QuaviFenClient quaviFen;
	/**
	 * Lecture code from the CODE extra; it is URL-encoded wherever it goes into a request.
	 */
	private String lectureCode;
	private String professorCode;
	private String departmentCode;
    /**
     * Read once per instance. When it equals "Y" (any case), saves send the row's section (lectBan) as
     * bunban; otherwise no bunban parameter is sent.
     */
    private String bunbanYn = AppConfig.config.getString("bunbanYN");
	
	
	/**
	 * Same object as this, kept so that callbacks and listeners can build dialogs and intents with
	 * it.
	 */
	private Context activityContext;
	private ListView listView;
	private RequestLoadingView loadingView;
	
	/**
	 * Fetch lecture details from server (/core?attribute=lectureDetail)
	 */
	private void loadLectureDetail() {
		// State 1 is set before every fetch, retries included; resultParser later moves it to 3
		// (no reply), 0 (rows added) or 2 (no rows).
		loadingView.setLoadingState(1);
        // The university entry matching the logged-in account's code gives UrlBuilder its base
        // address.
        UnivList.UnivEntry univ = AppState.getInstance().getServerConfig().findUnivByCode(AppState.getInstance().getAccount().getCode());

		try {
			String baseUrl = UrlBuilder.buildUrl(univ, "/core?attribute=lectureDetail"); 
			String params = "";
			// Only lectCd is encoded; profCd and hakgwa go in raw, and sugangGbn is always B. For
			// example, empty PROF and HAKGWA extras add "&sugangGbn=B&profCd=&hakgwa=" after the
			// encoded code.
			params = params + new String("&lectCd=" + urlEncode(lectureCode));
			params = params + new String("&sugangGbn=B");
			params = params + new String("&profCd=" + professorCode);
			params = params + new String("&hakgwa=" + departmentCode);
	    
			String fullUrl = baseUrl + params;
		    
		    // Use async fetching
		    LectureParser parser = new LectureParser();
		    // The reply arrives later in resultParser, not on this call path.
		    parser.fetchAsync(fullUrl, resultParser);
	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Handles the lecture detail response
     */
    private Callback resultParser = new Callback() {
		@Override
		public void onResult(ApiResponse response) {
			
			// A null reply means no answer came back; reconnect runs loadLectureDetail again, and
			// cancel closes the screen.
			if(response == null) {
				
				loadingView.setLoadingState(3);
				AlertDialogWrapper adw = AlertDialogWrapper.createNotify(BasketActivityTab1Detail.this, AppConfig.messages.getText("alert_msg_07"));
				adw.setPositiveButton(AppConfig.messages.getText("text_reconnect"));
				adw.setNegativeButton(AppConfig.messages.getText("text_cancel"));
				adw.setCallback(new ButtonCallback() {
					
					@Override
					public void onButtonClick(ButtonType btn) {
						if (ButtonType.POSITIVE == btn) {
							loadLectureDetail();
						} else if (ButtonType.NEGATIVE == btn) {
							finish();
						}
					}
				});				
				adw.show();
				
			} else if(response.getStatus() == 999) {
				
				// Status 999 shows the server's body text; a positive press opens LoginActivity,
				// clearing activities above it, and closes this screen.
				AlertDialogWrapper adw = AlertDialogWrapper.createNotify(BasketActivityTab1Detail.this, response.getBody());
				adw.show();
				adw.setCallback(new ButtonCallback() {
					
					@Override
					public void onButtonClick(ButtonType btn) {
						if (ButtonType.POSITIVE == btn) {
							Intent intent = new Intent(BasketActivityTab1Detail.this, LoginActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(intent);
							finish();
						}
					}
				});	
			} else {
				
				// Any other status must be a QueryResult, or this cast throws ClassCastException.
				basketResponse = (QueryResult)response;
				
				if (basketResponse.getCount() > 0) {
					// Rows are appended, not replaced, so the list grows by the reply's count each
					// time this branch runs.
					for (int i = 0; i < basketResponse.getCount(); i++) {
						adapter.add(basketResponse.getRow(i));
					}
					
					 // The list is refreshed once after all rows are added, and then the loading
					 // view is set to state 0.
					 adapter.notifyDataSetChanged();
					 loadingView.setLoadingState(0);
				} else {
					loadingView.setLoadingState(2);
				}
			}
			
		}
    };
	
	/**
	 * Shows progress and posts the save. lectCd is encoded, bunban is added raw only when
	 * non-null, and extraParams is appended as-is, so it has to carry its own leading "&". Retry
	 * and confirm listeners call this again with the stored values.
	 */
	final void sendSaveRequest(String lectCd, String bunban, String extraParams ) {
		showProgress();
		
        UnivList.UnivEntry univ = AppState.getInstance().getServerConfig().findUnivByCode(AppState.getInstance().getAccount().getCode());
        
		try {
		    String baseUrl = UrlBuilder.buildUrl(univ, "/basket?attribute=sugangSave"); 
		    String params = "";
		    params = params + new String("&lectCd=" + urlEncode(lectCd));
		    if (bunban != null) {
		    	params = params + new String("&bunban=" + bunban);
		    }
		    if (extraParams != null) {
		    	params += new String(extraParams);
		    }

		    String fullUrl = baseUrl + params;
		    
		    // Use async fetching
		    MessageXmlParser parser = new MessageXmlParser();
		    // The handler keeps this call's arguments so that its dialogs can resend the same
		    // request.
		    parser.fetchAsync(fullUrl, new SaveResponseHandler(this, lectCd, bunban, extraParams));
		    
		} catch (Exception e) {
			// No reply callback will run after a failure here, so the progress shown above is
			// dismissed at this point.
			dismissProgress();
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onStartLoad() {
        // Sets the basket title in the shared header view.
        HeaderView headerView = (HeaderView) findViewById(ViewIds.headerView);
		headerView.setTitle(AppConfig.messages.getText("title_basket"), true, false);
	}	
	
	@Override
	public void onBackPressed() {
		// Back presses are ignored while the QuaviFen client is not idle.
		if(!quaviFen.isIdle()) return;
		
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(LayoutIds.basket_tab1detail);

		super.onCreate(savedInstanceState);
		
		activityContext = this;

        quaviFen = new QuaviFenClient(this);
		
        HeaderView headerView = (HeaderView) findViewById(ViewIds.headerView);
		
		// The launching intent must carry extras, or b is null and the next line throws.
		Bundle b      = getIntent().getExtras();
		
		lectureCode = b.getString("CODE");
		professorCode = b.getString("PROF");
		departmentCode = b.getString("HAKGWA");	
		
		// Without these defaults, string concatenation would put the text "null" into the profCd
		// and hakgwa parameters.
		if(professorCode == null) professorCode = "";
		if(departmentCode == null) departmentCode = "";
		items = new ArrayList<QueryResult.Row>();
		listView = (ListView)findViewById(ViewIds.searchList);
		
		loadingView = (RequestLoadingView)findViewById(ViewIds.requestLoadingView);
		
		// The layout id passed here is only the ArrayAdapter default; getView inflates its own
		// layouts.
		adapter = new BasketListAdapter(this, LayoutIds.simple_list_item_view_type02, items);

		listView.setAdapter(adapter);	

        AppState.getInstance().getServerConfig().findUnivByCode(AppState.getInstance().getAccount().getCode());		
		
		//quavifen
		setupQuaviFen();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the rows the adapter held once the activity is torn down.
		items.clear();
	}	
	
	
	/**
	 * Builds each row from its Row data: a background colour, one or two buttons chosen by
	 * btnSecond, and styled text from StyleUtils.buildStyledItem. Each button tags itself with its
	 * side and its row, so one click listener serves every row.
	 */
	public class BasketListAdapter extends ArrayAdapter<QueryResult.Row> {
		private Context context;
		
		public BasketListAdapter(Context context, int textViewResourceId, List<QueryResult.Row> objects) {
			super(context, textViewResourceId, objects);
			this.context = context;
		}

		// Rows with a time state use the two-button layout, so ListView recycles a view only into
		// a row of the same layout.
		@Override
		public int getViewTypeCount() { return 2; }

		/**
		 * Type 0 is the two-button layout and type 1 the single one; a null btnSecond also counts
		 * as non-empty and picks type 0, matching the layout choice in getView.
		 */
		@Override
		public int getItemViewType(int position) { return !"".equals(getItem(position).getBtnSecond()) ? 0 : 1; }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final QueryResult.Row item = this.getItem(position);
			
			// White background and black text are the defaults when the row gives no colour.
			String prevBackColor = "#ffffff";
			String prevTextColor = "#000000";
			String leftState = "";
			String rightState = "";
			
			if(item.getFgcolor()!=null && item.getFgcolor()!=null ) {
				String fgColor = item.getFgcolor();
				if(fgColor!=null) {
					if(!fgColor.startsWith("#"))
						fgColor = "#"+fgColor;
					prevTextColor = fgColor;
				}
			}
			
			// A bgcolor such as "ffcc00" becomes "#ffcc00", a form Color.parseColor accepts; null
			// or empty keeps white. A value parseColor cannot read makes it throw
			// IllegalArgumentException.
			if(item.getBgcolor()!=null && !item.getBgcolor().equals("") ) {
				String bgColor  = item.getBgcolor();
				if(bgColor!=null) {
					if(!bgColor.startsWith("#"))
						bgColor = "#"+bgColor;
					prevBackColor = bgColor;
				}
			}
			
			
			ViewHolder viewHolder;
			
			// "E" gives the enabled style, "D" the disabled style and "R" hides the button; any
			// other value leaves the button as the recycled view had it.
			leftState = item.getBtnFirst();
			rightState = item.getBtnSecond();
			
			// The two-button layout is inflated only when the time state is non-empty. A recycled
			// view keeps the layout it was first inflated with; getItemViewType hands it only to
			// rows of that layout.
			if(convertView == null) {
				viewHolder = new ViewHolder() ;
				
				// The context is the activity passed to the constructor, which is why the cast to
				// Activity holds.
				LayoutInflater mInflater = ((Activity)context).getLayoutInflater();
				
				if(!"".equals(rightState)){// if terms of right  
					convertView = mInflater.inflate(LayoutIds.simple_list_item_view_type02_new, null, true);
					viewHolder.primaryButton = (Button) convertView.findViewById(ViewIds.button); //terms of left
					viewHolder.secondaryButton = (Button) convertView.findViewById(ViewIds.button2);
				} else {		
					convertView = mInflater.inflate(LayoutIds.simple_list_item_view_type02, null);
					viewHolder.primaryButton = (Button) convertView.findViewById(ViewIds.button); //terms of left
				}	
				
				viewHolder.textView = (TextView) convertView.findViewById(ViewIds.text); //text-View contents
				
				
				convertView.setTag(viewHolder);
				
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			//set Bg color
			convertView.setBackgroundColor(Color.parseColor(prevBackColor));
			
			if("R".equals(leftState)) { //disuse terms of left
				viewHolder.primaryButton.setVisibility(View.GONE);
			} else if("E".equals(leftState) || "D".equals(leftState)){
				//set terms of left
				if("E".equals(leftState)){
					StyleUtils.applyButtonStyle(viewHolder.primaryButton, AppConfig.config.getString("btn_bk_save_1_enable"));
				}else if("D".equals(leftState)){
					StyleUtils.applyButtonStyle(viewHolder.primaryButton, AppConfig.config.getString("btn_bk_save_1_disable"));
				}
				viewHolder.primaryButton.setVisibility(View.VISIBLE);
				// Tags are read back in buttonClickListener: tag_gbn tells which side was pressed
				// and tag_lecture holds the row.
				viewHolder.primaryButton.setTag(StringIds.tag_gbn, "1"); //left info input
				viewHolder.primaryButton.setTag(StringIds.tag_lecture, item);
				viewHolder.primaryButton.setOnClickListener(buttonClickListener);
			}
			
			if("R".equals(rightState)) { //disuse terms of right
				viewHolder.secondaryButton.setVisibility(View.GONE);
				// With the right button hidden, the left button is centred in the row; the enabled
				// and disabled branch below removes this rule again.
				RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) viewHolder.primaryButton.getLayoutParams();
                params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
				viewHolder.primaryButton.setLayoutParams(params);  
			} else if("E".equals(rightState) || "D".equals(rightState)){
				//set terms of right
				if("E".equals(rightState)){
					StyleUtils.applyButtonStyle(viewHolder.secondaryButton, AppConfig.config.getString("btn_bk_save_2_enable"));
				}else if("D".equals(rightState)){
					StyleUtils.applyButtonStyle(viewHolder.secondaryButton, AppConfig.config.getString("btn_bk_save_2_disable"));
				}				
				// A recycled view may still carry the centring of a row whose right button was hidden.
				RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) viewHolder.primaryButton.getLayoutParams();
				params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
				viewHolder.primaryButton.setLayoutParams(params);
				viewHolder.secondaryButton.setVisibility(View.VISIBLE);
				viewHolder.secondaryButton.setTag(StringIds.tag_gbn, "2"); //right info input
				viewHolder.secondaryButton.setTag(StringIds.tag_lecture, item);
				viewHolder.secondaryButton.setOnClickListener(buttonClickListener);
			}

			
			// The row's text is built from the whole Row object rather than from a single field.
			Spanned text = StyleUtils.buildStyledItem(item);
			
			viewHolder.textView.setText(text);
			
			return convertView;
			
		}
		
		/**
		 * The left side uses btnFirst, msgFirst (message when disabled) and paramFirst (extra
		 * params). The right side uses btnSecond, msgSecond and paramSecond. Any other side tag
		 * saves with no extra params.
		 */
		protected View.OnClickListener buttonClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final QueryResult.Row item = (QueryResult.Row)v.getTag(StringIds.tag_lecture);
				String gbn = (String)v.getTag(StringIds.tag_gbn);
				
				final String term = item.getBtnFirst();
				final String time = item.getBtnSecond();
				String disableStr = item.getMsgFirst();
				String rightDisableStr = item.getMsgSecond();
				String extraParams = item.getParamFirst();
				String rightExtraParams = item.getParamSecond();
				boolean isDisableMsg;  //disabled button only shows its message
				
				if ("1".equals(gbn)) { // is left
					isDisableMsg = "D".equals(term);
				}else if ("2".equals(gbn)) { //is right
					isDisableMsg = "D".equals(time);
					disableStr = rightDisableStr;
					extraParams = rightExtraParams;
				} else {
					isDisableMsg = false;
					disableStr = null;
					extraParams = null;
				}
 
				AlertDialogWrapper adw = null;
				
				// A disabled button only shows its message, or does nothing when that message is
				// null; it never saves.
				if (isDisableMsg) {
					if (disableStr == null) return;					
					adw = AlertDialogWrapper.createNotify(BasketActivityTab1Detail.this, disableStr);
				}else {

			        AppState appState = AppState.getInstance();
			        appState.getServerConfig().findUnivByCode(appState.getAccount().getCode());						
					
					// confirm message before saving
					if(item.getMessage() != null && !item.getMessage().equals("") && !item.getMessage().equals("null")) {
						adw = AlertDialogWrapper.createNotify(BasketActivityTab1Detail.this, item.getMessage());
						adw.setPositiveButton(AppConfig.messages.getText("text_ok"));
						adw.setCancelButton(AppConfig.messages.getText("text_cancel"));
						
						final String confirmParams = extraParams;
						adw.setCallback(new ButtonCallback() {
							@Override
							public void onButtonClick(ButtonType btn) {
								if (btn == ButtonType.POSITIVE) {
									// With bunbanYN "y" and lectBan "02", bunban is "02"; with "N"
									// it is null, and sendSaveRequest leaves the bunban parameter
									// out.
									saveLecture(item.getCode(), bunbanYn.equalsIgnoreCase("Y") ? item.getLectBan() : null, confirmParams);
								}
							}
						});
					} else {
						saveLecture(item.getCode(), 
								bunbanYn.equalsIgnoreCase("Y") ? item.getLectBan() :null, extraParams);
						// Returns here because no dialog was built for the direct save.
						return;
					}
				}

				// Shows either the disabled-button notice or the confirmation built above.
				adw.show();
			}
		};
		
		

	}	
	
	/**
	 * Caches a row's views on the row itself; secondaryButton stays null for the single-button
	 * layout.
	 */
	static class ViewHolder {
		Button primaryButton;
		TextView textView;
		Button secondaryButton;
	}
	

	
	/**
	 * Opens BasketActivityReSugangWeb with the encoded lecture code, the raw section and
	 * extraData, then closes this screen. SaveResponseHandler and ErrorDialogListener call it
	 * after a status 300 reply.
	 */
	protected void openReSugangWeb(String lectCd, String bunban) {

		Intent web = new Intent(activityContext, BasketActivityReSugangWeb.class);
		try {
			web.putExtra("lectCd", urlEncode(lectCd));
			web.putExtra("bunban", bunban);
			web.putExtra("extra", extraData);
		} catch (Exception e) {
			// If encoding throws, bunban and extra are not put either, but the web screen still
			// starts.
			AppConfig.logger.debug("hee", "error"+e.getMessage());
		}
		
		startActivity(web);
		finish();

		

	}

	/**
	 * Configures the shared QuaviFen client for the search action and starts it. The lecture list
	 * loads on success and also on error, so a funnel failure does not block the screen; a
	 * redirect only shows a block notice.
	 */
	public void setupQuaviFen() {
	    // Quavifen client    
        if (QuaviFenClient.quaviFenOn){
        	 // The SEARCH code selects this action's part of each comma-separated config value and
        	 // its character in nfPageBasket.
        	 int intAction = CrudAction.SEARCH.getCode();    	 
        	// Module
            QuaviFenClient.sessionId = StyleUtils.getSplitPart(AppConfig.config.getString("nfSidBasket"), intAction, ",");
            
            // App Id
            QuaviFenClient.appId = StyleUtils.getSplitPart(AppConfig.config.getString("nfAidBasket"), intAction, ",");
            
            // Key Value Param
            QuaviFenClient.extraFlag = StyleUtils.getSplitPart(AppConfig.config.getString("nfBidBasket"), intAction, ",");    
            
            // These QuaviFenClient fields are static and shared. saveLecture overwrites them with
            // the save action's values.
            QuaviFenClient.extraParams = AppState.getInstance().getAccount().getNid();            
            
            // Operation ON / OFF
            String quavifenYn = AppConfig.config.getString("nfPageBasket");
            // An 'N' at the action's index disables the client; a null value, or a string too
            // short to reach that index, leaves it enabled.
            if(quavifenYn != null && quavifenYn.length() > intAction && quavifenYn.charAt(intAction) == 'N') {
            	quaviFen.setEnabled(false);
            }else{
            	quaviFen.setEnabled(true);
            }
        }			
		
		// Error and success both load the list; only a redirect leaves the list unloaded and shows
		// the block notice.
		QuaviFenCallback callback = new QuaviFenCallback() {
			@Override
			public void onError(String errorMessage) {
				loadLectureDetail();
			}
			
			@Override
			public void onSuccess(HashMap<String, String> params, boolean quaviFenUsed) {
				loadLectureDetail();
			}
			
			@Override
			public void onRedirect(String redirectUrl) {
				AlertDialogWrapper adw = AlertDialogWrapper.create(activityContext,
						AppConfig.messages.getText("alert_title_quavifen_block"),
						AppConfig.messages.getText("alert_msg_quavifen_block"));
				adw.show();
			}
		};		
		// The list load starts only from this callback, so nothing appears until the client
		// answers.
		quaviFen.start2(callback);		
	}
	
		
	
	/**
	 * Same QuaviFen setup as setupQuaviFen, but for the save action. The save request is sent on
	 * both success and error.
	 */
	public void saveLecture(final String lectCd, final String bunban, final String extraParams ) {

        if (QuaviFenClient.quaviFenOn) {
    	 int intAction = CrudAction.SAVE.getCode();    	 
    	// Module
        QuaviFenClient.sessionId = StyleUtils.getSplitPart(AppConfig.config.getString("nfSidBasket"), intAction, ",");
        
        // App Id
        QuaviFenClient.appId = StyleUtils.getSplitPart(AppConfig.config.getString("nfAidBasket"), intAction, ",");
        
        // Key Value Param
        QuaviFenClient.extraFlag = StyleUtils.getSplitPart(AppConfig.config.getString("nfBidBasket"), intAction, ",");    
        
        QuaviFenClient.extraParams = AppState.getInstance().getAccount().getNid();            
        
        // Operation ON / OFF
        String quavifenYn = AppConfig.config.getString("nfPageBasket");
        // Same rule as the search setup, but checked at the SAVE code's index.
        if(quavifenYn != null && quavifenYn.length() > intAction && quavifenYn.charAt(intAction) == 'N') {
        	quaviFen.setEnabled(false);
        }else{
        	quaviFen.setEnabled(true);
        }
        }
		
		// Error and success both send the save; a redirect shows the block notice and nothing is
		// saved.
		QuaviFenCallback callback = new QuaviFenCallback() {
			@Override
			public void onError(String errorMessage) {
				sendSaveRequest(lectCd, bunban, extraParams);
			}
			
			@Override
			public void onSuccess(HashMap<String, String> params, boolean quaviFenUsed) {
				sendSaveRequest(lectCd, bunban, extraParams);
			}
			
			@Override
			public void onRedirect(String redirectUrl) {
				AlertDialogWrapper adw = AlertDialogWrapper.create(activityContext,
						AppConfig.messages.getText("alert_title_quavifen_block"),
						AppConfig.messages.getText("alert_msg_quavifen_block"));
				adw.show();
			}
		};		
		quaviFen.start2(callback);		
	}	

}
