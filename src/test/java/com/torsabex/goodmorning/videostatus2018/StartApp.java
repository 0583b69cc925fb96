package com.torsabex.goodmorning.videostatus2018;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import videoserver.VideoServer;

/**
 * The start command (start.sh): the app in its host as Android would run it, with the server stand-in. It follows
 * every screen the app opens by itself and writes a PNG of the one it stays on to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        VideoServer server = AppRun.startServer();
        Activity screen = AppRun.launch();
        AppRun.idleFor(3500);
        Intent next;
        // Each activity the current screen starts is opened in turn until none is pending; the
        // last one opened is the screen the app stays on.
        while ((next = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // An intent with no component names no screen to open; it is consumed by
            // getNextStartedActivity and skipped.
            if (next.getComponent() != null) {
                screen = AppRun.open(next);
                AppRun.idleFor(1500);
            }
        }
        View decor = screen.getWindow().getDecorView();
        // The decor is laid out by now; createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + screen.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The app stays on " + screen.getClass().getSimpleName() + ": " + file);
        server.stop();
    }
}
