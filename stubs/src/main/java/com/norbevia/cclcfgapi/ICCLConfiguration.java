// Stand-in for the platform's configuration access interface ICCLConfiguration (cclcfgapi).
package com.norbevia.cclcfgapi;

/**
 * Access to the installation's settings: {@link #init()} reads them, {@link #getProperty(String)}
 * answers from what was read.
 */
public interface ICCLConfiguration
{
    /** Reads (or reads again) the settings. */
    void init() throws CCLConfigurationException;

    /**
     * @return the value of a setting, or null when the settings do not name it
     * @throws IllegalStateException when the settings were not read by {@link #init()}
     */
    String getProperty(String name);
}
