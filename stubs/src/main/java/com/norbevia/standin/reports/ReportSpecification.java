// Stand-in for the platform's report specification reader: the parts of a report specification the report stand-ins run.
package com.norbevia.standin.reports;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

import com.norbevia.jsmcommon.soap.client.SDKClientException;

/**
 * A report specification as the stand-ins read it (elements are matched by local name, so any
 * namespace will do):
 * <pre>
 * &lt;report&gt;
 *   &lt;queries&gt;
 *     &lt;query name="Orders"&gt;
 *       &lt;source&gt;&lt;sqlQuery name="SQL1"&gt;
 *         &lt;sqlText&gt;SELECT order_id, customer, amount FROM orders WHERE status = ?Status?&lt;/sqlText&gt;
 *       &lt;/sqlQuery&gt;&lt;/source&gt;
 *       &lt;selection&gt;                                  (optional: else every column of the SQL)
 *         &lt;dataItem name="Customer"&gt;&lt;expression&gt;[SQL1].[customer]&lt;/expression&gt;&lt;/dataItem&gt; ...
 *       &lt;/selection&gt;
 *       &lt;detailFilters&gt;&lt;detailFilter&gt;&lt;filterExpression&gt;[Amount] &amp;gt; ?Minimum?&lt;/filterExpression&gt;&lt;/detailFilter&gt;&lt;/detailFilters&gt;
 *     &lt;/query&gt;
 *   &lt;/queries&gt;
 *   &lt;layouts&gt;&lt;layout&gt; ... &lt;list refQuery="Orders"&gt;&lt;sortList&gt;&lt;sortItem refDataItem="Amount" sortOrder="descending"/&gt;&lt;/sortList&gt;&lt;/list&gt; ...
 *     or an XHTML page: &lt;html xmlns="http://www.w3.org/1999/xhtml"&gt;...&lt;/html&gt;
 *   &lt;/layout&gt;&lt;/layouts&gt;
 * &lt;/report&gt;
 * </pre>
 * The query run is the one the first list refers to, else the first query. Expressions refer to
 * the SQL's columns in brackets ([column] or [SQL1].[column]; case ignored), filters to data
 * items (or columns); {@code ?name?} is a parameter. The sqlQuery's other attributes (name,
 * dataSource) are not used: there is one data source.
 */
final class ReportSpecification {

    /** A data item: a named SQL expression over the columns of the query's SQL. */
    static final class DataItem {
        final String name;
        final String expression;

        DataItem(String name, String expression) {
            this.name = name;
            this.expression = expression;
        }
    }

    /** A sort of the query's rows by a data item. */
    static final class SortItem {
        final String dataItem;
        final boolean descending;

        SortItem(String dataItem, boolean descending) {
            this.dataItem = dataItem;
            this.descending = descending;
        }
    }

    private final Document document;

    ReportSpecification(String specification) throws SDKClientException {
        if (specification == null || specification.trim().length() == 0) {
            throw new SDKClientException("The report specification is empty.");
        }
        try {
            SAXReader reader = new SAXReader();
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            document = reader.read(new StringReader(specification));
        } catch (DocumentException e) {
            throw new SDKClientException("The report specification can't be read: " + e.getMessage(), e);
        } catch (SAXException e) {
            throw new SDKClientException("The report specification can't be read: " + e.getMessage(), e);
        }
    }

    /** The query element that is run: the one the first list refers to, else the first query; null if none. */
    private Element query() {
        List<Element> queries = children(child(document.getRootElement(), "queries"), "query");
        if (queries.isEmpty()) {
            return null;
        }
        Element list = descendant(child(document.getRootElement(), "layouts"), "list");
        String name = list == null ? null : list.attributeValue("refQuery");
        for (Element query : queries) {
            if (name != null && name.equals(query.attributeValue("name"))) {
                return query;
            }
        }
        return queries.get(0);
    }

    /** The SQL of the query that is run (its source's sqlQuery/sqlText). */
    String getSql() throws SDKClientException {
        Element query = query();
        Element sql = query == null ? null : child(child(child(query, "source"), "sqlQuery"), "sqlText");
        String text = sql == null ? "" : sql.getText().trim();
        while (text.endsWith(";")) {
            text = text.substring(0, text.length() - 1).trim();
        }
        if (text.length() == 0) {
            throw new SDKClientException("The report specification has no query with an SQL statement"
                    + " (queries/query/source/sqlQuery/sqlText).");
        }
        return text;
    }

    /** The data items of the query's selection, in order; empty when it selects every column. */
    List<DataItem> getDataItems() {
        List<DataItem> items = new ArrayList<DataItem>();
        for (Element item : children(child(query(), "selection"), "dataItem")) {
            Element expression = child(item, "expression");
            items.add(new DataItem(item.attributeValue("name"), expression == null ? "" : expression.getText().trim()));
        }
        return items;
    }

    /** The filter expressions of the query: its detail filters, then its summary filters. */
    List<String> getFilters() {
        List<String> filters = new ArrayList<String>();
        Element query = query();
        addFilters(filters, children(child(query, "detailFilters"), "detailFilter"));
        addFilters(filters, children(child(query, "summaryFilters"), "summaryFilter"));
        return filters;
    }

    /** The sort of the first list that shows the query. */
    List<SortItem> getSortItems() {
        List<SortItem> sorts = new ArrayList<SortItem>();
        Element query = query();
        Element list = descendant(child(document.getRootElement(), "layouts"), "list");
        if (list == null || query == null || !String.valueOf(query.attributeValue("name")).equals(list.attributeValue("refQuery"))) {
            return sorts;
        }
        for (Element sort : children(child(list, "sortList"), "sortItem")) {
            sorts.add(new SortItem(sort.attributeValue("refDataItem"), "descending".equals(sort.attributeValue("sortOrder"))));
        }
        return sorts;
    }

    /** The XHTML page of the first layout (its first html element) as text; null when it has none. */
    String getXhtmlPage() {
        Element layout = descendant(child(document.getRootElement(), "layouts"), "layout");
        Element html = descendant(layout, "html");
        return html == null ? null : html.asXML();
    }

    private static void addFilters(List<String> filters, List<Element> filterElements) {
        for (Element filter : filterElements) {
            Element expression = child(filter, "filterExpression");
            if (expression != null && expression.getText().trim().length() > 0) {
                filters.add(expression.getText().trim());
            }
        }
    }

    private static Element child(Element parent, String name) {
        List<Element> found = children(parent, name);
        return found.isEmpty() ? null : found.get(0);
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> found = new ArrayList<Element>();
        if (parent != null) {
            for (Iterator<?> it = parent.elementIterator(); it.hasNext();) {
                Element element = (Element) it.next();
                if (element.getName().equals(name)) {
                    found.add(element);
                }
            }
        }
        return found;
    }

    /** The first element of the name below the parent, depth first; null if none. */
    private static Element descendant(Element parent, String name) {
        if (parent == null) {
            return null;
        }
        for (Iterator<?> it = parent.elementIterator(); it.hasNext();) {
            Element element = (Element) it.next();
            Element found = element.getName().equals(name) ? element : descendant(element, name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
