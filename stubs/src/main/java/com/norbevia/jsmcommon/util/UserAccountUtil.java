// Stand-in for the platform's jsmcommon reader of the requesting user's account (UserAccountUtil).
package com.norbevia.jsmcommon.util;

import com.norbevia.developer.schemas.bibus._3.BaseClass;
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
 * The account of the user a request runs for, read from the content manager.
 */
public class UserAccountUtil {

    /** Search path of the account of the user the request is signed in as. */
    private static final String CURRENT_ACCOUNT = "~";

    /** The name given when the request's user has no account (anonymous access). */
    private static final String ANONYMOUS = "Anonymous";

    private final JobBiBusHeaders m_headers;

    public UserAccountUtil(JobBiBusHeaders headers) {
        m_headers = headers;
    }

    /**
     * The account is the one the header's CAM credential path names, else the account of the
     * signed-in user ("~").
     *
     * @return the account's name; the credential path when the account cannot be read;
     *         "Anonymous" when the request names no user and the content manager knows none
     */
    public String getUserName() {
        String credentialPath = credentialPath();
        String accountPath = credentialPath != null ? credentialPath : CURRENT_ACCOUNT;
        ContentManagerServiceClientPort contentManager = Client.instance().getContentManagerServiceClient(m_headers);
        try {
            BaseClass[] found = contentManager.query(accountPath,
                    new PropEnum[] { PropEnum.defaultName, PropEnum.searchPath }, new Sort[0], new QueryOptions());
            BaseClass account = ObjectModelUtil.getBaseClass(found, 0);
            if (account != null && account.getDefaultName() != null && account.getDefaultName().getValue() != null) {
                return account.getDefaultName().getValue();
            }
        } catch (EMFSecurityException e) {
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.DEBUG, e);
        } catch (SDKClientException e) {
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.DEBUG, e);
        } finally {
            contentManager.close();
        }
        return credentialPath != null ? credentialPath : ANONYMOUS;
    }

    private String credentialPath() {
        BiBusHeader header = m_headers == null ? null : m_headers.getBiBusHeader();
        if (header == null || header.getCAM() == null) {
            return null;
        }
        String path = header.getCAM().getCAMCredentialPath();
        return path == null || path.trim().length() == 0 ? null : path;
    }
}
