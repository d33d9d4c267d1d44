// Stand-in for the platform's user configuration properties CMProperties (jsmcommon property).
package com.norbevia.jsmcommon.property;

/**
 * The user configuration properties (such as "contentManager", the content manager's URI), read
 * from the settings file through the configuration given to init.
 */
public class CMProperties extends SettingsProperties
{
    private static final CMProperties INSTANCE = new CMProperties();

    private CMProperties()
    {
    }

    public static CMProperties getInstance()
    {
        return INSTANCE;
    }
}
