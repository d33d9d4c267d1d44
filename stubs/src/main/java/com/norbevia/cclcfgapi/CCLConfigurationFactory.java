// Stand-in for the platform's configuration factory CCLConfigurationFactory (cclcfgapi).
package com.norbevia.cclcfgapi;

import java.io.File;

/**
 * Creates the configuration of this installation: one settings file, a java .properties file
 * named by the system property "asv.settings", by default "stubs/config/asv.properties" relative
 * to the working directory.
 */
public final class CCLConfigurationFactory
{
    /** The system property naming the settings file. */
    private static final String SETTINGS_PROPERTY = "asv.settings";

    /** The settings file used when the system property is not set. */
    private static final String DEFAULT_SETTINGS = "stubs/config/asv.properties";

    private CCLConfigurationFactory()
    {
    }

    /** A configuration over the settings file; call {@link ICCLConfiguration#init()} to read it. */
    public static ICCLConfiguration createConfiguration()
    {
        return new FileCCLConfiguration(new File(System.getProperty(SETTINGS_PROPERTY, DEFAULT_SETTINGS)));
    }
}
