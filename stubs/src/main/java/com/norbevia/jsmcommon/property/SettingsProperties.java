// Stand-in part of the platform's property readers (jsmcommon property): the common lookup of CRNProperties and CMProperties.
package com.norbevia.jsmcommon.property;

import com.norbevia.cclcfgapi.CCLConfigurationException;
import com.norbevia.cclcfgapi.ICCLConfiguration;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSCategory;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;

/**
 * Properties answered from an {@link ICCLConfiguration}, once {@link #init(ICCLConfiguration)}
 * has read it.
 */
abstract class SettingsProperties
{
    static final SDSCategory CONFIG = new SDSCategory("Config", null);

    private volatile ICCLConfiguration m_configuration;
    private volatile Throwable m_failure;

    /**
     * Reads the configuration and answers from it from now on. A configuration that cannot be
     * read is logged; every property read then fails with a {@link PropertiesException}.
     */
    public void init(ICCLConfiguration configuration)
    {
        if (configuration == null)
        {
            m_configuration = null;
            m_failure = new IllegalArgumentException("no configuration given");
            SDSLogger.getLogger(CONFIG).log(SDSLevel.ERROR, m_failure);
            return;
        }
        try
        {
            configuration.init();
            m_configuration = configuration;
            m_failure = null;
        }
        catch (CCLConfigurationException e)
        {
            m_configuration = null;
            m_failure = e;
            SDSLogger.getLogger(CONFIG).log(SDSLevel.ERROR, e);
        }
    }

    /**
     * @return the value of the property, or null when the settings do not name it
     * @throws PropertiesException when no configuration has been read
     */
    public String getProperty(String key) throws PropertiesException
    {
        ICCLConfiguration configuration = m_configuration;
        if (configuration == null)
        {
            Throwable cause = (m_failure != null) ? m_failure
                : new IllegalStateException(getClass().getSimpleName() + " is not initialised");
            throw new PropertiesException(I18NCode.MSG_CONFIG_PROPERTY_EXCP, new Object[] { key, cause.getMessage() }, cause);
        }
        return configuration.getProperty(key);
    }
}
