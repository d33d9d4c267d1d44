// Stand-in for the platform's jsmcommon data size limits (DataSizeChecker).
package com.norbevia.jsmcommon.util;

import java.math.BigInteger;

import com.norbevia.jsmcommon.property.CRNProperties;

/**
 * The size limits the agent service applies to data it reads and sends, taken from the
 * settings.
 */
public final class DataSizeChecker {

    /** Setting: the most bytes of output data an agent condition reads from the content store. */
    private static final String AGENT_CONDITION_DATA_SIZE = "asv.condition.maxDataBytes";

    /** Setting: the most bytes an e-mail attachment or body part may have. */
    private static final String ATTACHMENT_SIZE = "asv.attachment.maxBytes";

    /** Default condition data limit: 16 MB. */
    private static final int DEFAULT_AGENT_CONDITION_DATA_SIZE = 16 * 1024 * 1024;

    /** Default attachment limit: 5 MB. */
    private static final int DEFAULT_ATTACHMENT_SIZE = 5 * 1024 * 1024;

    private DataSizeChecker() {
    }

    /**
     * @return the most bytes of data an agent condition asks the content store for
     */
    public static BigInteger getAgentConditionDataSize() {
        return BigInteger.valueOf(CRNProperties.getInstance().getIntProperty(AGENT_CONDITION_DATA_SIZE,
                DEFAULT_AGENT_CONDITION_DATA_SIZE));
    }

    /**
     * @return whether an attachment of this many bytes may be sent
     */
    public static boolean isAttachmentSizeOKASV(int size) {
        return size >= 0 && size <= CRNProperties.getInstance().getIntProperty(ATTACHMENT_SIZE, DEFAULT_ATTACHMENT_SIZE);
    }
}
