// Stand-in for the platform's jsmcommon reader of run histories (CommonHistoryHelper).
package com.norbevia.jsmcommon.util;

import java.util.ArrayList;
import java.util.List;

import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BaseHistoryDetail;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryOptions;
import com.norbevia.developer.schemas.bibus._3.Sort;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;

/**
 * Reads run histories (history objects and their details) from the content manager. A failed
 * read is logged and yields nothing.
 */
public final class CommonHistoryHelper {

    private static final PropEnum[] HISTORY_PROPS = new PropEnum[] { PropEnum.searchPath, PropEnum.storeID,
            PropEnum.objectClass, PropEnum.status, PropEnum.eventID, PropEnum.ownerEventID, PropEnum.parent };

    private static final PropEnum[] DETAIL_PROPS = new PropEnum[] { PropEnum.searchPath, PropEnum.storeID,
            PropEnum.objectClass, PropEnum.defaultName, PropEnum.creationTime, PropEnum.options, PropEnum.parameters };

    private CommonHistoryHelper() {
    }

    /**
     * Reads the history objects the search path finds, as the header's user, and logs (trace,
     * debug level) how many there are and where they are.
     */
    public static void getHistoryFromCM(String historySearchPath, BiBusHeader header) {
        BaseClass[] histories = query(historySearchPath, HISTORY_PROPS, header);
        SDSLogger logger = SDSLogger.getLogger(JSMCommonCategory.TRACE);
        logger.debug(histories.length + " history object(s) at " + historySearchPath);
        for (int i = 0; i < histories.length; i++) {
            logger.debug("  " + ObjectModelUtil.getSearchPath(histories[i]));
        }
    }

    /**
     * @param historySearchPath the search path of one history object
     * @return the history details held by that history, in the order the content manager gives
     *         them; empty when there are none or they cannot be read
     */
    public static BaseHistoryDetail[] getHistoryDetailsFromCM(String historySearchPath, BiBusHeader header) {
        List<BaseHistoryDetail> details = new ArrayList<BaseHistoryDetail>();
        if (historySearchPath != null) {
            BaseClass[] children = query(historySearchPath + "/*", DETAIL_PROPS, header);
            for (int i = 0; i < children.length; i++) {
                if (children[i] instanceof BaseHistoryDetail) {
                    details.add((BaseHistoryDetail) children[i]);
                }
            }
        }
        return details.toArray(new BaseHistoryDetail[details.size()]);
    }

    private static BaseClass[] query(String searchPath, PropEnum[] properties, BiBusHeader header) {
        if (searchPath == null) {
            return new BaseClass[0];
        }
        ContentManagerServiceClientPort contentManager = Client.instance().getContentManagerServiceClient(new JobBiBusHeaders(header));
        try {
            BaseClass[] found = contentManager.query(searchPath, properties, new Sort[0], new QueryOptions());
            return found != null ? found : new BaseClass[0];
        } catch (EMFSecurityException e) {
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.WARN, e);
        } catch (SDKClientException e) {
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.WARN, e);
        } finally {
            contentManager.close();
        }
        return new BaseClass[0];
    }
}
