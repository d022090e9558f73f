package com.dalvivia.xabar.uz;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.dalvivia.helpers.UrlHelper;
import com.dalvivia.web.AsyncTaskCallback;
import com.dalvivia.web.HttpAsyncTask;
import com.dalvivia.xabar.uz.models.Gallery;
import com.dalvivia.xabar.uz.models.GalleryRoot;
import com.dalvivia.xml.XmlHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Polls the gallery feed. Each result posts a notification for the first item unless it was posted
 * last, waits about five seconds on a background thread, then fetches again until destroyed.
 */
public class NotificationService extends Service implements AsyncTaskCallback {

    private HttpAsyncTask mHttpAsyncTask;
    private int mNotificationId = 0;
    /** The first item last posted, so a feed that has not changed posts nothing again. */
    private String mPosted;
    /** Set once the service is destroyed, so the polling thread fetches no more. */
    private volatile boolean mDestroyed = false;

    @Override
    public void onCreate() {
        super.onCreate();
        Toast.makeText(getApplicationContext(), "onCreate", Toast.LENGTH_SHORT).show();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        fetchGallery();

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    private void fetchGallery() {

        // A new task every time, since an AsyncTask instance can execute only once.
        mHttpAsyncTask = new HttpAsyncTask(this);
        mHttpAsyncTask.execute(UrlHelper.getInstance().getGalleryUrl(1));

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Throwing null raises a NullPointerException, so binding is not supported.
        throw null;
    }

    @Override
    public void onPostExecute(String result) {

        GalleryRoot galleryRoot = XmlHelper.getGalleryXml().getObject(result);
        List<Gallery> galleries = new ArrayList<Gallery>();

        if (galleryRoot != null && galleryRoot.getGalleries() != null) {
            galleries = galleryRoot.getGalleries();
        }
        // An empty or unparseable response has no item to post, but the feed is still polled again.
        Gallery item = galleries.isEmpty() ? null : galleries.get(0);

        new Thread(new Runnable() {

            @Override
            public void run() {
                for (int i = 1; i <= 5; i++) {
                    Log.d("xml", "i = " + i);
                    try {
                        TimeUnit.SECONDS.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                if (!mDestroyed) {
                    fetchGallery();
                }
            }
        }).start();

        String first = item == null ? null : item.getDescription() + item.getImageUrl();
        if (first == null || first.equals(mPosted)) {
            return;
        }
        mPosted = first;

        // The counter gives each notification its own id, so they stack instead of replacing each
        // other. NotificationHelper must be initialized first.
        NotificationHelper.getInstance().notifyNews(mNotificationId++, item.getImageName(), item.getImageName(), item.getDescription(),
                new Intent(this, MainActivity.class));

        Toast.makeText(getApplicationContext(), "Notify", Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onDestroy() {
        mDestroyed = true;
        super.onDestroy();
        Toast.makeText(getApplicationContext(), "onDestroy", Toast.LENGTH_SHORT).show();
    }

}
