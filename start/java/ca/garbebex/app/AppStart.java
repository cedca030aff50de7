package ca.garbebex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ca.garbebex.app.myApplication.AppConst;

import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric as Android's host: starts the news server stand-in on this
 * machine, launches ActivitySplashScreen, follows each activity the app starts until the first
 * screen a user sees, prints that screen's visible text and writes its PNG to
 * target/first-screen.png. Run it with the README's start command. Tests use its helpers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static Process newsServer;

    @Test
    public void start() throws Exception {
        startNewsServer();
        Activity screen = followToScreen(Robolectric.buildActivity(ActivitySplashScreen.class).setup().get());
        System.out.println("First screen: " + screen.getClass().getSimpleName());
        for (String text : visibleTexts(screen.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        File png = new File("target/first-screen.png");
        writePng(screen, png);
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Starts `java stubs/server/NewsServer.java <port>` on the port of the app's server setting,
     * unless a server already answers there (Robolectric may load this class again in another
     * sandbox of the same JVM), and waits until it answers.
     */
    public static synchronized void startNewsServer() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class, "ca.garbebex.app.com.squareup.picasso");
        if (newsServer != null || answers()) {
            return;
        }
        String port = String.valueOf(new URL(AppConst.getServerBase()).getPort());
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        newsServer = new ProcessBuilder(java, "stubs/server/NewsServer.java", port).inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(newsServer::destroy));
        long deadline = System.currentTimeMillis() + 30000;
        while (!answers()) {
            if (System.currentTimeMillis() > deadline) {
                throw new IOException("the news server does not answer at " + AppConst.getServerBase());
            }
            Thread.sleep(200);
        }
    }

    private static boolean answers() {
        try {
            return ((HttpURLConnection) new URL(AppConst.getConfigUrl()).openConnection()).getResponseCode() == 200;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Runs the main looper, with real time for network threads, until the condition holds or the
     * timeout ends. Returns the condition's last value.
     */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return true;
    }

    /**
     * Builds the next activity that the app started, or returns null when it started none within
     * the timeout.
     */
    public static Activity nextStartedActivity(long timeoutMillis) throws Exception {
        final Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, timeoutMillis);
        if (next[0] == null || next[0].getComponent() == null) {
            return null;
        }
        Class<? extends Activity> cls = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, next[0]).setup().get();
    }

    /**
     * Follows the activities the app starts while each one finishes itself, and returns the first
     * that stays. Only the splash screen waits for the network before it finishes.
     */
    public static Activity followToScreen(Activity activity) throws Exception {
        while (idleUntil(activity::isFinishing, activity instanceof ActivitySplashScreen ? 30000 : 500)) {
            Activity next = nextStartedActivity(1000);
            if (next == null) {
                return activity;
            }
            activity = next;
        }
        return activity;
    }

    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (!view.isShown()) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(visibleTexts(group.getChildAt(i)));
            }
        }
        return texts;
    }

    public static void writePng(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
