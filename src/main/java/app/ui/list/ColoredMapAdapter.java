/*
 * Renders each map item as a newly inflated TextView whose background and label colors come from
 * the item's fgcolor and bgcolor entries, with its code_disp and name values combined into a
 * styled label by StyleUtils. The item map itself is stored as the view's tag, so code holding the
 * view can get back the row's data.
 */
package app.ui.list;

import app.security.StyleUtils;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Map;

public class ColoredMapAdapter extends ArrayAdapter<Map<String, Object>> {
	private Context context;
	private int layoutRes;

	public ColoredMapAdapter(Context context, int layoutRes) {
		super(context, layoutRes);
		this.context = context;
		this.layoutRes = layoutRes;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TextView view = (TextView) inflater.inflate(layoutRes, parent, false);
		// A color entry that is null, the text "null" or blank falls back to these defaults; a
		// value such as ff0000 becomes #ff0000 before use.
		String color = "#000000";
		String bkcolor = "#ffffff";
		if (!(getItem(position).get("fgcolor") == null
				|| ((String) getItem(position).get("fgcolor")).trim().equals(
						"null") || ((String) getItem(position).get("fgcolor"))
				.trim().equals(""))) {

			color = (String) getItem(position).get("fgcolor");
			if (!color.startsWith("#")) {
				color = "#" + color;
			}
		}
		if (!(getItem(position).get("bgcolor") == null
				|| ((String) getItem(position).get("bgcolor")).trim().equals(
						"null") || ((String) getItem(position).get("bgcolor"))
				.trim().equals(""))) {
			bkcolor = (String) getItem(position).get("bgcolor");
			if (!bkcolor.startsWith("#")) {
				bkcolor = "#" + bkcolor;
			}
		}
		// Color.parseColor throws IllegalArgumentException for a value it cannot parse, so a
		// malformed bgcolor fails the whole row.
		view.setBackgroundColor(Color.parseColor(bkcolor));
		view.setTag(getItem(position));

		view.setText(StyleUtils.buildStyledLabel(
				(String) getItem(position).get("code_disp"),
				(String) getItem(position).get("name"), color));
		return view;
	}

}
