/*
 * Launches the activity through Host, grants storage, waits for the card list to fill, then
 * renders the whole window into an ARGB_8888 bitmap, saves it as PNG and prints every card's title
 * and subtitle. It asserts nothing, so it fails only when a step throws.
 */
package com.privotro.world;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: StorageDirs under Robolectric against the stand-in server, its
 * screen written to target/screen.png and the list it shows printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class Launch {

    @Test
    public void start() throws Exception {
        Host host = new Host();
        StorageDirs activity = host.launch();
        host.grantStorage();
        // The cast assumes the RecyclerView with id bifpbARIAFAJ holds a CardListAdapter. The same
        // adapter object is later polled and read.
        CardListAdapter adapter = (CardListAdapter) ((RecyclerView) activity.findViewById(R.id.bifpbARIAFAJ)).getAdapter();
        // The boolean that pump returns is ignored here. If no item arrives within 10000 ms, the
        // screenshot is still written and the loop prints no rows.
        host.pump(() -> adapter.getItemCount() > 0, 10000);
        host.settle(1500);
        View decor = activity.getWindow().getDecorView();
        // The decor view already has its size from the w411dp-h731dp qualifier. NATIVE graphics
        // mode makes draw put real pixels into the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is resolved against the working directory. If the target folder is missing,
        // FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so Android ignores the quality value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png. The list shows:");
        for (int i = 0; i < adapter.getItemCount(); i++) {
            CardItem item = adapter.getItem(i);
            System.out.println("  " + item.title + " - " + item.subtitle);
        }
    }
}
