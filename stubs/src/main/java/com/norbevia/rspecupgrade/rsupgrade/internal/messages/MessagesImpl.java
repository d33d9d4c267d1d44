// Stand-in for the platform's report specification upgrade engine: its default messages.
package com.norbevia.rspecupgrade.rsupgrade.internal.messages;

/** The messages the agent service hands the engine (created by name, with no arguments). */
public class MessagesImpl implements Messages
{
}
