/*
 * Starts the whole app under Robolectric with real native drawing, on a 360 by 640 dp xhdpi
 * screen, so that the result looks like a phone's first launch. The test asserts nothing. It only
 * pumps the main looper long enough for startup work to settle, then reports what ended up on
 * screen. The text dump and the PNG both come from the same decor view, so they describe the same
 * moment.
 */
package eu.valriza.tools.myplacegps;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The README's start command: starts the app in Robolectric as a launcher would (MainActivity,
 * through TMApplication), with no installer and no licence answer set, lets the first-run work
 * finish, prints what the screen shows and saves target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // setup() takes the activity through create, start, resume and visible, so the window is
        // laid out and has a size by the time it is drawn below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // 80 rounds of idling with 25 ms sleeps give background threads about two seconds of wall
        // time. Each idle runs whatever those threads have posted back to the main thread
        // meanwhile.
        for (int i = 0; i < 80; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        System.out.println("== screen ==");
        print(activity.getWindow().getDecorView(), "");
        // getShownDialogs also keeps dialogs that were later dismissed, so isShowing limits the
        // dump to those still on screen.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("== dialog ==");
                print(dialog.getWindow().getDecorView(), "");
            }
        }
        // True here means the activity called finish during startup, so the screen and PNG would
        // show a closing activity.
        System.out.println("finishing: " + activity.isFinishing());

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/start-screen.png");
    }

    /**
     * Walks the tree depth first; an invisible or gone view prunes its whole subtree, and indent
     * is passed on unchanged, so every line prints at the same level.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons extend TextView, so their labels are printed too; TextViews with empty text are
        // skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
