/*
 * Holds the device ids that both ad wrappers register as test devices on each request.
 */
package com.cydera.cornerfly.advertise;

public class TestDevices {

    public static String[] deviceIds = new String[] {
            "F5473AD8B18248EADEC365CAA3F26325",
            "B3EEABB8EE11C2BE770B684D95219ECB"
    };
}
