// Stand-in for the platform's system configuration properties CRNProperties (jsmcommon property).
package com.norbevia.jsmcommon.property;

import java.io.File;

import com.norbevia.cclcfgapi.ICCLConfiguration;

/**
 * The system configuration properties (ports, URIs, thresholds, housekeeping, ...), read from the
 * settings file through the {@link ICCLConfiguration} given to init.
 */
public class CRNProperties extends SettingsProperties
{
    /** The setting that names the installation's bin folder. */
    private static final String BIN_DIR = "binDir";

    /** The bin folder used when the settings do not name one (relative to the working directory). */
    private static final String DEFAULT_BIN_DIR = "stubs/install/bin";

    private static final CRNProperties INSTANCE = new CRNProperties();

    private CRNProperties()
    {
    }

    public static CRNProperties getInstance()
    {
        return INSTANCE;
    }

    /**
     * As {@link #init(ICCLConfiguration)}; the component (the handler's name) makes no difference
     * here, as every component reads the one settings file.
     */
    public void init(ICCLConfiguration configuration, Object componentName)
    {
        init(configuration);
    }

    /**
     * @return the property as an int; the default when it is absent, not a number, or the
     *         properties cannot be read
     */
    public int getIntProperty(String key, int defaultValue)
    {
        try
        {
            String value = getProperty(key);
            return (value == null || value.trim().length() == 0) ? defaultValue : Integer.parseInt(value.trim());
        }
        catch (PropertiesException e)
        {
            return defaultValue;
        }
        catch (NumberFormatException e)
        {
            return defaultValue;
        }
    }

    /**
     * The absolute path of the installation's bin folder, without a trailing separator: setting
     * "binDir", else "stubs/install/bin", relative paths taken from the working directory.
     */
    public String getBinDir()
    {
        String dir = null;
        try
        {
            dir = getProperty(BIN_DIR);
        }
        catch (PropertiesException e)
        {
            // not configured: the default folder
        }
        if (dir == null || dir.trim().length() == 0)
            dir = DEFAULT_BIN_DIR;
        return new File(dir.trim()).getAbsolutePath();
    }
}
