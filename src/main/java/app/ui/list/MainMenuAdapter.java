/*
 * Backs the main menu list: addItem stores icon, title and subtitle strings, and getView turns
 * each entry into a row with an icon, a two-line styled label, an arrow image and a
 * state-dependent background. Title and subtitle are "@"-delimited records, where part 0 is the
 * shown text and part 4 of the title is the row's background color. Row heights split the screen
 * height, less the status bar and a 54dp band, into one more share than there are items.
 */
package app.ui.list;

import app.security.StyleUtils;
import app.image.drawable.ImageLoader;
import app.ui.list.model.MenuItem;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.rennovel.common.AppConfig;
import kr.co.rennovel.common.LayoutIds;
import kr.co.rennovel.common.ViewIds;

public class MainMenuAdapter extends BaseAdapter {

	private ArrayList<MenuItem> items = new ArrayList<MenuItem>();

	public void addItem(String icon, String title, String subtitle) {
		MenuItem item = new MenuItem();
		item.setTitle(title);
		item.setSubtitle(subtitle);
		item.setIcon(icon);
		items.add(item);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = parent.getContext();

		// A recycled convertView is reused and only a null one is inflated, so every view below
		// must be set again on each call.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(LayoutIds.main_item, parent, false);
		}
		ImageView mainImg = (ImageView) convertView
				.findViewById(ViewIds.menuImage);
		TextView mainText = (TextView) convertView
				.findViewById(ViewIds.menuName);
		ImageView arrow = (ImageView) convertView.findViewById(ViewIds.subImage);

		MenuItem mainItem = items.get(position);

		// title and subtitle hold "@"-separated parts
		String title = StyleUtils.getSplitPart(mainItem.getTitle(), 0, "@");

		String bkcolor = StyleUtils.getSplitPart(mainItem.getTitle(), 4, "@");

		String subtitle = StyleUtils.getSplitPart(mainItem.getSubtitle(), 0,
				"@");
		// The state drawable pairs the row's own color with the configured main foreground color;
		// Color.parseColor throws if either string is not a valid color.
		String fgcolor = AppConfig.config.getString("fgcolor_main");
		// set background process
		convertView.setBackgroundDrawable(StyleUtils.createStateDrawable(
				new ColorDrawable(Color.parseColor(bkcolor)),
				new ColorDrawable(Color.parseColor(fgcolor))));

		// set image process
		ImageLoader.create(context, mainImg, mainItem.getIcon());

		// set main text's color process
		SpannableStringBuilder titleText = null, subtitleText = null;
		// A failure building either span is logged and leaves that part null, so the other part
		// can still be built.
		try {
			titleText = StyleUtils.buildSpannableText(mainItem.getTitle(), title);
		} catch (Exception e) {
			AppConfig.logger.debug("hee", e.getMessage());
		}
		try {
			subtitleText = StyleUtils.buildSpannableText(mainItem.getSubtitle(),
					subtitle);
		} catch (Exception e) {
			AppConfig.logger.debug("hee", e.getMessage());
		}

		mainText.setText(TextUtils.concat(TextUtils.concat(titleText, " \n", subtitleText)));

		// set arrow process
		ImageLoader.create(context, arrow, "main_arrow_right");

		int statusBarHeight = StyleUtils.getStatusBarHeight(context);
		DisplayMetrics dm = parent.getResources().getDisplayMetrics();
		int toHeight = dm.heightPixels - statusBarHeight - StyleUtils.dpToPx(54);
		StyleUtils.dpToPx(54);
	
		// Example: a 1920px screen with a 72px status bar and 54dp at 162px leaves 1686px; with 5
		// items that is 1686 / 6 = 281, so each row is 273px high.
		int rowHeight = toHeight / (getCount() + 1);

		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.WRAP_CONTENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		params.height = rowHeight - 8;
		convertView.setLayoutParams(params);

		return convertView;
	}

}
