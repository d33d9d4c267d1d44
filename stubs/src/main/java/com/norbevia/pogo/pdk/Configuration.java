// Stand-in for the dispatcher's (pogo) Configuration handed to a handler's configure/reconfigure.
package com.norbevia.pogo.pdk;

import com.norbevia.cclcfgapi.ICCLConfiguration;

/**
 * The configuration the dispatcher gives its handlers: the settings it read at start.
 */
public class Configuration
{
    private final ICCLConfiguration cclConfiguration;

    public Configuration(ICCLConfiguration cclConfiguration)
    {
        this.cclConfiguration = cclConfiguration;
    }

    public ICCLConfiguration getICCLConfiguration()
    {
        return cclConfiguration;
    }
}
