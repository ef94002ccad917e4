/*
 * Reads a compiled XML resource and builds one GraphicsObject per object element. xmlParser walks
 * the pull-parser events, remembering the last text it saw and whether it is currently inside
 * flags, vtx or vtx_togo. At each end tag it passes that tag and text to setObject, which calls
 * the matching setter on the newest object. When the document ends, the list is sorted by ID and
 * its size is returned.
 */
package com.cyverel.freecell;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GraphicsObjectReader
{
    private static final String LOG_TAG = "javamaze";

    public static int xmlParser(Resources res, int xml, ArrayList<GraphicsObject> objects)
        throws XmlPullParserException, IOException
    {
        // Each flag is true between the start and end tags of its section; the vtx and vtx_togo
        // flags decide whether a portrait or landscape value is an initial position or a goal
        // position.
        Boolean reading_flags  = false;
        Boolean reading_vtx    = false;
        Boolean reading_vtx_togo  = false;
        // Points at the most recently added object, so each value goes to the object whose element
        // encloses it; it stays -1 until the first object tag.
        int index = -1;
        int eventType = -1;
        String text = null;

        XmlResourceParser parser = res.getXml(xml);
        // Moves past the start-of-document event so the loop begins at the first real event.
        parser.next();
        eventType = parser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT)
        {
            switch (eventType)
            {
            case XmlPullParser.START_TAG:
                String tag = parser.getName();

                /* When we find new object, add new element into array list */
                if (tag.equalsIgnoreCase("object"))
                {
                    index++;
                    objects.add(new GraphicsObject());
                }

                if (tag.equalsIgnoreCase("flags")) { reading_flags = true; }
                if (tag.equalsIgnoreCase("vtx")) { reading_vtx = true; }
                if (tag.equalsIgnoreCase("vtx_togo")) { reading_vtx_togo = true; }
                
                break;

            case XmlPullParser.TEXT:
                text = parser.getText();
                break;

            case XmlPullParser.END_TAG:
                tag = parser.getName();

                // Section flags are cleared before the value is applied; this is harmless because
                // portrait and landscape elements close inside their section.
                if (tag.equalsIgnoreCase("flags")) reading_flags = false;
                if (tag.equalsIgnoreCase("vtx")) reading_vtx = false;
                if (tag.equalsIgnoreCase("vtx_togo")) reading_vtx_togo = false;
                
                /* Parse xml text field */
                if ((tag != null) && (text != null))
                {
                    int result = 0;
                    result = setObject(
                        objects.get(index),
                        tag,
                        text,
                        reading_flags,
                        reading_vtx,
                        reading_vtx_togo);

                    // Any positive code from setObject stops the parse at once, and the caller
                    // gets 1.
                    if (0 < result)
                    {
                        Log.e(LOG_TAG, "XML parse error");
                        parser.close();
                        return 1;
                    }

                    // Clearing the text stops it from being applied again at an enclosing end tag;
                    // in vtx > portrait, the portrait close uses the text and the vtx close then
                    // sees null and is skipped.
                    text = null;
                }
            }
            eventType = parser.next();
        }
        parser.close();

        // Sorting uses GraphicsObject.compareTo, so the list ends up in ascending id order rather
        // than XML order.
        Collections.sort(objects);
        return objects.size();
    }

    private static int setObject(GraphicsObject object, String tag, String val,
                                 Boolean reading_flags, Boolean reading_vtx,
                                 Boolean reading_vtx_togo)
    {
        if (object == null)
        {
            Log.e(LOG_TAG, "object instance is null");
            return 1;
        }

        /* In this case, we don't need to set anything to object */
        if (val == null)
        {
            Log.i(LOG_TAG, "tag: " + tag + ", value: " + val);
            return 0;
        }

        // Setters such as setTex, setScale and setVtxInit call Float.parseFloat without a catch,
        // so a malformed number in those fields escapes xmlParser as a runtime exception; setId,
        // setHidden and setVtxAccl log and continue instead.
        if      (tag.equalsIgnoreCase("name" )) object.setName (val);
        else if (tag.equalsIgnoreCase("id")) object.setId (val);
        else if (tag.equalsIgnoreCase("hidden")) object.setHidden (val);
        else if (tag.equalsIgnoreCase("type")) object.setDrawType (val);
        else if (tag.equalsIgnoreCase("tex")) object.setTex (val);
        else if (tag.equalsIgnoreCase("portrait") && reading_vtx && !reading_vtx_togo)
            object.setVtxInit(val, 0);
        else if (tag.equalsIgnoreCase("landscape") && reading_vtx && !reading_vtx_togo)
            object.setVtxInit(val, 1);
        else if (tag.equalsIgnoreCase("portrait") && reading_vtx && reading_vtx_togo)
            object.addVtxToGo(val, 0);
        else if (tag.equalsIgnoreCase("landscape") && reading_vtx && reading_vtx_togo)
            object.addVtxToGo(val, 1);
        else if (tag.equalsIgnoreCase("vtx_accl")) object.setVtxAccl (val);
        else if (tag.equalsIgnoreCase("scale")) object.setScale (val);
        else if (tag.equalsIgnoreCase("rotate")) object.setRotate (val);
        else if (tag.equalsIgnoreCase("alpha")) object.setAlpha (val);
        else if (tag.equalsIgnoreCase("rotate_constant_speed")) object.setRotateConstantSpeed(val);
        else if (tag.equalsIgnoreCase("rotate_infinitely")) object.setRotateInfinitely(val);
        else if (tag.equalsIgnoreCase("color")) object.setColor(val);
        else if (tag.equalsIgnoreCase("main") || tag.equalsIgnoreCase("name")) ; // Do nothing with these
        else
        {
            Log.e(LOG_TAG, "Unknown Graphics Object XML Tag - " + tag + ", value: " + val);
            return 3;
        }

        return 0;
    }
}
