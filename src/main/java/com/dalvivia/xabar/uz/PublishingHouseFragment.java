/*
 * Shows publishing house details in a WebView: onCreateView sets the view up from user settings
 * and starts a download, and onPostExecute parses the result into an Outfit and loads generated
 * HTML. The page is the Outfit body with its links removed and its markup cleaned by Jsoup,
 * followed by a contact table when a phone number is present. Table rows call a script function
 * that reaches WebAppInterface through the bridge named interface, which starts a call, an email
 * chooser or MapActivity from that same Outfit. The progress bar stays visible until the page
 * finishes loading.
 */
package com.dalvivia.xabar.uz;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dalvivia.helpers.NetworkUtil;
import com.dalvivia.helpers.SettingsHelper;
import com.dalvivia.helpers.UrlHelper;
import com.dalvivia.web.AsyncTaskCallback;
import com.dalvivia.web.HttpAsyncTask;
import com.dalvivia.xabar.uz.models.Outfit;
import com.dalvivia.xml.XmlHelper;

import java.io.ByteArrayOutputStream;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.safety.Whitelist;

public class PublishingHouseFragment extends BaseFragment implements AsyncTaskCallback{
	
	private WebView mWebView;
	private ProgressBar mProgressBar;
	/**
	 * Set by onPostExecute and read later by WebAppInterface clicks, so the bridge acts on the
	 * data the page was built from.
	 */
	private Outfit outfit;
	
	@SuppressLint("SetJavaScriptEnabled") 
	@Override	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_publishing_house, container, false);	
		
		// Pushes the content below the action bar by adding the inherited mActionBarHeight to the
		// top padding.
		rootView.setPadding(rootView.getPaddingLeft(), mActionBarHeight + rootView.getPaddingTop(), rootView.getPaddingRight(), rootView.getPaddingBottom());
		
		mWebView = (WebView)rootView.findViewById(R.id.wv_publishing_house);
		
		mProgressBar = (ProgressBar)rootView.findViewById(R.id.pb_publishing_house);		
		
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);
		
		// Images load only when the user setting for media files is on.
		mWebView.getSettings().setLoadsImagesAutomatically(SettingsHelper.getInstance().isShowMediaFile());
		
		// Offline, cached pages are used first. Otherwise WebSettings.LOAD_DEFAULT is set only when
		// caching is enabled.
		if(NetworkUtil.getConnectivityStatus(getActivity()) == NetworkUtil.TYPE_NOT_CONNECTED){
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		else if(SettingsHelper.getInstance().isCache())
			 mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Exposes WebAppInterface to page scripts as the global named interface, which the
		// imageClick function written in onPostExecute calls.
		mWebView.addJavascriptInterface(new WebAppInterface(getActivity()), "interface");

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setAllowFileAccess(true);

		// mHttpAsyncTask is inherited; its result arrives in onPostExecute.
		mHttpAsyncTask = new HttpAsyncTask(this);
		mHttpAsyncTask.execute(UrlHelper.getInstance().getPublishingHouseUrl());
				
		return rootView;
	}

	@Override
	public void onPostExecute(String result) {
		
		// A null parse result is replaced by a new Outfit, so the calls below have an object to
		// read.
		outfit = XmlHelper.getOutfitXml().getObject(result);
		
		if(outfit == null)
			outfit = new Outfit();	
				
		// Margin in pixels from the dimension resource, used as the body's CSS margin.
		int pad = (int) getResources().getDimension(R.dimen.activity_horizontal_margin);
		
		// Colours are read from colour resources as strings; replaceFirst drops the first ff,
		// turning an opaque #ffRRGGBB value into the CSS #RRGGBB form.
		String html = "<head><script language=\"javascript\">function imageClick(i){ interface.performClick(i);}</script><style type=\"text/css\">@font-face {font-family: segoeui;"
				+ "src: url(\"file:///android_asset/fonts/segoeui.ttf\")}"
				+ "body {"
				+ "   font-family: segoeui;"
				+ "   font-size: " +  getWVFontSize() + ";"
				+ "   text-align: left;"
			    + "}</style></head><body style=\"margin:" + pad + "px; color:" + getResources().getString(R.color.text_color).replaceFirst("ff", "") + ";background:" + getResources().getString(R.color.gray_bg).replaceFirst("ff", "") + "\">";
		
		// Links in the body are stripped, only their text is kept
		String body = outfit.getBody().replaceAll("\\<a.*?>", "").replaceAll("\\</a.*?>", "");
		// The relaxed whitelist keeps common formatting and image tags, and relative URLs are
		// resolved against the site's base URL.
		html += Jsoup.clean(body, UrlHelper.getBaseUrl(), Whitelist.relaxed());
			
		Bitmap bmp1 = BitmapFactory.decodeResource(getResources(), android.R.drawable.ic_menu_call);
		Bitmap bmp2 = BitmapFactory.decodeResource(getResources(), android.R.drawable.ic_dialog_email);
		Bitmap bmp3 = BitmapFactory.decodeResource(getResources(), R.drawable.kml);
		
		// The contact table appears only with a non-empty phone number; the email row then always
		// follows, showing the text null when no email is set, and the map row needs both
		// coordinates to be non-zero. Row numbers 1 to 3 match the cases in performClick.
		if(outfit.getPhoneNumber() != null && !outfit.getPhoneNumber().equals("")){
			html += "<br/><hr/><table style=\"vertical-align:center\"><tr onclick=\"imageClick(1)\"><td>Tel:</td><td><a href='javascript:(0)'>" + TextUtils.htmlEncode(outfit.getPhoneNumber()) + "</a></td><td><img src=\"" + converBitmapToBase64(bmp1) + "\"></td></tr>";
			html += "<tr onclick=\"imageClick(2)\"><td >Email:\t</td><td><a href='javascript:(0)'>" + (outfit.getEmail() == null ? "null" : TextUtils.htmlEncode(outfit.getEmail())) + "</a></td><td><img src=\"" + converBitmapToBase64(bmp2) + "\"></td></tr>";
			
			if(outfit.getLatitude() != 0 && outfit.getLongitude() != 0)
				html += "<tr onclick=\"imageClick(3)\" ><td colspan=2><a href='javascript:(0)'>" + getResources().getString(R.string.btn_kml) + "</a></td><td><img src=\"" + converBitmapToBase64(bmp3) + "\"></td><table>";
		}	
		// Parsing the assembled string through Jsoup yields a complete, well-formed document
		// before it is handed to the WebView.
		Document doc = Jsoup.parse(html + "</body>");
		mWebView.loadDataWithBaseURL(UrlHelper.getBaseUrl(), doc.toString(), "text/html", "UTF-8", null);
        
        // Set after loading has begun; onPageFinished hides the progress bar.
        mWebView.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageFinished(WebView view, String url) {
	        	mProgressBar.setVisibility(View.INVISIBLE);        	
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);				
			}        	
        	
        });
	}
	
	/**
	 * Encodes a bitmap as a PNG data URI so that the icons are embedded in the HTML rather than
	 * loaded by URL; PNG is lossless, so the quality value has no effect.
	 */
	private  String converBitmapToBase64(Bitmap bmp) {
		
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		bmp.compress(CompressFormat.PNG, 100, byteArrayOutputStream);

		String imgageBase64 = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);

		return "data:image/png;base64," + imgageBase64;

	}
	
	/**
	 * Maps the text size setting to a CSS keyword: 1 is small, 2 is medium, 3 is x-large, and any
	 * other value is medium.
	 */
	private String getWVFontSize(){
		String size;
		
		switch(SettingsHelper.getInstance().getTextSize()){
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
			size ="medium";
			break;
		}
		return size;
	}
	
	private class WebAppInterface{
		
		Context mContext;
		
		WebAppInterface(Context context){
			mContext = context;
		}
		
		@JavascriptInterface
		public void performClick(int i){
			Intent intn;
			switch (i) {
			case 1:

				intn = new Intent(Intent.ACTION_CALL);
				String phoneNumber = outfit.getPhoneNumber();
				intn.setData(Uri.parse("tel:" + phoneNumber));
				startActivity(intn);

				break;
			case 2:
				intn = new Intent(Intent.ACTION_SEND);
				intn.setType("text/plain");
				intn.putExtra(Intent.EXTRA_EMAIL, new String[]{outfit.getEmail()});
				startActivity(Intent.createChooser(intn, "Send Email"));
				
				break;
			case 3:
				Intent intent = new Intent(mContext, MapActivity.class);
				intent.putExtra("latitude", outfit.getLatitude());
				intent.putExtra("longitude", outfit.getLongitude());
				startActivity(intent);
				
				break;
			}
		}
	}
}
