/*
 * Shows each string item in a TextView newly inflated from the given layout, ignoring convertView;
 * SectionedListAdapter uses it for its header rows.
 */
package app.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class TextItemAdapter extends ArrayAdapter<String> 
{
	private Context context;
	private int layoutRes;


    public TextItemAdapter(Context context, int layoutResId) 
    {
        super(context, layoutResId);
        this.context = context;
        this.layoutRes = layoutResId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        LayoutInflater inflater = 
                (LayoutInflater) context
                   .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout's root view must be a TextView, or this cast throws ClassCastException.
        TextView view = 
            (TextView) inflater.inflate(layoutRes, parent, false);
        // A null item, such as the single header of a hidden index, shows as empty text.
        view.setText(getItem(position));
        return view;
    }
}
