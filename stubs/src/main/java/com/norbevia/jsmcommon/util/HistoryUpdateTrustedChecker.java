// Stand-in for the platform's jsmcommon check whether history updates need a trusted request (HistoryUpdateTrustedChecker).
package com.norbevia.jsmcommon.util;

import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryOptions;
import com.norbevia.developer.schemas.bibus._3.Sort;
import com.norbevia.jsmcommon.security.AuthenticatorFactory;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;

/**
 * Decides whether the service must add history details with a trusted (signed) request: it
 * must when the user it runs for may not write to the history location.
 */
public class HistoryUpdateTrustedChecker {

    private final JobBiBusHeaders m_headers;

    /**
     * @param header the header of the user the history is written for
     */
    public HistoryUpdateTrustedChecker(BiBusHeader header) {
        m_headers = new JobBiBusHeaders(header);
    }

    /**
     * Asks the content manager, as the user, for the permissions on the history location.
     *
     * @return true when the user lacks the write permission there (or cannot see the location),
     *         so the update must be trusted; false when the user may write
     */
    public boolean determineTrustedFlagState(String historySearchPath) throws EMFSecurityException, SDKClientException {
        if (historySearchPath == null) {
            return true;
        }
        ContentManagerServiceClientPort contentManager = Client.instance().getContentManagerServiceClient(m_headers);
        try {
            BaseClass[] found = contentManager.query(historySearchPath,
                    new PropEnum[] { PropEnum.searchPath, PropEnum.permissions }, new Sort[0], new QueryOptions());
            BaseClass location = ObjectModelUtil.getBaseClass(found, 0);
            return !AuthenticatorFactory.getInstance().hasPermission(location, "write");
        } finally {
            contentManager.close();
        }
    }
}
