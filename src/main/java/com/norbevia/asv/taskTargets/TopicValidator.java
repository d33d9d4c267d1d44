/*
 * Reports an error on the shared handler for each constant memo topic whose reference is not among
 * the expressions of the agent's result metadata. validate first gathers those expressions into a
 * set, then tests each memo topic against it. Topics whose name does not parse as constant are
 * never checked, and results are seen only through the handler.
 */
package com.norbevia.asv.taskTargets;

import com.norbevia.asv.i18n.AsvI18NCode;
import com.norbevia.asv.resultset.MetadataItem;
import com.norbevia.asv.resultset.ResultSet;
import com.norbevia.asv.resultset.ResultSetLinePieces;
import com.norbevia.asv.resultset.ResultSetTopic;
import com.norbevia.developer.schemas.bibus._3.SeverityEnum;
import com.norbevia.jsmcommon.i18n.I18NMessage;
import com.norbevia.jsmcommon.util.ValidationResultHandler;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

public class TopicValidator {
    private ResultSet m_agentResultSet;
    private Collection m_memoTopics;
    private ValidationResultHandler m_validationHandler;

    public TopicValidator(ResultSet agentResultSet,
            Collection memoTopics,
            ValidationResultHandler validationHandler) {
        m_agentResultSet = agentResultSet;
        m_memoTopics = memoTopics;
        m_validationHandler = validationHandler;
    }

    public void validate() {
        // build the list of topicIDs from the agent results
        HashSet agentTopics = new HashSet();
        Iterator metaDataIter = m_agentResultSet.getMetadata();
        while (metaDataIter.hasNext()) {
            MetadataItem item = (MetadataItem) metaDataIter.next();
            if (item != null) {
                // Null metadata items are skipped, and duplicate expressions collapse into one set
                // entry.
                agentTopics.add(item.expression());
            }
        }

        // run through each topic of the delivery content, looking
        // for ones that is a constant value and not part of the agent
        Iterator memoTopicsIter = m_memoTopics.iterator();
        while (memoTopicsIter.hasNext()) {
            // The cast requires every element of the memo topic collection to be a ResultSetTopic.
            ResultSetTopic memoTopic = (ResultSetTopic) memoTopicsIter.next();
            ResultSetLinePieces memoTopicPieces = new ResultSetLinePieces(memoTopic.name());
            if (memoTopicPieces.isConstant()) {
                // The lookup relies on equals between the reference and the stored expressions,
                // and there is one error per unmatched entry, so a topic listed twice gives two
                // errors.
                if (!agentTopics.contains(memoTopic.reference())) {
                    m_validationHandler.addValidationMessage(new I18NMessage(
                            AsvI18NCode.MSG_AGS_UNKNOWN_TOPIC,
                            new Object[]{memoTopic.name()},
                            SeverityEnum.error));
                }
            }
        }
    }
}
