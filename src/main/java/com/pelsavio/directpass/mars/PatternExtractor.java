package com.pelsavio.directpass.mars;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import com.pelsavio.directpass.activity.FirstDataActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Copies every file under the "scan" asset folder into app-private storage the first time it runs.
 */
public class PatternExtractor {
    private Context mContext;
	private static final String root = "scan";

	static final Logger Log = LoggerFactory.getLogger(FirstDataActivity.class);
	
	public PatternExtractor(Context context) {
		this.mContext = context;
	}
	
	/**
	 * Streams through a 4 KB buffer and overwrites any existing file. Returns false on failure,
	 * and the caller then leaves the extracted flag unset.
	 */
	private boolean extract(InputStream in, String filename) {
		FileOutputStream out = null;
		boolean result = false;
		try{
			// extract file in to internal storage
			out = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
			// Streams through a 4 KB buffer, so the whole file is never held in memory.
			byte[] buffer = new byte[4096];
		    int bytesRead;
		    while ((bytesRead = in.read(buffer, 0, buffer.length)) != -1) {
		        out.write(buffer, 0, bytesRead);
		    }
		    result = true;
		}catch(IOException e){
			Log.error("exception:", e);
		}catch(Exception e){
			Log.error("Extract failed", e);
		}finally{
			try{
				if(out != null) out.close();
			}catch(IOException e){
				Log.error("exception:", e);
			}
		}
		return result;
	}
	
	private boolean extracted(){
		SharedPreferences pref = mContext.getSharedPreferences("pattern", Context.MODE_PRIVATE);
		return pref.getBoolean("extracted", false);
	}

	private void markExtracted(){
		SharedPreferences pref = mContext.getSharedPreferences("pattern", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("extracted", true);
		editor.commit();
	}
	
	@SuppressWarnings("ResultOfMethodCallIgnored")
	public void extractPattern() {
		// Extract only once
		if(extracted()) return;
		
		AssetManager assetManager = mContext.getAssets();
	    String[] files = null;
	    boolean allExtracted = true;
	    try {
	        files = assetManager.list(root);
	        for(String filename : files) {
	        	InputStream in = assetManager.open(root + File.separator + filename);
	        	
				Log.debug("file:" + filename);

	        	if(!extract(in, filename)) allExtracted = false;
	        	in.close();
	        }
	        // Set only if every file copied, so failed copies are retried on the next run.
	        // An IOException while listing or opening assets leaves the flag unset.
	        if(allExtracted) markExtracted();
	    } catch (IOException e) {
            Log.error("exception:", e);
	    } catch (Exception e){
			Log.error("Extract pattern failed", e);
		}
	}
}
