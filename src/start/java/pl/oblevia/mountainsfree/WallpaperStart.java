package pl.oblevia.mountainsfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.util.ReflectionHelpers;

import pl.oblevia.mountainsfree.stubs.FrameServer;

/**
 * Starts the app under Robolectric, doing the host's part as a launcher and the live wallpaper
 * framework would, and prints what the app did. The tests attach engines through it too.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperStart {

	/** Creates, attaches and shows an engine as the framework does. */
	public static WallpaperService.Engine attach(MountainsWallpaperService service, int width, int height) {
		WallpaperService.Engine engine = service.onCreateEngine();
		SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
		ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
		engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, width, height);
		engine.onVisibilityChanged(true);
		return engine;
	}

	/** What was drawn on the engine's surface; it records into one canvas. */
	public static ShadowCanvas drawn(WallpaperService.Engine engine) {
		Canvas canvas = engine.getSurfaceHolder().lockCanvas();
		engine.getSurfaceHolder().unlockCanvasAndPost(canvas);
		return shadowOf(canvas);
	}

	public static List<String> texts(WallpaperService.Engine engine) {
		ShadowCanvas canvas = drawn(engine);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < canvas.getTextHistoryCount(); i++)
			texts.add(canvas.getDrawnTextEvent(i).text);
		return texts;
	}

	/** Runs the main looper until the engine's download task has ended, then gives the texts drawn. */
	public static List<String> awaitDownload(WallpaperService.Engine engine) throws InterruptedException {
		AsyncTask<?, ?, ?> task = ReflectionHelpers.getField(engine, "task");
		for (int i = 0; i < 3000 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return texts(engine);
	}

	/** The number of bitmaps drawn on the engine's surface. */
	public static int framesDrawn(WallpaperService.Engine engine) {
		return drawn(engine).getDescription().split("Bitmap", -1).length - 1;
	}

	/** Opens the settings activity named by the wallpaper's meta-data, as the chooser does. */
	public static Activity openSettings() throws Exception {
		Intent service = new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(RuntimeEnvironment.getApplication().getPackageName());
		WallpaperInfo info = new WallpaperInfo(RuntimeEnvironment.getApplication(),
				RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(service, PackageManager.GET_META_DATA).get(0));
		return Robolectric.buildActivity(Class.forName(info.getSettingsActivity()).asSubclass(Activity.class)).setup().get();
	}

	@Test
	public void start() throws Exception {
		FrameServer server = new FrameServer();
		Consts.imagesUrl = server.url();
		try {
			Activity launcher = Robolectric.buildActivity(LanucherActivity.class).setup().get();
			System.out.println("Launcher fired " + shadowOf(launcher).getNextStartedActivity() + ", finishing: " + launcher.isFinishing());

			MountainsWallpaperService service = Robolectric.setupService(MountainsWallpaperService.class);
			WallpaperService.Engine engine = attach(service, 480, 800);
			awaitDownload(engine);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Consts.frameAnimationTime * 30));
			System.out.println("Drawn texts: " + texts(engine));
			System.out.println("Frame bitmaps drawn: " + framesDrawn(engine));
			String[] files = service.getFilesDir().list();
			Arrays.sort(files);
			System.out.println("Stored " + files.length + " files: " + Arrays.toString(files));

			PreferenceActivity settings = (PreferenceActivity) openSettings();
			for (int i = 0; i < settings.getPreferenceScreen().getPreferenceCount(); i++) {
				Preference p = settings.getPreferenceScreen().getPreference(i);
				System.out.println("Setting " + p.getKey() + ": " + p.getTitle() + " / " + p.getSummary());
			}
			System.out.println("Stored settings: " + PreferenceManager.getDefaultSharedPreferences(service).getAll());
		} finally {
			server.stop();
		}
	}
}
