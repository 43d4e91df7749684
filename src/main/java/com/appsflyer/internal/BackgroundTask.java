/*
 * A Runnable whose int kind picks its work: kind 2 sends the error reports CrashGuard kept, and
 * kind 15 loads the indexing rules from the app settings.
 */
package com.appsflyer.internal;

import indexing.Indexer;
import reporting.Reporter;

/** A background task whose kind selects its work. */
public final class BackgroundTask implements Runnable {
    public final int kind;

    public BackgroundTask(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2:
                Reporter.INSTANCE.sendReports();
                break;
            case 15:
                Indexer.INSTANCE.loadRules();
                break;
            // Any other kind does nothing.
            default:
                break;
        }
    }
}
