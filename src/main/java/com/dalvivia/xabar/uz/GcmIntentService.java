/*
 * Receives push messages and turns each one into a notification that opens the matching screen.
 * The "type" extra selects the case: 1 opens an article in ArticleActivity, 2 an analytics item in
 * AnalyticActivity, and 3 MeasureActivity with an id. Each case skips an empty title. Any
 * exception, such as a missing or non-numeric type or id, or a missing title, ends handling with
 * no notification, and other type values do nothing.
 */
package com.dalvivia.xabar.uz;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dalvivia.helpers.SettingsHelper;
import com.dalvivia.xabar.uz.models.AnalyticsTape;
import com.dalvivia.xabar.uz.models.Tape;
import com.google.android.gcm.GCMBaseIntentService;

import java.util.ArrayList;

public class GcmIntentService extends GCMBaseIntentService {

    public static final String TAG = "GCM Demo";
    NotificationCompat.Builder builder;

    public GcmIntentService() {
        // The sender id from SettingsHelper is passed to the base service.
        super(SettingsHelper.SENDER_ID);
    }


    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.i(TAG, "Received message");
        String typeStr=intent.getStringExtra("type");
        try{
            // Only type 1 picks its title by language: "uz_UZ" reads title_la, "uk_UA" reads
            // title_cr, and any other language falls back to title_ru. Types 2 and 3 always read
            // "title".
            String titleKey="title_ru";
            if(SettingsHelper.getInstance().getLanguage().equals("uz_UZ")){
                titleKey="title_la";
            }
            else if(SettingsHelper.getInstance().getLanguage().equals("uk_UA")){
                titleKey="title_cr";
            }
            int type=Integer.parseInt(typeStr);
            if(type==1){
                String message=intent.getExtras().getString(titleKey);
                if(!message.equals("")) {
                    Tape tape = new Tape();
                    tape.setCategoryId(Integer.parseInt(intent.getExtras().getString("catId")));
                    tape.setId(Integer.parseInt(intent.getExtras().getString("id")));
                    tape.setTitle(message);
                    // The article screen receives a one-item list under "rss_items", built from
                    // the category id, the item id and the title.
                    ArrayList<Tape> rssItems = new ArrayList<>();
                    rssItems.add(tape);
                    Intent myIntent = new Intent(this, ArticleActivity.class);
                    // CLEAR_TOP with SINGLE_TOP reuses an instance of the activity already on the
                    // back stack and removes the activities above it, instead of stacking a new
                    // copy.
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    myIntent.putParcelableArrayListExtra("rss_items", rssItems);
                    // The item id is passed as the notification's id argument.
                    NotificationHelper.getInstance().notifyNews(tape.getId(), "Xabar.uz", message, myIntent);
                }
            }
            else if(type==2){
                String message=intent.getExtras().getString("title");
                if(!message.equals("")) {
                    AnalyticsTape tape = new AnalyticsTape();
                    tape.setCategoryId(Integer.parseInt(intent.getExtras().getString("catId")));
                    tape.setId(Integer.parseInt(intent.getExtras().getString("id")));
                    tape.setTitle(message);
                    ArrayList<AnalyticsTape> analyticsTapes = new ArrayList<>();
                    analyticsTapes.add(tape);
                    Intent myIntent = new Intent(this, AnalyticActivity.class);
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // Analytics items use the same "rss_items" key as articles.
                    myIntent.putParcelableArrayListExtra("rss_items", analyticsTapes);
                    NotificationHelper.getInstance().notifyNews(tape.getId(), "Xabar.uz", message, myIntent);
                }
            }
            else if(type==3){
                String message=intent.getExtras().getString("title");
                if(!message.equals("")) {
                    int id = Integer.parseInt(intent.getExtras().getString("id"));
                    Intent myIntent = new Intent(this, MeasureActivity.class);
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // Type 3 sends only the numeric id, with no list.
                    myIntent.putExtra("id", id);
                    NotificationHelper.getInstance().notifyNews(id, "Xabar.uz", message, myIntent);
                }
            }

        }
        catch (Exception ex){
        }
    }

    @Override
    protected void onError(Context context, String errorId) {
    }

    @Override
    protected void onRegistered(Context context, String regId) {
    }

    @Override
    protected void onUnregistered(Context context, String regId) {
    }
}
