// Stand-in part of the report data service stand-in: a context spec filter (the selection an agent sends).
package com.norbevia.standin.rds;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;

import com.ibm.www.xmlns.prod.cognos.rds.types._201310.CCSGeneralFault;

/**
 * A context spec filter, parsed. Its form:
 * <pre>
 * &lt;selections contentLocale="en-us"&gt;
 *   &lt;burst-context&gt;&lt;/burst-context&gt;                 (the burst key; empty: not burst)
 *   &lt;reportElement dataItem="AMOUNT"&gt;                 (the cells of this data item ...)
 *     &lt;context dataItem="CUSTOMER" value="Acme"/&gt;     (... in the rows where these hold these raw values)
 *   &lt;/reportElement&gt;
 * &lt;/selections&gt;
 * </pre>
 * The content locale and the burst key choose the document content that is read.
 */
final class ContextSpec {

    /** One report element: the cells of a data item in the rows whose context items hold the given values. */
    static final class Selected {
        final String dataItem;
        final Map<String, String> context;

        Selected(String dataItem, Map<String, String> context) {
            this.dataItem = dataItem;
            this.context = Collections.unmodifiableMap(context);
        }
    }

    final String locale;
    final String burstID;
    final List<Selected> elements;

    private ContextSpec(String locale, String burstID, List<Selected> elements) {
        this.locale = locale;
        this.burstID = burstID;
        this.elements = Collections.unmodifiableList(elements);
    }

    static ContextSpec parse(String text) throws CCSGeneralFault {
        if (text == null || text.trim().length() == 0) {
            throw new CCSGeneralFault("The contextSpec filter is empty.");
        }
        Document document = LayoutData.readXml(text.getBytes(StandardCharsets.UTF_8), "contextSpec filter");
        Element root = document.getRootElement();
        if (!"selections".equals(root.getName())) {
            throw new CCSGeneralFault("The contextSpec filter is a <" + root.getName() + ">, not <selections>.");
        }
        Element burst = root.element("burst-context");
        String burstID = burst == null ? null : burst.getTextTrim();
        List<Selected> elements = new ArrayList<Selected>();
        for (Iterator<?> it = root.elementIterator("reportElement"); it.hasNext();) {
            Element element = (Element) it.next();
            String dataItem = required(element, "dataItem");
            Map<String, String> context = new LinkedHashMap<String, String>();
            for (Iterator<?> c = element.elementIterator("context"); c.hasNext();) {
                Element item = (Element) c.next();
                String value = item.attributeValue("value");
                if (value == null) {
                    throw new CCSGeneralFault("A <context> of report element " + dataItem + " has no value attribute.");
                }
                context.put(required(item, "dataItem"), value);
            }
            elements.add(new Selected(dataItem, context));
        }
        if (elements.isEmpty()) {
            throw new CCSGeneralFault("The contextSpec filter names no report element (<reportElement dataItem=\"...\"/>).");
        }
        return new ContextSpec(root.attributeValue("contentLocale"), burstID == null || burstID.length() == 0 ? null
                : burstID, elements);
    }

    private static String required(Element element, String attribute) throws CCSGeneralFault {
        String value = element.attributeValue(attribute);
        if (value == null || value.trim().length() == 0) {
            throw new CCSGeneralFault("A <" + element.getName() + "> of the contextSpec filter has no " + attribute + ".");
        }
        return value.trim();
    }
}
