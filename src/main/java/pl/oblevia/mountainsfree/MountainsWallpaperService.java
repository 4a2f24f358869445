/*
 * Live wallpaper that plays a 25-frame image animation from files in app storage and downloads
 * those files first when any are missing. Each onCreateEngine makes a new engine and keeps it in
 * _engine. DownloadTask calls downloadProgress, downloadFinished and downloadError on the service,
 * which pass them to that engine or show a toast. The engine constructor picks the resolution
 * folder, and onCreate either starts the download or loads the first frame. Once filesOnDevice is
 * true, a handler loop draws one frame and loads the next every frameAnimationTime milliseconds
 * while the wallpaper is visible.
 */
package pl.oblevia.mountainsfree;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class MountainsWallpaperService extends WallpaperService {
	/**
	 * Only the most recently created engine is kept, so download callbacks reach that engine.
	 */
	private MountainsWallpapperEngine _engine;
	
    @Override
    public Engine onCreateEngine() {
    	_engine = new MountainsWallpapperEngine();
        return _engine;
    }
    
    public enum TextVertAlign {
        Top,
        Middle,
        Baseline,
        Bottom
    }

    /**
     * getTextBounds measures from the baseline, with a negative top. Example with top -70 and
     * height 75: Top draws at y+70, so the text's top sits on y. Middle draws at y+33, because
     * 75/2 rounds down to 37. Bottom draws at y-5, so the text's bottom sits on y. Baseline leaves
     * y unchanged.
     */
    private static void drawHvAlignedText(Canvas canvas, float x,
            float y, String text, Paint paint, Paint.Align horizAlign,
            TextVertAlign vertAlign) {

        paint.setTextAlign(horizAlign);

        Rect r = new Rect();
        paint.getTextBounds(text, 0, text.length(), r);

        float xToUse = x;
        float yToUse = y;

        switch (vertAlign) {
        case Top:
            yToUse = y - r.top;
            break;
        case Middle:
            yToUse = y - r.top - ( r.height() / 2 );
            break;
        case Bottom:
            yToUse = y - ( r.height() + r.top );
            break;
        case Baseline:
        default:              
            break;
        }

        canvas.drawText(text, xToUse, yToUse, paint);
    }
    
    public class MountainsWallpapperEngine extends Engine {
    	
        /**
         * Bound to the looper of the thread that builds the engine; every drawing runnable goes
         * through it.
         */
        private final Handler handler = new Handler();
        private ImageManager imageManager;
        private DownloadTask task;
        private int screenWidth;
        private int screenHeight;
        
        private final Runnable drawRunner = new Runnable() {
        	
            @Override
            public void run() {
            	// Does nothing until the files are on the device; downloadFinished sets the flag
            	// and restarts the loop.
            	if (filesOnDevice) {
                    try
                    {
                    	draw();
                    }catch (Exception e){
                    	e.printStackTrace();
                    }
            	}
            }
        };
        
        private final Runnable drawStartDownloadRunner = new Runnable() {
        	
            @Override
            public void run() {
                try
                {
                	// Shows 0 percent with the pending message before the download reports any
                	// progress.
                	drawProgress(getString(R.string.file_download_pending), 0);
                }catch (Exception e){
                	e.printStackTrace();
                }
            }
        };
        
        private boolean visible = true;
        /**
         * Set true in onCreate when every file is present, or by downloadFinished after a
         * successful download.
         */
        private Boolean filesOnDevice = false;
        /**
         * Zero-based frame index from 0 to 24; the file names use currentFrame + 1.
         */
        private int currentFrame = 0;
        private Bitmap animationBitmap = null;
        private Paint paint = new Paint();
        private String selectedBackground = "first";
        private String resFolder;
        
        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            
            imageManager = new ImageManager(getApplicationContext());

            try
            {
            	// resFolder was set by the constructor, which runs before onCreate, so the URLs
            	// for missing files already carry the folder.
            	if (!imageManager.allImagesOnDevice(resFolder))
            	{
            		// Posted rather than drawn inline, so it runs after onCreate returns.
            		handler.post(drawStartDownloadRunner);
            		
            		// The task reports to the service, not to this engine; the service passes the
            		// reports on to _engine.
            		task = imageManager.downloadImagesByTask(MountainsWallpaperService.this);
            	} else {
            		filesOnDevice = true;
            		prepareBitmap();
            	}
            } catch (UnknownHostException ex){
            	// filesOnDevice is still false on every path into these handlers, so after the
            	// message the draw loop stays idle.
            	Toast t = Toast.makeText(getApplicationContext(), 
            			getString(R.string.internet_connection_problem), Toast.LENGTH_LONG);
            	t.show();
            } catch (IOException e) {
            	Toast t = Toast.makeText(getApplicationContext(), 
            			getString(R.string.internet_connection_problem), Toast.LENGTH_LONG);
            	t.show();
            	
    		} catch (Exception ex){
    			Toast t = Toast.makeText(getApplicationContext(), 
    					getString(R.string.internet_connection_problem), Toast.LENGTH_LONG);
            	t.show();
            }
        }
        
        public MountainsWallpapperEngine(){
        	super();
        	
        	// Read here and again whenever the wallpaper becomes visible. Values other than first,
        	// second and third load no frame.
        	selectedBackground = 
        			PreferenceManager.
	        		getDefaultSharedPreferences(MountainsWallpaperService.this).
	        		getString("selected_background", "first");
        	
            paint.setAntiAlias(true);
            // Half-transparent light cyan. drawProgress later switches the style to FILL, and it
            // stays that way.
            paint.setColor(Color.argb(0x80, 0x80, 0xff, 0xff));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(10f);
            
            resFolder = Consts.getResFolder(getApplicationContext());
            
            if (resFolder == "600x1024") //dla poziomej orientacji
            {
            	// For the 600x1024 folder, each of the 75 names gets a land- copy such as
            	// land-anima1_klatka1.jpg, which brings the list to 150 names.
            	ArrayList<String> landToDownload = new ArrayList<String>(Consts.filesToDownload.size()); 
            	for (String file : Consts.filesToDownload)
            		// the list is shared, so a later engine must not add the names again
            		if (!file.startsWith("land-") && !Consts.filesToDownload.contains("land-" + file))
            			landToDownload.add("land-" + file);
            	
            	Consts.filesToDownload.addAll(landToDownload);
            } 
        }
        
        @Override
        public void onDestroy() { 
        	// A null task means onCreate found every file or failed before starting a download.
        	// Only a task that is unfinished and not yet cancelled is cancelled.
        	if (task != null && !task.isCancelled() && task.isRunning())
    		{
        		task.cancel(true);
    		}
            super.onDestroy();
        }
        
        /**
         * Decodes the frame for currentFrame and the selected background into animationBitmap and
         * returns the elapsed milliseconds. Example: the second background with currentFrame 4
         * opens anima2_klatka5.jpg. Any error is printed and leaves the previous bitmap in place.
         */
        private long prepareBitmap() throws IOException {
        	long res = 0;
        	
        	long milisStart = Calendar.getInstance().getTimeInMillis();
        	String bitmapName = null;        	
        	
        	InputStream frameStream = null;
        	try{
        		String prefixLand = "";
        		
        		// land- files are only downloaded when the constructor added them for the 600x1024
        		// folder, so the prefix needs both conditions.
        		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE 
        				&& resFolder == "600x1024") //poziom
        			prefixLand = "land-";
        		
	        	if (selectedBackground.equalsIgnoreCase("first"))
	        		bitmapName = String.format(Locale.getDefault(), prefixLand + "anima%d_klatka%s.jpg", 1, currentFrame + 1);
	        	
	        	if (selectedBackground.equalsIgnoreCase("second"))
	        		bitmapName = String.format(Locale.getDefault(), prefixLand + "anima%d_klatka%s.jpg", 2, currentFrame + 1);
	        	
	        	if (selectedBackground.equalsIgnoreCase("third"))
	        		bitmapName = String.format(Locale.getDefault(), prefixLand + "anima%d_klatka%s.jpg", 3, currentFrame + 1);
	        	
	        	if (bitmapName != null && bitmapName.length() != 0)
	        	{
		        	frameStream = MountainsWallpaperService.this.openFileInput(bitmapName);
		        	animationBitmap = BitmapFactory.decodeStream(frameStream);
		        	
		        	res = Calendar.getInstance().getTimeInMillis() - milisStart;
		        }
        	}catch (Exception ex) {
        		ex.printStackTrace();
        		res = Calendar.getInstance().getTimeInMillis() - milisStart;
	    	} finally {
	    		try {
	    			if (frameStream != null)
	    				frameStream.close();
	    		} catch (IOException e) {
	    			e.printStackTrace();
	    		}
	    	}
        	
        	return res;
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
        	try{
	            this.visible = visible;

	            // Becoming visible restarts the loop and hiding removes the queued frame. The
	            // posted runnable runs after this method returns, so it already sees the re-read
	            // preference.
	            if (visible) {
	            	handler.post(drawRunner);
	            	
	            	selectedBackground = PreferenceManager.
	        			getDefaultSharedPreferences(MountainsWallpaperService.this).
	        			getString("selected_background", "first");
	            } else {
	                handler.removeCallbacks(drawRunner);
	            }
        	} catch (Exception ex){
        		
        	}
        }
 
        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Clearing visible keeps a draw already in progress from scheduling itself again.
            this.visible = false;
            handler.removeCallbacks(drawRunner);
        }
 
        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // This size is the destination rect for frames and the anchor for the progress text.
            screenWidth = width;
            screenHeight = height;
            super.onSurfaceChanged(holder, format, width, height);
        }
        
        private void draw() {
        	if (filesOnDevice)
        	{
	            final SurfaceHolder holder = getSurfaceHolder();
	            Canvas canvas = null;
	
	            // Drops any queued drawRunner first, so repeated posts from onVisibilityChanged do
	            // not start a second loop.
	            handler.removeCallbacks(drawRunner);
	
	            try {
	                canvas = holder.lockCanvas();
	                drawPattern(canvas);
	
	            } finally {
	                if (canvas != null) {
	                    holder.unlockCanvasAndPost(canvas);
	                }
	            }
	
	            // Rescheduling only while visible ends the loop once the wallpaper is hidden.
	            if (this.visible) {
	            	handler.postDelayed(drawRunner, Consts.frameAnimationTime);
	            }
        	}
        }
        
        private void drawProgress(Object info, Integer progress) {
        	final SurfaceHolder holder = getSurfaceHolder();
            
            if (holder != null)
            {
		        Canvas canvas = null;
		
		        // Cancelling drawRunner keeps the animation from painting over the progress
		        // screen.
		        handler.removeCallbacks(drawRunner);
		
		        try {
		            canvas = holder.lockCanvas();
		            
		            paint.setStyle(Paint.Style.FILL);
		            paint.setAntiAlias(true);
		            // Clears to transparent, then draws the percentage in large type, top-aligned
		            // at a quarter of the height. Below it goes the message in small type,
		            // bottom-aligned at half the height, and both are centred horizontally.
		            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		            
		            String infoMessage = info.toString();
		            
		            paint.setTextSize(100f);
		            drawHvAlignedText(canvas, screenWidth / 2, screenHeight / 4, progress + "%", 
		            		paint, Paint.Align.CENTER, TextVertAlign.Top);
		            
		            paint.setTextSize(20f);
		            drawHvAlignedText(canvas, screenWidth / 2, screenHeight / 2, infoMessage, 
		            		paint, Paint.Align.CENTER, TextVertAlign.Bottom);
		        } finally {
		            if (canvas != null) {
		                holder.unlockCanvasAndPost(canvas);
		            }
		        }
            }
        }
        
        /**
         * Draws the bitmap loaded on the previous tick, then advances the frame and loads the next
         * one, so decoding happens after the draw. Frame 24 wraps to 0, which gives 25 frames.
         */
        private void drawPattern(Canvas canvas) {
        	Bitmap b = animationBitmap;
        	
        	if (currentFrame < 24)
        		currentFrame++;
        	else
        		currentFrame = 0;
        	
            Rect dst = new Rect(0, 0, screenWidth, screenHeight);
        	
        	// Before the first load animationBitmap is null, and the frame is skipped instead of
        	// drawn.
        	if (b != null)
        		canvas.drawBitmap(b, null, dst, null);
        	
        	try {
        		prepareBitmap();
        	} catch (IOException e) {
        		e.printStackTrace();
        	}
        }
    }

	public void downloadFinished(Boolean result) {
		// On success, drawProgress shows 100 percent, and setting filesOnDevice then calling
		// onVisibilityChanged(true) starts the frame loop. animationBitmap is still null here, so
		// the first tick skips drawing and loads a frame.
		if (result){
			_engine.drawProgress(getString(R.string.file_download_finished), 100);
			_engine.filesOnDevice = true;
			_engine.onVisibilityChanged(true);
		} else {
			// On failure filesOnDevice stays false, so the animation does not start for this
			// engine.
			_engine.drawProgress(getString(R.string.file_download_problem), 999);
			
	    	Toast t = Toast.makeText(getApplicationContext(), 
	    			getString(R.string.file_download_problem), Toast.LENGTH_LONG);
	    	t.show();
		}
	}

	public void downloadError(String message) {
		Toast t = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
    	t.show();
	}

	public void downloadProgress(Integer integer) {
		// Redraws the progress screen for each percentage that DownloadTask publishes.
		_engine.drawProgress(getString(R.string.file_download_pending), integer);
	}
}
