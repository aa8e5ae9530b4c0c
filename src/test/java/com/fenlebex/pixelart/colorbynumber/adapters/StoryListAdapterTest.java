/*
 * Binds StoryListAdapter cards for two stories built by story(). Each story has four part pictures
 * from MyConstant.img_story, saved under the private "story" directory in a folder named after the
 * story. A story marked done also gets a pr_0.png and true as its first part flag. The locked,
 * unplayed story1 is expected to keep its cover and new tag. For story0 the test checks which
 * covers are gone and that a click on the card starts StoryPlayActivity with part 2, the story
 * directory and part index 1.
 */
package com.fenlebex.pixelart.colorbynumber.adapters;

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

import com.fenlebex.pixelart.colorbynumber.activities.StoryPlayActivity;
import com.fenlebex.pixelart.colorbynumber.model.Story;
import com.fenlebex.pixelart.colorbynumber.utils.MyConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Story cards: thumbnails and covers by progress and stats, the lock from lock_type1, and a
 * tap that opens the highest unlocked part.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoryListAdapterTest {

    /**
     * name becomes the story's folder, and part1Done sets both the progress file and the first of
     * the four part flags.
     */
    private Story story(Activity host, String name, boolean part1Done) throws Exception {
        File dir = new File(host.getDir("story", Context.MODE_PRIVATE), name);
        // The folder has to exist before the four PNGs are written into it.
        dir.mkdirs();
        String[] parts = new String[4];
        for (int k = 0; k < 4; k++) {
            Bitmap bitmap = BitmapFactory.decodeResource(host.getResources(), MyConstant.img_story[k]);
            File file = new File(dir, k + ".png");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            parts[k] = file.getAbsolutePath();
        }
        if (part1Done) {
            // A blank, transparent 16×16 image saved as pr_0.png, the progress file for part 1
            // (index 0).
            FileOutputStream out = new FileOutputStream(new File(dir, "pr_0.png"));
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
        // Passes the folder, the four picture paths and one completion flag per part; only part 1
        // can be marked done here.
        return new Story(dir.getAbsolutePath(), parts[0], parts[1], parts[2], parts[3], part1Done, false, false, false);
    }

    @Test
    public void aCardShowsUnlockedPartsAndItsTapOpensTheHighestOne() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<Story> list = new ArrayList<>();
        list.add(story(host, "story0", true));
        list.add(story(host, "story1", false));
        StoryListAdapter adapter = new StoryListAdapter(host, list);
        FrameLayout parent = new FrameLayout(host);

        // The view type passed is the same as the position being bound.
        StoryListAdapter.StoryViewHolder locked = adapter.onCreateViewHolder(parent, 1);
        adapter.onBindViewHolder(locked, 1);
        // story1 is in lock_type1; nothing played yet, so part 1 keeps its cover and the new tag.
        assertEquals(View.VISIBLE, locked.lock.getVisibility());
        assertEquals(View.VISIBLE, locked.q1.getVisibility());
        assertEquals(View.VISIBLE, locked.new_tag.getVisibility());

        StoryListAdapter.StoryViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals(View.GONE, holder.lock.getVisibility());
        assertEquals(View.INVISIBLE, holder.new_tag.getVisibility());
        // A played part 1 is expected to hold two children in its container.
        assertEquals(2, holder.part1.getChildCount());
        // With part 1 done, part 2 is expected to lose its cover while part 3 keeps one.
        assertEquals(View.GONE, holder.q2.getVisibility());
        assertEquals(View.VISIBLE, holder.q3.getVisibility());

        holder.parent.performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(StoryPlayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(list.get(0).getPart2(), intent.getStringExtra("KEY_PICTURE"));
        assertEquals(list.get(0).getDir(), intent.getStringExtra("KEY_DIRECTORY"));
        // Part index 1 is zero-based and names part 2, matching getPart2 as the picture.
        assertEquals(1, intent.getIntExtra("KEY_STORY_PART", -1));
        assertTrue(host.isFinishing());
    }
}
