// The host's part only (Robolectric stands in for the device): starts the stand-in server, boots the app from its manifest, prints the screen and writes target/launch.png.
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as a user would see it: the host's part only. It starts the stand-in server and
 * points the JVM's HTTP(S) at it, lets Robolectric boot the application class that the manifest
 * names, opens the manifest's LAUNCHER activity, skips the guide pages, starts each activity the
 * app asks for, waits until the Home tab is filled from the server, prints the texts on the screen
 * and draws it to target/launch.png.
 *
 * Run: mvn -B -q test -Dtest=LaunchApp   (not in the default test run: the name does not end in Test)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        StubServer server = new StubServer();
        server.start(0);
        server.setProxyProperties();
        try {
            Context app = RuntimeEnvironment.getApplication();
            System.out.println("application: " + app.getClass().getName());

            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
            String launcher = launchers.get(0).activityInfo.name;
            launch.setClassName(app, launcher);
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Activity current = start(launch);
            System.out.println("launcher: " + launcher);

            // The guide pages (a first start): the user taps "skip".
            int skip = app.getResources().getIdentifier("splash_skip", "id", app.getPackageName());
            View skipButton = current.findViewById(skip);
            if (skipButton != null && skipButton.isShown()) {
                System.out.println("guide pages shown; tapping skip");
                skipButton.performClick();
            }
            // Every activity the app starts on the way, until it rests.
            Intent next;
            while ((next = shadowOf(current).getNextStartedActivity()) != null) {
                current = start(next);
            }
            final Activity main = current;
            System.out.println("screen: " + main.getClass().getName());

            int listId = app.getResources().getIdentifier("home_sale_content", "id", app.getPackageName());
            final ListView list = (ListView) main.findViewById(listId);
            waitFor(() -> list != null && list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
            idle(3000); // the loading cover hides after 2 s; pictures arrive
            Thread.sleep(500);
            idle(500);

            View root = main.getWindow().getDecorView();
            System.out.println("--- texts on the screen ---");
            printTexts(root);
            File png = new File("target/launch.png");
            Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(b));
            try (FileOutputStream out = new FileOutputStream(png)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("picture: " + png.getAbsolutePath() + " (" + b.getWidth() + "x" + b.getHeight() + ")");
        } finally {
            server.stop();
        }
    }

    /** What the system does for an activity the app starts. */
    private static Activity start(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(c, intent).setup().get();
        idle(100);
        return a;
    }

    private static void printTexts(View v) {
        if (!v.isShown() || v.getWidth() == 0 || v.getHeight() == 0) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.length() > 0) {
                System.out.println(s.toString().replace('\n', ' '));
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                printTexts(g.getChildAt(i));
            }
        }
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the Home tab did not fill in 20 s");
            }
            idle(50);
            Thread.sleep(20);
        }
    }
}
