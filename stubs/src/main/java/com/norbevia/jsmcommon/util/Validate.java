// Stand-in for the platform's jsmcommon argument checks (Validate).
package com.norbevia.jsmcommon.util;

/**
 * Assertions on arguments and state.
 */
public final class Validate {

    private Validate() {
    }

    /**
     * @throws IllegalArgumentException when the expression is false
     */
    public static void isTrue(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException("The validated expression is false");
        }
    }
}
