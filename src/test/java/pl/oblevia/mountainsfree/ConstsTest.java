package pl.oblevia.mountainsfree;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConstsTest {

	@Test
	public void resFolderMatchesScreen() {
		String[][] cases = {
				{ "w540dp-h960dp", "540x960" }, // exact
				{ "w720dp-h1232dp", "720x1280" }, // plus the 48dp bar
				{ "w960dp-h540dp-land", "540x960" }, // landscape swapped
				{ "w1232dp-h800dp-land", "800x1280" }, // landscape plus the bar on the long side
				{ "w500dp-h500dp", "480x800" } }; // anything else
		for (String[] c : cases) {
			RuntimeEnvironment.setQualifiers(c[0]);
			assertEquals(c[0], c[1], Consts.getResFolder(RuntimeEnvironment.getApplication()));
		}
	}
}
