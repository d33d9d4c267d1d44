// Stand-in for the platform's exception of the task queue's store.
package com.norbevia.jsmcommon.tse;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;

/**
 * The task queue could not do what it was asked.
 */
public class TaskPersistLayerException extends LocalizableException {

    private static final long serialVersionUID = 1L;

    /** Message key of a task queue failure; its text is the reason ({0}). */
    private static final I18NCode TSE_ERROR = new I18NCode("TSE_ERROR", "Server");

    private final String reason;

    public TaskPersistLayerException(String reason) {
        super(TSE_ERROR, new Object[] { reason });
        this.reason = reason;
    }

    /** The reason, as the task queue gave it. */
    @Override
    public String getMessage() {
        return reason;
    }
}
