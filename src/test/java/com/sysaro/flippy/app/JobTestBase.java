package com.sysaro.flippy.app;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import androidx.test.platform.app.InstrumentationRegistry;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.DaoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.assertTrue;

/** Runs the app under Robolectric against the backend stand-in, started in-process for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
    protected BackendServer server;
    private CountDownLatch held;

    @Before
    public void startBackend() throws Exception {
        server = new BackendServer(0).start();
        System.setProperty("flippy.base_url", server.baseUrl());
        // A user touches the screen: a list does not hand focus to a row and scroll to it, as it would with keys.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    @After
    public void stopBackend() throws Exception {
        if (held != null) held.countDown(); // a failed test's held answers go out, so the server can stop
        server.stop();
        // A device starts each run in a new process; ORMLite's shared helper would outlive the test.
        OpenHelperManager.setHelper(null);
        DaoManager.clearCache();
        // Likewise the in-app bus, which would keep earlier tests' screens listening.
        Field bus = LocalBroadcastManager.class.getDeclaredField("mInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** Runs the main looper until the condition holds, as the app's replies arrive from the network. */
    protected void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Holds the backend's answers, as a network slower than a frame would, until the latch is released. */
    protected CountDownLatch holdServer() {
        CountDownLatch holding = new CountDownLatch(1), release = new CountDownLatch(1);
        held = release;
        new Thread(() -> {
            synchronized (server.state) {
                holding.countDown();
                try {
                    release.await();
                } catch (InterruptedException ignored) {
                }
            }
        }).start();
        try {
            holding.await();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        return release;
    }

    /** Lets the screen draw its next frames, so that lists lay out what changed. */
    protected static void frames() {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The user drags the list up by half its height and lets go; a list that fits the screen stays put. */
    protected static void swipeUp(View list) {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f, from = list.getHeight() * 0.75f, to = list.getHeight() * 0.25f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 5; i++)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, to, 0));
        frames();
    }

    /** The next activity the app started, or null. */
    protected Intent nextStarted() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static String name(Intent intent) {
        return intent == null ? null : intent.getComponent().getShortClassName();
    }
}
