/*
 * Fetches a remote JSON list of banner entries, downloads each entry's PNG and keeps the results
 * as SliderItem objects for the owning TabActivity. readJson fetches on a new thread, walks the
 * numbered name/type/link keys and passes each new link to startDownload. That method queues a
 * Volley image request; on response the bitmap is saved into the app-private "server_ad"
 * directory, the item is appended to the shared list, and the activity's checkMoreAppshow receives
 * the list. Items are deduplicated by link, and the base URL is fixed once in the constructor
 * before any fetch.
 */
package com.fenlebex.pixelart.colorbynumber.ads;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.fenlebex.pixelart.colorbynumber.activities.TabActivity;
import com.fenlebex.pixelart.colorbynumber.model.SliderItem;
import com.fenlebex.pixelart.colorbynumber.utils.MyConstant;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdManager {
    /**
     * Base folder for both the JSON file and the images; the constructor always replaces this
     * value.
     */
    private String SERVER_URL = "http://ads-server.example/wp-content/uploads/ColorByNumber/bannerAd/";
    private String JSON_FILE = "0"+".txt";
    private String KEY_TYPE = "type";
    private String KEY_LINK = "link";
    public RequestQueue requestQueue;
    private TabActivity activity;
    /**
     * Items built from downloaded images, unique by link; the same list object is passed to the
     * activity each time it is reported.
     */
    public ArrayList<SliderItem> list = new ArrayList<>();
    public StringBuilder text;

    public AdManager(TabActivity activity) {
        this.activity = activity;
        // for old api use http url
        if (Build.VERSION.SDK_INT <= 19) {
            // old api code
            SERVER_URL = "http://ads-server.example/wp-content/uploads/ColorByNumber/bannerAd/";
        } else {
            // new api code
            SERVER_URL = "https://ads-server.example/wp-content/uploads/ColorByNumber/bannerAd/";
        }
        SERVER_URL = MyConstant.contentUrl(SERVER_URL);
    }

    public void readJson() {
        // The network read runs on a separate thread because URL.openStream blocks; any failure in
        // fetching or parsing is caught below and only logged, so no further entries are
        // processed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(SERVER_URL + JSON_FILE);
                    Log.d("AD_TESTING", "url: " + SERVER_URL + JSON_FILE);
                    StringBuilder builder = new StringBuilder();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));

                    String buffer;
                    try {
                        // Lines are joined without separators, which JSON tolerates because
                        // newlines are only whitespace there.
                        while ((buffer = reader.readLine()) != null)
                            builder.append(buffer);
                    } finally {
                        reader.close();
                    }
                    Log.d("AD_JSON", "json: " + builder);

                    JSONObject json = new JSONObject(builder.toString());
                    // Only the first object of the "folders" array is read; it holds flat keys
                    // name0, type0, link0, name1 and so on.
                    JSONArray jsonarray = json.getJSONArray("folders");
                    JSONObject jsonobject = jsonarray.getJSONObject(0);
                    // Each entry uses three keys, so the entry count is the key total divided by
                    // three: 6 keys give entries 0 and 1, and 7 keys still give 2. A missing key
                    // for an index throws and ends the whole loop.
                    for (int i = 0; i < jsonobject.length()/3; i++) {
                        Log.d("AD_JSON", "folder: " + jsonobject.getString("name"+i) + " link: " + jsonobject.getString(KEY_LINK+i));

                        String folder = jsonobject.getString("name"+i);
                        String type = jsonobject.getString(KEY_TYPE+i);
                        String link = jsonobject.getString(KEY_LINK+i);
                        SliderItem sliderItem = new SliderItem(null,type,link, false);
                        // Entries with an empty link are skipped; an entry whose link is already
                        // listed is not downloaded again, but the activity is still handed the
                        // current list.
                        if (!link.equals("")) {
                            Log.d("DOWNLOAD_CHECK", "link: " + link);
                            if (!isAdExist(sliderItem)) {
                                Log.d("DOWNLOAD_CHECK", "not_exist: " + sliderItem.getLink());
                                startDownload(folder, type, link);
                            }else {
                                activity.checkMoreAppshow(list);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d("AD_JSON", "json error: " + e);
                }
            }
        }).start();
    }

    /**
     * filename is the entry's name value, and the image is fetched from the same base URL with
     * ".png" appended.
     */
    private void startDownload(final String filename, final String type,final String link) {
        // Instantiate the RequestQueue.
        // Formulate the request and handle the response.
        String url = SERVER_URL+filename+".png";
        Log.d("AD_TESTING", "url: " + url);
        // The Volley queue is created on first use and reused for later downloads.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(activity);
        // Zero max width and height tell Volley not to scale the decoded bitmap; RGB_565 drops the
        // alpha channel and uses two bytes per pixel.
        ImageRequest request = new ImageRequest(url,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        // Entries with an empty type are dropped even after a successful download.
                        if (type.equals(""))
                            return;
                        if (bitmap != null) {
                            String picPath = saveToStorage(bitmap, filename);
                            SliderItem sliderItem = new SliderItem(picPath, type, link, false);
                            // The link is checked again because readJson can queue several
                            // requests for the same link before any of them returns and adds its
                            // item.
                            if (!isAdExist(sliderItem)) {
                                list.add(sliderItem);
                                activity.checkMoreAppshow(list);
                            }
                        }
                    }
                }, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        Log.d("AD_TESTING", "onErrorResponse: " + error.toString());
                    }
                });
        // Add the request to the RequestQueue.
        requestQueue.add(request);
    }

    /**
     * Compares links only, so two entries with different images but the same link count as one; an
     * empty list gives false.
     */
    private boolean isAdExist(SliderItem temp) {
        boolean isExist = false;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getLink().equals(temp.getLink()))
                isExist = true;
        }
        return isExist;
    }

    private boolean isClickable(String link) {
        boolean isExist = false;
        for(int i =0;i < MyConstant.arr_ad.length;i++)
        {
            if(link.equals(MyConstant.arr_ad[i]))
            { isExist = true;
                break;}

        }
        return isExist;
    }

    /**
     * Writes into the app-private "server_ad" directory, which getDir creates if needed, using the
     * entry name as the file name with no extension. Returns the absolute path, or null when the
     * name leads outside the directory or writing fails.
     */
    private String saveToStorage(Bitmap bitmapImage, String filename) {
        ContextWrapper cw = new ContextWrapper(activity);
        File dir = cw.getDir("server_ad", Context.MODE_PRIVATE);
        File file = new File(dir, filename);
        FileOutputStream fos = null;
        try {
            if (!isInsideDir(dir, file))
                return null;
            fos = new FileOutputStream(file);
            // PNG is lossless, so the quality argument 50 has no effect.
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 50, fos);
            fos.flush();
            fos.close();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException ignored) {
            }
        }
        return null;
    }

    /**
     * Resolves a stored file by name with the same directory check as saveToStorage, returning its
     * path only if the file exists.
     */
    private String getPicPath(String filename){
        ContextWrapper cw = new ContextWrapper(activity);
        File file = cw.getDir("server_ad", Context.MODE_PRIVATE);
        File dir = file;
        file = new File(file.getAbsolutePath() + "/" + filename);
        try {
            if (!isInsideDir(dir, file))
                return null;
        } catch (IOException e) {
            return null;
        }
        if (file.exists( ))
            return file.getAbsolutePath();
        return null;
    }

    /**
     * The separator is appended so a sibling folder whose name merely starts with the same text
     * does not pass; canonical paths resolve ".." first, so a name like "../x" is rejected. The
     * directory itself also fails the check.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }
}
