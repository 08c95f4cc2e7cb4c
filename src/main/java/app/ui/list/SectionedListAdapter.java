/*
 * Builds a sectioned list from maps that each hold a name: setData gives every item a header label
 * from the first character of its name, groups items into one ColoredMapAdapter per label and
 * records each label once in headerAdapter. The flat position space holds, for each section in
 * insertion order, one header row followed by that section's items. getCount, getItem,
 * getItemViewType and getView all walk the sections in that same order to resolve a position.
 * setData clears earlier content and must run before the list reads rows.
 */
package app.ui.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kr.co.rennovel.common.AppConfig;
import kr.co.rennovel.common.LayoutIds;
import kr.co.rennovel.lib.view.IndexView;

public class SectionedListAdapter extends BaseAdapter implements SectionIndexer {
	/**
	 * Insertion-ordered map from label to that label's adapter; its key order must match the label
	 * order in headerAdapter, because getView uses the section count as the header position.
	 */
	public final Map<String, Adapter> sectionAdapters = new LinkedHashMap<String, Adapter>();
	private Context context;
	/**
	 * Indexed by a syllable's initial-consonant number, 0 to 18; tense initials share the plain
	 * consonant's label, so both ㄱ and ㄲ initials fall under ㄱ.
	 */
	final String[] hangulInitials = new String[] { "ㄱ", "ㄱ", "ㄴ", "ㄷ",
			"ㄷ", "ㄹ", "ㅁ", "ㅂ", "ㅂ", "ㅅ", "ㅅ", "ㅇ", "ㅈ", "ㅈ", "ㅊ", "ㅋ",
			"ㅌ", "ㅍ", "ㅎ" };
	public final TextItemAdapter headerAdapter;
	/**
	 * Labels reported to the index view; in English mode this becomes
	 * IndexView.ENGLISH_PAIR_LABELS, while indexLabels stays Korean for the sort.
	 */
	String[] sections = IndexView.KOREAN_INDEX_LABELS;
	public String language = AppConfig.language;
	String[] indexLabels;
	int indexVisibility = 0;

	public SectionedListAdapter(Context context) {

		indexLabels = IndexView.KOREAN_INDEX_LABELS;
		this.context = context;
		headerAdapter = new TextItemAdapter(this.context,
				LayoutIds.simple_list_item_header);

		if (language.equals("en")) {
			sections = IndexView.ENGLISH_PAIR_LABELS;
		}

	}

	/**
	 * Returns the position of a character's label in indexLabels, used as a sort key. A
	 * precomposed Hangul syllable maps through its initial consonant, for example 나 (U+B098):
	 * (0xB098 - 0xAC00) / 588 = 2, giving ㄴ. A lowercase Latin letter maps to "a-z", and anything
	 * else maps to "#". A label absent from indexLabels yields -1.
	 */
	public int indexOfChar(char input) {
		int index = indexLabels.length;
		if (input >= 0xAC00 && input <= 0xD7A3) {
			// initial consonant of a Hangul syllable
			int cho = (input - 0xAC00) / (21 * 28);
			String initial = String.valueOf(hangulInitials[cho]);
			index = Arrays.asList(indexLabels).indexOf(initial);
		} else if (input >= 'a' && input <= 'z') {
			index = Arrays.asList(indexLabels).indexOf("a-z");
		} else {
			index = Arrays.asList(indexLabels).indexOf("#");
		}
		return index;
	}

	
	
	/**
	 * Rebuilds all sections and notifies observers; each item gains a header entry, and in Korean
	 * mode the caller's list is sorted in place.
	 */
	public void setData(List<Map<String, Object>> array, int indexVisibility) {
		headerAdapter.clear();
		sectionAdapters.clear();
		this.indexVisibility = indexVisibility;
		String curIndex;
		int pos = 0;
		
		// index hidden (GONE): one section without header text, no sorting
		if (indexVisibility == View.GONE) {
			// Every item goes under the null key, so a non-empty array yields one section with one
			// null header, with items in their given order.
			for (Map<String, Object> item : array) { 
    			item.put("header", null);
    			curIndex = null;
    			addHeader(curIndex, pos);
				addToSection(curIndex, item);
				pos++;
        	} 
			super.notifyDataSetChanged();
			return;
		}
		
		
		
		if (language.equals("ko")) {
			// The sort key is the label position padded to three digits, followed by the name, so
			// items are ordered by label first and by name within a label; for example position 2
			// with the name 나비 gives "002나비".
			Collections.sort(array, new Comparator<Map<String, Object>>() {
				public int compare(Map<String, Object> left,
						Map<String, Object> right) {
					char f1 = ((String) left.get("name")).toLowerCase()
							.charAt(0);
					char f2 = ((String) right.get("name")).toLowerCase()
							.charAt(0);
					int idx1 = indexOfChar(f1);
					int idx2 = indexOfChar(f2);

					String index1 = String.format("%03d", idx1)
							+ left.get("name");
					String index2 = String.format("%03d", idx2)
							+ right.get("name");
					return index1.compareTo(index2);
				}
			});
		}

		for (Map<String, Object> item : array) {

			char firstChar = ((String) item.get("name")).toLowerCase().charAt(0);

			if (!language.equals("en")) {
				if (firstChar >= 0xAC00 && firstChar <= 0xD7A3) {
					int cho = (firstChar - 0xAC00) / (21 * 28);
					curIndex = String.valueOf(hangulInitials[cho]);
				} else if (firstChar >= 'a' && firstChar <= 'z') {
					curIndex = "a-z";
				} else {
					curIndex = "#";
				}
			} else {
				// English mode puts every Hangul syllable under one ㄱ-ㅎ label and splits Latin
				// letters into two-letter ranges, so 'd' falls under c-d.
				if (firstChar >= 0xAC00 && firstChar <= 0xD7A3)
				{
					curIndex="ㄱ-ㅎ";
				}else if(firstChar >= 'a' && firstChar<'c')
				{
					curIndex="a-b";
				}else if(firstChar >= 'c' && firstChar<'e')
				{
					curIndex="c-d";
				}else if(firstChar >= 'e' && firstChar<'g')
				{
					curIndex="e-f";
				}else if(firstChar >= 'g' && firstChar<'i')
				{
					curIndex="g-h";
				}else if(firstChar >= 'i' && firstChar<'k')
				{
					curIndex="i-j";
				}else if(firstChar >= 'k' && firstChar<'m')
				{
					curIndex="k-l";
				}else if(firstChar >= 'm' && firstChar<'o')
				{
					curIndex="m-n";
				}else if(firstChar >= 'o' && firstChar<'q')
				{
					curIndex="o-p";
				}else if(firstChar >= 'q' && firstChar<'s')
				{
					curIndex="q-r";
				}else if(firstChar >= 's' && firstChar<'u')
				{
					curIndex="s-t";
				}else if(firstChar >= 'u' && firstChar<'w')
				{
					curIndex="u-v";
				}else if(firstChar >= 'w' && firstChar<'y')
				{
					curIndex="w-x";
				}else if(firstChar >= 'y' && firstChar<='z')
				{
					curIndex="y-z";
				}
				else
				{
					curIndex = "#";
				}
				
			}
			item.put("header", curIndex);
			addHeader(curIndex, pos);
			addToSection(curIndex, item);
			pos++;
		}

		super.notifyDataSetChanged();
	}

	/**
	 * Only a label's first sighting adds a header; idx is not used. Later items with the same label
	 * join the existing section even when they are not adjacent.
	 */
	protected void addHeader(String header, int idx) {

		if (headerAdapter.getPosition(header) < 0) {
			headerAdapter.add(header);

		}

	}

	/**
	 * Hidden-index rows use simple_list_item_text, and other rows use simple_list_item_text20. The cast
	 * relies on every stored adapter being a ColoredMapAdapter.
	 */
	protected void addToSection(String header, Map<String, Object> section) {
		if (sectionAdapters.containsKey(header))
			((ColoredMapAdapter) sectionAdapters.get(header)).add(section);
		else {
			ArrayAdapter<Map<String, Object>> adapter;
			if (indexVisibility == View.GONE) {
				adapter = new ColoredMapAdapter(context,
						LayoutIds.simple_list_item_text);
			} else {
				adapter = new ColoredMapAdapter(context,
						LayoutIds.simple_list_item_text20);
			}
			adapter.add(section);
			sectionAdapters.put(header, adapter);

		}
	}

	@Override
	public int getCount() {
		int total = 0;
		// One extra view for the header of the section
		for (Adapter adapter : sectionAdapters.values()) {
			total += adapter.getCount() + 1;
		}
		return total;
	}

	@Override
	public Object getItem(int position) {
		// Example with sections of 3 and 2 items: position 5 skips the first 4 rows, then 1 - 1
		// selects item 0 of the second section. Position 0 of a section returns its key, which is
		// null when the index is hidden.
		for (Object section : this.sectionAdapters.keySet()) {
			Adapter adapter = sectionAdapters.get(section);
			int size = adapter.getCount() + 1;
			if (position == 0) {
				return section;
			}

			if (position < size) {
				return adapter.getItem(position - 1);// -1 for the
				// header view
			}
			position -= size;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Header rows are type 0. Item types are offset by one plus the view-type counts of all
		// earlier sections, so with single-type adapters items are type 1 in the first section and
		// type 2 in the second. Positions past the end give -1.
		int type = 1;
		for (Object section : this.sectionAdapters.keySet()) {
			Adapter adapter = sectionAdapters.get(section);
			int size = adapter.getCount() + 1;

			if (position == 0) {
				return 0;
			}

			if (position < size) {
				return type + adapter.getItemViewType(position - 1);
			}

			position -= size;
			type += adapter.getViewTypeCount();
		}

		return -1;
	}

	@Override
	public int getPositionForSection(int idx) {
		// Row of the label's header: each earlier section adds its items and its header row.
		// Returns -1 when no section has that label.
		int row = 0;
		for (Map.Entry<String, Adapter> entry : sectionAdapters.entrySet()) {
			if (sections[idx].equals(entry.getKey())) {
				return row;
			}
			row += entry.getValue().getCount() + 1;
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// sectionnum is the header's position in headerAdapter; this holds because headers and
		// sections were both added in first-sighting order.
		int sectionnum = 0;
		for (Object section : this.sectionAdapters.keySet()) {
			Adapter adapter = sectionAdapters.get(section);
			int size = adapter.getCount() + 1;

			if (position == 0) {
				// Hidden index: the header row shrinks to 1px, so the null header is nearly invisible.
				if (indexVisibility == View.GONE) {
					View headerView = headerAdapter.getView(sectionnum,
							convertView, parent);
					ViewGroup.LayoutParams param = headerView.getLayoutParams();
					param.height = 1;
					headerView.setLayoutParams(param);
					return headerView;
				} else {
					return headerAdapter.getView(sectionnum, convertView,
							parent);
				}
			}

			if (position < size) {
				return adapter.getView(position - 1, convertView, parent);
			}

			// otherwise jump into next section
			position -= size;
			sectionnum++;
		}
		return null;
	}

	/**
	 * Header rows, type 0, are not clickable.
	 */
	public boolean isEnabled(int position) {
		return (getItemViewType(position) != 0);
	}

}
