package com.norbevia.asv;

import com.norbevia.jsmcommon.version.BuildComposite;
import com.norbevia.jsmcommon.version.IVersionInfo;
import com.norbevia.jsmcommon.version.VersionInfo;

import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

/**
 * This provides access to the Implementation-Version extracted from the agentservice.jar's manifest.
 *
 */
public class ASVVersionInfo extends VersionInfo
{
    /**
     * The singleton of this class
     */
    private static IVersionInfo m_instance = new ASVVersionInfo ();

    /**
     * An Integer representation of the major version, returned by getBuild
     */
    private static Integer mBuildInteger = null;

    /**
     * The component id of the agent service
     */
    public final static String COMPONENT_ID = "ASV";

    /**
     * The path of the component in the Agent Service jar.
     */
    private final static String COMPONENT = "com/norbevia/asv";

    /**
     * The name of the jar file for the Agent Service.
     */
    private final static String JAR_FILE = "agentservice.jar";

    /**
     * ctor for the ASVVersionInfo.  It will also initialise the mBuildInteger.
     */
    private ASVVersionInfo ()
    {
        // This sets the static mBuildInteger, so building any instance overwrites the value every
        // caller of getBuild sees.
        mBuildInteger = new Integer(getBuildComposite(BuildComposite.MAJOR_VERSION));
    }

    /**
     * returns the singleton of this class, the instance of the class.
     * @return instance of the class
     */
    public static IVersionInfo instance()
    {
        return m_instance;
    }
 
    /**
     * Returns the build version as an Integer
     *
     * @return the build as an Integer
     */
    public static Integer getBuild()
    {
        // if the build is null, we will reset the instance
        if (null == mBuildInteger)
            m_instance = new ASVVersionInfo();
        return mBuildInteger;
    }

    /**
     * Opens the agent service jar and returns the Bibus JarFile.  If the jar file is not found, null is returned.
     *
     * @return jar A Bibus JarFile representation of the contents of the agentservice.jar.
     */
    protected JarFile initialise()
    {
        // If opening the jar throws IOException, the exception is dropped and null is returned, so
        // callers must handle a null JarFile.
        String jarPath = searchClassLoader(JAR_FILE);
        JarFile jar = null;
        try
        {
            jar = new JarFile(jarPath);
        }
        catch (IOException ioe)
        {
        }
        return jar;
    }

    /**
     * Returns the manifest attribute
     *
     * @param keyName The Name object representing the key of the implementation-version header entry
     * @return The implementation-version header as a String
     */
    public String getManifestValue(Attributes.Name keyName)
    {
        // The lookup is scoped to the com/norbevia/asv component path rather than to the whole
        // manifest.
        return super.getManifestValue(COMPONENT, keyName);
    }
    
    /**
	 * Gets the build date value
	 * 
	 * @return BuildDate header as a String
	 */
	public String getBuildDate() {
		return super.getBuildDate(COMPONENT);
	}
	
    
    public int getBuildComposite(BuildComposite bc)
    {
    	// The composite, such as the major version, is taken from this component's
    	// Implementation-Version header.
    	String buildNumber = getManifestValue(Attributes.Name.IMPLEMENTATION_VERSION);
    	return super.getBuildComposite(buildNumber, bc);
    }
}
