/*
 * Binds ColorByShapeAdapter view holders in a plain host Activity. shape() builds each
 * ColorByShape from a resource bitmap saved as a PNG in the app's "shapes" directory, plus the
 * matching JSON mapping from assets. Progress for shapes0 is saved through JsonManager under that
 * same folder name. The test then checks the thumbnail, cover, new tag and lock of each holder. It
 * also checks that a click on the container starts ColorByShapeActivity with the picture path and
 * mapping text and finishes the host. A second test checks that a picture that is not square still
 * loses its cover.
 */
package com.fenlebex.pixelart.colorbynumber.adapters;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.FrameLayout;

import com.fenlebex.pixelart.colorbynumber.activities.ColorByShapeActivity;
import com.fenlebex.pixelart.colorbynumber.customview.PixelShapeDrawing;
import com.fenlebex.pixelart.colorbynumber.model.ColorByShape;
import com.fenlebex.pixelart.colorbynumber.utils.JsonManager;
import com.fenlebex.pixelart.colorbynumber.utils.MyConstant;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * Shape grid: thumbnails drawn from picture, mapping and progress uncover themselves, the new
 * tag and lock follow progress and lock_type1, and a tap opens the game with the mapping text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorByShapeAdapterTest {

    /**
     * The file name "shapes" + n is what links item n to the progress file pr_shapes0.json and to
     * the lock_type1 check in the tests.
     */
    private ColorByShape shape(Activity host, int n) throws Exception {
        Bitmap bitmap = BitmapFactory.decodeResource(host.getResources(), MyConstant.img_col_by_shape[n]);
        // getDir creates the private "shapes" directory if it is missing; the same folder name is
        // later passed to JsonManager.saveData.
        File file = new File(host.getDir("shapes", Context.MODE_PRIVATE), "shapes" + n + ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        InputStream in = host.getAssets().open("ColByShape/" + n + ".json");
        // The \A delimiter matches only at the start of input, so next() returns the whole file as
        // one token; an empty file would throw NoSuchElementException.
        String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return new ColorByShape(file.getAbsolutePath(), new JSONObject(json));
    }

    @Test
    public void thumbnailsShowAndATapOpensTheGame() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<ColorByShape> list = new ArrayList<>();
        list.add(shape(host, 0));
        list.add(shape(host, 1));
        // shapes0 has been started: cell (2, 2) holds its shape 0, the rest are empty.
        JSONObject progress = new JSONObject();
        // 144 entries cover a 12×12 grid: entry n is row n / 12 and column n % 12, so n = 26 is
        // row 2, column 2, the only one holding shape "0". Every value is stored as a string.
        for (int n = 0; n < 144; n++) {
            progress.put("row" + n, String.valueOf(n / 12));
            progress.put("col" + n, String.valueOf(n % 12));
            progress.put("shape" + n, n == 2 * 12 + 2 ? "0" : "-1");
        }
        JsonManager.saveData(host, "pr_shapes0.json", "shapes", progress.toString());
        ColorByShapeAdapter adapter = new ColorByShapeAdapter(host, list);
        FrameLayout parent = new FrameLayout(host);
        host.setContentView(parent);

        // Both holders use view type 0; positions 0 and 1 pick shapes0 and shapes1.
        ColorByShapeAdapter.ViewHolder started = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(started, 0);
        ColorByShapeAdapter.ViewHolder fresh = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(fresh, 1);
        // The item views are attached under the content view before the looper runs.
        parent.addView(started.itemView);
        parent.addView(fresh.itemView);
        // Lets work that binding posted to the main looper, with delays up to 200 ms, finish
        // before the views are checked.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));

        assertTrue(started.container.getChildAt(0) instanceof PixelShapeDrawing);
        assertEquals(View.GONE, started.cover.getVisibility());
        assertEquals(View.GONE, fresh.cover.getVisibility());
        // A started item is expected to hide the new tag with INVISIBLE, not GONE, so it keeps its
        // layout space.
        assertEquals(View.INVISIBLE, started.new_tag.getVisibility());
        assertEquals(View.VISIBLE, fresh.new_tag.getVisibility());
        // shapes1 is in lock_type1.
        assertEquals(View.GONE, started.lock.getVisibility());
        assertEquals(View.VISIBLE, fresh.lock.getVisibility());

        started.container.performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ColorByShapeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(list.get(0).getPicture(), intent.getStringExtra("KEY_PICTURE"));
        assertEquals(list.get(0).getShapeMapping().toString(), intent.getStringExtra("KEY_SHAPE_MAPPING"));
        // KEY_ACTIVITY is expected to be true; false is only the default if the extra is missing.
        assertTrue(intent.getBooleanExtra("KEY_ACTIVITY", false));
        assertTrue(host.isFinishing());
    }

    @Test
    public void aPictureWiderThanItIsTallShowsItsThumbnail() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ColorByShape item = shape(host, 0);
        // Decodes the square PNG saved by shape() so it can be cropped.
        Bitmap square = BitmapFactory.decodeFile(item.getPicture());
        try (FileOutputStream out = new FileOutputStream(item.getPicture())) {
            // Writes back a copy two rows shorter over the same file, making it wider than it is
            // tall.
            Bitmap.createBitmap(square, 0, 0, square.getWidth(), square.getHeight() - 2).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<ColorByShape> list = new ArrayList<>();
        list.add(item);
        FrameLayout parent = new FrameLayout(host);
        host.setContentView(parent);
        ColorByShapeAdapter adapter = new ColorByShapeAdapter(host, list);
        ColorByShapeAdapter.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, 0);
        parent.addView(holder.itemView);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.GONE, holder.cover.getVisibility());
    }
}
