/*
 * Opens the system live wallpaper chooser and finishes at once, so this activity shows no screen
 * of its own and is not returned to.
 */
package pl.oblevia.mountainsfree;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Bundle;

public class LanucherActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showLiveWallpapers();
		
		finish();
	}
	
	private void showLiveWallpapers() {
		final Intent intent = new Intent();
        intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
        startActivity(intent);        
	}

}
