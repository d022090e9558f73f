/*
 * Shows one news article: it fetches the article's XML over HTTP, or rebuilds it from a stored
 * bookmark, parses it into an Article, and rewrites its body HTML into a styled page for a
 * WebView. onPostExecute is the hub where both paths join; it builds the page string mData, which
 * loadData shows and then fetches a "read more" list for the same category. Body images get
 * onclick handlers that call back through a JavaScript bridge to open a gallery viewer, and the
 * bookmark icon toggles the article's presence in the local database. mArticle, mGalleries and
 * mTapes are filled by these callbacks and read later by the click handlers, so clicks rely on the
 * page having been built first.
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
import com.dalvivia.xabar.uz.adapters.TapeAdapter;
import com.dalvivia.xabar.uz.models.Article;
import com.dalvivia.xabar.uz.models.Gallery;
import com.dalvivia.xabar.uz.models.Tape;
import com.dalvivia.xabar.uz.models.TapeRoot;
import com.dalvivia.xml.XmlHelper;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

@SuppressLint("SetJavaScriptEnabled") public class ArticleFragment extends Fragment implements AsyncTaskCallback, ImageLoadingListener, View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String SECTION_POSITION = "article_section_position";
    private static final String SECTION_URL = "article_section_url";
    private static final String SECTION_ID = "article_section_id";
    private static final String SECTION_BOOKMARK = "article_section_bookmark";
    /**
     * The article download; kept so onDestroyView can cancel it.
     */
    private AsyncTask<String, Void, String> httpAsyncTask;

    private ImageView ivArticle;
    private WebView wvArticle;
    private String mUrl;
    private int mId;

    private int mDisplayWidth;
    private int mPosition;

    /**
     * Set by the image loader's preprocessor to the size of the last decoded bitmap.
     */
    protected int mImageWidth;
    protected int mImageHeight;
    private DisplayImageOptions mLoaderOptions;

    private ProgressBar mProgressBar;
    /**
     * Full HTML of the page, assembled in onPostExecute and reloaded by every loadData call.
     */
    private String mData;

    /**
     * False when the article XML failed to parse; the content container then stays hidden after
     * the page loads.
     */
    protected boolean hasContent = false;
    /**
     * Bookmark mode shows a stored Article instead of downloading one; onCreate derives it again
     * from the arguments.
     */
    private boolean isBookmark = false;
    private Article mArticle;

    private RelativeLayout mRLReadMore;
    private ListView mListView;
    private AsyncTask<String, Void, String> mReadMoreAsyncTask;
    protected List<Tape> mTapes;

    /**
     * Ordered to match the imageClick index written into each body image, so a click index points
     * straight at its entry here.
     */
    private List<Gallery> mGalleries;
    private View mRootContainer;
    private ImageView mBookmark;
    private TextView mTVViewsCount;

    public ArticleFragment() {

    }

    /**
     * Sets bookmark mode at once; onCreate later replaces both fields with values from the
     * arguments.
     */
    public ArticleFragment(Article article) {
        isBookmark = true;
        mArticle = article;
    }

    /**
     * Stores both the id and the article URL built from it, so onCreate needs no further lookup.
     */
    public static Fragment newInstance(int position, int id) {
        ArticleFragment f = new ArticleFragment();
        Bundle args = new Bundle();
        args.putInt(SECTION_POSITION, position);
        args.putInt(SECTION_ID, id);
        String url = UrlHelper.getInstance().getArticleUrl(id);
        args.putString(SECTION_URL, url);
        f.setArguments(args);
        return f;
    }
    
    /**
     * The id and URL come from the article's real id, so both modes keep the same arguments. The
     * stored article goes with them, so a recreated fragment stays in bookmark mode.
     */
    public static Fragment newInstance(int position, Article article) {
        ArticleFragment f = new ArticleFragment(article);
        Bundle args = new Bundle();
        args.putParcelable(SECTION_BOOKMARK, article);
        args.putInt(SECTION_POSITION, position);
        args.putInt(SECTION_ID, article.getRealId());
        String url = UrlHelper.getInstance().getArticleUrl(article.getRealId());
        args.putString(SECTION_URL, url);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: id 0, null URL and, unless this
        // constructor set it, no bookmark.
        if (getArguments() != null) {
            mPosition = getArguments().getInt(SECTION_POSITION);
            mUrl = getArguments().getString(SECTION_URL);
            mId = getArguments().getInt(SECTION_ID);
            mArticle = getArguments().getParcelable(SECTION_BOOKMARK);
            isBookmark = mArticle != null;
        }
        // UIL loader options
        mLoaderOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
                .preProcessor(new BitmapProcessor() {
                    @Override
                    public Bitmap process(Bitmap bm) {
                        // Records the decoded bitmap's size before it is shown and returns the
                        // same bitmap unchanged.
                        mImageWidth = bm.getWidth();
                        mImageHeight = bm.getHeight();
                        return bm;
                    }
                }).resetViewBeforeLoading(true).build();

        // Needs the fragment to be attached, since the width is read through the activity's window
        // manager.
        mDisplayWidth = getDisplayWidth();
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_article, container, false);
        mRootContainer = rootView.findViewById(R.id.root_container_article);

        ivArticle = (ImageView) rootView.findViewById(R.id.ivArticle);
        wvArticle = (WebView) rootView.findViewById(R.id.tvArticle);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.pb_article);
        mTVViewsCount = (TextView) rootView.findViewById(R.id.tv_counts);
        
        mBookmark = (ImageView) rootView.findViewById(R.id.iv_bookmark);
        mBookmark.setOnClickListener(this);


        // WebView settings
        wvArticle.setHorizontalScrollBarEnabled(false);
        wvArticle.setVerticalScrollBarEnabled(false);
        // Body images load only when the media setting is on; the img tags stay in the page either
        // way.
        wvArticle.getSettings().setLoadsImagesAutomatically(SettingsHelper.getInstance().isShowMediaFile());
        // Offline, the cache is used first even if it is stale; online with caching on, the
        // default mode is used; otherwise the WebView's cache mode is left as it was.
        if (NetworkUtil.getConnectivityStatus(getActivity()) == NetworkUtil.TYPE_NOT_CONNECTED) {
            wvArticle.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }else if (SettingsHelper.getInstance().isCache()) {
            wvArticle.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        wvArticle.setBackgroundColor(Color.TRANSPARENT);
        wvArticle.getSettings().setJavaScriptEnabled(true);
        // The name "interface" must match the imageClick script in the page header, or image
        // clicks do nothing.
        wvArticle.addJavascriptInterface(new WebAppInterface(getActivity()), "interface");
        wvArticle.getSettings().setAllowFileAccess(true);
        
        
        mRLReadMore = (RelativeLayout) rootView.findViewById(R.id.rlReadMore);
        mListView = (ListView) rootView.findViewById(R.id.lvReadMore);
        
        ImageView shareView = (ImageView) rootView.findViewById(R.id.shareTwit);
        shareView.setOnClickListener(this);
        
        ShareButton shareButton = (ShareButton) rootView.findViewById(R.id.btnShare);
        // In bookmark mode, share data comes from the stored article, whose description is HTML
        // and is flattened to plain text here.
        if(isBookmark){
	  		  ShareLinkContent content = new ShareLinkContent.Builder()
	          .setContentUrl(Uri.parse(UrlHelper.getInstance().getNewsShareUrl(mArticle.getRealId())))
	          .setContentTitle(mArticle.getTitle())
	          .setContentDescription(Html.fromHtml(mArticle.getDescription()).toString())
	          .setImageUrl(Uri.parse(UrlHelper.getBaseUrl()+mArticle.getImageUrl())).build();
	  		  shareButton.setShareContent(content);
      }else{
    	  // Assumes the host is an ArticleActivity whose mItems list has an entry at this
    	  // fragment's position.
    	  Tape tape = ((ArticleActivity) getActivity()).mItems.get(mPosition);
    	  ShareLinkContent content = new ShareLinkContent.Builder()
	          .setContentUrl(Uri.parse(UrlHelper.getInstance().getNewsShareUrl(tape.getId())))
	          .setContentTitle(tape.getTitle())
	          .setContentDescription(tape.getDescription())
	          .setImageUrl(Uri.parse(UrlHelper.getBaseUrl()+tape.getImageUrl())).build();
    	  shareButton.setShareContent(content);
      }

        // Run parser
        mRootContainer.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        if(isBookmark){
      	  // Bookmarks skip the network: the stored article is turned back into XML and passed
      	  // through the same parsing path, synchronously.
      	  onPostExecute(XmlHelper.getArticleXml().getXml(mArticle));
        }else
        	httpAsyncTask = new HttpAsyncTask(this).execute(mUrl);

        // Clicks on the header image also go to onClick, where no case matches its id, so they do
        // nothing.
        ivArticle.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cancel running requests
        if (httpAsyncTask != null && httpAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            httpAsyncTask.cancel(true);
        }
        if (mReadMoreAsyncTask != null && mReadMoreAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            mReadMoreAsyncTask.cancel(true);
        }
        super.onDestroyView();
    }

	@Override
	public void onPostExecute(String result) {
		// Both the download and the bookmark path arrive here. A failed parse becomes an empty
		// Article, so the code below still runs, and the real id is forced to the argument id so
		// the bookmark lookup and the read-more request use it.
		mArticle = XmlHelper.getArticleXml().getObject(result);
        hasContent = mArticle != null;
        mArticle = hasContent ? mArticle : new Article();
        mArticle.setRealId(mId);

		try {
			// A database error only leaves the bookmark icon unchanged.
			updateBookmarkButton();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}

		// Prepare images of the body for the page and the gallery
        String body = Jsoup.clean(mArticle.getBody(), UrlHelper.getBaseUrl(),
                Whitelist.relaxed().preserveRelativeLinks(true));
        // The relaxed whitelist keeps img tags and their relative src values, and the style and
        // onclick attributes are added after cleaning, so cleaning cannot strip them.
        Document doc = Jsoup.parse(body);
        Elements images = doc.select("img");
        int count = 0;
        mGalleries = new ArrayList<Gallery>();
        for (Element element : images) {
        	// image stretch
			element.attr("style", "max-width:100%");
			
			// if both width and height exceed 200px or height is missing, use 100% of window width
			String ws = element.attr("width");
            String hs = element.attr("height");
            // Units are dropped, so "80%" and "80px" both parse as 80.
            ws = ws.replace("px", "").replace("%", "");
            hs = hs.replace("px", "").replace("%", "");
            int w = 0;
            int h = 0;
            // If width fails to parse, both stay 0; if only height fails, width keeps its value
            // and height stays 0.
            try
            {
            	w = Integer.parseInt(ws);
            	h = Integer.parseInt(hs);
            }
            catch(Exception ex){}
            // Taking the smaller value means width 640 with height 480 gives 480 and widens to
            // 100%, while width 150 with height 300 gives 150 and keeps the image's own width.
            h = Math.min(w, h);
            // jsoup returns an empty string for a missing attribute, so an image with no height
            // always spans the full width.
            if(h > 200 || hs == null || hs.equals("")){
            	element.attr("width", "100%");
            }
            // With the height removed, the browser scales the height from the width and keeps the
            // image's proportions.
            element.removeAttr("height");

            
            // Full screen click case
            element.attr("onclick","imageClick("+count+");");
            // Incremented only after the index is written, so images are numbered from 0 in
            // document order.
            count++;
            String url = element.attr("src");
        	Gallery gallery = new Gallery();
        	gallery.setDescription(mArticle.getTitle());
        	String name = "image";
        	// A src of "/upload/a.jpg" gives the name "imagea.jpg"; a src with no slash gives just
        	// "image".
        	int slash = url.lastIndexOf('/');
        	if(slash!=-1){
        		name += url.substring(slash+1);
        	}
        	gallery.setImageName(name);
        	gallery.setImageUrl(url);
        	gallery.setImagePreviewUrl(url);
        	mGalleries.add(gallery);
		}

        // Page header with script, font and colors
        final int padding = (int) getResources().getDimension(R.dimen.activity_horizontal_margin);
        final String padding_style = "style=\"padding-left:" + padding + "px;padding-right:" + padding + "px;\"";

        // The head defines imageClick for the bridge and loads the body font from the app's
        // assets.
        mData = "<head>" +
        		"<script language=\"javascript\">" +
        		"function imageClick(i){ interface.performClick(i);}" +
        		"</script>"+
        		"<style type=\"text/css\">@font-face {" +
        		"font-family: segoeui;" +
        		"src: url(\"file:///android_asset/fonts/segoeui.ttf\")" +
                "}" +
                "body {" +
                "   font-family: segoeui;" +
         		"   font-size: " + getWVFontSize() +";"+
         		"   text-align: left;" +
                "}" +
 		        "</style>" +
 		        "</head>";

        // replaceFirst removes the first "ff" in the resource's text, so "#ff333333" becomes
        // "#333333", a colour CSS can use.
        mData = mData + "<body style=\"margin:0px; margin-top:" + padding + "px; color:" + getResources().getString(R.color.text_color).replaceFirst("ff", "") + ";" +
        		 "background:" + getResources().getString(R.color.gray_bg).replaceFirst("ff", "") + "\">";

        // Publish date
        String date = "";
        try {
            // Expects the publish date as local date-time text without a zone; any other form, or
            // a null date, is logged and leaves the date empty.
            DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            Date publishDate = inputFormat.parse(mArticle.getPublishDate());
            String  lang =   SettingsHelper.getInstance().getLanguage();
            Locale  systemLocale = Locale.US;
            // Russian shows the day, the full month name in Russian and the year; every other
            // language gets day.month.year digits.
            if (lang.equals("ru_RU")) {
                systemLocale = new Locale("ru", "RU");
                DateFormat outputFormat = new SimpleDateFormat("dd MMMM yyyy", systemLocale);
                date = outputFormat.format(publishDate);
            }else {
                DateFormat outputFormat = new SimpleDateFormat("dd.MM.yyyy", systemLocale);
                date = outputFormat.format(publishDate);
            }
        } catch (Exception e) {
            Log.e("xml", e.toString());
        }
        
        mData += "<div width=\"100%\" " + padding_style + ">";
        mData += date;
        // The title is HTML-escaped, and a null title becomes empty.
        mData += "<h2>" + TextUtils.htmlEncode(mArticle.getTitle() == null ? "" : mArticle.getTitle()) + "</h2>" +
                "</div>";

        mData += "<div width=\"100%\" " + padding_style + ">";
        // The parsed document's own HTML text is inserted inside the body's div.
        mData += doc + "</div></body>";
        
        //set views
        mTVViewsCount.setText(String.valueOf(mArticle.getViews()));
        
        // Shows the page and also starts the read-more request.
        loadData();
	}

    /**
     * Returns the default display's width in pixels.
     */
    private int getDisplayWidth() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        return display.getWidth();
    }

    @Override
    public void onLoadingStarted(String s, View view) {

    }

    /**
     * Each image-loader outcome other than start reloads the page.
     */
    @Override
    public void onLoadingFailed(String s, View view, FailReason failReason) {
        loadData();
    }

    @Override
    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
        loadData();
    }

    @Override
    public void onLoadingCancelled(String s, View view) {
        loadData();
    }

    private void loadData() {
        // The base URL lets the relative image sources kept by the cleaning step resolve against
        // the site.
        wvArticle.loadDataWithBaseURL(UrlHelper.getBaseUrl(), mData, "text/html", "UTF-8", null);

        // A new client is set on every call; onPageFinished shows the content only when the
        // article parsed.
        wvArticle.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
            @Override
            public void onPageFinished(WebView webView, String url) {
                mProgressBar.setVisibility(View.INVISIBLE);
                if (hasContent)
                	mRootContainer.setVisibility(View.VISIBLE);
                super.onPageFinished(webView, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(browserIntent);
				return true;
            }
        });
        // Each loadData call starts a new request and replaces the stored task reference.
        loadReadMore();

    }

    private void loadReadMore(){
        // Related articles are looked up by category, excluding nothing but what the server
        // decides for this real id.
        String url = UrlHelper.getInstance().getMoreArticlesUrl(mArticle.getCategoryId(), mArticle.getRealId());
        mReadMoreAsyncTask = new HttpAsyncTask(new AsyncTaskCallback() {
			
			@Override
			public void onPostExecute(String result) {
				
				// A null parse result leaves an empty list, which sizes the block to 0.
				TapeRoot root = XmlHelper.getTapeXml().getObject(result);
				
				mTapes = new ArrayList<Tape>();
				if(root!=null)
					mTapes = root.getTapes();
		        
		        // The block is sized to hold every row: 3 items at 72px with 1px dividers gives
		        // 216 + 2 = 218px.
		        int height = (int) ((getResources().getDimension(R.dimen.list_item_height)*mTapes.size())
		        		+(getResources().getDimension(R.dimen.list_divider_height)*Math.max(mTapes.size()-1, 0)));
		        	        
		        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mRLReadMore.getLayoutParams();
		        lp.height = height;
		        mRLReadMore.setLayoutParams(lp);
		        
		        // Taps go to onItemClick, which reads mTapes, so the list must be set before any
		        // tap.
		        mListView.setAdapter(new TapeAdapter(mTapes));
		        mListView.setOnItemClickListener(ArticleFragment.this);
			}
		}
        ).execute(url);
    }
    
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.shareTwit:
			// The tweet carries the encoded title and the share URL built from the argument id.
			String tweetUrl = "https://twitter.com/intent/tweet?text="+Uri.encode(mArticle.getTitle())+"&url="+Uri.encode(UrlHelper.getInstance().getNewsShareUrl(mId));
			Uri uri = Uri.parse(tweetUrl);
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
			break;
		case R.id.iv_bookmark:
			// Toggles the article: removes it if stored, adds it otherwise, then refreshes the
			// icon.
			try {
				if(DBHelper.getInstance().getArticleDAO().isExist(mArticle))
					DBHelper.getInstance().getArticleDAO().remove(mArticle);
				else
					DBHelper.getInstance().getArticleDAO().add(mArticle);
				updateBookmarkButton();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			break;
		}
	}
	
	private void updateBookmarkButton() throws SQLException{
		// The tag2 drawable marks a stored article and tag an unstored one.
		if(DBHelper.getInstance().getArticleDAO().isExist(mArticle)){
      	  mBookmark.setImageDrawable(getResources().getDrawable(R.drawable.tag2));
        }else{
      	  mBookmark.setImageDrawable(getResources().getDrawable(R.drawable.tag));
        }
	}
	
	private String getWVFontSize() {
		String fontSize;
		// Setting 1 maps to small, 3 to x-large, and 2 or any other value to medium.
		switch(SettingsHelper.getInstance().getTextSize()){
		case 1:
			fontSize = "small";
			break;
		case 3:
			fontSize = "x-large";
			break;
		case 2:
		default:
			fontSize = "medium";
			break;
		}
		return fontSize;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// CLEAR_TOP with SINGLE_TOP reuses an existing ArticleActivity in the task, clearing
		// whatever is above it, and gives it the new list and position.
		Intent intent = new Intent(getActivity(), ArticleActivity.class);
        intent.putExtra("rss_item_position", position);
        intent.putParcelableArrayListExtra("rss_items", (ArrayList<Tape>) mTapes);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
	}
	
	/** JavaScript bridge that opens the image viewer on image clicks */
    private class WebAppInterface {
        /**
         * Context used only to target the viewer activity.
         */
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }
        /** Open the gallery at the clicked image */
        @JavascriptInterface
        public void performClick( int i) {
        	// Opens the viewer with the whole gallery list; i is the index from the image's
        	// onclick and selects the starting image.
        	Intent intent = new Intent(mContext, ImageViewerActivity.class);
            intent.putParcelableArrayListExtra("imageUrls", (ArrayList<Gallery>) mGalleries);
            intent.putExtra("position", i);
            startActivity(intent);
        }
    }
	

}
