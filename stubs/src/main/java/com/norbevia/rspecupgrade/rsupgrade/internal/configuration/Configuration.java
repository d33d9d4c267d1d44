// Stand-in for the platform's report specification upgrade engine: its configuration.
package com.norbevia.rspecupgrade.rsupgrade.internal.configuration;

import com.norbevia.rspecupgrade.rsupgrade.internal.messages.Messages;

import java.io.File;
import java.util.Properties;

/**
 * The engine's configuration, read from a configuration folder and properties. The agent service
 * passes neither (null, null): the stand-in engine needs none, as it knows the one current version.
 */
public class Configuration implements IConfiguration
{
    public Configuration(Messages messages, File configurationFolder, Properties properties)
    {
    }
}
