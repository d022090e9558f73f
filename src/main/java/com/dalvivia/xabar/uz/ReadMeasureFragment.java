/*
 * Shows one Measure as an HTML page in a WebView, and lets the user add it to or remove it from
 * the device calendar or open its coordinates on a map. onCreate reads the Measure from the
 * arguments and sets up an image loader whose preprocessor records the decoded bitmap size.
 * onCreateView builds the HTML into mData with an {IMAGE_URL} placeholder, then either starts the
 * image load or renders at once. The loader callbacks inline the scaled image as a base64 PNG data
 * URI before calling loadData, which reveals the content when the page finishes. The calendar
 * button label follows a query for an event with the same title and the exact start and end times.
 */
package com.dalvivia.xabar.uz;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.CalendarContract.Events;
import android.text.TextUtils;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dalvivia.helpers.SettingsHelper;
import com.dalvivia.helpers.UrlHelper;
import com.dalvivia.web.HttpAsyncTask;
import com.dalvivia.xabar.uz.models.Gallery;
import com.dalvivia.xabar.uz.models.Measure;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Acts as its own image loading listener, so every outcome of the image request (fail, cancel,
 * complete) ends in loadData; both buttons are handled in onClick by view id.
 */
public class ReadMeasureFragment extends Fragment implements ImageLoadingListener,
		View.OnClickListener {

	private final static String DEBUG_TAG = "calendar";

	private View mRootContainer;
	private ProgressBar mProgressBar;
	private ImageView ivArticle;
	private WebView wvArticle;
	private Measure mMeasure;
	private DisplayImageOptions mLoaderOptions;
	private Button mBtnCldr;
	/**
	 * HTML built in onCreateView; the image placeholder is replaced only after a successful load
	 * with a known size, otherwise the placeholder stays in the markup.
	 */
	private String mData;
	private int mDisplayWidth;
	/**
	 * Set by the loader's preprocessor to the decoded bitmap size; zero until a bitmap has been
	 * processed, which onLoadingComplete checks before scaling.
	 */
	protected int mImageWidth;
	protected int mImageHeight;
	private int mPosition;

	private static final String SECTION_POSITION = "section_position";
	private static final String SECTION_CONTENT = "section_content";

	private String title;
	private String desc;

	/**
	 * Event bounds in epoch milliseconds, computed in onCreateView; they stay 0 if date parsing
	 * fails, and the same values are used to look up, insert and delete the event, so they must
	 * match exactly each time.
	 */
	private long startMillis;
	private long endMillis;

	/**
	 * Stores the position and the Parcelable Measure in the arguments so they survive fragment
	 * recreation; onCreate reads them back under the same keys.
	 */
	public static Fragment newInstance(int sectionNumber, Measure measure) {
		ReadMeasureFragment fragment = new ReadMeasureFragment();
		Bundle args = new Bundle();
		args.putInt(SECTION_POSITION, sectionNumber);
		args.putParcelable(SECTION_CONTENT, measure);
		fragment.setArguments(args);
		return fragment;
	}

	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An exception while reading the arguments is caught and ignored, so the fields keep their
		// defaults.
		if (getArguments() != null) {
			try {
				mPosition = getArguments().getInt(SECTION_POSITION);
				mMeasure = getArguments().getParcelable(SECTION_CONTENT);
				title = mMeasure.getName();
				desc = mMeasure.getDescription();
			} catch (Exception e) {
			}
		}

		// Images are cached on disk only; the preprocessor runs on the decoded bitmap before
		// display and captures its width and height for the scaling in onLoadingComplete.
		mLoaderOptions = new DisplayImageOptions.Builder().cacheInMemory(false)
				.cacheOnDisk(true).considerExifParams(true)
				.preProcessor(new BitmapProcessor() {
					@Override
					public Bitmap process(Bitmap bitmap) {
						mImageWidth = bitmap.getWidth();
						mImageHeight = bitmap.getHeight();
						return bitmap;
					}
				}).resetViewBeforeLoading(true).build();
		// Needs getActivity(), so it relies on the fragment being attached, as it is by onCreate.
		mDisplayWidth = getDisplayWidth();

	}

	

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_read_measure,
				container, false);

		mRootContainer = rootView.findViewById(R.id.root_container_article);
		ivArticle = (ImageView) rootView.findViewById(R.id.ivArticle);
		wvArticle = (WebView) rootView.findViewById(R.id.tvArticle);
		wvArticle.setHorizontalScrollBarEnabled(false);
		wvArticle.setVerticalScrollBarEnabled(false);
		// Images inside the page follow the same media setting that decides whether the header
		// image is fetched.
		wvArticle.getSettings().setLoadsImagesAutomatically(
				SettingsHelper.getInstance().isShowMediaFile());
		wvArticle.setBackgroundColor(Color.TRANSPARENT);
		wvArticle.getSettings().setJavaScriptEnabled(true);
		// Exposes WebAppInterface to page script under the name interface, which the imageClick
		// function in mData calls.
		wvArticle.addJavascriptInterface(new WebAppInterface(getActivity()),
				"interface");
		wvArticle.getSettings().setAllowFileAccess(true);
		mProgressBar = (ProgressBar) rootView.findViewById(R.id.pb_article);

		Button btnKml = (Button) rootView.findViewById(R.id.btn_download_kml);
		mBtnCldr = (Button) rootView.findViewById(R.id.btn_add_to_cldr);

		btnKml.setOnClickListener(this);
		
		// A zero latitude or longitude counts as no location and hides the map button.
		if(mMeasure.getLatitude()==0 || mMeasure.getLongitude()==0 ) btnKml.setVisibility(View.GONE);

		mBtnCldr.setOnClickListener(this);

		// Content stays hidden behind the progress bar until onPageFinished in loadData swaps
		// them.
		mRootContainer.setVisibility(View.INVISIBLE);
		mProgressBar.setVisibility(View.VISIBLE);


		int pad = (int) getResources().getDimension(
				R.dimen.activity_horizontal_margin);

		String beginDate = "";
		String endDate = "";

		// Timestamps are parsed with the pattern yyyy-MM-dd'T'HH:mm:ss in the default time zone
		// and shown as day.month.two-digit-year hour:minute; if either parse fails, both display
		// strings stay empty and the millis keep their previous values.
		try {
			DateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss", Locale.US);
			Date bDate = formatter.parse(mMeasure.getBeginDate());
			Date eDate = formatter.parse(mMeasure.getEndDate());
			SimpleDateFormat newFormat = new SimpleDateFormat("dd.MM.yy HH:mm", Locale.US);
			 beginDate = newFormat.format(bDate);
			 endDate = newFormat.format(eDate);

			
			Calendar beginTime = Calendar.getInstance();
			beginTime.setTime(bDate);
			startMillis = beginTime.getTimeInMillis();
			
			Calendar endTime = Calendar.getInstance();
			endTime.setTime(eDate);
			// The end is pushed one day past the parsed end, so an event ending at 18:00 is stored
			// as ending at 18:00 the next day; existsEventInCalendar gets the same shifted value,
			// so lookups still match.
			endTime.add(Calendar.DATE, 1);

			endMillis = endTime.getTimeInMillis();
		} catch (Exception e) {
			Log.e("xml", e.toString());
		}
		// Runs a calendar provider query on the main thread to label the button before the view is
		// shown.
		updateCalendarButton();

		String padding = "style=\"padding-left:" + pad + "px;padding-right:"
				+ pad + "px;\"";
		
		// color resources are "#ffRRGGBB"; the alpha part is stripped for CSS
		mData = "<head>"
		+ "<script language=\"javascript\">function imageClick(){ interface.performClick();}</script>"
		   + "<style type=\"text/css\">"
		   + "@font-face {font-family: segoeui;src: url(\"file:///android_asset/fonts/segoeui.ttf\")}"
		   + "body {   font-family: segoeui;   font-size: " + getWVFontSize() + ";   text-align: left;}"
		   + "</style></head>"
				+ "<body style=\"margin:0px; margin-top:" + pad + "px; color:"
				+ getResources().getString(R.color.text_color).replaceFirst("ff", "")
				+ ";background:"
				+ getResources().getString(R.color.gray_bg).replaceFirst("ff", "")
				+ "\">";
		// The separator is added only when an end date exists, so after a parse failure the date
		// paragraph is empty.
		mData += "<div width=\"100%\" " +  padding+ "><p>" + beginDate + (endDate.equals("")?"":" - ") + endDate +"</p>";		
		mData += "<h2>" + TextUtils.htmlEncode(mMeasure.getName() == null ? "" : mMeasure.getName()) + "</h2></div>";
		// The placeholder is swapped for a data URI in onLoadingComplete; tapping the image calls
		// imageClick, which reaches WebAppInterface.performClick.
		mData += "<div width=\"100%\" "
				+  padding
				+  "><img src=\"{IMAGE_URL}\" width=\"100%\" onclick=\"imageClick();\" /></div>";
		// The description is inserted as markup, unlike the HTML-escaped name above it.
		mData += "<br/><div width=\"100%\" " +  padding+ ">"+mMeasure.getDescription()+"</div>";
	
		mData += "</body>";
		// With media off or no image URL the page renders immediately; otherwise rendering waits
		// for one of the loader callbacks, each of which calls loadData.
		if (SettingsHelper.getInstance().isShowMediaFile() && mMeasure.getImageUrl() != null)
			ImageLoader.getInstance().displayImage(
					UrlHelper.getBaseUrl() + mMeasure.getImageUrl(), ivArticle,
					mLoaderOptions, this);
		else
			loadData();

		return rootView;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {

	}

	@Override
	public void onLoadingFailed(String imageUri, View view,
			FailReason failReason) {
		loadData();

	}

	@Override
	public void onLoadingComplete(String imageUri, View view,
			Bitmap loadedImage) {

		if (mImageWidth != 0) {

			// Scales to the display width and keeps the aspect ratio, multiplying before dividing
			// so integer math loses little, e.g. an 800x600 image on a 1080-wide display gives
			// 600*1080/800 = 810 high.
			int dstHeight = mImageHeight * mDisplayWidth / mImageWidth;
			Bitmap bmp = Bitmap.createScaledBitmap(loadedImage, mDisplayWidth,
					dstHeight, false);

			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			// The bytes are base64 encoded so the image travels inside the HTML string and the
			// WebView needs no network access for it.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
			byte[] byteArray = byteArrayOutputStream.toByteArray();

			String imgageBase64 = Base64.encodeToString(byteArray,
					Base64.DEFAULT);
			String image = "data:image/png;base64," + imgageBase64;
			mData = mData.replace("{IMAGE_URL}", image);
		}
		loadData();

	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		loadData();

	}

	/**
	 * Returns the default display's width in pixels; requires an attached activity.
	 */
	private int getDisplayWidth() {
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		return display.getWidth();
	}

	private void loadData() {
		wvArticle.loadDataWithBaseURL("", mData, "text/html", "UTF-8", null);
		 // The client is installed right after the load starts; its onPageFinished hides the
		 // progress bar and reveals the content.
		 wvArticle.setWebViewClient(new WebViewClient() {
		 @Override
		 public void onPageStarted(WebView view, String url, Bitmap favicon) {
		 super.onPageStarted(view, url, favicon);
		
		 }
		
		 @Override
		 public void onPageFinished(WebView view, String url) {
		 mProgressBar.setVisibility(View.INVISIBLE);
		 mRootContainer.setVisibility(View.VISIBLE);
		 super.onPageFinished(view, url);
		 }
		 });

	}

	

	/**
	 * Bridge that page script calls when the image is tapped; it packs the single image into a
	 * one-item gallery list and opens ImageViewerActivity at position 0.
	 */
	private class WebAppInterface {
		Context mContext;

		WebAppInterface(Context c) {
			mContext = c;
		}

		@JavascriptInterface
		public void performClick() {
			List<Gallery> galleries = new ArrayList<Gallery>();
			Gallery gallery = new Gallery();
			gallery.setDescription(mMeasure.getName());
			gallery.setImageUrl(mMeasure.getImageUrl());
			// The image name is image plus the last path segment, e.g. /uploads/a.jpg gives
			// imagea.jpg; without a slash it stays image.
			int slash = mMeasure.getImageUrl().lastIndexOf('/');
			String imageName = "image";
			if (slash != -1)
				imageName += mMeasure.getImageUrl().substring(slash + 1);
			gallery.setImageName(imageName);
			gallery.setImagePreviewUrl(mMeasure.getImageUrl());
			galleries.add(gallery);
			Intent intent = new Intent(mContext, ImageViewerActivity.class);
			intent.putParcelableArrayListExtra("imageUrls",
					(ArrayList<? extends Parcelable>) galleries);
			intent.putExtra("position", 0);
			startActivity(intent);
		}
	}

	/**
	 * Inserts the event through the calendar provider in the default time zone with the alarm flag
	 * set, and returns the new row id parsed from the returned Uri; provider failures reach the
	 * caller as exceptions.
	 */
	private long addEventToCalender(long startMillis, long endMillis, String title, String desc) throws Exception{	
		ContentResolver cr = getActivity().getContentResolver();
	
		
		ContentValues values = new ContentValues();
		values.put(Events.DTSTART, startMillis);
		values.put(Events.DTEND, endMillis);
		values.put(Events.TITLE, title);
		values.put(Events.DESCRIPTION, desc);
		values.put(Events.EVENT_TIMEZONE,  TimeZone.getDefault().getID());

		values.put(Events.CALENDAR_ID, 1);
		values.put(Events.HAS_ALARM, 1);
		Uri uri = cr.insert(Uri.parse("content://com.android.calendar/events"), values);

		// get the event ID that is the last element in the Uri
		long eventID = Long.parseLong(uri.getLastPathSegment());

		return eventID;
		
	}
	
	private void deleteEventFromCalendar(long eventID) throws Exception{
		ContentResolver cr = getActivity().getContentResolver();
		Uri deleteUri = ContentUris.withAppendedId(Uri.parse("content://com.android.calendar/events"), eventID);
		int rows = cr.delete(deleteUri, null, null);
		Log.i("Calendar event:", "Rows deleted: " + rows);
	}

	/**
	 * Looks up a non-deleted event with the same title and exact start and end millis and returns
	 * the first match's _ID, or -1; changing how the times are computed in onCreateView would stop
	 * existing events from matching.
	 */
	private int existsEventInCalendar(String title, long startMillis, long endMillis) throws Exception{
		int _id	 = -1;
		ContentResolver cr = getActivity().getContentResolver();
		Uri uri = Uri.parse("content://com.android.calendar/events");
		String selection = "((title = ?) AND (dtstart = ?) AND (dtend = ?) AND ( deleted != 1 ))";
		String[] selectionArgs = new String[]{title, String.valueOf(startMillis), String.valueOf(endMillis)};
		Cursor cur = cr.query(uri, new String[]{Events._ID}, selection, selectionArgs, null);
		if (cur.moveToFirst()) 
			_id = cur.getInt(0);
		cur.close();
		
		return _id;
	}
	
	/**
	 * Any provider error is only printed, leaving the label as it was.
	 */
	private void updateCalendarButton(){
		try {
			if(existsEventInCalendar(title, startMillis, endMillis)==-1)
				mBtnCldr.setText(getString(R.string.add_to_calendar));
			else
				mBtnCldr.setText(getString(R.string.remove_from_calendar));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_download_kml:
			Intent intent = new Intent(getActivity(), MapActivity.class);
			intent.putExtra("latitude", mMeasure.getLatitude());
			intent.putExtra("longitude", mMeasure.getLongitude());
			startActivity(intent);
			break;
		// Toggles: with no matching event it inserts one and reports the add to the server counter
		// URL in the background, otherwise it deletes the found event; the label is refreshed
		// afterwards, but an exception skips that refresh.
		case R.id.btn_add_to_cldr:
			try{
				int _id = existsEventInCalendar(title, startMillis, endMillis);
				Log.d(DEBUG_TAG, "event id: " + _id);
				if(_id==-1){
					addEventToCalender(startMillis, endMillis, title, desc);
					HttpAsyncTask httpAsyncTask = new HttpAsyncTask();
					httpAsyncTask.execute(UrlHelper.getInstance()
							.getMesureCounterUrl(mMeasure.getId()));
				}else{
					deleteEventFromCalendar(_id);
				}
				updateCalendarButton();
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			break;
		default:
			break;
		}

	}


	
	/**
	 * Maps the text size setting 1, 2 and 3 to the CSS keywords small, medium and x-large; any
	 * other value falls back to medium.
	 */
	private String getWVFontSize(){
		  String size;
		  int textSize = SettingsHelper.getInstance().getTextSize();
		  switch (textSize) {
		     case 1:
		        size = "small";
		        break;
		     case 2:
		        size = "medium";
		        break;
		     case 3:
		        size = "x-large";
		        break;
		     default:
		        size = "medium";
		  }
		  return size;
		 }
	
}
