/*
 * Drives one run of the app under Robolectric on a 360 by 640 dp screen with native graphics. The
 * splash is set up and its permission request is denied. The main looper then advances half a
 * second at a time until the splash finishes, and the activity it started is built from that same
 * intent. The new screen's decor view is searched for a web view to report its last loaded
 * address, then drawn into a bitmap that is saved as a PNG.
 */
package com.seltedex.center;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.seltedex.center.module.SplashActivity;
import com.seltedex.center.module.webview.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start (./start): Robolectric as the app's host. It launches the splash against the running
 * stand-in portal, does the host's part (answers the permission request, lets time pass, starts
 * the activity the app asked for), prints that screen and saves a screenshot of it.
 * Not a test: surefire's default includes leave it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // A splash that asks for no permission leaves request null, and then nothing is answered.
        if (request != null) {
            splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        }
        TestSupport.idleUntil(() -> {
            // idleFor also moves the looper clock, so delayed posts such as the splash's timer
            // come due; idle alone runs only tasks that are already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return splash.isFinishing();
        });
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The class is loaded from the intent's component name and built with that intent, so its
        // extras reach the new screen as they would on a device.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View decor = screen.getWindow().getDecorView();
        // Only an android.webkit.WebView is found; when there is none, the address prints empty.
        android.webkit.WebView web = findWebView(decor);
        String title = screen instanceof WebActivity ? ((WebActivity) screen).mTitleTextView.getText().toString() : "";
        System.out.println("screen: " + screen.getClass().getSimpleName()
                + "\naddress: " + (web == null ? "" : shadowOf(web).getLastLoadedUrl())
                + "\ntitle: " + title);

        // Can be set with -Dscreenshot; the folder must already exist, since FileOutputStream does
        // not create it.
        String path = System.getProperty("screenshot", "target/screen.png");
        // The decor must already be laid out; a width or height of zero makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + path);
    }

    /**
     * Depth-first search that returns the first WebView in child order, or null.
     */
    private static android.webkit.WebView findWebView(View view) {
        if (view instanceof android.webkit.WebView) return (android.webkit.WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.webkit.WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
