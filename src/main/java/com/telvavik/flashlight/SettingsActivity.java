/*
 * Lists two choices and writes the auto shut-off flag into the same preferences file and key that
 * FlashlightActivity reads in onResume, then closes. On creation it sets
 * FlashlightActivity.settingsChange, so the flashlight screen keeps its camera and light while
 * this screen is in front.
 */
package com.telvavik.flashlight;

import android.app.ListActivity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

public class SettingsActivity extends ListActivity {
	private static final String AUTO_SHUT_OFF = "auto_shutoff";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    String[] optionNames = 
	      {"ENABLE Auto Shutoff", "DISABLE Auto Shutoff"};  
	  int resourceID = android.R.layout.simple_list_item_1;
	  ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, resourceID,  
	      optionNames);
	  // show the options as a list
	  setListAdapter(adapter);
	  FlashlightActivity.settingsChange = true;
	}
	
	@Override protected void onListItemClick(ListView listView, View view, int position, long id) {
		
		boolean autoShutOff = true;
		SharedPreferences prefs = getApplicationContext().getSharedPreferences(FlashlightActivity.PREF_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
	    // Positions follow the order of optionNames. Any other position leaves the default,
	    // enabled.
	    switch (position)
	    {
	      case 0:
	      {
	        autoShutOff = true;
	        break;
	      }
	      case 1:
	      {
	    	autoShutOff = false;
	        break;
	      }
	    }
	    
	    // commit changes
	    editor.putBoolean(AUTO_SHUT_OFF, autoShutOff); 
	    // commit writes synchronously, so the value is stored before this activity finishes and
	    // the flashlight screen resumes.
	    editor.commit();
	    Toast.makeText(SettingsActivity.this, "Auto Shut off is: " + (autoShutOff ? "ENABLED" : "DISABLED"), Toast.LENGTH_SHORT).show();
	    // Finishing returns to the flashlight screen, whose onResume reloads autoShutOff and
	    // clears settingsChange.
	    super.onListItemClick(listView, view, position, id);

	    // destroy this activity if going back to the flashlight activity
	    finish();
	}
}
