/*
 * Finds which animation files are missing from the app's files directory and starts a DownloadTask
 * to fetch them. allImagesOnDevice must run first, because it fills the two parallel lists that
 * downloadImagesByTask hands to the task.
 */
package pl.oblevia.mountainsfree;

import android.content.Context;

import java.io.File;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class ImageManager {
	Context context = null;
	ArrayList<String> downloadImagePaths = new ArrayList<String>();
	ArrayList<String> downloadImageNames = new ArrayList<String>();
	
	public ImageManager(Context context){
		this.context = context;
	}
	
	public DownloadTask downloadImagesByTask(MountainsWallpaperService mountainsWallpaperService){
		DownloadTask task = new DownloadTask(downloadImagePaths, downloadImageNames);
    	task.connect(mountainsWallpaperService);
    	task.execute();
    	
    	return task;
	}
	
	public Boolean allImagesOnDevice(String resFolder) throws UnknownHostException {
    	Boolean allOnDevice = true;
    	
    	for(String fileName : Consts.filesToDownload)
    		if (!pathExists(context, fileName)) {
    			// The URL joins imagesUrl, resFolder and fileName with separators. These lists
    			// only grow; nothing here clears them between calls.
    			downloadImagePaths.add(Consts.imagesUrl + File.separator + resFolder + File.separator + fileName);
    			downloadImageNames.add(fileName);
    			allOnDevice = false;
    		}
    	return allOnDevice;
    }
    
    public static Boolean pathExists(Context ctx, String path) {
    	Boolean found = false;

    	// Tests each longer prefix under getFilesDir. For a/b.jpg it checks files/a and then
    	// files/a/b.jpg, and stops at the first one that is missing.
    	String[] pathSeqments = path.split(File.separator);

    	String pathStr = "";
    	for (int i = 0; i < pathSeqments.length; i++)
    	{
    	pathStr += pathSeqments[i];

    	File file = new File(ctx.getFilesDir() + File.separator + pathStr);

    	if (!file.exists())
    	{
    	found = false;
    	break;
    	}
    	pathStr += File.separator;
    	found = true;    	
    	}
    	   return found;
   }
}
