/*
 * ListPreference whose dialog shows an image beside each entry. The constructor turns a
 * string-array attribute of image paths into resource IDs, and onPrepareDialogBuilder passes those
 * IDs to an ImageArrayAdapter along with the index of the stored value.
 */
package com.cyverel.freecell;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class ImageListPreference extends ListPreference
{
    private int[] resourceIds = null;

    public ImageListPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.ImageListPreference);
        
        // Get the reference image string table id here
        // -1 is used as default value but no error handling is implemented here
        int refImagesId = arr.getResourceId(arr.getIndexCount() - 1, -1);
        
        String[] refImages = context.getResources().getStringArray(refImagesId);
        resourceIds = new int[refImages.length];
        
        for (int i = 0; i < refImages.length; i++)
        {
            // The text between the first '/' and the last '.' becomes a type/name pair;
            // "res/drawable/foo.png" gives "drawable/foo". getIdentifier resolves it in this
            // package and returns 0 if nothing matches.
            String tag = refImages[i].substring(refImages[i].indexOf('/') + 1, refImages[i].lastIndexOf('.'));
            resourceIds[i] = context.getResources().getIdentifier(tag, null, context.getPackageName());
        }
        
        arr.recycle();
    }
    
    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
    {
        // When no value is stored, "1" is looked up; a value not among the entry values gives -1.
        int index = findIndexOfValue(getSharedPreferences().getString(getKey(), "1"));
        // The preference itself is the click listener, so choosing a row is handled as a normal
        // ListPreference choice.
        builder.setAdapter(new ImageArrayAdapter(getContext(), R.layout.item_background, getEntries(), resourceIds, index), this);

        super.onPrepareDialogBuilder(builder);
    }
}
