/*
 * Shows a swipeable, zoomable gallery of images received in the launching intent as a Parcelable
 * list under "imageUrls", opening at the "position" extra. Each page inflates a PhotoView and
 * loads its URL through the shared ImageLoader. The page's spinner is hidden once loading ends in
 * any way. The caption below follows the selected page's description. Tapping a photo toggles the
 * toolbar and slides the description panel out or back in. The like button shares the visible
 * page's bitmap through a Facebook share dialog, and the download button saves the visible page's
 * image file; both find the current page through the pager's current item.
 */
package com.dalvivia.xabar.uz;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalvivia.helpers.UrlHelper;
import com.dalvivia.web.FileDownloader;
import com.dalvivia.xabar.uz.models.Gallery;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareButton;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageViewerActivity extends ActionBarActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, PhotoViewAttacher.OnPhotoTapListener {

  /**
   * Bundle key read on recreation to restore whether swiping in the pager is locked.
   */
  private static final String ISLOCKED_ARG = "isLocked";

  private HackyViewPager mViewPager;

  /**
   * Gallery items from the intent, indexed by pager position; the adapter, the caption and the
   * download handler all read from this list.
   */
  private List<Gallery> mGalleries;
  /**
   * Starting page index from the intent, defaulting to 0; it is not updated as the user swipes.
   */
  private int mPosition;
  private TextView mDesc;
  private View mSubtitle;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    Intent intent = getIntent();
    // On recreation, restart the activity from its original intent
    if ( savedInstanceState != null ){
      intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION );
      startActivity( intent );
    }
    super.onCreate(savedInstanceState);

    mGalleries = intent.getParcelableArrayListExtra("imageUrls");
    mPosition = intent.getIntExtra("position", 0);

    setContentView(R.layout.activity_image_viewer);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    toolbar.setBackgroundColor(getResources().getColor(R.color.light_transparent));
    toolbar.findViewById(R.id.toolbar_icon).setVisibility(View.INVISIBLE);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowTitleEnabled(false);

    mViewPager = (HackyViewPager) findViewById(R.id.view_pager_image_viewer);
    mDesc = (TextView) findViewById(R.id.tv_image_viewer_description);
    mSubtitle = findViewById(R.id.subtitle_image_viewer);
    ImageButton btnLike = (ImageButton) findViewById(R.id.ibtn_like_image_viewer);
    ImageButton btnDownload = (ImageButton) findViewById(R.id.ibtn_download_image_viewer);
    btnLike.setOnClickListener(this);
    btnDownload.setOnClickListener(this);
    mViewPager.setAdapter(new SamplePagerAdapter(mGalleries));
    mViewPager.setCurrentItem(mPosition);
    // The page-change listener is registered only on the next line, so the first page's caption is
    // filled in by calling the callback directly.
    onPageSelected(mPosition);
    mViewPager.setOnPageChangeListener(this);

    if (savedInstanceState != null) {
      boolean isLocked = savedInstanceState.getBoolean(ISLOCKED_ARG, false);
      mViewPager.setLocked(isLocked);
    }

  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  @Override
  public void onPageSelected(int position) {
    // Called for each settled page change, keeping the caption in step with the visible image.
    mDesc.setText(mGalleries.get(position).getDescription());
  }

  /**
   * Builds one page per gallery item on demand; each page's key is its own root view, which
   * isViewFromObject compares by identity.
   */
  class SamplePagerAdapter extends PagerAdapter {

    private List<Gallery> mGalleries;

    public SamplePagerAdapter(List<Gallery> galleries) {
      super();
      this.mGalleries = galleries;
    }

    @Override
    public int getCount() {
      return mGalleries.size();
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
      View view = LayoutInflater.from(container.getContext()).inflate(R.layout.image_viewer_item, container, false);
      PhotoView photoView = (PhotoView) view.findViewById(R.id.photo_view);
      photoView.setOnPhotoTapListener(ImageViewerActivity.this);
      View progressBar = view.findViewById(R.id.progress_bar_image_viewer_item);
      progressBar.setVisibility(View.VISIBLE);

      // Relative paths get the base URL prepended, so "/img/a.jpg" becomes the base URL followed
      // by "/img/a.jpg"; absolute http or https URLs are used unchanged.
      String url = mGalleries.get(position).getImageUrl();
      if(!url.startsWith("http://") && !url.startsWith("https://"))
        url = UrlHelper.getBaseUrl() + url;
      ImageLoader.getInstance().displayImage(url, photoView, new MyImageLoadingListener(progressBar));

      container.addView(view, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
      // The tag "Child" plus the position (for example "Child3") lets onClick find this page's
      // view with findViewWithTag.
      view.setTag("Child" + position);
      return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }

  }

  /**
   * Holds the page's progress view and hides it when loading fails, completes or is cancelled, so
   * the spinner stops once the request ends.
   */
  class MyImageLoadingListener implements ImageLoadingListener{

    private View mView;
    public MyImageLoadingListener(View v){
      mView = v;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
      mView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
      mView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
      mView.setVisibility(View.INVISIBLE);
    }

  }

  @Override
  public void onConfigurationChanged (Configuration newConfig){
    Log.d("xml", "onConfigurationChanged");
    // Rebuilds the whole layout and pager from the intent with no saved state, so after a
    // configuration change the pager reopens at the intent's starting position.
    onCreate(null);
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()){
      case R.id.ibtn_like_image_viewer:
        try {
          // Looks up the visible page by its "Child" tag; if the page is missing or its drawable
          // is not yet a BitmapDrawable, the exception is caught and the tap does nothing.
          PhotoView pv = (PhotoView) mViewPager.findViewWithTag("Child" + mViewPager.getCurrentItem()).findViewById(R.id.photo_view);
          Bitmap bitmap = ((BitmapDrawable)pv.getDrawable()).getBitmap();
          SharePhoto photo = new SharePhoto.Builder()
                  .setBitmap(bitmap)
                  .build();
          SharePhotoContent content = new SharePhotoContent.Builder()
                  .addPhoto(photo)
                  .build();
          // A ShareButton that is never placed in the layout carries the content, and performClick
          // opens the share dialog.
          ShareButton sb =  new ShareButton(this);
          sb.setShareContent(content);
          sb.performClick();
        } catch (Exception e){}
        break;
      case R.id.ibtn_download_image_viewer:
        int position = mViewPager.getCurrentItem();
        Gallery item = mGalleries.get(position);
        String url  = item.getImageUrl();
        // Same relative-URL completion as in the pager adapter.
        if(!url.startsWith("http://") && !url.startsWith("https://"))
          url = UrlHelper.getBaseUrl() + url;
        String fileName = item.getImageName();
        FileDownloader fd = new FileDownloader(this);
        Date date = Calendar.getInstance().getTime();
        // Seconds since midnight serve as the download id, ranging from 0 to 86399; for example,
        // 14:05:09 gives 14*3600 + 5*60 + 9 = 50709.
        int id = date.getHours() * 60 * 60 + date.getMinutes() * 60 + date.getSeconds();
        fd.downloadFileAsync(id, url, fileName);
        break;
      default:
        break;
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if(item.getItemId() == android.R.id.home)
      onBackPressed();
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPhotoTap(View view, float x, float y) {
    ActionBar bar = getSupportActionBar();
    // One tap hides both the bar and the panel, and the next tap brings both back, so the two
    // change together.
    if ( bar.isShowing() ) {
      bar.hide();
      slideToBottom(mSubtitle);
    } else {
      bar.show();
      slideToTop(mSubtitle);
    }
  }

  private void slideToBottom(View view){
    // Moves the view down by its own height over 500 ms; setFillAfter keeps it drawn at the end
    // position, and visibility is set to GONE right after the animation starts.
    TranslateAnimation animate = new TranslateAnimation(0,0,0,view.getHeight());
    animate.setDuration(500);
    animate.setFillAfter(true);
    view.startAnimation(animate);
    view.setVisibility(View.GONE);
  }

  private void slideToTop(View view){
    // Mirror of slideToBottom: the view starts one view height below its place and moves back, and
    // it is made visible as the animation begins.
    TranslateAnimation animate = new TranslateAnimation(0,0,view.getHeight(),0);
    animate.setDuration(500);
    animate.setFillAfter(true);
    view.startAnimation(animate);
    view.setVisibility(View.VISIBLE);
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState)
  {
    savedInstanceState.putInt("integernumber", 1);
    super.onSaveInstanceState(savedInstanceState);
  }

}
