package com.zz;

import org.junit.runner.JUnitCore;

/**
 * The start: runs AppShell (the app under Robolectric, driven by lines on standard input).
 */
public class Start {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(AppShell.class).wasSuccessful() ? 0 : 1);
    }
}
