package io.desarrollar.basebuilder;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;


import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import io.desarrollar.basebuilder.stubs.TranslationServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in its host as a user starts it. It looks up the MAIN/LAUNCHER
 * activity in the manifest, launches it under Robolectric with the stand-ins of stubs/ set up
 * (Firestore seeded from stubs/data, Remote Config from stubs/data, the translation server on
 * 127.0.0.1), lets the home screen load and writes a screenshot to target/screenshots/home.png.
 * It asserts nothing and is not part of the test run: `mvn -B test -Pstart`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private static TranslationServer translationServer;

    @BeforeClass
    public static void setUpStandIns() throws Exception {
        System.setProperty("basebuilder.firestore.seed", new File("stubs/data/firestore-seed.json").getAbsolutePath());
        System.setProperty("basebuilder.remoteconfig.file", new File("stubs/data/remote-config.json").getAbsolutePath());
        // The one-argument constructor takes a free port, which getBaseUrl() reports after
        // start().
        translationServer = new TranslationServer(new File("stubs/data/translations.json").getAbsolutePath());
        translationServer.start();
        System.setProperty("basebuilder.api.base_url", translationServer.getBaseUrl());
    }

    @AfterClass
    public static void tearDownStandIns() {
        translationServer.stop();
    }

    @Test
    public void start() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // The first launcher activity in the manifest is used. If none is declared, get(0) throws.
        ResolveInfo info = context.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // The resolved class is set on the same MAIN/LAUNCHER intent, so the activity starts with
        // the intent a launcher would send.
        Activity activity = Robolectric.buildActivity(cls, launcher.setClassName(context, cls.getName()))
                .setup().get();
        // About 2 s (20 × 100 ms) for background loads. The looper is run each round to deliver
        // their results.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        // The screen is 360×640 dp at xhdpi (×2), so a full-screen decor view gives a 720×1280 px
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/home.png");
        // Creates target/screenshots if it does not exist yet.
        out.getParentFile().mkdirs();
        try (OutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Started " + cls.getName() + "; screenshot: " + out.getAbsolutePath());
    }
}
