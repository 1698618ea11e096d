/*
 * Sends broadcasts shaped like the push SDK's to the app's own receiver and compares what it logs
 * under the "seltedex" tag. Registration feedback logs the token as JSON. Text messages log their
 * content. Shown notifications log custom content, title and body separated by tabs. Clicked
 * notifications log only the custom content. Singletons are reset before each test, so no state
 * carries over.
 */
package com.seltedex.center.module.message;

import static com.tencent.android.tpush.XGPushBaseReceiver.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.seltedex.center.TestSupport;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
    @Before
    public void setUp() {
        TestSupport.resetSingletons();
    }

    /** Broadcasts to the app as the push SDK does; returns what was logged. */
    private String push(String action, String type, String... extras) {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(action).setPackage(app.getPackageName()).putExtra(EXTRA_TYPE, type);
        // Extras come as key/value pairs, so an odd count would index past the end of the array.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        // Clearing the log first leaves only this broadcast's lines in the result.
        ShadowLog.clear();
        app.sendBroadcast(intent);
        // The receiver runs on the main looper, so it must be idled before the logs are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Lines are joined with newlines, so each exact-match assertion also proves that only one
        // line was logged.
        return ShadowLog.getLogsForTag("seltedex").stream().map(l -> l.msg).collect(Collectors.joining("\n"));
    }

    @Test
    public void manifestReceiverLogsRegistrationMessagesAndNotifications() {
        assertEquals("注册结果：{\"token\":\"tk1\"}", push(ACTION_FEEDBACK, "register", EXTRA_TOKEN, "tk1"));
        assertEquals("接到应用内消息：hello", push(ACTION_PUSH_MESSAGE, "text", EXTRA_CONTENT, "hello"));
        assertEquals("onNotifactionShowedResult:{\"k\":1}\tTitle\tBody", push(ACTION_PUSH_MESSAGE, "showed",
                EXTRA_TITLE, "Title", EXTRA_CONTENT, "Body", EXTRA_CUSTOM_CONTENT, "{\"k\":1}"));
        assertEquals("onNotifactionClickedResult:{\"k\":2}", push(ACTION_PUSH_MESSAGE, "clicked", EXTRA_CUSTOM_CONTENT, "{\"k\":2}"));
    }
}
