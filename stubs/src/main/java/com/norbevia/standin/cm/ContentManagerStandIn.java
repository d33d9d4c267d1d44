// Stand-in for the platform's content manager service: registers the in-memory content store with the service locator.
package com.norbevia.standin.cm;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.logging.Logger;

import com.norbevia.cclcfgapi.ICCLConfiguration;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.Output;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.ports.IClientBase;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.sun.net.httpserver.HttpExchange;

/**
 * The content manager of the stand-in installation: one in-memory store, loaded at start from
 * the content file the setting {@code contentStore.file} names (none: the store holds only its
 * root folders), whose ports {@link Client} hands out.
 */
public final class ContentManagerStandIn {

    /** The setting naming the content file; a relative path is taken from the working directory. */
    public static final String CONTENT_FILE = "contentStore.file";

    /** The store registered last, which {@link #view} reads. */
    private static volatile ContentStore current;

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
        current = store;
        Client.instance().register(Client.ServiceEnum.CONTENT_MANAGER_SERVICE, new Client.PortFactory() {
            public IClientBase createPort(JobBiBusHeaders headers) {
                return new ContentManagerPort(store, headers);
            }
        });
    }

    /**
     * Shows an output as the gateway does: GET {@code ?searchPath=<path>} answers the data of the
     * one output the path selects (a storeID or absolute path; there is no caller, so no ~ or ~~).
     */
    public static void view(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "text/plain; charset=utf-8";
        byte[] body;
        String query = exchange.getRequestURI().getRawQuery();
        String path = query == null || !query.startsWith("searchPath=") ? null
                : URLDecoder.decode(query.substring("searchPath=".length()), "UTF-8");
        if (!"GET".equals(exchange.getRequestMethod()) || path == null) {
            status = 400;
            body = "Ask GET ?searchPath=<the search path of an output>\n".getBytes("UTF-8");
        } else {
            BaseClass[] found;
            String problem = "No output's data at " + path;
            try {
                found = current == null ? new BaseClass[0]
                        : current.query(path, new PropEnum[] { PropEnum.format, PropEnum.data }, null, null, null);
            } catch (IllegalArgumentException e) {
                found = null;
                status = 400;
                problem = e.getMessage();
            }
            if (found != null && (found.length != 1 || !(found[0] instanceof Output)
                    || ((Output) found[0]).getData() == null)) {
                status = 404;
            }
            if (status == 200) {
                Output output = (Output) found[0];
                String format = output.getFormat() == null ? null : output.getFormat().getValue();
                type = "HTML".equals(format) ? "text/html; charset=utf-8"
                        : "XML".equals(format) ? "text/xml; charset=utf-8" : "application/octet-stream";
                body = output.getData().getValue();
            } else {
                body = (problem + "\n").getBytes("UTF-8");
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
