/*
 * Downloads a PDF whose relative path comes in the PDF_FILE_URL extra, saves it in the app's files
 * directory, then opens it in MuPDFActivity and finishes. A background task fetches from the base
 * URL plus that path. It reuses an existing readable local copy whose length equals the server's
 * reported content length. On failure the task returns null and a toast is shown. Pressing back
 * closes the task's streams and cancels it.
 */
package com.dalvivia.xabar.uz;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.artifex.mupdflib.MuPDFActivity;
import com.dalvivia.helpers.FileUtils;
import com.dalvivia.helpers.UrlHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.apache.commons.io.IOUtils;

public class AnounceLauncherActivity extends Activity {
    private MyAsyncTask asyncTask;
    public static final String PDF_FILE_URL = "PDF_FILE_URL";
    private ProgressBar mProgressBar;
    /**
     * Full relative path from the intent. It stays untrimmed because it is used again to build the
     * viewer's source URL.
     */
    private String name;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anounce_launcher);
        mProgressBar = (ProgressBar) findViewById(R.id.pb_launcher);
        name = getIntent().getStringExtra(PDF_FILE_URL);
		asyncTask = new MyAsyncTask(this);
		asyncTask.execute(new String[] { name });
    }

	@Override
	public void onBackPressed() {
		try {
			asyncTask.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onBackPressed();
	}
    
    private class MyAsyncTask extends AsyncTask<String, Void, String> {

    	private Activity activity;
    	private InputStream is;
    	private FileOutputStream outStream;
		private URLConnection urlConn;
		public MyAsyncTask(Activity hostActivity){
			activity = hostActivity;
		}

		@Override
		 protected String doInBackground(String... params) {
			String name = params[0];
			String path = null;
			try {
		        URL url = new URL(UrlHelper.getBaseUrl() + name);
		        urlConn = url.openConnection();
		        urlConn.setDoInput(true);
		        is = urlConn.getInputStream();
		        // Keeps only the part after the last slash, or after the last backslash if there
		        // is no slash; for example "docs/a.pdf" becomes "a.pdf".
		        int i = name.lastIndexOf('/');
		        if (i == -1) { i = name.lastIndexOf('\\'); }
		        name = name.substring(i+1);
				File file = new File(FileUtils.getFilesDirectory(activity), name);
				// getContentLength returns -1 when the length is unknown, which never matches a
				// file length, so the file is downloaded again.
				if (file.exists() && file.canRead() && urlConn.getContentLength() == file.length()) {
					path = file.getAbsolutePath();
					is.close();
				}
				else {
					URLEncoder.encode(name, "utf-8");
					outStream = new FileOutputStream(file);
					// Streams the whole response into the file, overwriting any earlier copy.
					IOUtils.copyLarge(is, outStream);
					path = file.getAbsolutePath();
					outStream.close();
					is.close();
				}
		    } catch (Exception e) {
				e.printStackTrace();
				IOUtils.closeQuietly(outStream);
				IOUtils.closeQuietly(is);
				// Any failure yields null, which onPostExecute turns into an error toast.
				path = null;
			}
			return path;
		}
		         
		 protected void stop() throws Exception {
				System.out.println("Cancelled");
				// Closes the streams the background copy is using, then requests cancellation with
				// interruption.
				IOUtils.closeQuietly(is);
				IOUtils.closeQuietly(outStream);
				cancel(true);
			}
		     
		     
		     @Override
			protected void onPostExecute(String result) {
		    	// Runs on the UI thread once the download finishes.
		    	mProgressBar.setVisibility(View.GONE);
		    	if(result == null){
		    		Toast.makeText(AnounceLauncherActivity.this, getResources().getString(R.string.cannot_open_document), Toast.LENGTH_LONG).show();
		    	}
		    	else {
		    		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		    		sharedPrefs.edit().putString("prefKeyLanguage", "en").commit();
		    		Uri uri = Uri.parse( result );
		    	    Intent intent = new Intent(activity, MuPDFActivity.class);
		    	    intent.setAction(Intent.ACTION_VIEW);
		    	    intent.setData(uri);
		    	    // Uses the outer field's full relative path, not the trimmed local file name.
		    	    intent.putExtra(PDF_FILE_URL, UrlHelper.getBaseUrl() + name);
		    	    //if you need highlighting/search
		    	    intent.putExtra("linkhighlight", true);
		    	    intent.putExtra("idleenabled", false);
		    	    intent.putExtra("horizontalscrolling", true);
		    	    intent.putExtra("docname", "PDF document name");
		    	    // Finishes the launcher so pressing back in the viewer does not return to this
		    	    // screen.
		    	    activity.finish();
		    	    activity.startActivity(intent);
		    	}
		     }
		}

}
