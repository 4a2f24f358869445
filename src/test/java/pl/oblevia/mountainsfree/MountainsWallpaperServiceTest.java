/*
 * Drives the wallpaper engine through WallpaperStart's framework steps against a local HTTP server
 * that serves frames from stubs/frames by resolution folder. The tests cover the first-run
 * download and its drawn progress texts, failure on an unreachable server or missing frames, the
 * tablet folder with its land copies, looping playback of stored frames, and cancelling on
 * destroy. Consts.imagesUrl and Consts.filesToDownload are static, so each test sets and restores
 * them.
 */
package pl.oblevia.mountainsfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.oblevia.mountainsfree.WallpaperStart.attach;
import static pl.oblevia.mountainsfree.WallpaperStart.awaitDownload;
import static pl.oblevia.mountainsfree.WallpaperStart.framesDrawn;

import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import pl.oblevia.mountainsfree.stubs.FrameServer;

@RunWith(RobolectricTestRunner.class)
public class MountainsWallpaperServiceTest {
	private FrameServer server;
	private MountainsWallpaperService service;

	@Before
	public void setUp() throws Exception {
		server = new FrameServer();
		Consts.imagesUrl = server.url();
		service = Robolectric.setupService(MountainsWallpaperService.class);
	}

	@After
	public void tearDown() {
		server.stop();
		// A tablet run adds land- names to the static list; removing them keeps later tests from
		// expecting those files.
		Consts.filesToDownload.removeIf(name -> name.startsWith("land-"));
	}

	private void storeFrames(String folder) throws Exception {
		// Copies one resolution folder's frames into the files directory, so the engine starts
		// from stored frames.
		for (File frame : new File("stubs/frames", folder).listFiles())
			Files.copy(frame.toPath(), new File(service.getFilesDir(), frame.getName()).toPath());
	}

	/** The frame that the engine draws next, as its placeholder colour. */
	private static int nextFrame(WallpaperService.Engine engine) {
		Bitmap frame = ReflectionHelpers.getField(engine, "animationBitmap");
		return frame.getPixel(0, 0) & 0xffffff;
	}

	private static void play(int frames) {
		// Advances the main looper by that many frame intervals; zero runs only what is already
		// due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Consts.frameAnimationTime * frames));
	}

	@Test
	public void firstRunDownloadsFramesDrawingProgressThenPlays() throws Exception {
		WallpaperService.Engine engine = attach(service, 480, 800);
		List<String> texts = awaitDownload(engine);

		// The first progress step is drawn as 1% with the pending text, and the last pair must be
		// 100% with the finished text.
		assertTrue(texts.containsAll(Arrays.asList("1%", service.getString(R.string.file_download_pending))));
		assertEquals(Arrays.asList("100%", service.getString(R.string.file_download_finished)),
				texts.subList(texts.size() - 2, texts.size()));
		assertEquals(new HashSet<String>(Consts.filesToDownload), new HashSet<String>(Arrays.asList(service.getFilesDir().list())));
		play(3);
		assertTrue(framesDrawn(engine) >= 2);
	}

	@Test
	public void unreachableServerDrawsProblemAndToasts() throws Exception {
		server.stop();
		List<String> texts = awaitDownload(attach(service, 480, 800));

		String problem = service.getString(R.string.file_download_problem);
		// A failed download ends on 999% with the problem text, and the same text is shown as a
		// toast.
		assertEquals(Arrays.asList("999%", problem), texts.subList(texts.size() - 2, texts.size()));
		assertEquals(problem, ShadowToast.getTextOfLatestToast());
	}

	@Test
	@Config(qualifiers = "w540dp-h960dp")
	public void missingFramesOnServerDrawProblemAndStoreNothing() throws Exception {
		List<String> texts = awaitDownload(attach(service, 540, 960));

		// With no frames for this resolution the download still ends on 999% and leaves no file,
		// not even a partial one.
		assertEquals("999%", texts.get(texts.size() - 2));
		assertEquals(0, service.getFilesDir().list().length);
	}

	@Test
	@Config(qualifiers = "w600dp-h1024dp")
	public void tabletDownloadsFromItsFolderWithLandCopiesOnce() throws Exception {
		// The count of 150 is taken after two engines were created, so land- names must not be
		// added to the list twice.
		service.onCreateEngine();
		awaitDownload(attach(service, 600, 1024));

		assertEquals(150, Consts.filesToDownload.size());
		File land = new File(service.getFilesDir(), "land-anima3_klatka25.jpg");
		assertTrue(land.length() > 0);
	}

	@Test
	public void storedFramesPlayChosenBackgroundInLoopUntilHidden() throws Exception {
		storeFrames("480x800");
		PreferenceManager.getDefaultSharedPreferences(service).edit().putString("selected_background", "second").commit();
		WallpaperService.Engine engine = attach(service, 480, 800);

		int first = nextFrame(engine);
		// The placeholder colour names the background in use; the first frame of second has zero
		// red and blue.
		assertEquals(0, first & 0xff00ff);
		play(0);
		// play(0) makes the one draw already due, after which the next frame is loaded and its
		// colour value has grown.
		assertEquals(1, framesDrawn(engine));
		assertTrue(WallpaperStart.drawn(engine).getDescription().contains("Bitmap at (0,0) with height=800 and width=480"));
		assertTrue(nextFrame(engine) > first);
		play(24);
		// Twenty-four more intervals give 25 draws, and the next frame is the first again, so
		// playback loops every 25 frames.
		assertEquals(25, framesDrawn(engine));
		assertEquals(first, nextFrame(engine));

		engine.onVisibilityChanged(false);
		play(10);
		assertEquals(25, framesDrawn(engine));

		PreferenceManager.getDefaultSharedPreferences(service).edit().putString("selected_background", "third").commit();
		// Becoming visible again picks up the new background and draws at once.
		engine.onVisibilityChanged(true);
		play(0);
		assertEquals(26, framesDrawn(engine));
		assertEquals(0, nextFrame(engine) & 0xffff00);
	}

	@Test
	@Config(qualifiers = "w600dp-h1024dp-land")
	public void tabletInLandscapePlaysLandFrames() throws Exception {
		storeFrames("600x1024");
		WallpaperService.Engine engine = attach(service, 1024, 600);

		assertEquals(0, nextFrame(engine) & 0xff0000);
		assertTrue((nextFrame(engine) & 0xffff) != 0);
	}

	@Test
	public void destroyCancelsRunningDownload() throws Exception {
		WallpaperService.Engine engine = attach(service, 480, 800);
		engine.onDestroy();

		DownloadTask task = ReflectionHelpers.getField(engine, "task");
		// Awaiting the cancelled task shows that it never marks the files as on the device.
		assertTrue(task.isCancelled());
		awaitDownload(engine);
		assertFalse((Boolean) ReflectionHelpers.getField(engine, "filesOnDevice"));
	}
}
