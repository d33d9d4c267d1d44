// Stand-in for the platform's client port of the content manager service.
package com.norbevia.jsmcommon.soap.client.ports;

import com.norbevia.developer.schemas.bibus._3.AddOptions;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.DeleteOptions;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryOptions;
import com.norbevia.developer.schemas.bibus._3.QueryReply;
import com.norbevia.developer.schemas.bibus._3.QueryRequest;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.Sort;
import com.norbevia.developer.schemas.bibus._3.UpdateOptions;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import org.apache.axis.attachments.AttachmentPart;

/**
 * The content manager: the store of the platform's objects, addressed by search paths.
 */
public interface ContentManagerServiceClientPort extends IClientBase {

    /** The objects the search path selects, with the asked properties; sort and options may be null. */
    BaseClass[] query(String searchPath, PropEnum[] properties, Sort[] sortBy, QueryOptions options)
            throws EMFSecurityException, SDKClientException;

    /** The first object the request selects, or null when it selects none. */
    BaseClass query(QueryRequest request) throws EMFSecurityException, SDKClientException;

    /** One reply per request, in the order of the requests. */
    QueryReply[] queryMultiple(QueryRequest[] requests) throws EMFSecurityException, SDKClientException;

    /** Adds the objects under the parent object; returns the added objects. */
    BaseClass[] add(SearchPathSingleObject parentPath, BaseClass[] objects, AddOptions options)
            throws EMFSecurityException, SDKClientException;

    /** Adds one object under the parent path; returns it with the properties the options ask back. */
    BaseClass add(String parentPath, BaseClass object, AddOptions options)
            throws EMFSecurityException, SDKClientException;

    /** Sends a MIME attachment with the next add; the object's data refers to it by content id. */
    void addAttachment(AttachmentPart attachment) throws EMFSecurityException, SDKClientException;

    /** Updates the given properties of the objects (found by their search paths); returns them. */
    BaseClass[] update(BaseClass[] objects, UpdateOptions options) throws EMFSecurityException, SDKClientException;

    /** Deletes the objects; returns how many objects were deleted. */
    Integer delete(BaseClass[] objects, DeleteOptions options) throws EMFSecurityException, SDKClientException;
}
