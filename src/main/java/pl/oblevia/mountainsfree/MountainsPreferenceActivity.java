/*
 * Settings screen for the wallpaper, loaded from an XML preference resource. It keeps the summary
 * of the selected_background list matched to the chosen entry. A click on the otherFunnyApps item
 * opens a store page in a browser, and each lifecycle step is passed to AdsWrapper. Pressing back
 * goes through an end interstitial, which finishes the activity.
 */
package pl.oblevia.mountainsfree;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.camocode.android.ads.AdsWrapper;
import com.camocode.android.ads.EndAdListener;

import pl.oblevia.mountainsfree.cosmicmobile.lw.helpers.AdHelper;

public class MountainsPreferenceActivity extends PreferenceActivity {
	private PreferenceScreen otherFunnyScreen;
	private Preference.OnPreferenceClickListener otherFunnyClick = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
        	String link = "https://play.google.com/store/apps/developer?id=Example+Developer";
        	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        	startActivity(browserIntent);
            // Returning true marks the click as handled.
            return true;
        }
    };
    
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        addPreferencesFromResource(R.xml.cat_wallpapper_settings);
	        
	        // The wallpaper engine reads this same key from the default shared preferences.
	        ListPreference backgroundPref = (ListPreference) getPreferenceScreen().findPreference("selected_background");
	        
	        otherFunnyScreen = (PreferenceScreen) getPreferenceScreen().findPreference("otherFunnyApps");
	        otherFunnyScreen.setOnPreferenceClickListener(otherFunnyClick);

	        // With no stored value, the first entry is chosen so that getEntry below has a label
	        // to show.
	        if (backgroundPref.getValue() == null)
	        {
		    	backgroundPref.setValueIndex(0);
		    }
	        backgroundPref.setSummary(backgroundPref.getEntry());
	        // backgroundCheckListener is set by a field initializer, so it is already set here
	        // even though it is declared below this method.
	        backgroundPref.setOnPreferenceChangeListener(backgroundCheckListener);
	        
	        AdHelper.initAds(this);
	        AdsWrapper.loadInterstitial(this);
	    }

	 @Override
	 public void onBackPressed() {
	        // super.onBackPressed is not called; the activity finishes only when the listener's
	        // onClick runs.
	        AdsWrapper.loadInterstitialEnd(this, new EndAdListener() {
	
	            @Override
	            public void onClick() {
	            	MountainsPreferenceActivity.this.finish();
	            }
	        });
	 }
	
	 @Override
	    protected void onStop() {
	        // The ads wrapper is told before super on the way down and after super on the way up.
	        AdsWrapper.onStop(this);
	        super.onStop();
	    }

	    @Override
	    protected void onPause() {
	        AdsWrapper.onPause(this);
	        super.onPause();
	    }

	    @Override
	    protected void onResume() {
	        super.onResume();
	        AdsWrapper.onResume(this);
	    }

	    @Override
	    protected void onStart() {
	        super.onStart();
	        AdsWrapper.onStart(this);
	    }

	    @Override
	    protected void onDestroy() {
	        AdsWrapper.onDestroy(this);
	        super.onDestroy();
	    }

	    
    
	 
private Preference.OnPreferenceChangeListener backgroundCheckListener = new Preference.OnPreferenceChangeListener() {
	        @Override
	        public boolean onPreferenceChange(Preference preference, Object newValue) {
	        	String checkText = "";
	         
	            // Compares newValue case-insensitively with the first three entry values and shows
	            // the label of the match. With no match the summary becomes empty. The list needs
	            // at least three entries, or the indexing throws.
	            if (((ListPreference) preference).getEntryValues()[0].toString().equalsIgnoreCase(newValue.toString())) {
	            	checkText = ((ListPreference) preference).getEntries()[0].toString();	            
	            } 
	            if (((ListPreference) preference).getEntryValues()[1].toString().equalsIgnoreCase(newValue.toString())) {
	            	checkText = ((ListPreference) preference).getEntries()[1].toString();
	            } 
	            if (((ListPreference) preference).getEntryValues()[2].toString().equalsIgnoreCase(newValue.toString())) {
	            	checkText = ((ListPreference) preference).getEntries()[2].toString();
	            } 
	            preference.setSummary(checkText);
	            // Returning true lets the new value be stored.
	            return true;	           
	        }
	    };
	    }
