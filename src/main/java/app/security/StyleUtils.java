/*
 * Builds styled text, drawables and sizes for views from compact style strings whose fields are
 * separated by "@". These strings come from shared config keys, and getSplitPart extracts each
 * field. applySpanStyles is the core text styler: buildStyledLabel and buildStyledItem parse HTML
 * fields and pass each one through it. Button and rounded-shape helpers reuse createStateDrawable
 * so that selected and pressed states show a second look. A few file, asset, status-bar and
 * number-parsing helpers fall back to zero or return early on missing input.
 */
package app.security;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import kr.co.rennovel.common.AppConfig;
import kr.co.rennovel.common.model.QueryResult;
import kr.co.rennovel.common.view.SearchView;

public class StyleUtils
{
	/**
	 * StateListDrawable uses the first entry whose states match, so selected and pressed come
	 * before enabled; a pressed, enabled view shows the pressed drawable.
	 */
	public static StateListDrawable createStateDrawable(Drawable normal, Drawable pressed)
	{
		StateListDrawable stateDrawable = new StateListDrawable();
		stateDrawable.addState(new int[]{android.R.attr.state_selected}, pressed);
		stateDrawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
		stateDrawable.addState(new int[]{android.R.attr.state_enabled}, normal);

		return stateDrawable;
	}

	public static StateListDrawable createColorStateDrawable(String normalColor, String pressedColor)
	{
		// Each corner takes an x and a y radius of 12 pixels. With a null inset, RoundRectShape
		// draws a filled rounded rectangle.
		float[] outerRadius = {12, 12, 12, 12, 12, 12, 12, 12};
		float[] innerRadius = {12, 12, 12, 12, 12, 12, 12, 12};

		ShapeDrawable normalShape = new ShapeDrawable(new RoundRectShape(outerRadius, null, innerRadius));
		normalShape.getPaint().setColor(Color.parseColor(normalColor));
		ShapeDrawable pressedShape = new ShapeDrawable(new RoundRectShape(outerRadius, null, innerRadius));
		pressedShape.getPaint().setColor(Color.parseColor(pressedColor));

		StateListDrawable stateDrawable = new StateListDrawable();
		stateDrawable.addState(new int[]{android.R.attr.state_selected}, pressedShape);
		stateDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedShape);
		stateDrawable.addState(new int[]{android.R.attr.state_enabled}, normalShape);

		return stateDrawable;
	}

	/**
	 * Children are deleted before their directory, since File.delete does not remove a non-empty
	 * directory. Results of delete are ignored.
	 */
	public static void deleteRecursively(File file)
	{
		if(file == null)
		{
			return;
		}

		if(file.isDirectory())
		{
			for(File child: file.listFiles())
			{
				if(child != null)
				{
					deleteRecursively(child);
				}
			}
		}

		file.delete();
	}

	public static int dpToPx(int dp)
	{
		// Multiplies by the system display density and truncates, so 16dp at density 2.0 gives 32,
		// and 3dp at 1.5 gives 4.
		return (int)(dp * Resources.getSystem().getDisplayMetrics().density);
	}

	/**
	 * Opens the path relative to the app's assets folder and decodes it into a bitmap. The
	 * drawable is tied to the context's resources so it scales for the screen density.
	 */
	public static Drawable loadAssetDrawable(String location, Context context)
	{
		AssetManager am = context.getAssets();
		InputStream is = null;

		try
		{
			is = am.open(location);
		}
		catch(IOException ex)
		{
			ex.printStackTrace();
		}

		Bitmap bitmap = BitmapFactory.decodeStream(is);

		return new BitmapDrawable(context.getResources(), bitmap);
	}

	/**
	 * Returns the part at index, or "" for null or empty text or an index past the last part. For
	 * example, ("bold@14@#FF0000", 1, "@") gives "14". The separator is a regex, and String.split
	 * drops trailing empty parts.
	 */
	public static String getSplitPart(String text, int index, String splitCharacter)
	{
		String result = "";

		if(text != null && !"".equals(text))
		{
			String[] textArray = text.split(splitCharacter);

			for(int i = 0; i < textArray.length; i++)
			{
				if(i == index)
				{
					result = textArray[i];
					break;
				}
			}
		}

		return result;
	}

	/**
	 * The disp part keeps the color from its own style, while the name part is forced to fgColor
	 * when one is given. The two are joined with a space.
	 */
	public static Spanned buildStyledLabel(String disp, String name, String fgColor)
	{
		SpannableStringBuilder dispText = applySpanStyles(AppConfig.config.getString("style_viewer_disp"), Html.fromHtml(disp), null);
		SpannableStringBuilder nameText = applySpanStyles(AppConfig.config.getString("style_viewer_name"), Html.fromHtml(name), fgColor);

		return (Spanned)TextUtils.concat(dispText, " ", nameText);
	}

	public static Spanned buildStyledItem(QueryResult.Row row)
	{
		String disp = row.getCodeDisp();
		String name = row.getName();
		String contents = row.getContents();

		// Turns a literal backslash followed by n into <br>, so Html.fromHtml renders it as a line
		// break.
		contents = contents.replaceAll("\\\\n", "<br>");

		String fgColor = row.getFgcolor();
		// Adds the hash Color.parseColor expects, so "FF0000" becomes "#FF0000".
		if(fgColor != null && !fgColor.startsWith("#")) fgColor = "#" + fgColor;

		SpannableStringBuilder contentsText = null;
		SpannableStringBuilder dispText;
		SpannableStringBuilder nameText;

		try
		{
			dispText = applySpanStyles(AppConfig.config.getString("style_viewer_disp"), Html.fromHtml(disp), null);
		}
		catch(Exception ex)
		{
			AppConfig.logger.debug("hee", ex.getMessage());
			dispText = null;
		}

		try
		{
			nameText = applySpanStyles(AppConfig.config.getString("style_viewer_name"), Html.fromHtml(name), fgColor);
		}
		catch(Exception ex)
		{
			AppConfig.logger.debug("hee", ex.getMessage());
			nameText = null;
		}

		// If styling fails, the contents are still shown as parsed HTML without styles.
		try
		{
			contentsText = applySpanStyles(AppConfig.config.getString("style_viewer_contents"), Html.fromHtml(contents), null);
		}
		catch(Exception ex)
		{
			AppConfig.logger.debug("hee", ex.getMessage());
			// the contents are kept unstyled
			contentsText = new SpannableStringBuilder(Html.fromHtml(contents));
		}

		contentsText.replace(0, Html.fromHtml(contents).length(), Html.fromHtml(contents));

		return (Spanned)TextUtils.concat(dispText, " ", nameText, "\n", contentsText);
	}

	public static int getStatusBarHeight(Context context)
	{
		// Tablets whose screen layout is xlarge always get 0.
		boolean tabletSize = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;

		if(!tabletSize)
		{
			// Looks up the platform's status_bar_height dimension by name. A lookup of 0 means it
			// is absent, and the method then returns 0.
			int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
			if(resourceId > 0)
			{
				return context.getResources().getDimensionPixelSize(resourceId);
			}
			else
			{
				return 0;
			}
		}
		else
		{
			return 0;
		}
	}

	public static int getIndexingVisibility(SearchView.SearchType searchType)
	{
		// The indexing_yn value needs at least three characters, for people, major and prof in
		// that order, or substring throws. For "YNY" with MAJOR the result is GONE.
		String sectionPeople = AppConfig.config.getString("indexing_yn").substring(0,1);
		String sectionMajor = AppConfig.config.getString("indexing_yn").substring(1,2);
		String sectionProf = AppConfig.config.getString("indexing_yn").substring(2,3);
		
		if(searchType == SearchView.SearchType.MAJOR)
		{
			if("N".equals(sectionMajor))
			{
				return View.GONE;
			}
		}
		else if(searchType == SearchView.SearchType.PROF)
		{
			if("N".equals(sectionProf))
			{
				return View.GONE;
			}
		}
		else
		{
			if("N".equals(sectionPeople))
			{
				return View.GONE;
			}
		}

		return View.VISIBLE;
	}

	/**
	 * The style is text@weight@size@color@normalBg@pressedBg, for example
	 * "OK@bold@16@#FFFFFF@#3366CC@#224488". Color.parseColor throws IllegalArgumentException on a
	 * missing or malformed color.
	 */
	public static void applyButtonStyle(Button button, String style)
	{
		String value = getSplitPart(style, 0, "@");
		String weight = getSplitPart(style, 1, "@");
		String size = getSplitPart(style, 2, "@");
		String color = getSplitPart(style, 3, "@");
		String normalColor = getSplitPart(style,4,"@");
		String pressedColor = getSplitPart(style, 5, "@");
		float[] outerRadius = {12, 12, 12, 12, 12, 12, 12, 12};
		float[] innerRadius = {12, 12, 12, 12, 12, 12, 12, 12};

		ShapeDrawable normalShape = new ShapeDrawable(new RoundRectShape(outerRadius, null, innerRadius));
		normalShape.getPaint().setColor(Color.parseColor(normalColor));
		ShapeDrawable pressedShape = new ShapeDrawable(new RoundRectShape(outerRadius, null, innerRadius));
		pressedShape.getPaint().setColor(Color.parseColor(pressedColor));

		SpannableStringBuilder buttonValue = new SpannableStringBuilder(value);

		if(weight != null && weight.toLowerCase().contains("bold"))
		{
			buttonValue.setSpan(new StyleSpan(Typeface.BOLD), 0, value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		button.setText(buttonValue);
		// A size that does not parse gives 0.
		button.setTextSize(parseFloatSafe(size));
		button.setTextColor(Color.parseColor(color));
		button.setBackground(createStateDrawable(normalShape, pressedShape));
	}

	/**
	 * Only fields 1 to 3 are used here, as weight, size in dp and color. Unlike applySpanStyles,
	 * span and color errors propagate to the caller.
	 */
	public static SpannableStringBuilder buildSpannableText(String spanStyle, String text) throws Exception
	{
		String style = null;
		String textSize = null;
		String textColor = null;

		SpannableStringBuilder value = new SpannableStringBuilder(text);
		int separatorCount = spanStyle.length() - spanStyle.replaceAll("@", "").length();

		for(int i = 0; i <= separatorCount; i++)
		{
			if(i == 0) getSplitPart(spanStyle, i, "@");
			else if(i == 1) style = getSplitPart(spanStyle, i, "@"); // weight;
			else if(i == 2) textSize = getSplitPart(spanStyle, i, "@");
			else if(i == 3) textColor = getSplitPart(spanStyle, i, "@");
			else if(i == 4) getSplitPart(spanStyle, i, "@");
		}

		if(style != null && style.toLowerCase().contains("bold"))
		{
			value.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		if(textSize != null)
		{
			value.setSpan(new AbsoluteSizeSpan(parseIntSafe(textSize), true), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		if(textColor != null)
		{
			value.setSpan(new ForegroundColorSpan(Color.parseColor(textColor)), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return value;
	}

	/**
	 * The style is weight@size@color. The loop reads only the fields present: "bold@14" counts one
	 * "@", so textColor stays null. Each span is applied on its own, so a bad color still leaves
	 * the bold and size spans in place.
	 */
	public static SpannableStringBuilder applySpanStyles(String spanStyle, Spanned text, String colorPolicy)
	{
		String style = null;
		String textSize = null;
		String textColor = null;

		SpannableStringBuilder value = new SpannableStringBuilder(text);
		// The number of "@" characters bounds the loop, so missing fields remain null rather than
		// "".
		int separatorCount = spanStyle.length() - spanStyle.replaceAll("@", "").length();

		for(int i = 0; i <= separatorCount; i++)
		{
			if(i == 0) style = getSplitPart(spanStyle, i, "@");
			else if(i == 1) textSize = getSplitPart(spanStyle, i, "@"); // size;
			else if(i == 2) textColor = getSplitPart(spanStyle, i, "@");
		}

		// the style's own color is used unless a color is passed in
		if(colorPolicy == null)
		{
			colorPolicy = textColor;
		}

		if(style != null && style.toLowerCase().contains("bold"))
		{
			try
			{
				value.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			catch(Exception ex)
			{
				AppConfig.logger.debug("hee", ex.getMessage());
			}
		}

		if(textSize != null)
		{
			try
			{
				value.setSpan(new AbsoluteSizeSpan(parseIntSafe(textSize), true), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			catch(Exception ex)
			{
				AppConfig.logger.debug("hee", ex.getMessage());
			}
		}

		if(colorPolicy != null)
		{
			try
			{
				// An empty color field, such as from "bold@14@", makes Color.parseColor throw. The
				// error is logged and no color span is added.
				value.setSpan(new ForegroundColorSpan(Color.parseColor(colorPolicy)), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			catch(Exception ex)
			{
				AppConfig.logger.debug("hee", ex.getMessage());
			}
		}

		return value;
	}

	public static void fitListViewHeight(ListView listView, int height)
	{
		ListAdapter listAdapter = listView.getAdapter();

		// A list without an adapter is left unchanged.
		if(listAdapter == null)
		{
			return;
		}

		int totalHeight = 0;
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
		for(int i = 0; i < listAdapter.getCount(); i++)
		{
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(widthMeasureSpec, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		// The height is set from the height argument.
		ViewGroup.LayoutParams params = listView.getLayoutParams();

		params.height = height;
		listView.setLayoutParams(params);
		listView.requestLayout();
	}

	public static float parseFloatSafe(String text)
	{
		float result = 0;

		try
		{
			result = Float.parseFloat(text);
		}
		catch(NumberFormatException ex)
		{
			// NOOP
		}

		return result;
	}

	/**
	 * Returns 0 for null, empty or non-integer text such as "14.5", because Integer.parseInt
	 * throws NumberFormatException in each case.
	 */
	public static int parseIntSafe(String text)
	{
		int result = 0;

		try
		{
			result = Integer.parseInt(text);
		}
		catch(NumberFormatException ex)
		{
			// NOOP
		}

		return result;
	}
}
