package com.lorritor;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Keeps the running AsyncTasks of the SDK screens, weakly, so that a closing screen can cancel
 * them all.
 */
public class AsyncTaskRegistry {

    private static final AsyncTaskRegistry INSTANCE = new AsyncTaskRegistry();

    /**
     * Weak keys: a task that nothing else holds drops out without being unregistered.
     */
    private final Set<AsyncTask> tasks = Collections.newSetFromMap(new WeakHashMap<AsyncTask, Boolean>());

    public static AsyncTaskRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void register(AsyncTask task) {
        tasks.add(task);
    }

    public void cancelAll() {
        ArrayList<AsyncTask> running;
        synchronized (this) {
            // Copy and clear under the lock, then cancel outside it, so a task registering during
            // cancellation does not change the list being walked.
            running = new ArrayList<>(tasks);
            tasks.clear();
        }
        for (AsyncTask task : running) {
            task.cancel(true);
        }
    }
}
