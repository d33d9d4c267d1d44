// Stand-in for the platform's component version interface IVersionInfo (jsmcommon version).
package com.norbevia.jsmcommon.version;

import java.util.jar.Attributes;

/**
 * The version of a component, read from the manifest of the component's jar. Log categories
 * carry one, so that service start and stop lines can name the version.
 */
public interface IVersionInfo
{
    /** A header of the component's manifest section, e.g. Implementation-Version; null if absent. */
    String getManifestValue(Attributes.Name keyName);

    /** The component's build date as the manifest states it; null if absent. */
    String getBuildDate();
}
