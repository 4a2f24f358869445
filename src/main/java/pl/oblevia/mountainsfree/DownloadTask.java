/*
 * Downloads a list of image URLs into app-private files in the background and reports to the
 * wallpaper service. The two lists are parallel: entry i of the path list is fetched and saved
 * under entry i of the name list. run calls downloadFile, which publishes a percentage after each
 * file. onProgress, onSuccess and onError pass the progress, the boolean result or an error
 * message to the connected MountainsWallpaperService.
 */
package pl.oblevia.mountainsfree;

import android.content.Context;

import com.github.bellatix.core.tasks.IgnitedAsyncTask;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadTask extends IgnitedAsyncTask<MountainsWallpaperService, Void, Integer, Boolean> {
	
	/**
	 * These are the same list objects that ImageManager filled; the constructor keeps references
	 * to them.
	 */
	private ArrayList<String> _downloadImagePaths;
	private ArrayList<String> _downloadImageNames;
	/**
	 * Fixed at construction and used as the divisor for progress percentages.
	 */
	private int _numberOfFiles;
	
    public DownloadTask(ArrayList<String> downloadImagePaths, ArrayList<String> downloadImageNames) {
    	_downloadImagePaths = downloadImagePaths;
    	_downloadImageNames = downloadImageNames;
    	_numberOfFiles = downloadImagePaths.size();
    }
     
    @Override
    protected Boolean run(Void... unused) throws Exception {
    	// Any exception from the download becomes a false result here and does not leave run.
    	Boolean result = false;
    	try{
    		result = downloadFile(getContext(), _downloadImagePaths, _downloadImageNames);
    	} catch (Exception e){
    		e.printStackTrace();
    		result = false;
    	}
    	
    	return result;
    }
     
    @Override
    protected void onSuccess(MountainsWallpaperService context, Boolean result) {
    	super.onSuccess(context, result);
    	// A false result also goes to downloadFinished, which then shows the problem message.
    	context.downloadFinished(result);
    }
 
    @Override
    protected void onError(MountainsWallpaperService context, Exception error) {
    	error.printStackTrace();
    	context.downloadError(error.getMessage());
    }
    	    
    @Override
	protected void onProgress(MountainsWallpaperService context, Integer... values) {
		super.onProgress(context, values);
		context.downloadProgress(values[0]);
	}

	/**
	 * Stops at the first file that fails, or that the server answers with an error status, and
	 * returns false. Files written before it stay on disk.
	 * A new client is made for each file.
	 */
	private Boolean downloadFile(Context context, ArrayList<String> downloadImagePaths, ArrayList<String> downloadImageNames) {
		
		Boolean result = true;
		InputStream inputStream = null;
		FileOutputStream fos = null;
        try {
        	// With empty lists the loop does not run, so the result stays true and no progress is
        	// published.
        	for (int i = 0; i < downloadImagePaths.size(); i++){
	            DefaultHttpClient httpClient = new DefaultHttpClient();
	            // Only spaces are escaped; all other characters go into the request as given.
	            String url = downloadImagePaths.get(i).replace(" ", "%20");
	            HttpGet httpGet = new HttpGet(url);

	            HttpResponse httpResponse = httpClient.execute(httpGet);
	            // A non-200 status is thrown as an IOException, so the catch below ends the whole
	            // loop with false.
	            if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
	            	throw new IOException(httpResponse.getStatusLine().toString());
	
	            inputStream = new BufferedInputStream(httpResponse.getEntity().getContent());

	            // MODE_PRIVATE replaces any existing file of that name in the app's files
	            // directory.
	            fos = context.openFileOutput(downloadImageNames.get(i), Context.MODE_PRIVATE);
	            byte buffer[] = new byte[1024];

	            int anzahlGelesen;
	            while (true) {
	                anzahlGelesen = inputStream.read(buffer);
	                if (anzahlGelesen == -1)
	                    break;
	                fos.write(buffer, 0, anzahlGelesen);
	            }
	
	            fos.flush();
	            fos.close();
	
	            inputStream.close();
	            
            	int currentIndex = i + 1;
            	// Example: with 75 files, the first file gives 100/75 = 1 percent and the last
            	// gives 100. Integer division rounds down.
            	int progress = (currentIndex * 100) / _numberOfFiles;
            	publishProgress(progress);
	
        	}
        } catch(Exception ex) {
            ex.printStackTrace();
            result = false;
        } finally {
        	// Closes whichever streams are still open when the loop exits early; after a normal
        	// finish they are already closed.
        	try {
        		if (fos != null)
        			fos.close();
        		if (inputStream != null)
        			inputStream.close();
        	} catch (IOException e) {
        		e.printStackTrace();
        	}
        }
        
        return result;
    }    
 
}
