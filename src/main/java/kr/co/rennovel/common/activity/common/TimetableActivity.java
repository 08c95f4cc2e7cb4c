/*
 * Fetches a timetable as XML in the background and draws it as a grid whose first row holds day
 * labels and whose first column holds period labels. loadTimetable builds the request from the
 * sugangGbn extra. Its callback fills the shared fields cells, columnCount, rowCount and cellSize
 * and then notifies TimetableAdapter, which reads the same fields to draw each cell. Tapping a
 * class cell shows its contents in the caption text. A failed fetch offers a retry, and status 999
 * offers a return to login.
 */
package kr.co.rennovel.common.activity.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import kr.co.rennovel.common.AppConfig;
import kr.co.rennovel.common.AppState;
import kr.co.rennovel.common.BaseActivity;
import kr.co.rennovel.common.LayoutIds;
import kr.co.rennovel.common.UrlBuilder;
import kr.co.rennovel.common.ViewIds;
import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.common.lecture.AsyncXmlFetcher;
import kr.co.rennovel.common.lecture.TimeMatrixXmlParser;
import kr.co.rennovel.common.model.ApiResponse;
import kr.co.rennovel.common.model.TimeMatrix;
import kr.co.rennovel.common.model.UnivList;
import kr.co.rennovel.common.view.HeaderView;
import kr.co.rennovel.lib.view.AlertDialogWrapper;
import kr.co.rennovel.lib.view.AlertDialogWrapper.ButtonType;

/*
 * Timetable grid: the first row holds the day labels, the first column holds the
 * period labels, the other cells hold the timetable items.
 */

public class TimetableActivity extends BaseActivity {

	private GridView gridView;
	private TextView contentsText;
	
	private TimetableAdapter adapter;
	/**
	 * Row-major list of cells, index = row * columnCount + column; null is an empty slot, a String
	 * is a label and a TimeMatrix.Item is a class. It stays null until the first successful load.
	 */
	private Object[] cells;
	private TimeMatrix timetable;

	private String gbn;

	/**
	 * Pixel side of each cell: 100 until a load replaces it with the grid width divided by the
	 * column count.
	 */
	private int cellSize = 100;
	
	int rowCount;
	int columnCount;
	
	/**
	 * Index 0 is the blank corner above the period column, so at most seven day columns get
	 * labels; a larger day count would run past this array.
	 */
	String[] dayLabels = { "", "MON", "TUE", "WED", "THU", "FRI", "SAT", "SUN" };
	
	/**
	 * Starts one asynchronous fetch; the progress indicator shown here is dismissed in the
	 * callback or in the catch block.
	 */
	private void loadTimetable() {
		showProgress();

		AppState state = AppState.getInstance();
		UnivList.UnivEntry entry = state.getServerConfig().findUnivByCode(state.getAccount().getCode());
		
		try {
			// "B" selects the basket endpoint; any other value, null included, selects the sugang
			// endpoint.
			String url = UrlBuilder.buildUrl(entry, "B".equals(gbn) ? "/basket?attribute=timeMatrix" : "/sugang?attribute=timeMatrix");

			url += "&sugangGbn="+gbn;
		
			
			TimeMatrixXmlParser parser = new TimeMatrixXmlParser();
			parser.fetchAsync(url, new AsyncXmlFetcher.Callback() {
				@Override
				public void onResult(ApiResponse result) {
					dismissProgress();
					// A null result is treated as a connection failure: the positive button calls
					// loadTimetable again for a fresh fetch, and the negative one just closes the
					// dialog.
					if (result == null) {
						String msg = AppConfig.messages.getText("alert_msg_07");
						AlertDialogWrapper dialog = AlertDialogWrapper.createNotify(TimetableActivity.this, msg);	
						dialog.setPositiveButton(AppConfig.messages.getText("text_reconnect"));
						dialog.setNegativeButton(AppConfig.messages.getText("text_cancel"));
						dialog.setCallback(new AlertDialogWrapper.ButtonCallback() {
							@Override
							public void onButtonClick(ButtonType buttonType) {
								if (ButtonType.POSITIVE==buttonType) {
									loadTimetable();
								}
								else if (ButtonType.NEGATIVE==buttonType) {
									
								}
							}
						});
						dialog.show();
					} else if (result.getStatus()!=999) {
						// Any status other than 999 is taken as data, so the result is expected to
						// be a TimeMatrix.
						timetable = (TimeMatrix) result;
						
						// One extra column and one extra row hold the labels; e.g. 5 days and 9
						// periods give 6 columns, 10 rows and 60 cells.
						columnCount = timetable.getDayCount() + 1 ;
						rowCount = timetable.getTimeCount() + 1 ;

						// Must hold at least timeCount labels, one for each row below the header,
						// or the label loop below throws ArrayIndexOutOfBoundsException.
						String[] periodLabels = timetable.getTimeDisplay().split(",");
						
						// Uses the grid's width at the moment the callback runs, e.g. 720 px over
						// 6 columns gives 120 px cells.
						cellSize = (gridView.getWidth() / columnCount);
						cells = new Object[columnCount * rowCount];

						// first row. day labels MON / TUE ...
						//=====================================================
						for (int c = 0; c < columnCount; c++) {
							cells[c] = dayLabels[c];
						}
						
						// first column. period labels
						//=====================================================
						int periodIndex = 0;
						// Starts after the header row and fills only the positions in column 0,
						// taking the labels in order.
						for (int c = columnCount; c < cells.length; c++) {
							if (c % columnCount == 0) {  // eg columnCount 8개인 경우, 8, 16, 24, ... 일 때 값 넣음
								cells[c] = periodLabels[periodIndex++];
					        }
						}
						gridView.setNumColumns(columnCount);
						
						// timetable items
						//=====================================================
						for (int j = 0; j < timetable.getCount(); j++) {
							TimeMatrix.Item item = timetable.getItem(j);
							// The formula reduces to columnCount * time + day, which places the
							// item at row time, column day; e.g. 6 columns, time 2, day 3 gives 12
							// + 3 = 15. Row 0 and column 0 hold labels, so a time or day of 0
							// overwrites a label, and a later item in the same slot replaces an
							// earlier one.
							int index = (columnCount * (item.getTime() + 1)) - (columnCount-(item.getDay()+1)) -1;
							cells[index] = item;
						}
						
						// Makes the grid read getCount again and redraw with the new cells and
						// cellSize.
						adapter.notifyDataSetChanged();
						
					} else {
						// Status 999: the server's message is shown, and the positive button
						// returns to LoginActivity and clears the activities above it.
						String msg = result.getBody();
						
						AlertDialogWrapper dialog = AlertDialogWrapper.createNotify(TimetableActivity.this, msg);
						dialog.show();
						dialog.setCallback(new AlertDialogWrapper.ButtonCallback() {
							@Override
							public void onButtonClick(ButtonType buttonType) {
								if (ButtonType.POSITIVE==buttonType) {
									Intent intent = new Intent(TimetableActivity.this, LoginActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
									startActivity(intent);
									finish();
								}
							}
						});
					}
				}
			});
		} catch (Exception e) {
			// Reached if building the URL or starting the fetch throws; dismissing the indicator
			// here keeps it from staying on screen.
			e.printStackTrace();
			dismissProgress();
		}
	}

	@Override
	protected void onStartLoad() {
		HeaderView headerView = (HeaderView)findViewById(ViewIds.headerView);
		headerView.setTitle(AppConfig.messages.getText("title_timetable"), true, false);
		
		TextView contentsText = (TextView)findViewById(ViewIds.contentsText);
		String text = AppConfig.messages.getText( "text_selected" );
		String text_default = AppConfig.messages.getText( "text_selected_default" );
		// A non-empty text_selected_default replaces text_selected as the first caption.
		if(!"".equals(AppConfig.messages.getText("text_selected_default")))
			text = text_default;
		
		contentsText.setText(text + " ");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(LayoutIds.timematrix);
		super.onCreate(savedInstanceState);
				
		HeaderView headerView = (HeaderView)findViewById(ViewIds.headerView);
		contentsText = (TextView)findViewById(ViewIds.contentsText);
		
		adapter = new TimetableAdapter(getApplicationContext());
			
		gridView = (GridView)findViewById(ViewIds.gridView); 
		gridView.setAdapter(adapter);

		// Must be set before loadTimetable runs, because it chooses the endpoint and fills the
		// sugangGbn parameter.
		gbn = getIntent().getExtras().getString("sugangGbn");
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Before the first load the adapter reports zero cells, so no click can reach a
				// null array; labels and empty slots show only the caption prefix.
				if(null != cells[position] && cells[position] instanceof TimeMatrix.Item){
					TimeMatrix.Item item = (TimeMatrix.Item) cells[position];
					contentsText.setText(	AppConfig.messages.getText("text_selected") + " " 
								+ item.getContents() );
				} else {
					contentsText.setText( 	"" + AppConfig.messages.getText("text_selected") );
				}
			}
		});
		
		loadTimetable();
	}
	
	/**
	 * Draws cells straight from the activity's fields and holds no data of its own, so it needs
	 * notifyDataSetChanged after those fields change.
	 */
	public class TimetableAdapter extends BaseAdapter { 

		private Context context;
		
		public TimetableAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// Stays zero until a load fills cells, which keeps getView from reading a null array.
			return cells == null ? 0 : cells.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the cell; click handling reads cells directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView;
			
			// New views take the current cellSize minus one pixel; recycled views keep the size
			// they were given when created.
			if (convertView == null) {
				textView = new TextView(context);
				textView.setLayoutParams(new GridView.LayoutParams(cellSize - 1, cellSize - 1));
				textView.setGravity(Gravity.CENTER);
				textView.setTextColor(Color.BLACK);
			} else {
				textView = (TextView)convertView;
			}
			Object cellObj = cells[position];
			
			if (cellObj == null) {
				textView.setBackgroundColor(Color.WHITE);
				textView.setText("");
			} else if (cellObj instanceof String) {
				// header row color
				if(position < columnCount){
					textView.setBackgroundColor(Color.parseColor("#fce9a7"));
				} else { // first column color
					textView.setBackgroundColor(Color.WHITE);
				}
					
				textView.setText((String)cellObj);				
			} else if (cellObj instanceof TimeMatrix.Item) {
				// The item's colour string goes through Color.parseColor, which throws
				// IllegalArgumentException for text it cannot parse; class cells show colour only,
				// and their contents appear on click.
				textView.setBackgroundColor(Color.parseColor(((TimeMatrix.Item) cells[position]).getColor()));
				textView.setText("");
			}

			return textView;
		}
	}
}
