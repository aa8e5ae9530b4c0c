/*
 * Lists the pictures of one category in a RecyclerView and fetches the ones not yet on the device.
 * onCreate reads the category from the arguments. onCreateView first fills the list that matches
 * the folder from the app's private directory of that name, and loadPictures attaches the matching
 * adapter. Then the missing items are requested from the server: numbers 1 to size directly, or,
 * for offline categories, a count read on a worker thread from the folder's 0.txt. The download
 * callbacks save each file, append it to the shared list, refresh the adapter and hide the loading
 * label, and onDestroy stops every request queue that was created.
 */
package com.fenlebex.pixelart.colorbynumber.fragments;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.fenlebex.pixelart.colorbynumber.R;
import com.fenlebex.pixelart.colorbynumber.adapters.ColorByShapeAdapter;
import com.fenlebex.pixelart.colorbynumber.adapters.ImageAdapter;
import com.fenlebex.pixelart.colorbynumber.adapters.StoryListAdapter;
import com.fenlebex.pixelart.colorbynumber.model.Catagory;
import com.fenlebex.pixelart.colorbynumber.model.ColorByShape;
import com.fenlebex.pixelart.colorbynumber.model.Story;
import com.fenlebex.pixelart.colorbynumber.tools.NetworkStats;
import com.fenlebex.pixelart.colorbynumber.utils.JsonManager;
import com.fenlebex.pixelart.colorbynumber.utils.MyConstant;
import com.fenlebex.pixelart.colorbynumber.utils.MyJson;
import com.fenlebex.pixelart.colorbynumber.utils.SharedPreference;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TabFragment extends Fragment {
    /**
     * Argument keys written by newInstance and read back in onCreate; PARAM_TYPE carries the
     * category's offline flag.
     */
    private static final String PARAM_FOLDER = "folder";
    private static final String PARAM_PICTURE = "picture";
    private static final String PARAM_SIZE = "size";
    private static final String PARAM_TYPE = "type";
    private static final String PARAM_SEQUENCE = "sequence";
    private final String jsonFile = "folders.txt";
    /**
     * Created on first use. This queue serves the single-image downloads, the shape downloads and
     * image 0 of each story; the other three queues serve only story images 1, 2 and 3. onDestroy
     * stops whichever of the four are non-null.
     */
    public RequestQueue requestQueue;
    public RequestQueue requestQueue2;
    public RequestQueue requestQueue3;
    public RequestQueue requestQueue4;
    public SharedPreference sharedPreference;
    public ColorByShapeAdapter colorByShapeAdapter;
    public ImageAdapter imageAdapter;
    public StoryListAdapter storyAdapter;
    /**
     * Each list is the data behind one adapter. loadfromLocale clears and refills it, and the
     * download callbacks append to it before calling the adapter's refresh method.
     */
    public ArrayList<String> imageList = new ArrayList<>();
    public ArrayList<Story> storyList = new ArrayList<>();
    public ArrayList<ColorByShape> colByShapeList = new ArrayList<>();
    public TextView tv_loading;
    public RecyclerView recyclerView;
    /**
     * Item count parsed from the first line of 0.txt; it is written only on the worker thread in
     * checkTotalServerImagesInFolder.
     */
    public int max;
    /**
     * Static, so each call to newInstance overwrites it for every TabFragment in the process; all
     * request URLs below start with this base.
     */
    private static String fileUrl = "http://content-host.example/wp-content/uploads/ColorByNumber/";
    private final String txtFile = "0.txt";
    private String folder;
    private String picture;
    private int size;
    private boolean offline;
    /**
     * Filled by loadPictures from the resource arrays that sequenceType selects, and passed only
     * to ImageAdapter.
     */
    private int[] arrLockItems;
    private int[] arrHiddenItems;
    private int sequenceType;

    public TabFragment() {
    }

    /**
     * Copies the category's folder, picture, max, offline flag and sequence type into the
     * arguments, so they survive when the system re-creates the fragment. The base URL uses plain
     * http on KitKat and older and https on later versions, and is then passed through
     * MyConstant.contentUrl. Because fileUrl is static, the value set by the most recent call is
     * the one every tab uses.
     */
    public static TabFragment newInstance(Catagory catagory) {
        TabFragment fragment = new TabFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_FOLDER, catagory.getFolder());
        args.putString(PARAM_PICTURE, catagory.getPicture());
        args.putInt(PARAM_SIZE, catagory.getMax());
        args.putBoolean(PARAM_TYPE, catagory.isOffline());
        args.putInt(PARAM_SEQUENCE, catagory.getSequence_type());
        fragment.setArguments(args);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            fileUrl = "http://content-host.example/wp-content/uploads/ColorByNumber/";
        } else {
            fileUrl = "https://content-host.example/wp-content/uploads/ColorByNumber/";
        }
        fileUrl = MyConstant.contentUrl(fileUrl);
        return fragment;
    }

    /**
     * Handles shape items, which are a PNG with a JSON mapping beside it. The JSON is fetched
     * synchronously first, so this must run off the main thread; its only caller is the worker
     * thread in checkTotalServerImagesInFolder. Example: fileName "12" and folderName "shapes"
     * give the base URL fileUrl + "shapes/12". The JSON is read from "…/shapes/12.json" and stored
     * as "shapes12.json", and the image is read from "…/shapes/12.png" and saved as
     * "shapes12.png". These are the names the check before each download looks for.
     */
    private void downloadPictureNjson(String fileName, String folderName) {
        String url = fileUrl + folderName + "/" + fileName;
        final JSONObject jsonObject = getJsonFromServer(url + ".json", fileName, folderName);
        url = url + ".png";
        Log.d("Download_Testing", "url: " + url);
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getContext());
        // The two zeros mean no maximum width or height, so the bitmap is decoded at full size.
        // RGB_565 stores it without an alpha channel. Volley delivers this listener on the main
        // thread, which is why it can touch the adapter and the label directly.
        ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                String path = saveBitmapToInternalStorage(response, folderName + fileName + ".png", folderName);
                Log.d("Download_Testing", "shape_path: " + path);
                // A shape is listed only when the image was saved and its JSON was obtained. If
                // the JSON fetch returned null, the PNG is still written to disk but nothing is
                // added to the list in this session.
                if (path != null && jsonObject != null) {
                    colByShapeList.add(new ColorByShape(path, jsonObject));
                    colorByShapeAdapter.refreshList(colByShapeList);
                    if (tv_loading.getVisibility() == View.VISIBLE) {
                        tv_loading.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError err) {
                err.printStackTrace();
                Log.d("Download_Testing", "onErrorResponse: " + err.toString());
            }
        });
        requestQueue.add(imageRequest);
    }

    /**
     * Only the first line of the response is read, so the whole JSON document must arrive on one
     * line. The text is handed to JsonManager.saveData and parsed only when saving succeeds. A
     * network, I/O or parse error is logged and gives null, the same result as a failed save.
     */
    private JSONObject getJsonFromServer(String url, String fileName, String folderName) {
        try {
            URL url_text = new URL(url);
            Log.d("Download_Testing", "url: " + url);
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(url_text.openStream()));
            String inputLine;
            inputLine = in.readLine();
            in.close();
            if (JsonManager.saveData(getContext(), folderName + fileName + ".json", folderName, inputLine)) {
                return new JSONObject(inputLine);
            } else {
                return null;
            }
        } catch (Exception e) {
            Log.d("JSON_READ", "getJsonFromServer: " + e);
        }
        return null;
    }

    /**
     * Finds the mapping by swapping ".png" for ".json" in the absolute path; replace changes every
     * occurrence, not only the extension. available() is used as the file's length and the file is
     * read with a single call. A missing file or unparsable content gives null, and the caller
     * then skips that image.
     */
    private JSONObject getShapeMapping(File imgFile) {
        String path = imgFile.getAbsolutePath().replace(".png", ".json");
        File file = new File(path);
        if (file.exists()) {
            try {
                FileInputStream fileInputStream = new FileInputStream(file);
                int size = fileInputStream.available();
                byte[] buffer = new byte[size];
                fileInputStream.read(buffer);
                fileInputStream.close();
                return new JSONObject(new String(buffer));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else
            return null;
    }

    /**
     * Rebuilds one of the three lists from the app's private directory named folderString; getDir
     * creates that directory if it does not exist. "story" and "shapes" have their own layouts on
     * disk, and every other folder is treated as a flat directory of images.
     */
    private void loadfromLocale(String folderString) {
        // Each subdirectory is one story. It is listed only when 0.png, 1.png, 2.png and 3.png all
        // exist, and it walks the directory listing from the start.
        if (folderString.equals("story")) {
            storyList.clear();
            File directory = new ContextWrapper(getContext()).getDir(folderString, Context.MODE_PRIVATE);
            if (directory.isDirectory()) {
                File[] files = directory.listFiles();
                for (File file : files) {
                    if (file.isDirectory()) {
                        String path = new File(file, "0.png").getAbsolutePath();
                        String path1 = new File(file, "1.png").getAbsolutePath();
                        String path2 = new File(file, "2.png").getAbsolutePath();
                        String path3 = new File(file, "3.png").getAbsolutePath();
                        // The first time a story directory is seen, its status JSON is created
                        // with all four flags false; MyJson keys that data by the directory's
                        // absolute path. The getBoolean calls below read these same four keys.
                        if (MyJson.getData(file.getAbsolutePath()) == null) {
                            MyJson.saveData(file.getAbsolutePath(), "{stats0 :false,stats1 :false,stats2 :false,stats3 :false}");
                        }
                        String jsonString = MyJson.getData(file.getAbsolutePath());
                        Log.d("STORY_TEST", "JSON: " + jsonString);
                        if (new File(path).exists() && new File(path1).exists() && new File(path2).exists() && new File(path3).exists()) {
                            try {
                                JSONObject jsonObject = new JSONObject(jsonString);
                                storyList.add(new Story(file.getAbsolutePath(),
                                        path,
                                        path1,
                                        path2,
                                        path3,
                                        jsonObject.getBoolean("stats0"),
                                        jsonObject.getBoolean("stats1"),
                                        jsonObject.getBoolean("stats2"),
                                        jsonObject.getBoolean("stats3")
                                ));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.d("JSON_ERROR", "loadfromLocale: " + e);
                            }
                        }
                    }
                }
            }
        } else if (folderString.equals("shapes")) {
            // Only entries whose name contains ".png" and that have a readable companion JSON
            // become items. The JSON files themselves fail the name test and are skipped. The
            // listing is walked from its last entry to its first.
            colByShapeList.clear();
            File directory = new ContextWrapper(getContext()).getDir(folderString, Context.MODE_PRIVATE);
            if (directory.isDirectory()) {
                File[] files = directory.listFiles();
                if (files != null && files.length > 0) {
                    for (int i = files.length - 1; i >= 0; i--) {
                        File file = files[i];
                        String name = file.getName();
                        Log.d("SHAPE_TEST", "loadfromLocale: " + name);
                        if (name.contains(".png")) {
                            JSONObject jsonObject = getShapeMapping(file);
                            if (jsonObject != null)
                                colByShapeList.add(new ColorByShape(file.getAbsolutePath(), jsonObject));
                        }
                    }
                }
            }
        } else {
            // Every entry in the directory is listed, with no check on its name, again walking
            // from the last entry to the first.
            imageList.clear();
            File directory = new ContextWrapper(getContext()).getDir(folderString, Context.MODE_PRIVATE);
            if (directory.isDirectory()) {
                File[] files = directory.listFiles();
                if (files != null && files.length > 0) {
                    for (int i = files.length - 1; i >= 0; i--) {
                        File file = files[i];
                        imageList.add(file.getAbsolutePath());
                    }
                }
            }
        }
    }

    /**
     * When there are no arguments, folder stays null and the other fields keep their default
     * values of false and 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            folder = getArguments().getString(PARAM_FOLDER);
            picture = getArguments().getString(PARAM_PICTURE);
            offline = getArguments().getBoolean(PARAM_TYPE);
            size = getArguments().getInt(PARAM_SIZE);
            sequenceType = getArguments().getInt(PARAM_SEQUENCE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Queues are created only on first use, so any of the four may still be null at this
        // point.
        for (RequestQueue queue : new RequestQueue[]{requestQueue, requestQueue2, requestQueue3, requestQueue4})
            if (queue != null)
                queue.stop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The loading label and the RecyclerView must be found before loadPictures runs, because
        // it sets the adapter and the label's visibility. Loading from disk comes before the
        // downloads, so files already present are in the lists before callbacks append new ones.
        View view = inflater.inflate(R.layout.fragment_tab, container, false);
        if (sharedPreference == null) {
            sharedPreference = new SharedPreference();
        }
        tv_loading = view.findViewById(R.id.txt_loading);
        recyclerView = view.findViewById(R.id.recyclerView);
        // Only a placeholder: loadPictures replaces this layout manager for every folder kind.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        loadPictures(folder);
        // Offline categories learn their count from the server's 0.txt. The others trust the size
        // passed in the arguments and check numbers 1 to size.
        if (offline) {
            checkTotalServerImagesInFolder(folder);
        } else {
            checkTotalServerImages(folder, size);
        }
        Log.d("TAB_TEST", "folder: " + folder + " size: " + size);
        return view;
    }

    /**
     * Writes the bitmap as PNG into the folder's private directory under fileName. The quality
     * value of 100 has no effect for PNG, which is lossless. Returns the absolute path, or null
     * after printing the exception if opening or writing the file fails.
     */
    private String saveBitmapToInternalStorage(Bitmap bitmapImage, String fileName, String folderName) {
        try {
            File directory = new ContextWrapper(getContext()).getDir(folderName, Context.MODE_PRIVATE);

            File mypath = new File(directory, fileName);
            OutputStream outStream = new FileOutputStream(mypath);
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.flush();
            outStream.close();
            return mypath.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Downloads one plain image. Example: fileName "7.png" and folderName "love" request fileUrl +
     * "love/7.png" and save it as "love7.png". That is the name checkIfImageExists(folderName +
     * fileName, …) looks for, so a saved file is not fetched again. This queue is built from the
     * application context.
     */
    private void startDownload(String fileName, String folderName) {
        String url = fileUrl + folderName + "/" + fileName;
        Log.d("Download_Testing", "url: " + url);
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getContext().getApplicationContext());
        ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                String path = saveBitmapToInternalStorage(response, folderName + fileName, folderName);
                Log.d("Download_Testing", "path: " + path);
                // A failed save adds nothing. Each success appends one path, so images appear in
                // the order the responses arrive, not in their numeric order.
                if (path != null) {
                    imageList.add(path);
                    imageAdapter.refresh(imageList);
                    if (tv_loading.getVisibility() == View.VISIBLE) {
                        tv_loading.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError err) {
                err.printStackTrace();
                Log.d("Download_Testing", "onErrorResponse: " + err.toString());
            }
        });
        requestQueue.add(imageRequest);
    }

    /**
     * Builds the expected path inside the folder's private directory. A null result is what
     * callers treat as "needs download".
     */
    public String checkIfImageExists(String fileName, String folderName) {
        ContextWrapper cw = new ContextWrapper(getContext());
        File directory = cw.getDir(folderName, Context.MODE_PRIVATE);
        File file = new File(directory, fileName);
        Log.d("ImagesActivity", " string " + file);
        if (file.exists()) {
            return file.getAbsolutePath();
        } else {
            return null;
        }
    }

    /**
     * Runs on the calling thread, the main thread when called from onCreateView. Only disk checks
     * happen here, and the downloads themselves run on Volley's threads. Example: totalCount 3 for
     * folder "love" checks love1.png, love2.png and love3.png. An exception stops the loop at the
     * current number and is only logged.
     */
    public void checkTotalServerImages(String folderName, int totalCount) {
        int i = 1;
        try {
            for (; i <= totalCount; i++) {
                String fileName = i + ".png";
                if (checkIfImageExists(folderName + fileName, folderName) == null) {
                    startDownload(fileName, folderName);
                }
            }
        } catch (Exception e) {
            Log.d("Download_Testing", "error: " + e.toString());
        }
    }

    public void checkTotalServerImagesInFolder(final String folderName) {

        // A worker thread is needed because URL.openStream and the JSON fetch inside
        // downloadPictureNjson both block on the network. When NetworkStats reports no network,
        // nothing is read or requested.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (NetworkStats.isNetworkAvailable(getContext())) {
                        URL url = new URL(fileUrl + folderName + "/" + "0.txt");
                        Log.d("Download_Testing", "url: " + fileUrl + folderName + "/" + "0.txt");
                        BufferedReader in = new BufferedReader(
                                new InputStreamReader(url.openStream()));

                        String firstLine = in.readLine();
                        in.close();
                        // The first line must be a plain integer. Anything else throws
                        // NumberFormatException, which is caught at the bottom, and nothing is
                        // downloaded.
                        max = Integer.parseInt(firstLine);
                        Log.d("Download_Testing", "" + folderName + " max: " + max);
                        // The count is stored for the seven folder names below only; any other
                        // folder still downloads but saves no count.
                        if (folderName.equals("exclusive")) {
                            sharedPreference.saveMaxExclusive(getContext(), max);
                        } else if (folderName.equals("princess")) {
                            sharedPreference.saveMaxPrincess(getContext(), max);
                        } else if (folderName.equals("love")) {
                            sharedPreference.saveMaxLove(getContext(), max);
                        } else if (folderName.equals("hungry")) {
                            sharedPreference.saveMaxHungry(getContext(), max);
                        } else if (folderName.equals("cute")) {
                            sharedPreference.saveMaxCute(getContext(), max);
                        } else if (folderName.equals("story")) {
                            sharedPreference.saveMaxStory(getContext(), max);
                        } else if (folderName.equals("shapes")) {
                            sharedPreference.saveMaxColShape(getContext(), max);
                        }
                        // i runs from 0 to max inclusive, so max + 1 numbers are checked, from
                        // count to count + max. A folder that is not in the switch starts at 1.
                        int i = 0;
                        // server numbering starts after the images bundled with the app
                        int count = 1;
                        switch (folderName) {
                            case "exclusive":
                                count = MyConstant.img_exclusive.length;
                                break;
                            case "princess":
                                count = MyConstant.img_princess.length;
                                break;
                            case "cute":
                                count = MyConstant.img_cute.length;
                                break;
                            case "hungry":
                                count = MyConstant.img_hungry.length;
                                break;
                            case "love":
                                count = MyConstant.img_love.length;
                                break;
                            case "shapes":
                                count = MyConstant.img_col_by_shape.length;
                                break;
                            case "story":
                                // The bundled story array holds four images per story, so its
                                // length is divided by 4 to get the number of bundled stories.
                                // Example: 8 entries give count 2, and with max 3 the loop checks
                                // story2 through story5.
                                count = MyConstant.img_story.length / 4;
                                Log.d("Download_Testing", "story_count_start: " + count);
                        }
                        if (folderName.equals("story")) {
                            for (; i <= max; i++) {
                                int number = count + i;
                                Log.d("COUNT_CHECK", "count: " + number);
                                Log.d("Download_Testing", "story_count: " + number);
                                String sub_folderName = folderName + number;
                                // Each story is the subfolder folderName + number, holding 0.png
                                // to 3.png. The four existing-or-null paths are passed on so that
                                // only the missing images are requested.
                                String path0 = checkIfImageExists("0.png", folderName, sub_folderName);
                                String path1 = checkIfImageExists("1.png", folderName, sub_folderName);
                                String path2 = checkIfImageExists("2.png", folderName, sub_folderName);
                                String path3 = checkIfImageExists("3.png", folderName, sub_folderName);
                                if (path0 == null || path1 == null || path2 == null || path3 == null) {
                                    startDownload(path0, path1, path2, path3, folderName, sub_folderName);
                                }
                            }
                        } else if (folderName.equals("shapes")) {
                            for (; i <= max; i++) {
                                int number = count + i;
                                Log.d("Download_Testing", "shape_count: " + number);
                                String fileName = folderName + number + ".png";
                                String jsonName = folderName + number + ".json";
                                // A shape is fetched again when either its image or its JSON is
                                // missing. Only the bare number is passed, because
                                // downloadPictureNjson builds the "shapes" prefix and the
                                // extensions itself.
                                if (checkIfImageExists(fileName, folderName) == null || JsonManager.getData(getContext(), folderName, jsonName) == null) {
                                    downloadPictureNjson("" + number, folderName);
                                }
                            }
                        } else {
                            for (; i <= max; i++) {
                                int number = count + i;
                                Log.d("COUNT_CHECK", "count: " + number);
                                // Same naming as startDownload expects: number 12 in "love" is
                                // requested as 12.png and checked on disk as love12.png.
                                String fileName = number + ".png";
                                if (checkIfImageExists(folderName + fileName, folderName) == null) {
                                    startDownload(fileName, folderName);
                                }
                            }
                        }
                        in.close();
                    }
                } catch (Exception e) {
                    Log.d("Download_Testing", "error: " + e.toString());
                }
            }
        });
        thread.start();

    }

    /**
     * Fills the list from disk, then picks the lock and hidden arrays: sequenceType 0 to 3 select
     * types 1 to 4, and any other value falls back to type 1. Stories get a vertical list and
     * shapes a two-column grid, and other folders get a fixed-size two-column grid whose
     * ImageAdapter also receives both arrays and the folder name. The loading label is shown only
     * when nothing was found on disk; the first successful download hides it.
     */
    public void loadPictures(String folderName) {
        loadfromLocale(folderName);
        if (sequenceType == 0) {
            arrLockItems = getResources().getIntArray(R.array.lock_type1);
            arrHiddenItems = getResources().getIntArray(R.array.hidden_type1);
        } else if (sequenceType == 1) {
            arrLockItems = getResources().getIntArray(R.array.lock_type2);
            arrHiddenItems = getResources().getIntArray(R.array.hidden_type2);
        } else if (sequenceType == 2) {
            arrLockItems = getResources().getIntArray(R.array.lock_type3);
            arrHiddenItems = getResources().getIntArray(R.array.hidden_type3);
        } else if (sequenceType == 3) {
            arrLockItems = getResources().getIntArray(R.array.lock_type4);
            arrHiddenItems = getResources().getIntArray(R.array.hidden_type4);
        } else {
            arrLockItems = getResources().getIntArray(R.array.lock_type1);
            arrHiddenItems = getResources().getIntArray(R.array.hidden_type1);
        }
        if (folderName.equals("story")) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            storyAdapter = new StoryListAdapter(getActivity(), storyList);
            recyclerView.setAdapter(storyAdapter);
            if (storyList.isEmpty()) {
                tv_loading.setVisibility(View.VISIBLE);
            }
        } else if (folderName.equals("shapes")) {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
            colorByShapeAdapter = new ColorByShapeAdapter(getActivity(), colByShapeList);
            recyclerView.setAdapter(colorByShapeAdapter);
            if (colByShapeList.isEmpty()) {
                tv_loading.setVisibility(View.VISIBLE);
            }
        } else {
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
            imageAdapter = new ImageAdapter(getActivity(), imageList, true, arrLockItems, arrHiddenItems, folderName);
            recyclerView.setAdapter(imageAdapter);
            if (imageList.isEmpty()) {
                tv_loading.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same check for story files, which sit one level deeper, in folder/sub_folderName/fileName.
     */
    public String checkIfImageExists(String fileName, String folderName, String sub_folderName) {
        ContextWrapper cw = new ContextWrapper(getContext());
        File directory = cw.getDir(folderName, Context.MODE_PRIVATE);
        File file_directory = new File(directory, sub_folderName);
        File file = new File(file_directory, fileName);
        Log.d("ImagesActivity", " string " + file);
        if (file.exists()) {
            return file.getAbsolutePath();
        } else {
            return null;
        }
    }

    /**
     * getDir already creates the folder directory, so one mkdir is enough for the story subfolder;
     * when the subfolder exists, mkdir returns false and is harmless. Any failure is logged and
     * gives null.
     */
    private String saveBitmapToInternalStorage(Bitmap bitmapImage, String fileName, String folderName, String sub_folderName) {
        try {
            ContextWrapper cw = new ContextWrapper(getContext());
            File directory = cw.getDir(folderName, Context.MODE_PRIVATE);
            File file_directory = new File(directory, sub_folderName);
            file_directory.mkdir();
            File mypath = new File(file_directory, fileName);
            OutputStream outStream = new FileOutputStream(mypath);
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.flush();
            outStream.close();
            return mypath.getAbsolutePath();
        } catch (Exception e) {
            Log.d("SAVE_TEST", "ERROR: " + e);
        }
        return null;
    }

    /**
     * Starts one request, on its own queue, for each of the four story images whose saved path is
     * null. Each callback saves its image and then checks the other three on disk. Volley delivers
     * callbacks one at a time on the main thread, so only the callback that completes the set sees
     * all four and appends the story. Example: with images 0 and 2 missing, the first of the two
     * to arrive finds the other absent and adds nothing, and the second adds the story.
     */
    private void startDownload(String savedPath_0, String savedPath_1, String savedPath_2, String savedPath_3, String folderName, String sub_folderName) {
        String url_0 = fileUrl + folderName + "/" + sub_folderName + "/0.png";
        String url_1 = fileUrl + folderName + "/" + sub_folderName + "/1.png";
        String url_2 = fileUrl + folderName + "/" + sub_folderName + "/2.png";
        String url_3 = fileUrl + folderName + "/" + sub_folderName + "/3.png";
        Log.d("Download_Testing_story", "url: " + url_0);
        Log.d("Download_Testing_story", "url: " + url_1);
        Log.d("Download_Testing_story", "url: " + url_2);
        Log.d("Download_Testing_story", "url: " + url_3);

        if (savedPath_0 == null) {
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(getContext());
            ImageRequest imageRequest_0 = new ImageRequest(url_0, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    String path_0 = saveBitmapToInternalStorage(response, "0.png", folderName, sub_folderName);
                    Log.d("Download_Testing", "path: " + path_0);
                    if (path_0 != null) {
                        String path_1 = checkIfImageExists("1.png", folderName, sub_folderName);
                        String path_2 = checkIfImageExists("2.png", folderName, sub_folderName);
                        String path_3 = checkIfImageExists("3.png", folderName, sub_folderName);
                        ContextWrapper cw = new ContextWrapper(getContext());
                        File directory = cw.getDir(folderName, Context.MODE_PRIVATE);
                        File file_directory = new File(directory, sub_folderName);
                        if (path_1 != null && path_2 != null && path_3 != null) {
                            // New stories start with all four flags false, the same default that
                            // loadfromLocale writes into a fresh status JSON.
                            storyList.add(new Story(file_directory.getAbsolutePath(), path_0, path_1, path_2, path_3, false, false, false, false));
                            storyAdapter.refreshList(storyList);
                        }
                        // The label is hidden after any image is saved, even when its story is not
                        // yet complete and nothing was added to the list.
                        if (tv_loading.getVisibility() == View.VISIBLE) {
                            tv_loading.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError err) {
                    err.printStackTrace();
                    Log.d("Download_Testing", "onErrorResponse: " + err.toString());
                }
            });
            requestQueue.add(imageRequest_0);
        }

        // Image 1 uses requestQueue2 and follows the same save, check and append steps as image 0.
        if (savedPath_1 == null) {
            if (requestQueue2 == null)
                requestQueue2 = Volley.newRequestQueue(getContext());
            ImageRequest imageRequest_1 = new ImageRequest(url_1, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    String path_1 = saveBitmapToInternalStorage(response, "1.png", folderName, sub_folderName);
                    Log.d("Download_Testing", "path: " + path_1);
                    if (path_1 != null) {
                        String path_0 = checkIfImageExists("0.png", folderName, sub_folderName);
                        String path_2 = checkIfImageExists("2.png", folderName, sub_folderName);
                        String path_3 = checkIfImageExists("3.png", folderName, sub_folderName);
                        ContextWrapper cw = new ContextWrapper(getContext());
                        File directory = cw.getDir(folderName, Context.MODE_PRIVATE);
                        File file_directory = new File(directory, sub_folderName);
                        if (path_0 != null && path_2 != null && path_3 != null) {
                            storyList.add(new Story(file_directory.getAbsolutePath(), path_0, path_1, path_2, path_3, false, false, false, false));
                            storyAdapter.refreshList(storyList);
                        }
                        if (tv_loading.getVisibility() == View.VISIBLE) {
                            tv_loading.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError err) {
                    err.printStackTrace();
                    Log.d("Download_Testing", "onErrorResponse: " + err.toString());
                }
            });
            requestQueue2.add(imageRequest_1);
        }

        // Image 2 uses requestQueue3, with the same steps.
        if (savedPath_2 == null) {

            if (requestQueue3 == null)
                requestQueue3 = Volley.newRequestQueue(getContext());
            ImageRequest imageRequest_2 = new ImageRequest(url_2, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    String path_2 = saveBitmapToInternalStorage(response, "2.png", folderName, sub_folderName);
                    Log.d("Download_Testing", "path: " + path_2);
                    if (path_2 != null) {
                        String path_0 = checkIfImageExists("0.png", folderName, sub_folderName);
                        String path_1 = checkIfImageExists("1.png", folderName, sub_folderName);
                        String path_3 = checkIfImageExists("3.png", folderName, sub_folderName);
                        ContextWrapper cw = new ContextWrapper(getContext());
                        File directory = cw.getDir(folderName, Context.MODE_PRIVATE);
                        File file_directory = new File(directory, sub_folderName);
                        if (path_0 != null && path_1 != null && path_3 != null) {
                            storyList.add(new Story(file_directory.getAbsolutePath(), path_0, path_1, path_2, path_3, false, false, false, false));
                            storyAdapter.refreshList(storyList);
                        }
                        if (tv_loading.getVisibility() == View.VISIBLE) {
                            tv_loading.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError err) {
                    err.printStackTrace();
                    Log.d("Download_Testing", "onErrorResponse: " + err.toString());
                }
            });
            requestQueue3.add(imageRequest_2);

        }
        // Image 3 uses requestQueue4, with the same steps.
        if (savedPath_3 == null) {
            if (requestQueue4 == null)
                requestQueue4 = Volley.newRequestQueue(getContext());
            ImageRequest imageRequest_3 = new ImageRequest(url_3, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    String path_3 = saveBitmapToInternalStorage(response, "3.png", folderName, sub_folderName);
                    Log.d("Download_Testing", "path: " + path_3);
                    if (path_3 != null) {
                        String path_0 = checkIfImageExists("0.png", folderName, sub_folderName);
                        String path_1 = checkIfImageExists("1.png", folderName, sub_folderName);
                        String path_2 = checkIfImageExists("2.png", folderName, sub_folderName);
                        ContextWrapper cw = new ContextWrapper(getContext());
                        File directory = cw.getDir(folderName, Context.MODE_PRIVATE);
                        File file_directory = new File(directory, sub_folderName);
                        if (path_0 != null && path_1 != null && path_2 != null) {
                            storyList.add(new Story(file_directory.getAbsolutePath(), path_0, path_1, path_2, path_3, false, false, false, false));
                            storyAdapter.refreshList(storyList);
                        }
                        if (tv_loading.getVisibility() == View.VISIBLE) {
                            tv_loading.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError err) {
                    err.printStackTrace();
                    Log.d("Download_Testing", "onErrorResponse: " + err.toString());
                }
            });
            requestQueue4.add(imageRequest_3);

        }

    }
}
