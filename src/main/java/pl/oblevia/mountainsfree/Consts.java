/*
 * Shared static settings for the wallpaper: the image base URL, the list of image file names to
 * fetch, a table from screen size to server folder, and the delay between frames. A static block
 * fills them once when the class loads. filesToDownload stays mutable, and the wallpaper engine
 * may append landscape names to it. getResFolder reads the display size and orientation, looks the
 * size up in resolutionFolders, and returns a fallback folder when nothing matches.
 */
package pl.oblevia.mountainsfree;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Hashtable;

public class Consts {
	public enum Status {
		DOWNLOAD_PENDING,
		DOWNLOAD_FINISHED,
		DOWNLOAD_ERROR
	}
	
    /**
     * ImageManager appends a separator, the resolution folder, another separator and the file name
     * to this base.
     */
    public static String imagesUrl = "http://downloads.example/wp-mountains";
    public static ArrayList<String> filesToDownload = new ArrayList<String>();
    /**
     * Keys are portrait sizes with the short side first. android.graphics.Point compares by x and
     * y, so a new Point with the same numbers finds the entry.
     */
    public static Hashtable<Point, String> resolutionFolders; 
    public static Hashtable<Integer, Status> downloadProgressStatus;
    /**
     * Delay in milliseconds between animation frames; 50 gives about 20 frames per second.
     */
    public static int frameAnimationTime;
    
    static
    {
    	// Three backgrounds times 25 frames gives 75 names, from anima1_klatka1.jpg to
    	// anima3_klatka25.jpg.
    	for (int i = 1; i < 4; i++)
    		for (int j = 1; j < 26; j++) {
    			filesToDownload.add("anima" + i + "_klatka" + j + ".jpg");
    		}
    	resolutionFolders = new Hashtable<Point, String>();
    	resolutionFolders.put(new Point(1080, 1920), "720x1280");
    	resolutionFolders.put(new Point(800, 1280), "800x1280");
    	resolutionFolders.put(new Point(720, 1280), "720x1280");
    	resolutionFolders.put(new Point(720, 1184), "720x1280");
    	resolutionFolders.put(new Point(600, 1024), "600x1024");
    	resolutionFolders.put(new Point(552, 1024), "600x1024");
    	resolutionFolders.put(new Point(540, 960), "540x960");
    	resolutionFolders.put(new Point(480, 854), "480x854");
    	resolutionFolders.put(new Point(480, 800), "480x800");
    	resolutionFolders.put(new Point(480, 700), "480x700");
    	resolutionFolders.put(new Point(480, 600), "480x600");
    	resolutionFolders.put(new Point(320, 480), "320x480");
    	resolutionFolders.put(new Point(240, 400), "240x400");
    	resolutionFolders.put(new Point(240, 320), "240x320");
    	
    	downloadProgressStatus = new Hashtable<Integer, Status>();
    	downloadProgressStatus.put(0, Status.DOWNLOAD_PENDING);
    	downloadProgressStatus.put(1, Status.DOWNLOAD_FINISHED);
    	downloadProgressStatus.put(2, Status.DOWNLOAD_ERROR);
    	
    	frameAnimationTime = 50;
    }
        
    public static String getResFolder(Context c){
    	WindowManager wm = (WindowManager)c.getSystemService(Context.WINDOW_SERVICE);
    	Display display = wm.getDefaultDisplay();
    	
		int width = display.getWidth();
		int height = display.getHeight();
		
		boolean isLandscape = false;
		
		if (c.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) isLandscape = true;
		
		// assumed navigation bar height, so sizes without the bar still match
		int dp = (int)(48 * c.getResources().getDisplayMetrics().density);
		Log.e("Folder: ", width + " | " + height + " | " + dp);
		// Portrait example: at density 2, dp is 96, so an 800x1184 display misses on the first
		// lookup and matches 800x1280 on the second.
		if (!isLandscape)
		{
			Point test;
			
			test = new Point(width, height);

			if (resolutionFolders.get(test) != null)
				return resolutionFolders.get(test);
			else {
				test = new Point(width, height + dp);
				if (resolutionFolders.get(test) != null)
    				return resolutionFolders.get(test);
			}
		} else {
			Point test;
			
			// Landscape swaps the sides so the key stays short side first: a 1280x800 display
			// looks up 800x1280.
			test = new Point(height, width);
			if (resolutionFolders.get(test) != null){
				return resolutionFolders.get(test);
			} else {
				// After the swap, width is the long side, and that is where the bar height is added.
				test = new Point(height, width + dp);
				if (resolutionFolders.get(test) != null)
    				return resolutionFolders.get(test);
			}
		}
		
    	return "480x800"; //dla innych ekranow
    }

    
}
