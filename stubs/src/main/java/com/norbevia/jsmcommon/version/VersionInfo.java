// Stand-in for the platform's manifest-reading base class VersionInfo (jsmcommon version).
package com.norbevia.jsmcommon.version;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.security.CodeSource;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Base of a component's version information. The subclass says which jar holds the component
 * ({@link #initialise()}, usually through {@link #searchClassLoader(String)}); the helpers here
 * read that jar's manifest.
 */
public abstract class VersionInfo implements IVersionInfo
{
    /** The manifest header holding the build date. */
    private static final Attributes.Name BUILD_DATE = new Attributes.Name("Build-Date");

    protected VersionInfo()
    {
    }

    /**
     * Opens the component's jar.
     *
     * @return the jar, or null when it cannot be found or opened
     */
    protected abstract JarFile initialise();

    /**
     * Finds a jar of the given file name on the class path: first the jar this class was loaded
     * from, then the entries of the "java.class.path" system property.
     *
     * @param jarName a file name such as "agentservice.jar"
     * @return the jar's absolute path; the name itself (relative to the working directory) when
     *         no class path entry has that name
     */
    protected String searchClassLoader(String jarName)
    {
        try
        {
            CodeSource source = getClass().getProtectionDomain().getCodeSource();
            URL location = (source == null) ? null : source.getLocation();
            if (location != null && "file".equals(location.getProtocol()))
            {
                File file = new File(location.toURI());
                if (file.isFile() && file.getName().equals(jarName))
                    return file.getAbsolutePath();
            }
        }
        catch (Exception e)
        {
            // No usable code source; fall back to the class path.
        }

        String classPath = System.getProperty("java.class.path", "");
        StringTokenizer entries = new StringTokenizer(classPath, File.pathSeparator);
        while (entries.hasMoreTokens())
        {
            File file = new File(entries.nextToken());
            if (file.getName().equals(jarName) && file.isFile())
                return file.getAbsolutePath();
        }
        return jarName;
    }

    /**
     * Reads a header of the component's jar manifest: from the section of the given entry path
     * (with or without a trailing "/"), else from the main section.
     *
     * @param component the entry path of the component in the jar, e.g. "com/norbevia/asv"
     * @param keyName   the header
     * @return the value, or null when the jar, the manifest or the header is missing
     */
    protected String getManifestValue(String component, Attributes.Name keyName)
    {
        JarFile jar = initialise();
        if (jar == null)
            return null;
        try
        {
            Manifest manifest = jar.getManifest();
            if (manifest == null)
                return null;
            String value = null;
            if (component != null)
            {
                Attributes section = manifest.getAttributes(component);
                if (section == null)
                    section = manifest.getAttributes(component.endsWith("/") ? component : component + "/");
                if (section != null)
                    value = section.getValue(keyName);
            }
            if (value == null)
                value = manifest.getMainAttributes().getValue(keyName);
            return value;
        }
        catch (IOException e)
        {
            return null;
        }
        finally
        {
            try
            {
                jar.close();
            }
            catch (IOException e)
            {
                // nothing more to do
            }
        }
    }

    /** The "Build-Date" header of the component, or null. */
    protected String getBuildDate(String component)
    {
        return getManifestValue(component, BUILD_DATE);
    }

    /**
     * Picks one part of a dotted version number: getBuildComposite("11.1.7", MAJOR_VERSION) is
     * 11. Only the leading digits of the part count ("0-SNAPSHOT" gives 0).
     *
     * @return the part as a number, or 0 when the version is null or has no such numeric part
     */
    protected int getBuildComposite(String buildNumber, BuildComposite composite)
    {
        if (buildNumber == null || composite == null)
            return 0;
        String[] parts = buildNumber.trim().split("\\.");
        int index = composite.getPosition();
        if (index >= parts.length)
            return 0;
        String part = parts[index];
        int end = 0;
        while (end < part.length() && Character.isDigit(part.charAt(end)))
            end++;
        if (end == 0 || end > 9)
            return 0;
        return Integer.parseInt(part.substring(0, end));
    }
}
