// Stand-in part of the content manager stand-in: loads the content file into the store at start.
package com.norbevia.standin.cm;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;

import javax.xml.namespace.QName;

import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.message.MessageElement;
import org.apache.axis.message.SOAPEnvelope;
import org.apache.axis.server.AxisServer;

import com.norbevia.asv.service.ASVConfiguration;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.jsmcommon.soap.service.AxisServiceHandler;

/**
 * Reads a content file: one root element whose child elements are bibus objects in the XML
 * form the SOAP layer reads (each is deserialized by the type mapping of the service's WSDD,
 * by its xsi:type or else by its element name, e.g. {@code <bus:agentDefinition>}). Each
 * object's {@code searchPath} says where it goes (see {@link ContentStore#load}); a parent
 * comes before its children. References between objects may point anywhere in the file.
 */
final class ContentLoader {

    private static final String ENVELOPE_START = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
            + "<soapenv:Body>";
    private static final String ENVELOPE_END = "</soapenv:Body></soapenv:Envelope>";

    private ContentLoader() {
    }

    /**
     * Loads the objects of the file into the store.
     *
     * @return how many objects were loaded
     * @throws IOException when the file cannot be read or holds an object that cannot be loaded
     */
    static int load(File file, ContentStore store) throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        text = text.replaceFirst("^\\uFEFF?\\s*<\\?xml[^>]*\\?>", "");
        try {
            Message message = new Message(ENVELOPE_START + text + ENVELOPE_END);
            message.setMessageContext(serviceContext());
            SOAPEnvelope envelope = message.getSOAPEnvelope();
            MessageElement root = (MessageElement) envelope.getFirstBody();
            if (root == null) {
                throw new IOException("The content file " + file + " has no root element.");
            }
            int count = 0;
            for (Iterator<?> it = root.getChildElements(); it.hasNext();) {
                Object child = it.next();
                if (!(child instanceof MessageElement)) {
                    continue;
                }
                MessageElement element = (MessageElement) child;
                QName type = element.getType() != null ? element.getType() : element.getQName();
                Object object = element.getValueAsType(type);
                if (!(object instanceof BaseClass)) {
                    throw new IOException("The element " + element.getQName() + " is no object of the content store.");
                }
                try {
                    store.load((BaseClass) object);
                } catch (IllegalArgumentException e) {
                    throw new IOException(e.getMessage(), e);
                }
                count++;
            }
            store.stampReferences();
            return count;
        } catch (IOException e) {
            throw new IOException("The content file " + file + " cannot be loaded: " + e.getMessage(), e);
        } catch (Exception e) {
            throw new IOException("The content file " + file + " cannot be loaded: " + e, e);
        }
    }

    /** A message context of the agent service in the engine deployed from the service's WSDD. */
    private static MessageContext serviceContext() throws Exception {
        ASVConfiguration configuration = ASVConfiguration.getInstance();
        AxisServer engine = AxisServiceHandler.getEngine((String) configuration.getProperty(ASVConfiguration.WSDD_FILE));
        MessageContext context = new MessageContext(engine);
        context.setTargetService((String) configuration.getProperty("service.name"));
        return context;
    }
}
