/*
 * Shows Measure items as swipeable pages of ReadMeasureFragment with a depth transition. When
 * started from a notification, it downloads the single measure named by the "id" extra and shows
 * it as a one-page pager. Otherwise it takes the list and a one-based position from the intent.
 * When recreated with saved state, the activity finishes itself instead of rebuilding.
 */
package com.dalvivia.xabar.uz;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import com.dalvivia.helpers.UrlHelper;
import com.dalvivia.web.AsyncTaskCallback;
import com.dalvivia.web.HttpAsyncTask;
import com.dalvivia.xabar.uz.adapters.DepthPageTransformer;
import com.dalvivia.xabar.uz.models.Measure;
import com.dalvivia.xml.XmlHelper;

import java.util.ArrayList;
import java.util.List;

public class MeasureActivity extends ActionBarActivity implements AsyncTaskCallback {

  private Toolbar mToolbar;
  private ViewPager mViewPager;

  private List<Measure> mMeasures;
  private HttpAsyncTask mHttpAsyncTask;
  private int mPosition;
  /**
   * Chooses in onCreate between the fetch-by-id path and the list-from-intent path.
   */
  private boolean fromNotification = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    Intent intent = getIntent();
    if ( savedInstanceState != null ){
      finish();
    }
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_article);

    mToolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(mToolbar);
    mToolbar.setBackgroundColor(getResources().getColor(R.color.bg_color));

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowTitleEnabled(false);

    mViewPager = (ViewPager) findViewById(R.id.view_pager_article);

    fromNotification = intent.getBooleanExtra("from_notification", false);

    if(fromNotification){
      Toast.makeText(getApplicationContext(), "fromNoti", Toast.LENGTH_SHORT).show();
      // Position 1 lets setAdapters, which subtracts one, select the only page at index 0.
      mPosition = 1;
      int id = intent.getIntExtra("id", 0);
      mHttpAsyncTask = new HttpAsyncTask(this);
      mHttpAsyncTask.execute(UrlHelper.getInstance().getMeasureById(id));
    } else {
      mPosition = intent.getIntExtra("rss_item_position", 0);
      mMeasures = intent.getParcelableArrayListExtra("rss_items");
      setAdapters();
    }

  }
  /**
   * Called only once mMeasures is set, either directly from the intent or after the fetch by id
   * returns.
   */
  private void setAdapters(){
    mViewPager.setPageTransformer(true, new DepthPageTransformer());
    mViewPager.setAdapter( new MeasurePagerAdapter(getSupportFragmentManager(),mMeasures));
    // mPosition is one-based here, so an intent position of 3 opens page index 2.
    mViewPager.setCurrentItem(mPosition-1);
  }

  @Override
  public void onPostExecute(String result) {
    Toast.makeText(getApplicationContext(), "onPost " + result, Toast.LENGTH_SHORT).show();
    Measure measure   = XmlHelper.getMeasureSingleXml().getObject(result);
    // An unparseable response still gives one page, built from an empty Measure.
    if(measure == null)
      measure = new Measure();
    mMeasures = new ArrayList<>();
    mMeasures.add(measure);
    setAdapters();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if(item.getItemId() == android.R.id.home)
      onBackPressed();
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onDestroy() {
    // Any pending fetch by id is cancelled when the activity is destroyed.
    if (mHttpAsyncTask != null && mHttpAsyncTask.isRunning()) {
      mHttpAsyncTask.cancel(true);
    }
    super.onDestroy();
  }

  /**
   * Creates each page fragment only when the pager asks for it, passing the page index and its
   * measure.
   */
  private static class MeasurePagerAdapter extends FragmentStatePagerAdapter {

    private List<Measure> mMeasures;

    public MeasurePagerAdapter(FragmentManager fm, List<Measure> measures) {
      super(fm);
      mMeasures = measures;
    }

    @Override
    public Fragment getItem(int i) {
      return ReadMeasureFragment.newInstance(i, mMeasures.get(i) );
    }

    @Override
    public int getCount() {
      return mMeasures.size();
    }

  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState)
  {
    savedInstanceState.putInt("integernumber", 1);
    super.onSaveInstanceState(savedInstanceState);
  }


}
