/*
 * Test helper that collects callback names. add may be called from any thread, list takes a
 * snapshot, and await pumps Robolectric's main looper until a name appears or 10 seconds pass.
 */
package jp.lorlevik;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Records the callbacks that a test hears, in order, and waits for them while running the main
 * looper (Robolectric's is paused; the SDK and the stand-ins post to it from other threads).
 */
public final class Events {
    private final List<String> names = Collections.synchronizedList(new ArrayList<String>());

    public void add(String name) {
        names.add(name);
    }

    public List<String> list() {
        // Copying a synchronized list iterates it, so the list's own lock must be held while
        // copying.
        synchronized (names) {
            return new ArrayList<>(names);
        }
    }

    /**
     * Runs the main looper until name is heard, for 10 s at most, and returns all that was heard.
     */
    public List<String> await(String name) {
        // 10_000_000_000 ns is 10 s; nanoTime measures elapsed time independent of wall-clock
        // changes.
        final long end = System.nanoTime() + 10_000_000_000L;
        while (!names.contains(name)) {
            if (System.nanoTime() > end) {
                throw new AssertionError("never heard " + name + "; heard " + list());
            }
            // Idling runs the callbacks posted so far, and the short sleep gives background
            // threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return list();
    }
}
