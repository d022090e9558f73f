/*
 * Application class that sets up process-wide helpers at startup and tears them down in
 * onTerminate. onCreate loads settings and applies the locale first. It then configures web data
 * and cache, the image loader, the notification helper, the font overrides, the database and the
 * Facebook SDK, and finally sends an open-count request. onTerminate releases web data, the XML
 * helpers, the image loader and the helper singletons.
 */
package com.dalvivia.xabar.uz;

import android.app.Application;

import com.dalvivia.helpers.DBHelper;
import com.dalvivia.helpers.DeviceUtils;
import com.dalvivia.helpers.FontsOverride;
import com.dalvivia.helpers.LocaleHelper;
import com.dalvivia.helpers.SettingsHelper;
import com.dalvivia.helpers.UrlHelper;
import com.dalvivia.web.HttpAsyncTask;
import com.dalvivia.web.WebHelper;
import com.dalvivia.xml.XmlHelper;
import com.facebook.FacebookSdk;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class XabarUzApp extends Application {

    public static final String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";

    @Override
    public void onCreate() {
        // SettingsHelper is initialized before LocaleHelper.setLocaleFromSettings, the same order
        // Settings uses after a preference change.
        SettingsHelper.initializeInstance(getApplicationContext());
        LocaleHelper.setLocaleFromSettings(getApplicationContext());
        WebHelper.setWebData(getApplicationContext());
        WebHelper.setCache(this);
        initializeImageLoader();
        intializeNotificationHelper();
        setDefaultFont();
        DBHelper.initialize(this);
        FacebookSdk.sdkInitialize(this);
        sendOpenInfo();
        super.onCreate();
    }

    private void initializeMixpanel() {

    }

    @Override
    public void onTerminate() {
        WebHelper.releaseWebData();
        XmlHelper.disposeAll();
        ImageLoader.getInstance().destroy();
        NotificationHelper.destroyInstance();
        SettingsHelper.destroyInstance();
        UrlHelper.destroyInstance();
        DBHelper.destroyInstance();
        super.onTerminate();
    }

    private void initializeImageLoader() {
        // Images are cached on disk but not in memory and decoded at a power-of-two sample size,
        // with EXIF orientation honored. Each view is reset before loading so a recycled row does
        // not keep its previous image.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .build();

        // Seven loader threads run just below normal priority, and LIFO order serves the most
        // recently requested image first. The disk cache holds up to 100 MB under MD5-hashed file
        // names.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .threadPoolSize(7)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(100 * 1024 * 1024) // 100 Mb
                .defaultDisplayImageOptions(options)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();

        ImageLoader.getInstance().init(config);
    }

    private void intializeNotificationHelper() {
        NotificationHelper.initializeInstance(getApplicationContext());
    }

    private void setDefaultFont() {
        // The same bundled font file replaces all four default typeface families.
        FontsOverride.setDefaultFont(this, "DEFAULT", "fonts/segoeui.ttf");
        FontsOverride.setDefaultFont(this, "MONOSPACE", "fonts/segoeui.ttf");
        FontsOverride.setDefaultFont(this, "SERIF", "fonts/segoeui.ttf");
        FontsOverride.setDefaultFont(this, "SANS_SERIF", "fonts/segoeui.ttf");
    }

    /**
     * Reports an app open by requesting a URL built from the device id, using an HttpAsyncTask
     * created without a callback.
     */
    private void sendOpenInfo() {
        new HttpAsyncTask()
        .execute(UrlHelper.getInstance().getOpenCounterUrl(DeviceUtils.getDeviceId(this)));
    }
}
