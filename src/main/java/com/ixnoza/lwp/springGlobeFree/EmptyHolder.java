/*
 * Declares a final class with no members, so it holds no state or behaviour.
 */
package com.ixnoza.lwp.springGlobeFree;

public final class EmptyHolder {
}
