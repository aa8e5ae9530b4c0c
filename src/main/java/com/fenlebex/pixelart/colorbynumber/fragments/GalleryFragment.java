/*
 * Shows one page of saved work as a two-column grid and opens or deletes its entries through the
 * hosting GalleryActivity. newInstance stores the page type in the arguments, onCreate reads it
 * back, and onCreateView builds the shared folder list before it loads the page. The My_work page
 * uses MyWorkAdapter and the other three pages use the inner PictureAdapter, whose taps go to
 * openPicture or to the activity's delete dialog. Those dialogs get this fragment as the
 * DeleteFile callback, so a deletion ends in onFileDelete, which rebuilds the list and adapter
 * from disk or the database.
 */
package com.fenlebex.pixelart.colorbynumber.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlebex.pixelart.colorbynumber.R;
import com.fenlebex.pixelart.colorbynumber.activities.ColorByShapeActivity;
import com.fenlebex.pixelart.colorbynumber.activities.DrawActivity;
import com.fenlebex.pixelart.colorbynumber.activities.GalleryActivity;
import com.fenlebex.pixelart.colorbynumber.activities.PixelArtMakerActivity;
import com.fenlebex.pixelart.colorbynumber.adapters.MyWorkAdapter;
import com.fenlebex.pixelart.colorbynumber.callBack.DeleteFile;
import com.fenlebex.pixelart.colorbynumber.media.MyMediaPlayer;
import com.fenlebex.pixelart.colorbynumber.model.Catagory;
import com.fenlebex.pixelart.colorbynumber.tools.DisplayManager;
import com.fenlebex.pixelart.colorbynumber.utils.DataBaseHelper;
import com.fenlebex.pixelart.colorbynumber.utils.JsonManager;
import com.fenlebex.pixelart.colorbynumber.utils.SharedPreference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * One page of GalleryActivity: "My_work" (progress files), "Created" (maker files), "Gallery"
 * (saved pictures) or "Favorite" (database favourites).
 */
public class GalleryFragment extends Fragment implements DeleteFile {
    /**
     * Any type other than these four matches no branch in loadPage, so the page shows
     * PictureAdapter over an empty list with the empty text visible.
     */
    private static final String PARAM_TYPE = "type";
    private static final String TYPE_WORK = "My_work";
    private static final String TYPE_CREATED = "Created";
    private static final String TYPE_GALLERY = "Gallery";
    private static final String TYPE_FAVORITE = "Favorite";

    /**
     * Every folder a coloured picture can come from. MyWorkAdapter looks a progress file's
     * picture up in these folders, in order.
     */
    public static ArrayList<Catagory> catagoryList = new ArrayList<>();

    public RecyclerView recyclerView;
    public TextView tv_empty;
    /**
     * The same list object goes to whichever adapter is set, so loadPage clears and refills it
     * instead of making a new one.
     */
    public ArrayList<String> list = new ArrayList<>();
    public SharedPreference sharedPreference;
    /**
     * Stays null when the fragment has no arguments, and then every page branch is skipped.
     */
    private String type;

    /**
     * The system needs an empty constructor to recreate the fragment, and the arguments set by
     * newInstance are restored with it.
     */
    public GalleryFragment() {
    }

    public static GalleryFragment newInstance(String type) {
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString(PARAM_TYPE);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        // Created only once per fragment because loadCategories reads folder data from it before
        // any page loads.
        if (sharedPreference == null) {
            sharedPreference = new SharedPreference();
        }
        tv_empty = view.findViewById(R.id.txt_empty);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // Folders are rebuilt before the page so that MyWorkAdapter finds catagoryList filled when
        // it binds.
        loadCategories();
        loadPage();
        return view;
    }

    @Override
    public void onFileDelete() {
        // Called after a dialog has deleted a file, so the grid is read again from its source.
        loadPage();
    }

    /**
     * Same folders as TabActivity's tabs, plus the daily pictures.
     */
    private void loadCategories() {
        // The list is static and shared by every instance, so it is cleared first; otherwise each
        // view creation would append the built-in folders again.
        catagoryList.clear();
        catagoryList.add(new Catagory("dailypic", 0, "", true, 0));
        catagoryList.add(new Catagory("exclusive", 0, "", true, 0));
        catagoryList.add(new Catagory("story", 0, "", true, 0));
        catagoryList.add(new Catagory("shapes", 0, "", true, 0));
        catagoryList.add(new Catagory("princess", 0, "", true, 1));
        catagoryList.add(new Catagory("love", 0, "", true, 2));
        catagoryList.add(new Catagory("hungry", 0, "", true, 3));
        catagoryList.add(new Catagory("cute", 0, "", true, 0));
        // The downloaded folder record is appended after the eight built-in folders, so the
        // built-ins are searched first.
        try {
            JSONObject jsonObject = new JSONObject(sharedPreference.getFolderData(getContext()));
            JSONArray mArr = jsonObject.getJSONArray("folders");
            JSONObject folders = mArr.getJSONObject(0);
            // The record holds key pairs nameN and sizeN, so half the key count is the number of
            // folders; six keys give folders name0 to name2.
            for (int i = 0; i < folders.length() / 2; i++) {
                catagoryList.add(new Catagory(folders.getString("name" + i), folders.getInt("size" + i), "", false, 0));
            }
        } catch (JSONException e) {
            // If the record is missing or malformed, only the built-in folders remain, plus any
            // that were added before the failure.
            e.printStackTrace();
        }
    }

    private void loadPage() {
        list.clear();
        if (TYPE_WORK.equals(type)) {
            for (File file : listFiles("progress")) {
                // Only files named with the "pr_" prefix count as progress entries, and other
                // files in the folder are skipped.
                if (file.getName().startsWith("pr_"))
                    list.add(file.getAbsolutePath());
            }
            recyclerView.setAdapter(new MyWorkAdapter(getActivity(), list));
        } else {
            if (TYPE_CREATED.equals(type)) {
                for (File file : listFiles("creator"))
                    list.add(file.getAbsolutePath());
            } else if (TYPE_GALLERY.equals(type)) {
                for (File file : listFiles("gallery"))
                    list.add(file.getAbsolutePath());
            } else if (TYPE_FAVORITE.equals(type)) {
                Cursor cursor = new DataBaseHelper(getContext()).getAllData();
                // Rows whose file no longer exists are left out of the page but stay in the
                // database.
                while (cursor.moveToNext()) {
                    // column 2 is the picture's path
                    if (new File(cursor.getString(2)).exists())
                        list.add(cursor.getString(2));
                }
                cursor.close();
            }
            recyclerView.setAdapter(new PictureAdapter(getActivity(), list));
        }
        // INVISIBLE rather than GONE keeps the text's space in the layout.
        tv_empty.setVisibility(list.isEmpty() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Files of a private folder, newest first.
     */
    private ArrayList<File> listFiles(String folder) {
        // getDir creates the folder if it is missing and stores it under an "app_" prefix, so
        // "shapes" lives on disk as "app_shapes", the name that openPicture checks.
        File directory = new ContextWrapper(getContext()).getDir(folder, Context.MODE_PRIVATE);
        File[] files = directory.listFiles();
        ArrayList<File> result = new ArrayList<>();
        // listFiles returns null when the folder can't be read, and the result is then an empty
        // list.
        if (files != null) {
            result.addAll(Arrays.asList(files));
            // The comparator is reversed: files modified at times 100 and 200 compare as (200,
            // 100), which is positive, so the 200 file sorts first.
            result.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        }
        return result;
    }

    /**
     * Opens a picture of the given page: a creation in the maker, a saved picture in the viewer,
     * a favourite in its colouring screen.
     */
    private void openPicture(Activity activity, String path) {
        // Each branch casts to or acts on the host activity, so this fragment only works inside
        // GalleryActivity; finish closes the gallery once the next screen starts.
        if (TYPE_CREATED.equals(type)) {
            Intent intent = new Intent(activity, PixelArtMakerActivity.class);
            intent.putExtra("KEY_PICTURE", path);
            intent.putExtra("KEY_ACTIVITY", false);
            activity.startActivity(intent);
            activity.finish();
        } else if (TYPE_GALLERY.equals(type)) {
            ((GalleryActivity) activity).dialogItemViewer(path, this);
        } else if (TYPE_FAVORITE.equals(type)) {
            Intent intent;
            File file = new File(path);
            // shape pictures live in the "shapes" folder next to their mapping json
            if (file.getParentFile() != null && file.getParentFile().getName().equals("app_shapes")) {
                intent = new Intent(activity, ColorByShapeActivity.class);
                // replace changes every ".png" in the name, not just the extension.
                String mapping = JsonManager.getData(activity, "shapes", file.getName().replace(".png", ".json"));
                intent.putExtra("KEY_SHAPE_MAPPING", mapping);
            } else {
                intent = new Intent(activity, DrawActivity.class);
            }
            intent.putExtra("KEY_PICTURE", path);
            intent.putExtra("KEY_HIDDEN", false);
            intent.putExtra("KEY_ACTIVITY", false);
            intent.putExtra("KEY_TAB", 3);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * Square thumbnails of the Created, Gallery and Favorite pages. Only creations carry a delete
     * badge; saved pictures are deleted from the viewer.
     */
    private class PictureAdapter extends RecyclerView.Adapter<PictureAdapter.PictureViewHolder> {
        /**
         * One sound player and one thumbnail size are shared by all rows of this adapter.
         */
        private Activity mCtx;
        private ArrayList<String> list;
        private int width;
        private MyMediaPlayer mediaPlayer;

        PictureAdapter(Activity ctx, ArrayList<String> list) {
            this.mCtx = ctx;
            this.list = list;
            this.mediaPlayer = new MyMediaPlayer(ctx);
            int w = DisplayManager.getScreenWidth(ctx);
            // Integer division gives a square edge; on a 1080 px screen, 540 - 45 = 495 px, which
            // leaves a gap between the two columns.
            this.width = w / 2 - (w / 24);
        }

        @NonNull
        @Override
        public PictureViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The item is inflated without a parent, so its size comes only from these explicit
            // square layout params.
            View v = LayoutInflater.from(mCtx).inflate(R.layout.gallery_item, null);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(width, width);
            v.setLayoutParams(params);
            return new PictureViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull PictureViewHolder holder, int position) {
            final String path = list.get(position);
            // A file that doesn't decode gives null, and the image is then cleared so a recycled
            // row doesn't keep showing an earlier picture.
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            // pixel art is scaled up without filtering so cells stay sharp
            if (bitmap != null)
                holder.picture.setImageBitmap(Bitmap.createScaledBitmap(bitmap, width, width, false));
            else
                holder.picture.setImageDrawable(null);
            // The delete badge is shown only on the Created page; the other pages hide it with
            // GONE.
            holder.delete.setVisibility(TYPE_CREATED.equals(type) ? View.VISIBLE : View.GONE);
            holder.picture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    animateClick(view);
                    mediaPlayer.playClickSound();
                    openPicture(mCtx, path);
                }
            });
            // The activity's dialog gets this fragment as the callback, so a confirmed delete
            // returns through onFileDelete and reloads the page.
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    animateClick(view);
                    mediaPlayer.playClickSound();
                    ((GalleryActivity) mCtx).dialogDeletePic(path, GalleryFragment.this);
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        private void animateClick(View view) {
            // The pop_in_low animation is shortened to 200 ms so the tap feedback ends before the
            // next screen opens.
            Animation animation = AnimationUtils.loadAnimation(mCtx, R.anim.pop_in_low);
            animation.setDuration(200);
            view.startAnimation(animation);
        }

        class PictureViewHolder extends RecyclerView.ViewHolder {
            ImageView picture;
            ImageView delete;

            PictureViewHolder(@NonNull View itemView) {
                super(itemView);
                picture = itemView.findViewById(R.id.picture);
                delete = itemView.findViewById(R.id.delete);
            }
        }
    }
}
