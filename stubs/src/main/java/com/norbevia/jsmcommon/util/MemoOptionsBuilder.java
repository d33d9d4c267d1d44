// Stand-in for the platform's jsmcommon builder of e-mail delivery options (MemoOptionsBuilder).
package com.norbevia.jsmcommon.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.norbevia.developer.schemas.bibus._3.AddressSMTP;
import com.norbevia.developer.schemas.bibus._3.DeliveryOption;
import com.norbevia.developer.schemas.bibus._3.DeliveryOptionAddressSMTPArray;
import com.norbevia.developer.schemas.bibus._3.DeliveryOptionEnum;
import com.norbevia.developer.schemas.bibus._3.DeliveryOptionMemoPart;
import com.norbevia.developer.schemas.bibus._3.DeliveryOptionString;
import com.norbevia.developer.schemas.bibus._3.MemoPart;
import com.norbevia.developer.schemas.bibus._3.MemoPartAgentObject;
import com.norbevia.developer.schemas.bibus._3.MemoPartComposite;
import com.norbevia.developer.schemas.bibus._3.MemoPartMIMEAttachment;
import com.norbevia.developer.schemas.bibus._3.MemoPartObjectLinks;
import com.norbevia.developer.schemas.bibus._3.MemoPartString;
import com.norbevia.developer.schemas.bibus._3.ObjectLink;
import com.norbevia.developer.schemas.bibus._3.SmtpContentDispositionEnum;
import com.norbevia.developer.schemas.bibus._3.SmtpContentTypeEnum;

/**
 * Builds the delivery options of an e-mail: external addresses per recipient kind, the subject,
 * and one memo part holding the body (plain text and HTML), the attached objects and the object
 * links, in a mixed composite.
 */
public class MemoOptionsBuilder {

    private final Map<DeliveryOptionEnum, List<AddressSMTP>> m_addresses = new LinkedHashMap<DeliveryOptionEnum, List<AddressSMTP>>();
    private String m_subject;
    private final List<MemoPart> m_bodyParts = new ArrayList<MemoPart>();
    private final List<MemoPart> m_attachments = new ArrayList<MemoPart>();
    private final List<ObjectLink> m_links = new ArrayList<ObjectLink>();

    public MemoOptionsBuilder() {
    }

    /**
     * Adds an e-mail address to the recipients of the given kind (toAddress, ccAddress,
     * bccAddress).
     */
    public void addExternalAddress(String address, DeliveryOptionEnum kind) {
        List<AddressSMTP> addresses = m_addresses.get(kind);
        if (addresses == null) {
            addresses = new ArrayList<AddressSMTP>();
            m_addresses.put(kind, addresses);
        }
        addresses.add(new AddressSMTP(address));
    }

    /**
     * Sets the subject and the body: the plain text as an inline text part and the HTML as an
     * inline text/html part (UTF-8). A null text or HTML adds no part; a later call replaces the
     * body.
     */
    public void addBody(String subject, String plainText, String html) {
        m_subject = subject;
        m_bodyParts.clear();
        if (plainText != null) {
            MemoPartString text = new MemoPartString();
            text.setText(plainText);
            text.setContentDisposition(SmtpContentDispositionEnum.inline);
            m_bodyParts.add(text);
        }
        if (html != null) {
            byte[] data = html.getBytes(StandardCharsets.UTF_8);
            MemoPartMIMEAttachment htmlPart = new MemoPartMIMEAttachment();
            htmlPart.setDataType("text/html");
            htmlPart.setData(data);
            htmlPart.setDataSize(BigInteger.valueOf(data.length));
            htmlPart.setContentDisposition(SmtpContentDispositionEnum.inline);
            m_bodyParts.add(htmlPart);
        }
    }

    /**
     * Attaches the output of an object.
     */
    public void addAttachment(MemoPartAgentObject attachment) {
        if (attachment != null) {
            m_attachments.add(attachment);
        }
    }

    /**
     * Adds a link to an object.
     */
    public void addLink(ObjectLink link) {
        if (link != null) {
            m_links.add(link);
        }
    }

    /**
     * @return the options built so far: the address options, then the subject, then the memo
     *         part; an option is left out when it has nothing to carry
     */
    public DeliveryOption[] getOptionsArray() {
        List<DeliveryOption> options = new ArrayList<DeliveryOption>();
        for (Map.Entry<DeliveryOptionEnum, List<AddressSMTP>> entry : m_addresses.entrySet()) {
            DeliveryOptionAddressSMTPArray option = new DeliveryOptionAddressSMTPArray();
            option.setName(entry.getKey());
            option.setValue(entry.getValue().toArray(new AddressSMTP[entry.getValue().size()]));
            options.add(option);
        }
        if (m_subject != null) {
            DeliveryOptionString subject = new DeliveryOptionString();
            subject.setName(DeliveryOptionEnum.subject);
            subject.setValue(m_subject);
            options.add(subject);
        }
        List<MemoPart> parts = new ArrayList<MemoPart>(m_bodyParts);
        parts.addAll(m_attachments);
        if (!m_links.isEmpty()) {
            MemoPartObjectLinks links = new MemoPartObjectLinks();
            links.setLinks(m_links.toArray(new ObjectLink[m_links.size()]));
            parts.add(links);
        }
        if (!parts.isEmpty()) {
            MemoPartComposite composite = new MemoPartComposite();
            composite.setContentType(SmtpContentTypeEnum.mixed);
            composite.setParts(parts.toArray(new MemoPart[parts.size()]));
            DeliveryOptionMemoPart memo = new DeliveryOptionMemoPart();
            memo.setName(DeliveryOptionEnum.memoPart);
            memo.setValue(composite);
            options.add(memo);
        }
        return options.toArray(new DeliveryOption[options.size()]);
    }
}
