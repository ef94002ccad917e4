/*
 * Shows the game's settings screen from R.xml.settings and adds two actions to it. Clicking the
 * clearSystemConfig or SystemInfo preference calls showDialog, and onCreateDialog then builds the
 * matching AlertDialog. One dialog deletes stored configuration keys when confirmed; the other
 * lists display values read from the "system" preferences file. A SecureProfile2 created in
 * onCreate is reloaded in every onResume, and getDeviceListArrayPref parses a device list stored
 * as JSON in the default preferences.
 */
package com.cyverel.freecell;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreecellOptions extends PreferenceActivity implements Preference.OnPreferenceClickListener
{
    // Member variables
    private final String LOG_TAG = "javamaze";

    private SharedPreferences pref_default;

    private SecureProfile2 sProfile;
    /**
     * Passed to the SecureProfile2 constructor.
     */
    private int season = 2;

    // keys for alert dialogs
    private final int ALERT_DIALOG_CLEARSYSTEMCONFIG = 0;
    private final int ALERT_DIALOG_SYSTEMINFO = 1;

    PreferenceCategory category_DebugRules;
    PreferenceCategory category_DebugStats;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before findPreference, which looks up keys declared in this resource.
        addPreferencesFromResource(R.xml.settings);

        // get access to the app's default shared preferences
        pref_default = PreferenceManager.getDefaultSharedPreferences(this);

        // initialize profile
        sProfile = new SecureProfile2(this, season);

        Preference pref;
        // Both keys must exist in R.xml.settings; their clicks reach this activity through
        // onPreferenceClick.
        pref = (Preference)findPreference("clearSystemConfig");
        pref.setOnPreferenceClickListener(this);
        pref = (Preference)findPreference("SystemInfo");
        pref.setOnPreferenceClickListener(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        sProfile.load();

    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String prefKey = preference.getKey();

        if (prefKey.equals("clearSystemConfig")) {
            showDialog(ALERT_DIALOG_CLEARSYSTEMCONFIG);
        }else if (prefKey.equals("SystemInfo")) {
            showDialog(ALERT_DIALOG_SYSTEMINFO);
        }
        return false;
    }

    /**
     * The Activity's managed-dialog mechanism calls this the first time each id is shown. Later
     * showDialog calls with that id reuse the returned dialog, so the system info text shows the
     * values from its first display. Unknown ids return null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        super.onCreateDialog(id);

        String debugText;
        Dialog dialog=null;
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        switch (id) {
            case ALERT_DIALOG_CLEARSYSTEMCONFIG:
                alert.setIcon(R.drawable.ic_menu_discard);
                alert.setTitle("Clear System Config?");
                alert.setMessage("This will remove the automatically generated system setting of this game\n\nDon't worry!!!\nThis will not remove your profile record");
                alert.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Removes NoticePopUp from the default preferences and version
                                // from the private VER file; commit writes each one synchronously.
                                // Nothing here touches the data loaded by SecureProfile2.
                                SharedPreferences.Editor editpref = pref_default.edit();
                                editpref.remove("NoticePopUp");
                                editpref.commit();

                                SharedPreferences pref = getSharedPreferences("VER", MODE_PRIVATE);
                                editpref = pref.edit();
                                editpref.remove("version");
                                editpref.commit();
                                Toast.makeText(getApplicationContext(),
                                        "Sytem config is successfully cleared", Toast.LENGTH_SHORT).show();
                            }
                        });
                alert.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                // Dismisses and consumes only a back-key release that was not canceled. The
                // key-down event and all other keys return false and get default handling.
                alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                                dialog.dismiss();
                                return true;
                            }
                        }
                        return false;
                    }
                });
                dialog = alert.create();
                // An outside touch cannot dismiss the confirmation; only the buttons or the back
                // key close it.
                dialog.setCanceledOnTouchOutside(false);
                break;

            case ALERT_DIALOG_SYSTEMINFO:
                alert.setIcon(R.drawable.ic_menu_discard);
                SharedPreferences pref = getSharedPreferences("system", MODE_PRIVATE);

                debugText = new String("Please send this info when you have trouble playing this game.\n\n");
                String prefname[] = {
                        "screenWidth(w)",
                        "screenHeight(h)",
                        "width",
                        "height",
                        "scale",
                        "contentHeight",
                        "adjustHeight",
                };
                // prefname and preference are parallel arrays: entry i is read with getFloat under
                // prefname[i], giving 0.0 when the key is absent.
                float preference[] = {0,0,0,0,0,0,0};
                for(int i=0;i<prefname.length;i++) {
                    preference[i] = pref.getFloat(prefname[i], 0.0f);
                    debugText += prefname[i] + ": "+ preference[i] + "\n";
                }

                // These three values are stored with other types; a missing int shows 0, and a
                // missing is_high_quality shows true.
                debugText += "indicator_height: "+ pref.getInt("indicator_height", 0) + "\n";
                debugText += "density_dpi: "+ pref.getInt("density_dpi", 0) + "\n";
                debugText += "is_high_quality: "+ pref.getBoolean("is_high_quality", true);
                alert.setTitle("System Info");
                alert.setMessage(debugText);
                alert.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                                dialog.dismiss();
                                return true;
                            }
                        }
                        return false;
                    }
                });
                dialog = alert.create();
                // Unlike the confirmation dialog, this read-only dialog closes on an outside
                // touch.
                dialog.setCanceledOnTouchOutside(true);
                break;

            default:
        }
        return dialog;
    }
    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }
    private ArrayList<String> getDeviceListArrayPref(){
        JSONArray jaData;
        ArrayList<String> deviceNameList = new ArrayList<String>();
        String prefname = new String("getDeviceListArrayPref() - ");

        // The literal EMPTY is the default when the key is missing, and it is compared ignoring
        // case. Otherwise the value must be an object whose device_list array holds objects with a
        // device string; for example {"device_list":[{"device":"a"}]} yields [a].
        String json = pref_default.getString("PrefDevInfo", "EMPTY");
        if (json.equalsIgnoreCase("EMPTY")){
            return deviceNameList;
        }else {
            try {
                JSONObject jDevices = new JSONObject(json);
                jaData = jDevices.getJSONArray("device_list");
                for (int i = 0; i < jaData.length(); i++) {
                    JSONObject jdev = jaData.getJSONObject(i);
                    deviceNameList.add(jdev.getString("device"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                throw new RuntimeException("Save data has a syntax error: " + json, e);
            }
        }
        return deviceNameList;
    }

}
