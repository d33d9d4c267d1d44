// Stand-in for the platform's content manager service as one caller's client port sees it.
package com.norbevia.standin.cm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

import org.apache.axis.attachments.AttachmentPart;

import com.norbevia.developer.schemas.bibus._3.AddOptions;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.DeleteOptions;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryOptions;
import com.norbevia.developer.schemas.bibus._3.QueryReply;
import com.norbevia.developer.schemas.bibus._3.QueryRequest;
import com.norbevia.developer.schemas.bibus._3.RefProp;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.Sort;
import com.norbevia.developer.schemas.bibus._3.UpdateOptions;
import com.norbevia.jsmcommon.logging.SDSCategory;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;

/**
 * A port of the content manager stand-in for the caller the headers name (the account their
 * CAM credential path names is the caller's ~ and ~~). Every request goes to the shared
 * {@link ContentStore}; a request the store cannot serve (a malformed path, a missing parent,
 * a name taken) fails with an {@link SDKClientException}. Changes are logged one line each,
 * saying whether the request was signed.
 */
class ContentManagerPort implements ContentManagerServiceClientPort {

    static final SDSCategory CATEGORY = new SDSCategory("ContentManager", null);

    private final ContentStore store;
    private final String caller;
    private final Map<String, byte[]> attachments = new HashMap<String, byte[]>();
    private SDSCategory category = CATEGORY;
    private String signer;
    private boolean closed;

    ContentManagerPort(ContentStore store, JobBiBusHeaders headers) {
        this.store = store;
        BiBusHeader header = headers == null ? null : headers.getBiBusHeader();
        String credential = header == null || header.getCAM() == null ? null : header.getCAM().getCAMCredentialPath();
        this.caller = credential == null || credential.trim().length() == 0 ? null : SearchPath.accountID(credential);
    }

    public BaseClass[] query(String searchPath, PropEnum[] properties, Sort[] sortBy, QueryOptions options)
            throws SDKClientException {
        String signed = request();
        try {
            BaseClass[] found = store.query(searchPath, properties, sortBy, refProps(options), caller);
            log(Level.FINE, "query " + searchPath + ": " + found.length + " object(s)" + signed);
            return found;
        } catch (IllegalArgumentException e) {
            throw fault(e);
        }
    }

    public BaseClass query(QueryRequest request) throws SDKClientException {
        String signed = request();
        try {
            BaseClass[] found = queryOne(request);
            log(Level.FINE, "query " + request.getSearch() + ": " + found.length + " object(s)" + signed);
            return found.length == 0 ? null : found[0];
        } catch (IllegalArgumentException e) {
            throw fault(e);
        }
    }

    public QueryReply[] queryMultiple(QueryRequest[] requests) throws SDKClientException {
        String signed = request();
        try {
            QueryReply[] replies = new QueryReply[requests == null ? 0 : requests.length];
            for (int i = 0; i < replies.length; i++) {
                replies[i] = new QueryReply();
                replies[i].setQueryResult(queryOne(requests[i]));
                log(Level.FINE, "query " + requests[i].getSearch() + ": " + replies[i].getQueryResult().length
                        + " object(s)" + signed);
            }
            return replies;
        } catch (IllegalArgumentException e) {
            throw fault(e);
        }
    }

    public BaseClass[] add(SearchPathSingleObject parentPath, BaseClass[] objects, AddOptions options)
            throws SDKClientException {
        String signed = request();
        try {
            String parent = parentPath == null ? null : parentPath.get_value();
            BaseClass[] added = new BaseClass[objects == null ? 0 : objects.length];
            for (int i = 0; i < added.length; i++) {
                added[i] = addOne(parent, objects[i], options, signed);
            }
            return added;
        } finally {
            attachments.clear();
        }
    }

    public BaseClass add(String parentPath, BaseClass object, AddOptions options) throws SDKClientException {
        String signed = request();
        try {
            return addOne(parentPath, object, options, signed);
        } finally {
            attachments.clear();
        }
    }

    /** Keeps the attachment's content (decoded when sent gzip-encoded) for the next add. */
    public void addAttachment(AttachmentPart attachment) throws SDKClientException {
        checkOpen();
        try {
            InputStream in = attachment.getDataHandler().getInputStream();
            String[] encoding = attachment.getMimeHeader("Content-Encoding");
            if (encoding != null && encoding.length > 0 && "gzip".equalsIgnoreCase(encoding[0].trim())) {
                in = new GZIPInputStream(in);
            }
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                content.write(buffer, 0, n);
            }
            in.close();
            attachments.put(ContentStore.contentID(attachment.getContentId()), content.toByteArray());
        } catch (IOException e) {
            throw new SDKClientException("The attachment cannot be read: " + e.getMessage(), e);
        } catch (javax.xml.soap.SOAPException e) {
            throw new SDKClientException("The attachment cannot be read: " + e.getMessage(), e);
        }
    }

    public BaseClass[] update(BaseClass[] objects, UpdateOptions options) throws SDKClientException {
        String signed = request();
        try {
            BaseClass[] updated = store.update(objects, options == null ? null : options.getReturnProperties(), caller);
            for (int i = 0; i < objects.length; i++) {
                log(Level.INFO, "updated " + describe(objects[i]) + signed);
            }
            return updated;
        } catch (IllegalArgumentException e) {
            throw fault(e);
        }
    }

    public Integer delete(BaseClass[] objects, DeleteOptions options) throws SDKClientException {
        String signed = request();
        try {
            int removed = store.delete(objects, options != null && options.isRecursive(), caller);
            StringBuilder paths = new StringBuilder();
            for (int i = 0; objects != null && i < objects.length; i++) {
                paths.append(i == 0 ? "" : ", ").append(describe(objects[i]));
            }
            log(Level.INFO, "deleted " + removed + " object(s) at " + paths + signed);
            return Integer.valueOf(removed);
        } catch (IllegalArgumentException e) {
            throw fault(e);
        }
    }

    public void signNextRequest(String signer) {
        this.signer = signer;
    }

    public void setLogCategory(SDSCategory category) {
        this.category = category == null ? CATEGORY : category;
    }

    public String getPortName() {
        return "contentManagerService";
    }

    public void close() {
        closed = true;
        attachments.clear();
    }

    private BaseClass addOne(String parentPath, BaseClass object, AddOptions options, String signed)
            throws SDKClientException {
        try {
            BaseClass added = store.add(parentPath, object, options == null ? null : options.getReturnProperties(),
                    attachments, caller);
            String at = added.getSearchPath() == null ? "" : " " + added.getSearchPath().getValue();
            log(Level.INFO, "added " + ContentStore.classOf(object) + at + " under " + parentPath + signed);
            return added;
        } catch (IllegalArgumentException e) {
            throw fault(e);
        }
    }

    private BaseClass[] queryOne(QueryRequest request) {
        if (request == null) {
            throw new IllegalArgumentException("A query request is missing.");
        }
        return store.query(request.getSearch(), request.getProperties(), request.getSortBy(),
                refProps(request.getOptions()), caller);
    }

    /** Starts a request: the port must be open; the signature, if any, is used up by it. */
    private String request() throws SDKClientException {
        checkOpen();
        String signed = signer == null ? "" : " (signed by " + signer + ")";
        signer = null;
        return signed;
    }

    private void checkOpen() throws SDKClientException {
        if (closed) {
            throw new SDKClientException("The content manager port is closed.");
        }
    }

    private static RefProp[] refProps(QueryOptions options) {
        return options == null ? null : options.getRefProps();
    }

    private static String describe(BaseClass object) {
        if (object == null) {
            return "(none)";
        }
        if (object.getSearchPath() != null && object.getSearchPath().getValue() != null) {
            return object.getSearchPath().getValue();
        }
        return object.getStoreID() == null || object.getStoreID().getValue() == null ? "(no path)"
                : "storeID('" + object.getStoreID().getValue().get_value() + "')";
    }

    private SDKClientException fault(IllegalArgumentException e) {
        log(Level.FINE, "refused: " + e.getMessage());
        return new SDKClientException(e.getMessage(), e);
    }

    private void log(Level level, String text) {
        SDSLogger.getLogger(category); // sets up the sds log output
        Logger.getLogger("sds." + category.getName()).log(level, "Content manager: " + text);
    }
}
