/*
 * Shows one analytic article: the article XML comes either from a stored bookmark or from an HTTP
 * request, is parsed into an Analytic, and its HTML body is rewritten with jsoup, wrapped in a
 * styled page and loaded into a WebView. Control runs onCreateView → onPostExecute → loadData →
 * loadReadMore, whose inner callback fills the related-articles list. Each body image gets an
 * onclick calling imageClick(index), which the JavaScript bridge routes to performClick; that
 * index points into mGalleries, so the gallery list must keep the images' document order. The
 * bookmark icon shows whether the analytic is stored in the database, and tapping it toggles that.
 */
package com.dalvivia.xabar.uz;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvivia.helpers.DBHelper;
import com.dalvivia.helpers.NetworkUtil;
import com.dalvivia.helpers.SettingsHelper;
import com.dalvivia.helpers.UrlHelper;
import com.dalvivia.web.AsyncTaskCallback;
import com.dalvivia.web.HttpAsyncTask;
import com.dalvivia.xabar.uz.adapters.AnalyticsTapeAdapter;
import com.dalvivia.xabar.uz.models.Analytic;
import com.dalvivia.xabar.uz.models.AnalyticsTape;
import com.dalvivia.xabar.uz.models.AnalyticsTapeRoot;
import com.dalvivia.xabar.uz.models.Gallery;
import com.dalvivia.xml.XmlHelper;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.jsoup.safety.Whitelist;

/**
 * JavaScript is enabled on the WebView so the page script can reach the image-click bridge.
 */
@SuppressLint("SetJavaScriptEnabled")
public class ReadAnalyticFragment extends Fragment implements AsyncTaskCallback,
													    ImageLoadingListener, View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Argument keys; SECTION_BOOKMARK is present only when the fragment shows a stored analytic.
	 */
	private static final String SECTION_POSITION = "article_section_position";
	private static final String SECTION_URL = "article_section_url";
	private static final String SECTION_ID = "article_section_id";
	private static final String SECTION_BOOKMARK = "article_section_bookmark";
	private ImageView ivArticle;
	private WebView wvArticle;

	private ProgressBar mProgressBar;
	
	/**
	 * Index into AnalyticActivity.mItems, read only when the fragment is not in bookmark mode.
	 */
	private int mPosition;
	private String mUrl;	
	private int mId;

	/**
	 * Complete HTML page built by onPostExecute; loadData reloads it, including when the
	 * image-loader callbacks fire.
	 */
	private String mData;
	private int mDisplayWidth;
	private DisplayImageOptions mLoaderOptions;
	/**
	 * Filled by the preprocessor in mLoaderOptions with the size of each decoded bitmap.
	 */
	protected int mImageWidth;
	protected int mImageHeight;
	/**
	 * True only when the XML parsed into an Analytic; the content container stays hidden
	 * otherwise.
	 */
	protected boolean hasContent = false;
	private RelativeLayout mRLReadMore;
	private ListView mListView;
	protected List<AnalyticsTape>  mTapes;
	private View mRootContainer;
	private Analytic mAnalytic;
	
	private ImageView mBookmark;	
	private boolean isBookmark = false;
	
	/**
	 * Kept so onDestroyView can cancel whichever request is still running.
	 */
	private AsyncTask<String, Void, String> mReadMoreAsyncTask;
	private AsyncTask<String, Void, String> httpAsyncTask;
	private TextView mTVViewsCount;

	/**
	 * One entry per img tag of the body, in the same order as the indexes written into their
	 * onclick handlers.
	 */
	private List<Gallery> mGalleries;


    /**
     * No-argument constructor used by newInstance(int, int); the framework also needs it to
     * recreate the fragment.
     */
    public ReadAnalyticFragment(){}
	
    /**
     * Sets bookmark mode directly, but onCreate recomputes isBookmark from the arguments.
     */
    public ReadAnalyticFragment(Analytic analytic) {
    	isBookmark = true;
    	this.mAnalytic = analytic;
	}

    /**
     * Network mode: the arguments carry the position, the id and the analytic URL that
     * onCreateView requests.
     */
    public static Fragment newInstance(int position, int id) {
        ReadAnalyticFragment f = new ReadAnalyticFragment();
        Bundle args = new Bundle();
        args.putInt(SECTION_POSITION, position);
        args.putInt(SECTION_ID, id);
      
        String url = UrlHelper.getInstance().getAnalyticUrl(id);
        args.putString(SECTION_URL, url);
        f.setArguments(args);
        return f;
    }
    
    public static Fragment newInstance(int position,Analytic analytic) {
        ReadAnalyticFragment f = new ReadAnalyticFragment(analytic);
        Bundle args = new Bundle();
        // The stored analytic goes with the arguments, so a recreated fragment stays in bookmark
        // mode.
        args.putParcelable(SECTION_BOOKMARK, analytic);
        args.putInt(SECTION_POSITION, position);
        args.putInt(SECTION_ID, analytic.getRealId());
        
        String url = UrlHelper.getInstance().getAnalyticUrl(analytic.getRealId());
        args.putString(SECTION_URL, url);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        	mPosition = getArguments().getInt(SECTION_POSITION);
            mUrl = getArguments().getString(SECTION_URL);
            mId= getArguments().getInt(SECTION_ID);
            mAnalytic = getArguments().getParcelable(SECTION_BOOKMARK);
            // Bookmark mode depends only on whether a parcelable analytic was passed, so it
            // survives recreation.
            isBookmark = mAnalytic != null;
        }
        
        // Images are cached on disk but not in memory.
        mLoaderOptions = new DisplayImageOptions.Builder()
									        .cacheInMemory(false)
									        .cacheOnDisk(true)
									        .considerExifParams(true)  
									        .preProcessor(new BitmapProcessor() {									            
									            public Bitmap process(Bitmap bmp) {
									            	mImageWidth = bmp.getWidth();
									            	mImageHeight = bmp.getHeight();
									                return bmp;
									            }
									        })
									        .resetViewBeforeLoading(true)
									        .build();
        //Set width of the screen        
        mDisplayWidth = getDisplayWidth();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_article, container, false);
        mRootContainer = 			rootView.findViewById(R.id.root_container_article);
        ivArticle = 				(ImageView) rootView.findViewById(R.id.ivArticle);
        wvArticle = 				(WebView) 	rootView.findViewById(R.id.tvArticle);        
        mProgressBar = 				(ProgressBar) rootView.findViewById(R.id.pb_article);
        mTVViewsCount =				(TextView) rootView.findViewById(R.id.tv_counts);
        mBookmark = 				(ImageView) rootView.findViewById(R.id.iv_bookmark);
        mBookmark.setOnClickListener(this);
        
        wvArticle.setHorizontalScrollBarEnabled(false);
        wvArticle.setVerticalScrollBarEnabled(false);
        // The WebView fetches body images only when the media setting is on.
        wvArticle.getSettings().setLoadsImagesAutomatically(SettingsHelper.getInstance().isShowMediaFile());
        
        mRLReadMore = 				(RelativeLayout) rootView.findViewById(R.id.rlReadMore);
        mListView = 				(ListView) rootView.findViewById(R.id.lvReadMore);		
        
      //Use the cache if network is not connected
		if (NetworkUtil.getConnectivityStatus(getActivity()) == NetworkUtil.TYPE_NOT_CONNECTED) { 
			wvArticle.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		else if (SettingsHelper.getInstance().isCache())
			wvArticle.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        
        wvArticle.setBackgroundColor(Color.TRANSPARENT);
        wvArticle.getSettings().setJavaScriptEnabled(true);
        // The bridge name "interface" must match the name used by the imageClick script in mData.
        wvArticle.addJavascriptInterface(new WebAppInterface(getActivity()), "interface");
        wvArticle.getSettings().setAllowFileAccess(true);
        
        rootView.findViewById(R.id.shareTwit).setOnClickListener(this);
        ShareButton shareButton = (ShareButton)rootView.findViewById(R.id.btnShare);  
        // In network mode the share data comes from the activity's list item at mPosition; in
        // bookmark mode it comes from the stored analytic, whose HTML description is reduced to
        // plain text.
        if (!isBookmark){
        	AnalyticsTape tape = ((AnalyticActivity)getActivity()).mItems.get(mPosition);
	        ShareLinkContent sc = new ShareLinkContent.Builder()
	        		.setContentUrl(Uri.parse(UrlHelper.getInstance().getAnalyticsShareUrl(tape.getId())))
				 	.setContentTitle(tape.getTitle())
				 	.setContentDescription(tape.getDescription())
				 	.setImageUrl(Uri.parse(UrlHelper.getBaseUrl() + tape.getImageUrl()))
				 	.build();
	        shareButton.setShareContent(sc); 
        } else {
        	ShareLinkContent sc = new ShareLinkContent.Builder()
				.setContentUrl(Uri.parse(UrlHelper.getInstance().getAnalyticsShareUrl(mId)))
			 	.setContentTitle(mAnalytic.getTitle())
			 	.setContentDescription(Html.fromHtml(mAnalytic.getDescription()).toString())
    			.setImageUrl(Uri.parse(UrlHelper.getBaseUrl() + mAnalytic.getImageUrl()))			 	
			 	.build();
	        shareButton.setShareContent(sc);
        }
 
        // Content stays invisible with the progress bar showing until onPageFinished runs.
        mRootContainer.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);        

        if (isBookmark) {
        	// Bookmark mode serializes the stored analytic back to XML and sends it synchronously
        	// through the same onPostExecute path that a network response takes.
        	onPostExecute(XmlHelper.getAnalyticXml().getXml(mAnalytic));
        } else {
        	 httpAsyncTask = new HttpAsyncTask(this).execute(mUrl);             
        }
        
        ivArticle.setOnClickListener(this);
        
        return rootView;
    }
    
         
    
    @Override
    public void onDestroyView() {
    	// Cancelling running requests keeps their callbacks from touching views that have been
    	// destroyed.
    	if(httpAsyncTask != null && httpAsyncTask.getStatus() == AsyncTask.Status.RUNNING){
    		httpAsyncTask.cancel(true);
    	}
    	
    	if(mReadMoreAsyncTask != null && mReadMoreAsyncTask.getStatus() == AsyncTask.Status.RUNNING){
    		mReadMoreAsyncTask.cancel(true);
    	}
    	super.onDestroyView();
    }

	@Override
	public void onPostExecute(String xml) {
		// If parsing fails, an empty Analytic lets the rest of the method still run, and
		// hasContent stays false.
		mAnalytic = XmlHelper.getAnalyticXml().getObject(xml);
		hasContent = (mAnalytic != null);
		mAnalytic = hasContent ? mAnalytic : new Analytic();
		// mId becomes the real id, which the bookmark lookup and the read-more URL both use.
		mAnalytic.setRealId(mId);
		try {
			updateBookmarkButton();
		} catch (SQLException e) {			
			e.printStackTrace();
		}
		
		// The body is cleaned with the relaxed whitelist, keeping relative links against the base
		// URL, then parsed again so its image tags can be edited.
		Document doc = Jsoup.parse(Jsoup.clean(mAnalytic.getBody(), UrlHelper.getBaseUrl(),
				Whitelist.relaxed().preserveRelativeLinks(true)));
				
		Elements imgs = doc.select("img");
		
		int index=0;

		mGalleries = new ArrayList<Gallery>();
		
		for (Element img : imgs) {			
			img.attr("style", "max-width:100%");
			String w = img.attr("width");
			String h = img.attr("height");
			// Units are dropped before parsing, so width="50%" and width="50px" both give 50.
			w = w.replace("px", "").replace("%", "");
			h = h.replace("px", "").replace("%", "");
			int width = 0;
			int height = 0;
			// If width fails to parse, both stay 0; if only height fails, the width is kept and
			// the height stays 0.
			try {
				width = Integer.parseInt(w);
				height = Integer.parseInt(h);
			} catch (Exception e) {
			}
			
			
			// Height is capped at width. For width 300 and height 400 the result is 300, which is
			// over 200, so the image is stretched to full width; for width 150 the result is 150
			// and the width is kept. A missing height attribute also gives full width.
			height = Math.min(width, height);
			if (height > 200 || h == null || h.equals(""))
				img.attr("width", "100%");
			// With no height left, max-width and the width attribute alone set the image size, so
			// it scales without distortion.
			img.removeAttr("height");
			// The index ties this image to its entry in mGalleries.
			img.attr("onclick", "imageClick(" + index + ");");
			
			String imgPath = img.attr("src");			
			Gallery gallery = new Gallery();
			gallery.setDescription(mAnalytic.getTitle());
			// The image name is "image" plus the last path segment, so "/a/b.jpg" gives
			// "imageb.jpg" and a path with no slash gives "image".
			int slash = imgPath.lastIndexOf('/');
			String imgFile = "image";
			if (slash != -1)
				imgFile += imgPath.substring(slash+1);
			gallery.setImageName(imgFile);
			gallery.setImageUrl(imgPath);
			gallery.setImagePreviewUrl(imgPath);			
			mGalleries.add(gallery);
			
			index++;			
		}
		
		// The horizontal margin resource, converted to pixels, pads the title block and the body
		// block.
		int padding = (int) this.getResources().getDimension(R.dimen.activity_horizontal_margin);	
		String leftRightPadding ="style=\"padding-left:" + padding + "px;padding-right:" + padding + "px;\""; 
		
		// The head defines imageClick, a font loaded from the app assets and the font size from
		// the settings; the body colors come from color resources with their first "ff" removed,
		// so "#ff333333" becomes "#333333".
		mData =		 	"<head>"
					+	"<script language=\"javascript\">function imageClick(i){ interface.performClick(i);}</script>"
					+	"<style type=\"text/css\">"
					+	"@font-face {"
					+ 	"font-family: segoeui;"
					+   "src: url(\"file:///android_asset/fonts/segoeui.ttf\")"
					+ 	"}"
					+	"body {"
					+	"   font-family: segoeui;"
					+   "   font-size: " + getWVFontSize() + ";"
					+   "   text-align: left;"
					+	"}"				
					+ 	"</style></head>" 								
					+ 	"<body style=\"margin:0px; margin-top:" + padding + "px; " + "color:" + getResources().getString(R.color.text_color).replaceFirst("ff", "") 
					+  ";background:" + getResources().getString(R.color.gray_bg).replaceFirst("ff", "") + "\">";
		//Parse the publish date and format it as a string
		String stringDate = "";
		// The publish date is read in the server's pattern; with the ru_RU setting it is shown
		// with a Russian month name, otherwise as day.month.year. On failure the error is logged
		// and the date line stays empty.
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
			Date date = dateFormat.parse(mAnalytic.getPublishDate());
			String language = SettingsHelper.getInstance().getLanguage();
			Locale locale = Locale.US;
			if (language.equals("ru_RU")) {
				locale = new Locale("ru", "RU");
				dateFormat = new SimpleDateFormat("dd MMMM yyyy",locale);
				stringDate = dateFormat.format(date);
			} else {
				dateFormat = new SimpleDateFormat("dd.MM.yyyy",locale);
				stringDate = dateFormat.format(date);
			}			
		} catch (Exception ex) {
			Log.e("xml", ex.toString());
		}
		
		mData += "<div width=\"100%\" " + leftRightPadding + ">"+stringDate;
		// The title is HTML-encoded; a null title prints as "null".
		mData += "<h2>" + TextUtils.htmlEncode(String.valueOf(mAnalytic.getTitle())) + "</h2>"
		 		+ "</div>";
		// The whole cleaned jsoup document is inserted as HTML inside the padded block.
		mData += "<div width=\"100%\" " + leftRightPadding + ">" + doc + "</div></body>";		
		
		mTVViewsCount.setText(String.valueOf(mAnalytic.getViews()));
		loadData();

    }

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		
		
	}

	@Override
	public void onLoadingFailed(String imageUri, View view,	FailReason failReason) {
		// Each image-loader outcome reloads the page, and every reload also requests the read-more
		// list again.
		loadData();
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		loadData();
	}
	
	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		loadData();
		
	}
	
	private int getDisplayWidth(){
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		@SuppressWarnings("deprecation")
		int width = display.getWidth();
		return width;
		
	}
	
	/**
	 * The base URL lets relative image and link paths in the body resolve against the site.
	 */
	private void loadData(){			

		wvArticle.loadDataWithBaseURL(UrlHelper.getBaseUrl(), mData, "text/html", "UTF-8", null);		
		wvArticle.setWebViewClient(new WebViewClient(){
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);				
				
			}
			public void onPageFinished(WebView view, String url) {
				
				// The progress bar always hides here; the content appears only if the article
				// parsed.
				mProgressBar.setVisibility(View.INVISIBLE);				
				if (hasContent) mRootContainer.setVisibility(View.VISIBLE);				
				super.onPageFinished(view, url);				
			};
			
			// Every link the page follows opens through an ACTION_VIEW intent, and returning true
			// keeps the WebView itself from navigating.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				//Open links in the browser
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(i);
					return true;				
			}
		});
		loadReadMore();
	}
	
	private void loadReadMore() {
		// Related articles are requested by the article's category id and its real id.
		String url = UrlHelper.getInstance().getMoreAnalyticsUrl(mAnalytic.getCategoryId(), mAnalytic.getRealId());
        
        mReadMoreAsyncTask = new HttpAsyncTask(new AsyncTaskCallback() {
			
        	@Override
			public void onPostExecute(String xml) {
				// If the response does not parse, an empty list is used, so the size computation
				// and the adapter still work.
				AnalyticsTapeRoot tapeRoot = XmlHelper.getAnalyticsTapeXml().getObject(xml);
				mTapes = new ArrayList<AnalyticsTape>();
				if (tapeRoot != null)
					mTapes = tapeRoot.getAnalyticsTapes();
				// The list is sized to show every row without scrolling: n rows plus n−1 dividers;
				// with 3 rows of 48px and 1px dividers this gives 146px, and with no rows it gives
				// 0.
				int height = (int) ((getResources().getDimension(R.dimen.list_item_height)*mTapes.size())+(getResources().getDimension(R.dimen.list_divider_height)*Math.max(mTapes.size()-1, 0)));
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mRLReadMore.getLayoutParams();				
				lp.height = height;
				mRLReadMore.setLayoutParams(lp);
				mListView.setAdapter(new AnalyticsTapeAdapter(mTapes));
				// Row clicks go to onItemClick, which opens the tapped related article.
				mListView.setOnItemClickListener(ReadAnalyticFragment.this);				
			}
        }).execute(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.shareTwit:
			// Opens the tweet intent with the title and the share URL as query parameters.
			String tweetUrl = "https://twitter.com/intent/tweet?text="+mAnalytic.getTitle()+"&url="+UrlHelper.getInstance().getAnalyticsShareUrl(mId);
    		Uri uri = Uri.parse(tweetUrl);
    		startActivity(new Intent(Intent.ACTION_VIEW, uri));
    		break;
    	case R.id.iv_bookmark:
			try {				
				// Toggles storage: an existing analytic is removed, a new one is added, then the
				// icon is refreshed.
				if(DBHelper.getInstance().getAnalyticDAO().isExist(mAnalytic)){
					DBHelper.getInstance().getAnalyticDAO().remove(mAnalytic);
				} else {
					DBHelper.getInstance().getAnalyticDAO().add(mAnalytic);
				}
				updateBookmarkButton();
			} catch (SQLException e) {
				e.printStackTrace();			
			}						
		break;
		}
	}
	
	/**
	 * The tag2 icon marks a stored analytic and the tag icon one that is not stored.
	 */
	private void updateBookmarkButton() throws SQLException{
		if(DBHelper.getInstance().getAnalyticDAO().isExist(mAnalytic)){
	    	mBookmark.setImageDrawable(getResources().getDrawable(R.drawable.tag2));
	    } else {
	    	mBookmark.setImageDrawable(getResources().getDrawable(R.drawable.tag));
	    }	
	}

	/**
	 * Text-size settings 1, 2 and 3 map to small, medium and x-large; any other value gives
	 * medium.
	 */
	private String getWVFontSize() {
		String fontSize = "medium";
		switch (SettingsHelper.getInstance().getTextSize()){
			case 1:
				fontSize = "small";
				break;
			case 2:
				fontSize = "medium";
				break;
			case 3:
				fontSize = "x-large";
				break;
		}
		return fontSize;
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Opens AnalyticActivity on the tapped position with the whole related list;
		// FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing instance in the task.
		Intent intent 				= new Intent(getActivity(), AnalyticActivity.class);		
		intent.putExtra("rss_item_position", position);
		intent.putParcelableArrayListExtra("rss_items", (ArrayList<? extends Parcelable>) mTapes);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
									  | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);	
		
	}
	
	/**
	 * Bridge object that page JavaScript calls when an image is tapped; such calls arrive on the
	 * WebView's bridge thread, not the UI thread.
	 */
	private class WebAppInterface {
	    Context mContext;

	    WebAppInterface(Context c) {
	        mContext = c;
	    }

	    @JavascriptInterface
	    public void performClick(int i) {	        
	    	// Opens the image viewer with every body image, starting at the tapped index.
	    	Intent intent = new Intent(mContext, ImageViewerActivity.class);
	    	intent.putParcelableArrayListExtra("imageUrls", (ArrayList<? extends Parcelable>) mGalleries);
			intent.putExtra("position", i);
	    	startActivity(intent);
	    }
	}

}
