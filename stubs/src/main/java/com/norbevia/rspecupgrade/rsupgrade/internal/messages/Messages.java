// Stand-in for the platform's report specification upgrade engine: the messages it reports through.
package com.norbevia.rspecupgrade.rsupgrade.internal.messages;

/**
 * The messages of an upgrade. The stand-in engine reports none: a specification it cannot read
 * fails the upgrade with the parser's own exception.
 */
public interface Messages
{
}
