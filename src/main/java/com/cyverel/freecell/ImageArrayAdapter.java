/*
 * List adapter for an image-choice dialog. Each row shows the entry text next to the image
 * resource at the same position, and the row at the given default index is drawn checked.
 */
package com.cyverel.freecell;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

public class ImageArrayAdapter extends ArrayAdapter<CharSequence>
{
    private int index = 0;
    private int[] resourceIds = null;
    
    public ImageArrayAdapter(Context context, int textViewResId, CharSequence[] entries,
                             int[] refIds, int defaultIndex)
    {
        super(context, textViewResId, entries);
        index = defaultIndex;
        resourceIds = refIds;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The cast requires the context to be an Activity. A new row is inflated on every call, so
        // a recycled view never carries over an old check.
        LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
        View view = inflater.inflate(R.layout.item_background, parent, false);
        ImageView image = (ImageView) view.findViewById(R.id.image);
        // resourceIds needs at least as many entries as the text array.
        image.setImageResource(resourceIds[position]);
        CheckedTextView text = (CheckedTextView) view.findViewById(R.id.check);
        text.setText(getItem(position));
        // If index is -1 (no stored value matched), no row is checked.
        if (position == index)
            text.setChecked(true);
 
        return view;
    }
}
