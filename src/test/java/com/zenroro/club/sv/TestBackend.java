package com.zenroro.club.sv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zenroro.club.chat.tips.NimSessionHelper;
import com.zenroro.club.sv.common.utils.SpUtil;
import com.zenroro.club.sv.config.DomainConfig;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import backend.Backend;

/** Starts the backend stand-in and points the app at it through its own custom-domain setting (row 4). */
public final class TestBackend {

    public static Backend start() {
        Backend backend = Backend.start();
        NimSessionHelper.initContext(RuntimeEnvironment.getApplication());
        SpUtil prefs = SpUtil.of(RuntimeEnvironment.getApplication(), "version_sp");
        prefs.put("domain_local_save", 4);
        prefs.put("domain_custom_save", backend.url());
        DomainConfig.initDomainIndex();
        return backend;
    }

    /** Runs the paused main looper until done holds, while the HTTP workers run; fails after 30 s (a loaded machine is slow). */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The next activity the screen starts, waiting for it as idleUntil does. */
    public static Intent awaitStarted(Activity screen) {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return next[0];
    }
}
