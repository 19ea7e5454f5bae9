/*
 * Resolves the app's launcher activity the way the platform does, starts it under Robolectric and
 * checks that it is the login screen. It then renders the whole window into a 720 by 1280 bitmap
 * saved as a PNG, using the native graphics mode set on the class. Finally it walks the view tree
 * depth first and prints every visible text or hint.
 */
package com.callerix.cloudclassroom_hbwy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callerix.cloudclassroom_hbwy.ui.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The start: launches the app from its launcher intent as Android does, writes a picture of the screen to
 * target/screen.png and prints the texts it shows.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest extends AppTest {

    @Test
    public void startsOnTheLoginScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The intent comes from the manifest's launcher entry, so the test follows whatever
        // activity the manifest declares as the start.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        // setup() takes the activity through create, start, resume and visible, so the screen is
        // complete before it is drawn.
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        assertEquals(LoginActivity.class, activity.getClass());

        View root = activity.getWindow().getDecorView();
        // EXACTLY specs fix the decor view at 720 by 1280, the same size as the bitmap, so the
        // whole screen lands in the picture.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        // The path is relative to the test run's working directory, and FileOutputStream throws if
        // the target directory does not exist.
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Screen " + cls.getSimpleName() + " (picture: " + png.getAbsolutePath() + "):\n" + texts);
        // The check only needs one text or hint to have been collected.
        assertTrue(texts.length() > 0);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A view that is not visible is skipped together with all of its children, so hidden parts
        // of a layout never reach the printout.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // An empty text falls back to the hint, so a blank input field still prints its
            // prompt.
            CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (text != null && text.length() > 0) {
                texts.append("  ").append(text).append('\n');
            }
        }
        // Children are visited in child order, so texts print in view-tree order rather than by
        // position on screen.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
