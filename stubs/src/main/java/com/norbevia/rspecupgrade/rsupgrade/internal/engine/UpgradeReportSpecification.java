// Stand-in for the platform's report specification upgrade engine (loaded by name by the agent service).
package com.norbevia.rspecupgrade.rsupgrade.internal.engine;

import com.norbevia.rspecupgrade.rsupgrade.internal.configuration.IConfiguration;
import com.norbevia.rspecupgrade.rsupgrade.internal.messages.Messages;

import javax.xml.XMLConstants;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Upgrades a report specification to the current version. A report specification's version is its
 * namespace, http://developer.norbevia.com/schemas/report/&lt;version&gt;/; the stand-in moves every
 * element of an older report namespace, and every namespace declaration naming one, into the current
 * namespace, report/9.0/ (that of the example content). Elements and attributes stay as they are:
 * the versions differ in namespace only.
 */
public class UpgradeReportSpecification
{
    /** Namespace of the current version. */
    public static final String CURRENT_NAMESPACE = "http://developer.norbevia.com/schemas/report/9.0/";

    private static final String REPORT_NAMESPACE = "http://developer.norbevia.com/schemas/report/";

    public UpgradeReportSpecification(Messages messages, IConfiguration configuration)
    {
    }

    /**
     * @param specification a report specification of any version (namespace-aware DOM)
     * @return the same document, moved into the current version's namespace
     */
    public Document upgrade(Document specification)
    {
        upgrade(specification, specification.getDocumentElement());
        return specification;
    }

    private static void upgrade(Document document, Element element)
    {
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++)
        {
            Attr attribute = (Attr) attributes.item(i);
            if (XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(attribute.getNamespaceURI()) && isOlderReportNamespace(attribute.getValue()))
                attribute.setValue(CURRENT_NAMESPACE);
        }
        Element upgraded = element;
        if (isOlderReportNamespace(element.getNamespaceURI()))
            upgraded = (Element) document.renameNode(element, CURRENT_NAMESPACE, element.getNodeName());
        NodeList children = upgraded.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            Node child = children.item(i);
            if (child instanceof Element)
                upgrade(document, (Element) child);
        }
    }

    private static boolean isOlderReportNamespace(String namespace)
    {
        return namespace != null && namespace.startsWith(REPORT_NAMESPACE) && !namespace.equals(CURRENT_NAMESPACE);
    }
}
