// Stand-in for the platform's configuration implementation (cclcfgapi): settings from one .properties file.
package com.norbevia.cclcfgapi;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Settings read from a java .properties file.
 */
public class FileCCLConfiguration implements ICCLConfiguration
{
    private final File m_file;
    private volatile Properties m_settings;

    public FileCCLConfiguration(File file)
    {
        m_file = file;
    }

    public void init() throws CCLConfigurationException
    {
        Properties settings = new Properties();
        InputStream in = null;
        try
        {
            in = new FileInputStream(m_file);
            settings.load(in);
        }
        catch (IOException e)
        {
            throw new CCLConfigurationException("Cannot read the settings file " + m_file.getAbsolutePath() + ": " + e, e);
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    // already read
                }
            }
        }
        m_settings = settings;
    }

    public String getProperty(String name)
    {
        Properties settings = m_settings;
        if (settings == null)
            throw new IllegalStateException("The settings file " + m_file + " has not been read (init)");
        return settings.getProperty(name);
    }
}
