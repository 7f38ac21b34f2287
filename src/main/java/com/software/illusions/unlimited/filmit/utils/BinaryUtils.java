/*
 * Bit-flag helpers on int masks: set ORs the flag in, clear ANDs with its complement, and check is
 * true if any flag bit is set.
 */
package com.software.illusions.unlimited.filmit.utils;

public class BinaryUtils {

    public static int setFlag(int source, int flag) {
        return source | flag;
    }

    public static boolean checkFlag(int source, int flag) {
        return (source & flag) != 0;
    }

    public static int clearFlag(int source, int flag) {
        return source & ~flag;
    }
}
