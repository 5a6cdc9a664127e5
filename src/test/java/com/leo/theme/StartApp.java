/*
 * Runs with native graphics mode, so drawing produces real pixels rather than an empty bitmap. The
 * screen that ThemeActivity starts depends on which packages and download tasks exist, so it is
 * resolved at run time from the started intent and never named here.
 */
package com.leo.theme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app in its host: `mvn -q test -Dtest=StartApp` launches ThemeActivity as the
 * launcher does, follows the screen it hands on to, prints what that screen shows and writes
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Uses the same action, category and component a launcher uses, so ThemeActivity sees an
        // ordinary start.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.leo.theme.earth", ThemeActivity.class.getName());
        Activity theme = Robolectric.buildActivity(ThemeActivity.class, launch).setup().get();
        // Throws NullPointerException if ThemeActivity starts nothing, since getComponent is
        // called on the result directly.
        Intent next = shadowOf(theme).getNextStartedActivity();
        System.out.println("ThemeActivity hands on to " + next.getComponent().getClassName());
        // The class name from the intent is loaded and checked to be an Activity, then built with
        // the very intent ThemeActivity sent, extras included.
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class);
        // Uses the decor view rather than the content view, so the window's own frame is both
        // printed and drawn.
        View root = Robolectric.buildActivity(screen, next).setup().get().getWindow().getDecorView();
        print(root, "");
        // A fixed 480 by 800 canvas. Exact measure specs and a layout at that size give every view
        // its bounds before draw, which would otherwise see views that were never laid out.
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so Android ignores the quality argument of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png");
    }

    /**
     * Walks the tree depth first, adding two spaces per level. A TextView prints its id name and
     * text, any other view prints only if it has an id, and children of every ViewGroup are always
     * visited. For example, the install button prints as tv_install: Install.
     */
    private static void print(View view, String indent) {
        // getResourceEntryName yields the short name, such as tv_install for R.id.tv_install.
        // Views without an id get an empty string.
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        if (view instanceof TextView) {
            System.out.println(indent + id + ": " + ((TextView) view).getText());
        } else if (!id.isEmpty()) {
            System.out.println(indent + id);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
