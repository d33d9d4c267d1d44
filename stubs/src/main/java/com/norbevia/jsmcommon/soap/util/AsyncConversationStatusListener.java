// Stand-in for the platform's AsyncConversationStatusListener: told about an asynchronous conversation's replies and cancel.
package com.norbevia.jsmcommon.soap.util;

import com.norbevia.developer.schemas.bibus._3.AsynchReply;
import com.norbevia.developer.schemas.bibus._3.AsynchReplyStatusEnum;
import com.norbevia.jsmcommon.i18n.LocalizableException;

public interface AsyncConversationStatusListener
{
    /** Each reply of the conversation, with its status. */
    void updateConversationStatus(AsynchReply reply, AsynchReplyStatusEnum status) throws LocalizableException;

    /** The conversation was cancelled. */
    void onConversationCancel();
}
