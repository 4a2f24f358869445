/*
 * Checks that the launcher activity, once set up, starts the live wallpaper chooser and finishes
 * itself. Only the started intent's action is asserted, not its extras or component.
 */
package pl.oblevia.mountainsfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanucherActivityTest {

	@Test
	public void opensLiveWallpaperChooserAndFinishes() {
		Activity launcher = Robolectric.buildActivity(LanucherActivity.class).setup().get();

		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadowOf(launcher).getNextStartedActivity().getAction());
		assertTrue(launcher.isFinishing());
	}
}
