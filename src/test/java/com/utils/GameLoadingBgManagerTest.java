/*
 * Checks GameLoadingBgManager on a bare activity, finding its image, progress bar and text by type
 * because the manager builds those views in code. One test follows the overlay with no image
 * files: it is added at a start value, updated, hidden and removed, and later calls must not
 * throw. The other writes three small PNGs under files/loading and expects them as the background
 * image and the bar's two layers. Native graphics mode makes Bitmap encode and decode real image
 * data.
 */
package com.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameLoadingBgManagerTest {
    /**
     * A fresh activity and manager come with each test, as JUnit makes a new instance per test
     * method.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final GameLoadingBgManager manager = new GameLoadingBgManager(activity);

    private <T extends View> T find(Class<T> type) {
        return Views.find(activity.getWindow().getDecorView(), type);
    }

    @Test
    public void withoutFilesShowsBlackBackgroundAndFollowsProgressUntilRemoved() {
        manager.addLoadingBackground(7);
        ImageView background = find(ImageView.class);
        // With no image files the background has no drawable, only a black colour.
        assertNull(background.getDrawable());
        assertEquals(Color.BLACK, ((ColorDrawable) background.getBackground()).getColor());
        assertEquals(7, find(ProgressBar.class).getProgress());
        // The text is the progress number followed by a percent sign: 7 gives "7%".
        assertEquals("7%", find(TextView.class).getText().toString());

        manager.updateProgress(42);
        assertEquals(42, find(ProgressBar.class).getProgress());
        assertEquals("42%", find(TextView.class).getText().toString());
        // setStartProgress changes the shown text to the new value; only the text is checked here.
        manager.setStartProgress(60);
        assertEquals("60%", find(TextView.class).getText().toString());

        // Hiding leaves all three views attached but GONE, unlike the removal below.
        manager.hideLoadingBackground();
        assertEquals(View.GONE, background.getVisibility());
        assertEquals(View.GONE, find(ProgressBar.class).getVisibility());
        assertEquals(View.GONE, find(TextView.class).getVisibility());

        manager.removeLoadingBackground();
        assertNull(find(ImageView.class));
        assertNull(find(ProgressBar.class));
        assertNull(find(TextView.class));
        // After removal these calls must simply not throw, since there is nothing left to update.
        manager.updateProgress(80);
        manager.refreshLayout();
    }

    @Test
    public void usesTheLoadingImagesFromFiles() throws Exception {
        File dir = new File(activity.getFilesDir(), "loading");
        // files/loading under the app's files directory is where the manager looks for the three
        // images.
        dir.mkdirs();
        for (String name : new String[]{"loadingbg.png", "Progressbar1.png", "Progressbar2.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                // A 4 by 4 bitmap is enough, because only the drawable types are checked, not the
                // pixels.
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        manager.addLoadingBackground(0);
        assertTrue(find(ImageView.class).getDrawable() instanceof BitmapDrawable);
        // The bar's drawable is a layer list: the background layer holds a plain bitmap, and the
        // progress layer holds a ClipDrawable that wraps a bitmap and clips it to the progress.
        LayerDrawable bar = (LayerDrawable) find(ProgressBar.class).getProgressDrawable();
        assertTrue(bar.findDrawableByLayerId(android.R.id.background) instanceof BitmapDrawable);
        assertTrue(((ClipDrawable) bar.findDrawableByLayerId(android.R.id.progress)).getDrawable() instanceof BitmapDrawable);
    }
}
