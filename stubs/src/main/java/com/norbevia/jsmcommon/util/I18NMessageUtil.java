// Stand-in for the platform's helper I18NMessageUtil (jsmcommon util): service reply details to messages.
package com.norbevia.jsmcommon.util;

import java.util.ArrayList;
import java.util.List;

import com.norbevia.developer.schemas.bibus._3.AsynchDetail;
import com.norbevia.developer.schemas.bibus._3.AsynchDetailUnstructuredData;
import com.norbevia.developer.schemas.bibus._3.SeverityEnum;
import com.norbevia.developer.schemas.bibus._3.XmlEncodedXML;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.I18NMessage;

/**
 * Turns the details of a service reply into messages.
 */
public final class I18NMessageUtil
{
    private I18NMessageUtil()
    {
    }

    /**
     * Each detail that carries a message text (the free-form data of an
     * {@link AsynchDetailUnstructuredData}) becomes one error message of the given code, with
     * that text as its only parameter. Details of other kinds (status, outputs, parameters)
     * carry no message and are skipped.
     *
     * @param details the reply details, may be null
     * @param code    the code that frames each text, e.g. "delivery validation failed: {0}"
     * @return the messages, never null
     */
    public static I18NMessage[] getMessages(AsynchDetail[] details, I18NCode code)
    {
        List<I18NMessage> messages = new ArrayList<I18NMessage>();
        if (details != null)
        {
            for (int i = 0; i < details.length; i++)
            {
                if (details[i] instanceof AsynchDetailUnstructuredData)
                {
                    XmlEncodedXML data = ((AsynchDetailUnstructuredData) details[i]).getData();
                    String text = (data == null) ? null : data.get_value();
                    if (text != null && text.trim().length() > 0)
                        messages.add(new I18NMessage(code, new Object[] { text.trim() }, SeverityEnum.error));
                }
            }
        }
        return messages.toArray(new I18NMessage[messages.size()]);
    }
}
