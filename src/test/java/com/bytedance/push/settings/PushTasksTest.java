/*
 * Robolectric tests that run AliasUploadTask and SettingsFetchTask against a local PushServer.
 * NetworkClient is pointed at that server in setUp and pointed away from it in tearDown. setUp
 * also provides the shared state the tasks read: the app context, a configuration with aid 1234, a
 * message context and a stored device id "d1". Each run() hands its work to PushExecutors, and
 * drain() waits for that work by queueing a latch behind it. Results arrive through the task
 * callback as "code:message" strings.
 */
package com.bytedance.push.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;

import com.bytedance.common.push.utility.NetworkClient;
import com.bytedance.common.push.utility.thread.PushExecutors;
import com.bytedance.push.server.PushServer;
import com.ss.android.message.AppContextHolder;
import com.ss.android.pushmanager.app.MessageContextHolder;
import com.ss.android.pushmanager.app.PushConfigManager;
import com.ss.android.pushmanager.setting.PushSetting;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTasksTest {

    /**
     * JUnit creates a new instance per test, so each test gets its own server, started in setUp
     * and stopped in tearDown.
     */
    private final PushServer server = new PushServer();
    /**
     * Synchronized because the callbacks run on the executor thread while the test thread clears
     * and reads the list.
     */
    private final List<String> results = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        server.start();
        // Sends the tasks' requests to the local server instead of a real host.
        NetworkClient.setHostOverride(server.getBaseUrl());
        configure("1234");
        // Sets the message context used by the tasks; aliasUploadResultCodes sets it to null to
        // get result code 10.
        MessageContextHolder.getInstance().setMessageContext(() -> 1234);
        Map<String, String> ids = new HashMap<>();
        ids.put("device_id", "d1");
        // The server files aliases under this device id, as server.getAlias("d1") shows.
        PushSetting.getInstance().saveSSIDs(ids);
    }

    @After
    public void tearDown() {
        server.stop();
        // Cleared so that nothing after this test sends requests to the stopped server.
        NetworkClient.setHostOverride(null);
    }

    /**
     * Both parameters are always set; an empty aid is what makes the settings request fail in
     * settingsOtherThanSuccessChangeNothing.
     */
    private static void configure(String aid) {
        Map<String, String> params = new HashMap<>();
        params.put("aid", aid);
        params.put("device_platform", "android");
        PushConfigManager.setConfiguration(new PushConfigManager.Configuration(params));
    }

    /** Waits for the push work submitted so far (the executor runs one job at a time, in order). */
    private static void drain() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // Relies on the one-job-at-a-time, in-order executor: when this job runs, everything
        // submitted before it has finished.
        PushExecutors.submitRunnable(done::countDown);
        // The 20-second bound turns a stuck task into a test failure instead of a hang.
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    private String upload(String alias) throws InterruptedException {
        // Cleared first so the value returned belongs to this upload only.
        results.clear();
        new AliasUploadTask(alias, (code, message) -> results.add(code + ":" + message)).run();
        drain();
        // Null when the task gave no callback before drain returned.
        return results.isEmpty() ? null : results.get(0);
    }

    private static SharedPreferences prefs() {
        // Reads the same preferences file PushSetting writes, so values saved by the fetch task
        // are visible here.
        return RuntimeEnvironment.getApplication().getSharedPreferences(PushSetting.PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Test
    public void aliasIsUploadedOnceAndStored() throws Exception {
        // Two uploads of the same alias back to back: the first posts it, the second finds it stored
        results.clear();
        // Both tasks are queued before any of them runs; the single result "0:" shows success has
        // an empty message and the duplicate produces no callback at all.
        new AliasUploadTask("alice", (code, message) -> results.add(code + ":" + message)).run();
        new AliasUploadTask("alice", (code, message) -> results.add(code + ":" + message)).run();
        drain();
        assertEquals("alice", server.getAlias("d1"));
        assertEquals("alice", PushSetting.getInstance().getAlias());
        assertEquals(Collections.singletonList("0:"), results);
    }

    @Test
    public void aliasUploadResultCodes() throws Exception {
        // Without a configuration, or, two steps later, without a message context, the task
        // reports code 10 in each case.
        PushConfigManager.setConfiguration(null);
        assertTrue(upload("bob").startsWith("10:"));
        configure("1234");
        MessageContextHolder.getInstance().setMessageContext(null);
        assertTrue(upload("bob").startsWith("10:"));
        MessageContextHolder.getInstance().setMessageContext(() -> 1234);

        // The server's status: no device id is sent, so it refuses the alias
        PushSetting.getInstance().saveSSIDs(new HashMap<String, String>());
        // The server's own code and message are passed through unchanged, and a refused alias is
        // not stored locally.
        assertEquals("1002:missing did", upload("bob"));
        assertNull(PushSetting.getInstance().getAlias());

        // Port 0 picks a free loopback port; the handler answers 200 with a length of -1, which
        // means no body, so the task reports 12.
        HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        empty.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        empty.start();
        NetworkClient.setHostOverride("http://localhost:" + empty.getAddress().getPort());
        assertTrue(upload("bob").startsWith("12:"));
        // With nothing listening on that port the connection fails and the task reports 11; the
        // alias is still not stored.
        empty.stop(0);
        assertTrue(upload("bob").startsWith("11:"));
        assertNull(PushSetting.getInstance().getAlias());
    }

    @Test
    public void settingsAreAppliedSavedAndRescheduled() throws Exception {
        server.putSetting("allow_off_alive", true);
        server.putSetting("wakeup_black_list_package", "com.example.a");
        // 60000 ms is the interval the server hands out; it is used only from the next scheduling
        // onward.
        server.putSetting("interval_query_settings", 60000);
        Duration start = Duration.ofMillis(SystemClock.uptimeMillis());
        new SettingsFetchTask().run();
        drain();
        assertTrue(prefs().getBoolean("allow_off_alive", false));
        assertEquals("com.example.a", prefs().getString("wakeup_black_list_package", null));
        // These two flags are not sent by the server, yet they are stored as true after a
        // successful fetch.
        assertTrue(prefs().getBoolean("allow_push_daemon_monitor", false));
        assertTrue(prefs().getBoolean("is_use_start_foreground_notification", false));
        assertEquals(60000, PushSetting.getInstance().getProviderLong("interval_query_settings", 0));
        // Scheduled with the interval stored before this fetch: the 2-hour default
        assertEquals(start.plusHours(2), shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

        server.putSetting("allow_off_alive", false);
        // Advancing two hours runs the scheduled refetch, which sees allow_off_alive changed to
        // false on the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
        drain();
        assertFalse(prefs().getBoolean("allow_off_alive", true));
        // The next run now uses the stored 60000 ms interval: start plus 2 h plus 1 minute.
        assertEquals(start.plusHours(2).plusMinutes(1), shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void settingsOtherThanSuccessChangeNothing() throws Exception {
        // Seeds a value that a failed fetch must leave alone.
        prefs().edit().putBoolean("allow_off_alive", true).commit();
        server.putSetting("allow_off_alive", false);
        // An empty aid makes the fetch end in something other than success.
        configure("");
        new SettingsFetchTask().run();
        drain();
        assertTrue(prefs().getBoolean("allow_off_alive", false));
        // Nothing from the response is saved, not even the interval.
        assertFalse(prefs().contains("interval_query_settings"));
    }
}
