// Stand-in for the platform's asynchronous conversations of a service: requests whose replies are kept until released.
package com.norbevia.standin.reports;

import java.util.IdentityHashMap;
import java.util.Map;

import org.apache.axis.attachments.AttachmentPart;

import com.norbevia.developer.schemas.bibus._3.AsynchDetail;
import com.norbevia.developer.schemas.bibus._3.AsynchReply;
import com.norbevia.developer.schemas.bibus._3.AsynchReplyStatusEnum;
import com.norbevia.developer.schemas.bibus._3.AsynchRequest;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.jsmcommon.soap.client.SDKClientException;

/**
 * The open conversations of one service. The stand-ins do their work at once, so a request is
 * answered "complete" with its result and stays open (its result kept for wait and getOutput)
 * until it is released; a request with nothing to keep is answered "conversationComplete" and
 * is not kept. A conversation is known by its primary request object.
 */
final class Conversations {

    /** The result of a request: the details of its reply and the attachments that came with it. */
    static final class Result {
        final AsynchReply reply;
        final AttachmentPart[] attachments;

        Result(AsynchReply reply, AttachmentPart[] attachments) {
            this.reply = reply;
            this.attachments = attachments;
        }
    }

    private final Map<AsynchRequest, Result> open = new IdentityHashMap<AsynchRequest, Result>();

    /** The primary request of a new conversation about the object (may be null) with these values. */
    static AsynchRequest request(SearchPathSingleObject objectPath, ParameterValue[] parameters, Option[] options) {
        AsynchRequest request = new AsynchRequest();
        request.setObjectPath(objectPath);
        request.setParameters(parameters);
        request.setOptions(options);
        return request;
    }

    /** A "complete" reply; the conversation stays open, with its result, until it is released. */
    Result complete(AsynchRequest request, AsynchDetail[] details, AttachmentPart[] attachments) {
        Result result = new Result(reply(request, AsynchReplyStatusEnum.complete, details),
                attachments != null ? attachments : new AttachmentPart[0]);
        synchronized (open) {
            open.put(request, result);
        }
        return result;
    }

    /** A "conversationComplete" reply: nothing is kept. */
    static Result closed(AsynchRequest request, AsynchDetail[] details) {
        return new Result(reply(request, AsynchReplyStatusEnum.conversationComplete, details), new AttachmentPart[0]);
    }

    /** The result of the open conversation of the request. */
    Result find(AsynchRequest request) throws SDKClientException {
        synchronized (open) {
            Result result = request == null ? null : open.get(request);
            if (result == null) {
                throw new SDKClientException("There is no open conversation of this request (it ended or was released).");
            }
            return result;
        }
    }

    /** Ends the conversation of the request; a conversation that already ended is left as it is. */
    void release(AsynchRequest request) {
        synchronized (open) {
            open.remove(request);
        }
    }

    private static AsynchReply reply(AsynchRequest request, AsynchReplyStatusEnum status, AsynchDetail[] details) {
        AsynchReply reply = new AsynchReply();
        reply.setPrimaryRequest(request);
        reply.setStatus(status);
        reply.setDetails(details != null ? details : new AsynchDetail[0]);
        return reply;
    }
}
