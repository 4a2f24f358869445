/*
 * Tests the settings screen opened the way the chooser opens it, through the wallpaper's
 * meta-data. The background list is driven through its own change listener and then checked for
 * summary, stored value and what a new engine reads. Other tests cover the store link and the
 * order in which the activity's life cycle reaches the ads wrapper, read back from its log lines.
 */
package pl.oblevia.mountainsfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MountainsPreferenceActivityTest {
	private MountainsPreferenceActivity settings;
	private ListPreference background;

	@Before
	public void setUp() throws Exception {
		// The cast fails unless the meta-data names this activity, so setUp checks that too.
		settings = (MountainsPreferenceActivity) WallpaperStart.openSettings();
		background = (ListPreference) settings.findPreference("selected_background");
	}

	/** What the list's dialog does when an entry is picked. */
	private void choose(String value) {
		// Setting the value only when the listener accepts it does what ListPreference's dialog
		// does; a rejected value leaves the stored one as it was.
		if (background.getOnPreferenceChangeListener().onPreferenceChange(background, value))
			background.setValue(value);
	}

	@Test
	public void chosenBackgroundIsSummaryAndReachesWallpaper() {
		assertEquals("Mountains 1", background.getSummary());

		choose("third");
		assertEquals("Mountains 3", background.getSummary());
		assertEquals("third", PreferenceManager.getDefaultSharedPreferences(settings).getString("selected_background", null));
		MountainsWallpaperService service = Robolectric.setupService(MountainsWallpaperService.class);
		// A freshly created engine already holds the stored choice, so the setting reaches the
		// wallpaper without restarting the service.
		assertEquals("third", ReflectionHelpers.getField(service.onCreateEngine(), "selectedBackground"));
	}

	@Test
	public void changeListenerSummarisesEachValue() {
		String[] values = { "second", "first", "third", "fourth" };
		// An unknown value gives an empty summary instead of keeping the previous one.
		String[] summaries = { "Mountains 2", "Mountains 1", "Mountains 3", "" };
		for (int i = 0; i < values.length; i++) {
			choose(values[i]);
			assertEquals(summaries[i], background.getSummary());
		}
	}

	@Test
	public void otherAppsOpensStorePage() {
		Preference other = settings.findPreference("otherFunnyApps");
		assertTrue(other.getOnPreferenceClickListener().onPreferenceClick(other));

		Intent browser = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"), browser.getData());
	}

	@Test
	public void adsFollowLifeCycleAndBackClosesOnEndAd() {
		ActivityController<MountainsPreferenceActivity> controller = Robolectric.buildActivity(MountainsPreferenceActivity.class);
		// Cleared after building but before setup, so the log holds only the calls made from setup
		// onward.
		ShadowLog.clear();
		controller.setup();
		// The logged wrapper reports the end ad closed at once, and that is what lets back finish
		// the activity here.
		controller.get().onBackPressed();
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();

		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdsWrapper"))
			calls.add(item.msg);
		assertEquals(Arrays.asList("init", "loadInterstitial", "onStart", "onResume", "loadInterstitialEnd",
				"onPause", "onStop", "onDestroy"), calls);
	}
}
