/*
 * Finds the launcher activity the way Android does, by querying ACTION_MAIN with CATEGORY_LAUNCHER
 * in this package, and builds it through its setup lifecycle. Its decor view is then rendered into
 * a PNG, and the text of every shown TextView is printed depth-first. If several activities match,
 * the first one is used.
 */
package com.brivelio.photocollege;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (mvn -B test -Dtest=StartApp): starts the launcher activity that the manifest names, as
 * Android does, draws its window into target/screens/start.png and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first match. If nothing matches, it throws and the run fails.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        // The explicit class name makes the intent point at exactly the resolved activity.
        launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        // Loads the class named in the manifest. asSubclass fails if that class is not an
        // Activity.
        Activity activity = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch)
                .setup().get();

        View window = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        // After setup the window has its laid-out size, so the bitmap matches the whole screen.
        window.draw(new Canvas(screen));
        // The path is relative to the working directory the command runs in.
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/start.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + launcher.activityInfo.name + "; on screen:");
        printTexts(window);
    }

    private static void printTexts(View view) {
        // isShown also checks the ancestors' visibility, so text inside hidden containers is
        // skipped.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
