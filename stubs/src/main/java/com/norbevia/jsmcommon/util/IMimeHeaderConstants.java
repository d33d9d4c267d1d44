// Stand-in for the platform's jsmcommon MIME header names holder (IMimeHeaderConstants).
package com.norbevia.jsmcommon.util;

/**
 * Marker of classes that build MIME parts. The project uses none of its names, so it declares
 * none.
 */
public interface IMimeHeaderConstants {
}
