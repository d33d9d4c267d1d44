// Stand-in part of the report data service stand-in: finds a version's saved output in the content manager.
package com.norbevia.standin.rds;

import com.ibm.www.xmlns.prod.cognos.rds.types._201310.CCSGeneralFault;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.DocumentContent;
import com.norbevia.developer.schemas.bibus._3.Output;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;

/**
 * The saved output a report data request reads: the version must be a child of the source; of
 * its document contents (those of the burst key, if one is given) the one in XML form whose locale
 * is the content locale (else the first of the same language) holds, in its output, the data.
 */
final class SavedOutput {

    /** The form of the document content that holds the data (the XML dataset). */
    static final String FORMAT = "XML";

    private SavedOutput() {
    }

    static byte[] read(ContentManagerServiceClientPort cm, String sourcePath, String versionPath, String locale,
            String burstID) throws CCSGeneralFault, SDKClientException, EMFSecurityException {
        BaseClass source = one(cm.query(sourcePath, new PropEnum[] { PropEnum.storeID }, null, null),
                "There is no report at " + sourcePath + ".");
        BaseClass version = one(cm.query(versionPath, new PropEnum[] { PropEnum.storeID, PropEnum.parent }, null, null),
                "There is no version at " + versionPath + ".");
        BaseClass[] parent = version.getParent() == null ? null : version.getParent().getValue();
        if (parent == null || parent.length == 0 || !storeID(source).equals(storeID(parent[0]))) {
            throw new CCSGeneralFault("The object at " + versionPath + " is no version of " + sourcePath + ".");
        }

        String contents = "storeID('" + storeID(version) + "')/documentContent"
                + (burstID == null ? "" : "[@burstID='" + burstID + "']");
        BaseClass[] found = cm.query(contents, new PropEnum[] { PropEnum.storeID, PropEnum.format, PropEnum.locale },
                null, null);
        DocumentContent content = inLocale(found, locale);
        if (content == null) {
            throw new CCSGeneralFault("The version at " + versionPath + " holds no document content in " + FORMAT
                    + " form for the locale " + locale + (burstID == null ? "" : " and burst key " + burstID) + ".");
        }

        BaseClass[] outputs = cm.query("storeID('" + storeID(content) + "')/output", new PropEnum[] { PropEnum.data },
                null, null);
        for (int i = 0; i < outputs.length; i++) {
            Output output = (Output) outputs[i];
            if (output.getData() != null && output.getData().getValue() != null) {
                return output.getData().getValue();
            }
        }
        throw new CCSGeneralFault("The " + FORMAT + " document content of the version at " + versionPath
                + " holds no output.");
    }

    /** The XML document content in the locale, else the first in its language (null locale: the first). */
    private static DocumentContent inLocale(BaseClass[] contents, String locale) {
        String language = locale == null ? null : locale.split("-")[0];
        DocumentContent sameLanguage = null;
        for (int i = 0; i < contents.length; i++) {
            DocumentContent content = (DocumentContent) contents[i];
            String format = content.getFormat() == null ? null : content.getFormat().getValue();
            String at = content.getLocale() == null ? null : content.getLocale().getValue();
            if (!FORMAT.equalsIgnoreCase(format)) {
                continue;
            }
            if (locale == null || locale.equalsIgnoreCase(at)) {
                return content;
            }
            if (sameLanguage == null && at != null && at.split("-")[0].equalsIgnoreCase(language)) {
                sameLanguage = content;
            }
        }
        return sameLanguage;
    }

    private static BaseClass one(BaseClass[] found, String missing) throws CCSGeneralFault {
        if (found == null || found.length == 0 || found[0] == null) {
            throw new CCSGeneralFault(missing);
        }
        return found[0];
    }

    private static String storeID(BaseClass object) {
        return object.getStoreID() == null || object.getStoreID().getValue() == null ? ""
                : object.getStoreID().getValue().get_value();
    }
}
