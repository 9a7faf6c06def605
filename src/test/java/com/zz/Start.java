/*
 * Exits with status 0 when every AppShell test passes and 1 otherwise, after printing each
 * failure's stack trace to standard error.
 */
package com.zz;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: runs AppShell (the app under Robolectric, driven by lines on standard input).
 */
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppShell.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
