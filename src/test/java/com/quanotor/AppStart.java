/*
 * Runs the full start sequence through AppTestBase.startApp. It then waits for the first list row
 * and for its banner image, both of which arrive from background work, before reading the screen.
 */
package com.quanotor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (mvn -q test -Dtest=AppStart): runs the app from its launcher against
 * the stub server, prints the texts on the campaign list and writes target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void run() throws Exception {
        Activity list = startApp();
        final RecyclerView rows = list.findViewById(R.id.recyclerView_item_list);
        // Rows appear only after background loading, so the looper is pumped until the list has an
        // adapter and at least one laid-out row.
        idleUntil(() -> rows.getAdapter() != null && rows.getChildCount() > 0);
        final ImageView banner = rows.getChildAt(0).findViewById(R.id.imageView_lucky_campaign_banner);
        // Picasso loads the banner off the main thread; drawing before it arrives would leave the
        // image blank in the screenshot.
        idleUntil(() -> banner.getDrawable() != null);
        View root = list.getWindow().getDecorView();
        print(root);
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/app-start.png");
    }

    private static void print(View view) {
        // Views that are not visible are skipped along with all their children, so only on-screen
        // text prints, in depth-first order.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
