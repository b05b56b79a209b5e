/*
 * Checks what the application object sets up at start (Parse calls recorded by the Parse classes,
 * the default ACL, the default uncaught-exception handler) and what that handler does when called
 * directly with a throwable or with null.
 */
package com.lorvorix.rts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import com.parse.Parse;
import com.parse.ParseACL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class BAApplicationTest {

    @Test
    public void startSetsUpParseAndTheExceptionHandlerLogsFramesAndExits() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BAApplication);
        assertTrue(Parse.events.contains("initialize YOUR_PARSE_APPLICATION_ID YOUR_PARSE_CLIENT_KEY"));
        assertTrue(Parse.events.contains("enableAutomaticUser"));
        assertTrue(Parse.events.contains("subscribe '' BattleAlert"));
        assertTrue(Parse.events.contains("setDefaultPushCallback BattleAlert"));
        assertNotNull(ParseACL.defaultACL);
        assertTrue(ParseACL.defaultACLWithCurrentUser);
        assertSame(BAApplication.RAMExceptionHandler, Thread.getDefaultUncaughtExceptionHandler());

        BattleAlert game = Robolectric.buildActivity(BattleAlert.class).setup().get();
        Exception boom = new IllegalStateException("boom");
        // Two made-up frames: the logged message lists only the file and line of each, indented
        // four spaces under "Exception:".
        boom.setStackTrace(new StackTraceElement[] {
                new StackTraceElement("a.B", "run", "B.java", 12), new StackTraceElement("c.D", "go", "D.java", 34) });
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
        assertEquals("Exception:\n    B.java:12\n    D.java:34", ShadowLog.getLogsForTag("debug")
                .get(ShadowLog.getLogsForTag("debug").size() - 1).msg);
        // Besides logging, the handler finishes the running screen and kills this process.
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // A null throwable: no trace, still exits.
        ShadowProcess.clearKilledProcesses();
        BAApplication.RAMExceptionHandler.uncaughtException(Thread.currentThread(), null);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
