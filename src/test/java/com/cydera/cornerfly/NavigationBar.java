/*
 * Test helper that writes the two static fields of NavigationBarUtils through reflection.
 */
package com.cydera.cornerfly;

import com.cydera.cornerfly.system.NavigationBarUtils;

import java.lang.reflect.Field;

/**
 * NavigationBarUtils keeps its answer for the process; the emulated display has no navigation
 * bar, so tests that need one set the kept answer, and clear it after.
 */
public class NavigationBar {

    public static void set(Boolean present) throws Exception {
        Field cached = NavigationBarUtils.class.getDeclaredField("navBarCached");
        Field value = NavigationBarUtils.class.getDeclaredField("cachedNavBar");
        // setAccessible lets the test write the fields whatever their access; renaming either
        // field makes getDeclaredField throw.
        cached.setAccessible(true);
        value.setAccessible(true);
        // null clears the kept answer, so the next query works it out again; true or false marks
        // the answer as kept with that value.
        cached.setBoolean(null, present != null);
        value.setBoolean(null, present != null && present);
    }
}
