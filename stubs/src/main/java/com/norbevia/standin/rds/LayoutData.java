// Stand-in part of the report data service stand-in: a saved output's cells as layout data.
package com.norbevia.standin.rds;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import com.ibm.www.xmlns.prod.cognos.layoutData._201310.Cell;
import com.ibm.www.xmlns.prod.cognos.layoutData._201310.ReportElement;
import com.ibm.www.xmlns.prod.cognos.layoutData._201310.TFValueTypeEnum;
import com.ibm.www.xmlns.prod.cognos.layoutData._201310.TextFrame;
import com.ibm.www.xmlns.prod.cognos.rds.types._201310.CCSGeneralFault;

/**
 * A saved output in the XML dataset form the report stand-in writes: {@code metadata/item}
 * (name, type) per data item, then {@code row}s of {@code value}s (the raw value in
 * {@code rawValue} or as text, the formatted one in {@code presentationValue}; {@code nil="true"}
 * for none). A selected cell becomes a report element holding a cell whose one item is a text
 * frame (value, formatted value, and the type "number" for a numeric data item); a cell without
 * a value holds no item.
 */
final class LayoutData {

    private static final List<String> NUMBER_TYPES = Arrays.asList("xs:byte", "xs:short", "xs:int", "xs:integer",
            "xs:long", "xs:decimal", "xs:float", "xs:double");

    private final List<String> names = new ArrayList<String>();
    private final List<String> types = new ArrayList<String>();
    private final List<List<Element>> rows = new ArrayList<List<Element>>();

    private LayoutData() {
    }

    static LayoutData parse(byte[] data) throws CCSGeneralFault {
        Element root = readXml(data, "saved output").getRootElement();
        LayoutData dataset = new LayoutData();
        Element metadata = root.element("metadata");
        if (!"dataset".equals(root.getName()) || metadata == null || metadata.element("item") == null) {
            throw new CCSGeneralFault("The saved output is no XML dataset with data items.");
        }
        for (Iterator<?> it = metadata.elementIterator("item"); it.hasNext();) {
            Element item = (Element) it.next();
            dataset.names.add(item.attributeValue("name"));
            dataset.types.add(item.attributeValue("type"));
        }
        Element body = root.element("data"); // rows of the older form are children of the dataset
        for (Iterator<?> it = (body != null ? body : root).elementIterator("row"); it.hasNext();) {
            dataset.rows.add(elements(((Element) it.next()).elementIterator("value")));
        }
        return dataset;
    }

    /** The cells the spec's report elements select, element by element, each in row order. */
    ReportElement[] select(ContextSpec spec) throws CCSGeneralFault {
        List<ReportElement> cells = new ArrayList<ReportElement>();
        for (int e = 0; e < spec.elements.size(); e++) {
            ContextSpec.Selected selected = spec.elements.get(e);
            int column = column(selected.dataItem);
            List<Integer> contextColumns = new ArrayList<Integer>();
            List<String> wanted = new ArrayList<String>();
            for (Iterator<Map.Entry<String, String>> it = selected.context.entrySet().iterator(); it.hasNext();) {
                Map.Entry<String, String> entry = it.next();
                contextColumns.add(Integer.valueOf(column(entry.getKey())));
                wanted.add(entry.getValue());
            }
            for (int r = 0; r < rows.size(); r++) {
                List<Element> row = rows.get(r);
                boolean inContext = true;
                for (int c = 0; c < contextColumns.size() && inContext; c++) {
                    inContext = wanted.get(c).equals(raw(value(row, contextColumns.get(c).intValue())));
                }
                if (inContext) {
                    cells.add(cell(value(row, column), NUMBER_TYPES.contains(types.get(column))));
                }
            }
        }
        return cells.toArray(new ReportElement[cells.size()]);
    }

    private int column(String dataItem) throws CCSGeneralFault {
        int column = names.indexOf(dataItem);
        if (column < 0) {
            throw new CCSGeneralFault("The saved output has no data item " + dataItem + "; its data items: " + names + ".");
        }
        return column;
    }

    private static Element value(List<Element> row, int column) {
        return column < row.size() ? row.get(column) : null;
    }

    /** The raw value of a value element; null when it has none. */
    private static String raw(Element value) {
        if (value == null || isNil(value)) {
            return null;
        }
        String raw = value.attributeValue("rawValue");
        return raw != null ? raw : value.getText();
    }

    private static boolean isNil(Element value) {
        for (Iterator<?> it = value.attributeIterator(); it.hasNext();) {
            Attribute attribute = (Attribute) it.next();
            if ("nil".equals(attribute.getName()) && "true".equals(attribute.getValue())) {
                return true;
            }
        }
        return false;
    }

    private static ReportElement cell(Element value, boolean number) {
        Cell cell = new Cell();
        String raw = raw(value);
        if (raw == null) {
            cell.setItem(new ReportElement[0]);
        } else {
            TextFrame text = new TextFrame();
            text.setVal(raw);
            String formatted = value.attributeValue("presentationValue");
            text.setFmtVal(formatted != null ? formatted : raw);
            text.setValTyp(number ? TFValueTypeEnum.number : null);
            ReportElement item = new ReportElement();
            item.setTxt(text);
            cell.setItem(new ReportElement[] { item });
        }
        ReportElement element = new ReportElement();
        element.setCell(cell);
        return element;
    }

    private static List<Element> elements(Iterator<?> it) {
        List<Element> list = new ArrayList<Element>();
        while (it.hasNext()) {
            list.add((Element) it.next());
        }
        return list;
    }

    /** Parses XML without reading any external entity or DTD. */
    static Document readXml(byte[] xml, String what) throws CCSGeneralFault {
        SAXReader reader = new SAXReader();
        reader.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        try {
            return reader.read(new ByteArrayInputStream(xml));
        } catch (DocumentException e) {
            throw new CCSGeneralFault("The " + what + " is no XML: " + e.getMessage());
        }
    }
}
