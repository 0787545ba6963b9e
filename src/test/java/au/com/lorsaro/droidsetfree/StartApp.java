/*
 * Walks through the app screen by screen the way a phone user would at API 28 on a 360 by 640 dp
 * screen, starting from the activity the package manager lists as the launcher. Each activity is
 * built, its visible text is printed and its window is rendered to a PNG by show and print. Then
 * the next activity it asked for becomes the next step, with Accept pressed on the agreement so
 * the chain goes on.
 */
package au.com.lorsaro.droidsetfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): opens the manifest's launcher activity at API 28 as a phone user does, follows
 * the activities the app starts, pressing Accept on the agreement, prints each screen's text and
 * writes a PNG of it under target/screens. Not part of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 28, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("au.com.lorsaro.droidsetfree");
        // Finds the launcher by querying MAIN with LAUNCHER within this package. get(0) takes the
        // first match and throws if there is none.
        String launcher = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0).activityInfo.name;
        Class<? extends Activity> next = Class.forName(launcher).asSubclass(Activity.class);
        // Stops after five screens, or earlier when a screen starts no activity with an explicit
        // component.
        for (int step = 0; next != null && step < 5; step++) {
            Activity activity = Robolectric.buildActivity(next).setup().get();
            show(activity);
            // Without this click the agreement starts no activity and the walk would end there.
            if (activity instanceof AgreementActivity) {
                activity.findViewById(R.id.btnAccept).performClick();
            }
            Intent started = shadowOf(activity).getNextStartedActivity();
            next = null;
            // An explicit component becomes the next screen. An intent with only an action is
            // printed and ends the walk, because its target cannot be loaded as a class.
            if (started != null && started.getComponent() != null) {
                next = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
            } else if (started != null) {
                System.out.println("== asks the system for: " + started.getAction());
            }
        }
    }

    private static void show(Activity activity) throws Exception {
        System.out.println("== " + activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        print(root);
        // The decor view's size comes from the layout pass that setup ran; createBitmap throws if
        // either size is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and mkdirs returning false
        // when the folder already exists is harmless.
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   (" + png + ")");
    }

    private static void print(View view) {
        // A hidden or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only non-empty text is printed; a container that is also a TextView would still have its
        // children walked below.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
