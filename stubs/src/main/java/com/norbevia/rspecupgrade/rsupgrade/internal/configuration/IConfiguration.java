// Stand-in for the platform's report specification upgrade engine: its configuration.
package com.norbevia.rspecupgrade.rsupgrade.internal.configuration;

/** The configuration an upgrade engine is built with. */
public interface IConfiguration
{
}
