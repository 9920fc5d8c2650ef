/*
 * Downloads one URL into the public Downloads folder on a background thread, while a cancellable
 * progress dialog and a partial wake lock stay active. onPreExecute acquires the lock and shows
 * the dialog. downloadFile streams the response into a file named by sanitizeFileName and
 * publishes percentages. showResult or onCancelled then releases the lock. doInBackground returns
 * null on success and an error text otherwise; on success showResult offers the file to other apps
 * through a chooser, using the server's content type.
 */
package com.renrino.appviewer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.PowerManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("DefaultLocale")
public class DownloadTask extends AsyncTask<String, Integer, String> {

    private Activity activity;
    private ProgressDialog progressDialog;
    private String downloadedFilePath;
    private String mimeType;
    /**
     * Acquired in onPreExecute and released by exactly one of showResult, after a normal finish,
     * or onCancelled, after cancellation.
     */
    private PowerManager.WakeLock wakeLock;
    
    //Simple filename sanitizer
    private static final Pattern FILENAME_PATTERN = Pattern.compile("[^A-Za-z0-9_\\.]");
    /**
     * Replaces each character other than letters, digits, underscore and dot with % plus its
     * uppercase hex code, then cuts the result to 127 characters. For example, /files/a b.pdf
     * becomes %2Ffiles%2Fa%20b.pdf, so the slashes never form subfolders.
     */
    public static String sanitizeFileName(String filename)
    {
    	StringBuffer result = new StringBuffer();
    	Matcher m = FILENAME_PATTERN.matcher(filename);
    	
    	while (m.find())
    		m.appendReplacement(result, "%" + Integer.toHexString(m.group().charAt(0)).toUpperCase());
    	
    	m.appendTail(result);
    	
    	String sanitizedFileName = result.toString();
    	
    	int maxLength = 127;
        return sanitizedFileName.substring(0, Math.min(sanitizedFileName.length(), maxLength));
    }

    public DownloadTask(Activity activity) {

        this.activity = activity;

    }

    @Override
    protected String doInBackground(String... params) {
        return downloadFile(params);
    }

    /**
     * Returns null when the file was fully written or the task was cancelled, and a message for a
     * non-200 status or any exception. The finally block closes both streams and disconnects on
     * every path, including the early returns.
     */
    protected String downloadFile(String... params){
        URL url;
        HttpURLConnection connection = null;
        OutputStream output = null;
        InputStream input = null;

        try {
            url = new URL(params[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            if(connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();

            // getContentLength gives -1 when the server sends no length, and then no progress is
            // published.
            int fileLength = connection.getContentLength();

            mimeType = connection.getContentType();
            
            input = connection.getInputStream();
            
            // url.getFile() includes both path and query, so all of it is escaped into a single
            // file name directly inside Downloads.
            String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    + "/" + sanitizeFileName(url.getFile());
            downloadedFilePath = new File(filePath).getAbsolutePath();
            output = new FileOutputStream(downloadedFilePath);
            
            byte data[] = new byte[4096];
            long total = 0;
            int count;
            
            // Cancellation is checked once per 4096-byte read, so a cancel from the dialog takes
            // effect after the current read returns.
            while ((count = input.read(data)) != -1) {
                // stop if the task was cancelled
                if(isCancelled()) {
                    input.close();
                    return null;
                }

                // total is a long, so total * 100 cannot overflow on large files; 2048 of 8192
                // bytes gives 25.
                total += count;
                // publishing the progress....
                if (fileLength > 0)
                    // only if total length is known
                    publishProgress((int) (total * 100 / fileLength));
                    
                output.write(data, 0, count);   
            }
        } catch (Exception e) {
            return e.toString();
        } finally {
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }

            if (connection != null)
                connection.disconnect();
        }

        return null;
    }

   

    @Override
    protected void onPostExecute(String result) {
    	
    	showResult(result);
    	
    }

    @Override
    protected void onCancelled(String result) {
    	// A cancelled download gets no showResult, so the wake lock is released here.
    	wakeLock.release();
    }
    
    protected void showResult(String result)
    {
    	wakeLock.release();
    	
    	try
		{
			// progressDialog stays null when onPreExecute found the activity finishing; the try
			// absorbs that case, so the toast still shows.
			if (progressDialog.isShowing())
				progressDialog.dismiss();
		}
		catch (Exception e)
		{}
    	
    	if (result != null)
            Toast.makeText(activity, "Download error: "+ result, Toast.LENGTH_LONG).show();
        else {
            Toast.makeText(activity,"File downloaded", Toast.LENGTH_SHORT).show();

            try
            {
	            Intent intent = new Intent(Intent.ACTION_VIEW);
	            
	            // Strip extra parameters (e.g. charset) from html mime types
	            if (mimeType!= null && mimeType.startsWith("text/html"))
	                mimeType = "text/html";
	
	            intent.setDataAndType(Uri.fromFile(new File(downloadedFilePath)), mimeType);
	            
	            Intent intentChoose = Intent.createChooser(intent, "Select an app to open this document");
	            
	            // The chooser starts only if some activity resolves it; with no matching app, the
	            // success toast is the only feedback.
	            if (intentChoose.resolveActivity(activity.getPackageManager()) != null)
	            	activity.startActivity(intentChoose);
            }
            catch (Exception e) {}
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        
        // keep the CPU running during the download
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
             DownloadTask.class.getName());
        wakeLock.acquire();
        
        // No dialog is created once the activity is finishing, which is why onProgressUpdate and
        // showResult guard progressDialog.
        if (!activity.isFinishing())
        {
	        progressDialog = new ProgressDialog(activity);
	        progressDialog.setMessage("Downloading content ...");
	        progressDialog.setIndeterminate(true);
	        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	        progressDialog.setCancelable(true);
	        progressDialog.setOnCancelListener(new DownloadCancelListener(this));
	        progressDialog.show();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        // if we get here, length is known, now set indeterminate to false and set the progress 
        if (progressDialog!=null)
        {
        	progressDialog.setIndeterminate(false);
        	progressDialog.setMax(100);
        	progressDialog.setProgress(progress[0]); 
        }
    }
}
