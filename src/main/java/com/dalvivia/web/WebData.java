/*
 * Fetches web content over HttpURLConnection and can keep a per-URL file copy through CacheData.
 * GET fetches first, then, when caching is on, stores a non-empty result or falls back to the
 * stored copy for an empty one. Every fetch failure ends as an empty string rather than an
 * exception. postData forwards a form post to PostData and reduces the response to a success flag.
 */
package com.dalvivia.web;

import android.content.Context;
import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;

public class WebData {

    private Context context = null;
    private boolean cache = false;
    private CacheData cacheData = null;

    public WebData(Context context) {
        this.context = context;
    }

    // Get the cache status
    protected boolean isCache() {
        return cache;
    }

    // Set the cache
    protected void setCache(boolean cacheStatus) {

        // cache and cacheData change together here, so cacheData is non-null whenever cache is
        // true.
        if (cacheStatus) {
            cacheData = new CacheData(context);
        } else {
            cacheData = null;
        }

        cache = cacheStatus;

    }

    /**
     * For getting data from website.
     */
    public String GET(String url) {

        // get data
        String result = getFromUrl(url);

        // get cache status
        boolean cacheStatus = isCache();

        try {

            // An empty result, which getFromUrl also returns on any failure, falls back to the
            // copy saved for this URL, or "" if there is none.
            if (cacheStatus) {

                if (result != null && !result.equals("")) {
                    cacheData.cache(url, result);
                } else {
                    result = cacheData.getData(url);
                }

            }

        } catch (IOException e) {
            // A failed cache write discards even a freshly fetched result.
            result = "";
        }

        // return data
        return result;

    }

    /**
     * Any error, such as a malformed URL, a timeout (5 s connect, 15 s read) or an error status
     * that makes getInputStream throw, ends as "".
     */
    private String getFromUrl(String url) {

        InputStream inputStream = null;
        String result = "";
        try {

            URL address = new URL(url);
            HttpURLConnection con = (HttpURLConnection) address.openConnection();
            con.setReadTimeout(15 * 1000);
            con.setConnectTimeout(5 * 1000);
            con.setRequestMethod("GET");
            // Sends a desktop browser User-Agent instead of the platform default.
            con.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/40.0.2214.94 Safari/537.36");
            con.setDoInput(true);
            con.connect();

            inputStream = con.getInputStream();

            // writing return data to string result
            if (inputStream != null) {
                result = convertInputStreamToString(inputStream);
            }
        } catch (Exception e) {
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException ignore) {
            }
        }

        return result;

    }

    // this method is used to convert inputStream to String
    public String convertInputStreamToString(InputStream inputStream) throws IOException {

        // Decodes as UTF-8 whatever charset the response declares, and closes the stream itself.
        StringWriter writer = new StringWriter();
        IOUtils.copy(inputStream, writer, "UTF-8");
        String theString = writer.toString();
        inputStream.close();

        return theString;

    }

    /**
     * PostData returns null on any exception; success needs a reason phrase of exactly "OK", e.g.
     * "HTTP/1.1 200 OK" gives true while "201 Created" gives false.
     */
    public Boolean postData(String action, Object object, Class<?> classType) {

        PostData pd = new PostData();
        HttpResponse response = pd.postData(action, object, classType);

        if (response != null) {

            StatusLine sts = response.getStatusLine();

            if (sts != null && sts.getReasonPhrase().equals("OK")) {
                return true;
            }

        }

        return false;
    }

    /**
     * Same request as getFromUrl plus JSON Accept and Content-Type headers, with the same
     * empty-string result on failure; the body comes back as unparsed text.
     */
    public String getJsonFromUrl(String url) {

        InputStream inputStream = null;
        String result = "";
        try {

            URL address = new URL(url);
            HttpURLConnection con = (HttpURLConnection) address.openConnection();
            con.setReadTimeout(15 * 1000);
            con.setConnectTimeout(5 * 1000);
            con.setRequestMethod("GET");
            con.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/40.0.2214.94 Safari/537.36");
            con.addRequestProperty("Accept", "application/json");
            con.addRequestProperty("Content-Type", "application/json");
            con.setDoInput(true);
            con.connect();

            inputStream = con.getInputStream();

            // writing return data to string result
            if (inputStream != null) {
                result = convertInputStreamToString(inputStream);
            }
        } catch (Exception e) {
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException ignore) {
            }
        }

        return result;

    }

    /**
     * Builds an HTTP Basic Authorization value from "login:pass"; URL_SAFE encodes with '-' and
     * '_' in place of '+' and '/', and NO_WRAP keeps it on one line.
     */
    private String getB64Auth(String login, String pass) {

        String source = login + ":" + pass;
        return "Basic " + Base64.encodeToString(source.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);

    }

}
