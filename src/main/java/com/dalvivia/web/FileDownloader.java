/*
 * Downloads a URL into the app's downloads directory on an AsyncTask while showing a progress
 * notification. downloadFileAsync builds a DownloadFileAsyncTask, which stores its id in the outer
 * mId and registers itself as the progress callback. Its doInBackground calls downloadFile, which
 * streams the body to disk, reports percentages through onProgressChange and stops early once the
 * static cancelledID equals mId. onPostExecute then switches the notification to the completion or
 * error text.
 */
package com.dalvivia.web;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.dalvivia.xabar.uz.NotificationHelper;
import com.dalvivia.xabar.uz.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class FileDownloader {


	private Context mContext;
	private DownloadCallback downloadCallback;
	/**
	 * Shared by every downloader; setting it to a task's id stops that download at its next read
	 * and keeps the bytes already written.
	 */
	public static int cancelledID = -1;
	public int mId;

	public FileDownloader(Context context) {
		mContext = context;
	}

	private void downloadFile(String fileUrl, String encodedFileName) throws Exception {

		FileManager fm = new FileManager(mContext);

		URL url = new URL(fileUrl);

		URLConnection ucon = url.openConnection();
		ucon.setReadTimeout(30 * 1000);
		ucon.setConnectTimeout(10 * 1000);

		// Used only to turn the running byte count into a percentage.
		int size = ucon.getContentLength();

		InputStream is = ucon.getInputStream();
		int bufferSize = 1024;

		BufferedInputStream inStream = new BufferedInputStream(is, bufferSize);

		// URL-encoding keeps path separators out of the name, e.g. "a/b.pdf" becomes "a%2Fb.pdf"
		// and a space becomes '+'.
		String fileName = URLEncoder.encode(encodedFileName, "utf-8");

		File file = new File(fm.getDownloadsStorageDir(), fileName);

		// Split into name and extension so a counter can be inserted for duplicates
		int dotIndex = fileName.lastIndexOf(".");
		String fn = dotIndex >= 0 ? fileName.substring(0, dotIndex) : fileName;
		String fe = dotIndex >= 0 ? fileName.substring(dotIndex) : "";

		// Existing names get a counter before the extension: with "report.pdf" present the file
		// becomes "report1.pdf", then "report2.pdf"; a name without a dot gets the counter at its
		// end.
		int i = 1;
		while (file.exists()) {

			fileName = fn + i++ + fe;
			file = new File(fm.getDownloadsStorageDir(), fileName);

		}

		// The canonical base resolves "." and links so the prefix test compares like with like; a
		// name such as "..", which URL-encoding leaves unchanged, resolves to the parent directory
		// and is rejected.
		File baseDir = new File(fm.getDownloadsStorageDir(), ".").getCanonicalFile();
		if (!isInsideDir(baseDir, file)) {
			inStream.close();
			throw new IOException("Invalid file name: " + encodedFileName);
		}

		FileOutputStream outStream = new FileOutputStream(file);
		byte[] buff = new byte[bufferSize];

		int len;
		int totalSize = 0;

		try {
			while ((len = inStream.read(buff)) != -1) {

				// Checked before counting or writing, so a cancelled download neither reports
				// progress nor writes the chunk just read.
				if(mId == cancelledID)
					break;

				totalSize += len;

				// An unknown length (-1) gives no percentage to report.
				if (downloadCallback != null && size > 0) {
					// Long arithmetic keeps files above about 21 MB from overflowing int; e.g. 512
					// of 2048 bytes gives 25.
					downloadCallback.onProgressChange((int) (totalSize * 100L / size));
				}

				outStream.write(buff, 0, len);

			}

			outStream.flush();
		} finally {
			outStream.close();
			inStream.close();
		}

	}

	/**
	 * Appending the separator stops a sibling with the same prefix from matching, e.g. base
	 * "/d/Downloads/" does not match "/d/DownloadsOld/x".
	 */
	private static boolean isInsideDir(File baseDir, File file) throws IOException {
		String base = baseDir.getPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}



	public interface DownloadCallback {

		public void onProgressChange(int proc);

	}

	public class DownloadFileAsyncTask extends AsyncTask<String, Integer, Boolean> implements DownloadCallback {

		private NotificationCompat.Builder mBuilder;
		private String errorText;
		private String comleteText;

		/**
		 * Each new task overwrites the downloader's mId and progress callback with its own.
		 */
		public DownloadFileAsyncTask(int id, String ...messages) {
			mId = id;
			setDownloadCallback(this);
			String contentTitle = "Download file";
			String contentText = "File is downlading...";
			this.comleteText = "Download comlete.";
			this.errorText = "Download error";

			// Messages override defaults in order: title, text, complete text, error text
			int arraySize = messages.length;
			switch (arraySize) {
			case 4:
				errorText = messages[3];
			case 3:
				comleteText = messages[2];
			case 2:
				contentText = messages[1];
			case 1:
				contentTitle = messages[0];
				break;
			default:
				break;
			}

			mBuilder = NotificationHelper.getInstance().newProgressBuilder(contentTitle, contentText);
		}

		protected Boolean doInBackground(String... aurl) {

			boolean result = true;

			try {
				// aurl[0] is the file URL and aurl[1] the file name, in the order
				// downloadFileAsync passes them; any failure, including a rejected name, gives
				// false.
				downloadFile(aurl[0], aurl[1]);

			} catch (Exception e) {

				Log.d("xml", "Error asd" + e.toString());
				result = false;

			}

			return result;
		}

		protected void onPreExecute() {

			Toast.makeText(mContext, mContext.getString(R.string.begin_download), Toast.LENGTH_LONG).show();
			super.onPreExecute();

		}

		protected void onPostExecute(Boolean result) {

			if (result) {
				mBuilder.setContentText(comleteText);
			} else {
				mBuilder.setContentText(errorText);
			}
			mBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);

			// 101 is above any real percentage, which makes onProgressChange clear the progress
			// bar before posting the final notification.
			downloadCallback.onProgressChange(101);
			super.onPostExecute(result);

		}

		/**
		 * Runs on the worker thread for each chunk and on the main thread for the final call, so
		 * every progress report also pauses the read loop for 200 ms.
		 */
		public void onProgressChange(int proc) {

			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}


			if(mId != cancelledID) {
				if(proc > 100) {
					mBuilder.setProgress(0, 0, false);
				} else {
					mBuilder.setProgress(100, proc, false);
				}

				NotificationHelper.getInstance().notifyProgress(mId, mBuilder, proc);
			}
			else {
				// Inside the read loop the cancel check breaks first, so this toast normally comes
				// from the final call in onPostExecute.
				Toast.makeText(mContext, mContext.getString(R.string.end_download), Toast.LENGTH_SHORT).show();
			}


		}

	}

	public void setDownloadCallback(DownloadCallback downloadCallback) {
		this.downloadCallback = downloadCallback;
	}

	/**
	 * ASYNC METHODS
	 */

	public AsyncTask<?, ?, ?> downloadFileAsync(int id, String fileUrl, String encodedFileName, String... messages) {
		// execute passes fileUrl and encodedFileName as the varargs that doInBackground reads by
		// position.
		return new DownloadFileAsyncTask(id, messages).execute(fileUrl, encodedFileName);
	}
}
