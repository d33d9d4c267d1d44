// Stand-in for the platform's content manager service: registers the in-memory content store with the service locator.
package com.norbevia.standin.cm;

import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

import com.norbevia.cclcfgapi.ICCLConfiguration;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.ports.IClientBase;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;

/**
 * The content manager of the stand-in installation: one in-memory store, loaded at start from
 * the content file the setting {@code contentStore.file} names (none: the store holds only its
 * root folders), whose ports {@link Client} hands out.
 */
public final class ContentManagerStandIn {

    /** The setting naming the content file; a relative path is taken from the working directory. */
    public static final String CONTENT_FILE = "contentStore.file";

    private ContentManagerStandIn() {
    }

    /**
     * Loads the content file and makes the store the content manager service's.
     *
     * @throws IOException when the named content file cannot be read or loaded
     */
    public static void register(ICCLConfiguration settings) throws IOException {
        final ContentStore store = new ContentStore();
        String fileName = settings.getProperty(CONTENT_FILE);
        if (fileName != null && fileName.trim().length() > 0) {
            File file = new File(fileName.trim());
            int count = ContentLoader.load(file, store);
            SDSLogger.getLogger(ContentManagerPort.CATEGORY);
            Logger.getLogger("sds." + ContentManagerPort.CATEGORY.getName()).info(
                    "Content manager: " + count + " object(s) loaded from " + file);
        }
        Client.instance().register(Client.ServiceEnum.CONTENT_MANAGER_SERVICE, new Client.PortFactory() {
            public IClientBase createPort(JobBiBusHeaders headers) {
                return new ContentManagerPort(store, headers);
            }
        });
    }
}
