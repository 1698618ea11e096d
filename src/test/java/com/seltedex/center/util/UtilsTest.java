/*
 * Checks the helpers in com.seltedex.center.util against a new AppCompatActivity built for each
 * test. JSONUtil's codes, lists and objects are checked, including non-JSON and null input.
 * ImageUtil's share thumbnails, image sizes and halving are checked. DialogUtil's confirm dialogs
 * are checked for labels, hidden buttons and callbacks. LightStatusBarUtils is checked for the
 * decor-view flags it sets by manufacturer, with the build fields changed only for a single call
 * and then restored.
 */
package com.seltedex.center.util;

import static android.content.DialogInterface.*;
import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.*;
import android.os.Build;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.seltedex.center.R;
import com.seltedex.center.TestSupport;
import com.seltedex.center.vo.GameUrlVO;
import com.seltedex.center.vo.UpdateVO;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private Activity activity;

    @Before
    public void setUp() {
        // Singletons are dropped before the activity is built, so nothing from the previous test's
        // Application is kept.
        TestSupport.resetSingletons();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void jsonUtilReadsCodesListsAndObjects() {
        assertEquals(3, JSONUtil.getJSONCode("{\"code\":3}"));
        // Input that is not JSON, and null, both give -1 and do not throw.
        assertEquals(-1, JSONUtil.getJSONCode("<html>"));
        assertEquals(-1, JSONUtil.getJSONCode(null));
        // Keys missing from an element come back as null fields, and the elements are compared by
        // their values.
        assertEquals(List.of(new GameUrlVO("g", null), new GameUrlVO(null, "h")),
                JSONUtil.jsonToArrayList("[{\"gameUrl\":\"g\"},{\"homeUrl\":\"h\"}]", GameUrlVO.class));
        assertEquals(new UpdateVO(2, 131, "u", null),
                JSONUtil.jsonToObject("{\"needUpdate\":2,\"version\":131,\"downUrl\":\"u\"}", UpdateVO.class));
    }

    @Test
    public void imageUtilShrinksThumbsAndImages() throws Exception {
        // A fixed seed makes the noise repeatable. The OR with 0xff000000 makes every pixel
        // opaque. Noise compresses poorly, so the thumb can only get under the limit by lowering
        // quality.
        int[] pixels = new Random(7).ints(90000).map(c -> c | 0xff000000).toArray();
        Bitmap noise = Bitmap.createBitmap(pixels, 300, 300, Bitmap.Config.ARGB_8888);
        byte[] thumb = ImageUtil.thumpByteArrayForShare(noise, true);
        assertTrue(thumb.length <= CommParams.THUMB_LENGTH_LIMIT);
        // The width stays 300, so the size was cut by quality and not by scaling. With true, the
        // source bitmap is also recycled.
        assertEquals(300, BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getWidth());
        assertTrue(noise.isRecycled());
        // Still too big at quality 0: the thumb comes back as it is, the loop ends.
        Bitmap huge = Bitmap.createBitmap(new Random(7).ints(4_000_000).map(c -> c | 0xff000000).toArray(), 2000, 2000, Bitmap.Config.ARGB_8888);
        Thread thumbs = new Thread(() -> ImageUtil.thumpByteArrayForShare(huge, false));
        // A daemon thread with a 30-second join makes a loop that never ends fail the test instead
        // of hanging the run.
        thumbs.setDaemon(true);
        thumbs.start();
        thumbs.join(30000);
        assertFalse(thumbs.isAlive());

        Bitmap big = Bitmap.createBitmap(1800, 1200, Bitmap.Config.ARGB_8888);
        File file = new File(activity.getCacheDir(), "big.png");
        try (FileOutputStream out = new FileOutputStream(file)) { big.compress(Bitmap.CompressFormat.PNG, 100, out); }
        assertArrayEquals(new int[]{1800, 1200}, ImageUtil.getImageWidthHeight(file.getPath()));
        Bitmap small = ImageUtil.sysCompressMin(big);
        // Example: 1800 x 1200 comes back halved as 900 x 600.
        assertEquals(900, small.getWidth());
        assertEquals(600, small.getHeight());
    }

    @Test
    public void confirmDialogsShowTheirButtonsAndCallBack() {
        List<Integer> clicks = new ArrayList<>();
        AlertDialog dialog = DialogUtil.showConfirmDialog(activity, "Sure?", (d, which) -> clicks.add(which));
        assertEquals("Sure?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(activity.getString(R.string.cancel), dialog.getButton(BUTTON_NEGATIVE).getText().toString());
        assertEquals(activity.getString(R.string.ok), dialog.getButton(BUTTON_POSITIVE).getText().toString());
        // The positive button passes BUTTON_POSITIVE to the listener and closes the dialog.
        dialog.getButton(BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(BUTTON_POSITIVE), clicks);
        assertFalse(dialog.isShowing());

        dialog = DialogUtil.showConfirmDialog(activity, "Title", "m", "Go", "", null, null, d -> clicks.add(0));
        // An empty negative label hides the negative button.
        assertEquals(GONE, dialog.getButton(BUTTON_NEGATIVE).getVisibility());
        assertEquals("Title", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The last callback runs once after the positive click and adds 0, so the list reads
        // [BUTTON_POSITIVE, 0].
        assertEquals(List.of(BUTTON_POSITIVE, 0), clicks);
    }

    /** Sets the maker, asks for dark icons or not, returns the decor view's flags. */
    private int lightBar(String maker, boolean dark) {
        ShadowBuild.setManufacturer(maker);
        LightStatusBarUtils.setLightStatusBar(activity, dark);
        return activity.getWindow().getDecorView().getSystemUiVisibility();
    }

    @Test
    public void lightStatusBarFollowsTheRomType() {
        // On a Google device, dark icons set only the light-status-bar flag. Xiaomi with light
        // icons sets only layout-stable.
        assertEquals(SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, lightBar("Google", true));
        assertEquals(SYSTEM_UI_FLAG_LAYOUT_STABLE, lightBar("Xiaomi", false));
        // OPPO adds layout-stable in both cases and adds the light flag only when dark icons are
        // asked for.
        assertEquals(SYSTEM_UI_FLAG_LAYOUT_STABLE | SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, lightBar("OPPO", true));
        assertEquals(SYSTEM_UI_FLAG_LAYOUT_STABLE, lightBar("OPPO", false));
        String display = Build.DISPLAY;
        // Build.DISPLAY is changed through reflection and put back in finally, so later tests see
        // the device's real value.
        ReflectionHelpers.setStaticField(Build.class, "DISPLAY", "Flyme 8.0");
        try {
            // With a Flyme display on a Meizu device, a dark request leaves only layout-stable on
            // the decor view.
            assertEquals(SYSTEM_UI_FLAG_LAYOUT_STABLE, lightBar("Meizu", true));
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "DISPLAY", display);
        }
    }
}
