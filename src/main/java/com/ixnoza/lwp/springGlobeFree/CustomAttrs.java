/*
 * Three int constants with values 0 to 2, next to a three-element array of fixed int ids.
 */
package com.ixnoza.lwp.springGlobeFree;

public final class CustomAttrs {
    public static final int custom_hasNone = 1;
    public static final int custom_lockCount = 2;
    public static final int custom_multiSelect = 0;
    public static final int[] custom = new int[] {
        0x7f010000, 0x7f010001, 0x7f010002
    };
}
