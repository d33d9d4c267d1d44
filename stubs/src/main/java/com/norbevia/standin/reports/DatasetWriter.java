// Stand-in for the platform's raw XML output of a report: the rows of a query as an XML dataset.
package com.norbevia.standin.reports;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Writes query rows in the XML dataset form the agent service reads:
 * <pre>
 * &lt;dataset xmlns="http://developer.norbevia.com/schemas/xmldata/1/" xmlns:xs="http://www.w3.org/2001/XMLSchema-instance"&gt;
 *   &lt;metadata&gt;&lt;item name="Customer" type="xs:string" length="60"/&gt;...&lt;/metadata&gt;
 *   &lt;data&gt;&lt;row&gt;&lt;value rawValue="Acme" presentationValue="Acme"/&gt;...&lt;/row&gt;...&lt;/data&gt;
 * &lt;/dataset&gt;
 * </pre>
 * One item per column (named by its label), one row per record; a null is {@code <value xs:nil="true"/>}.
 * Raw values are in XML schema form; presentation values are formatted for the locale.
 */
final class DatasetWriter {

    private final Locale locale;

    DatasetWriter(Locale locale) {
        this.locale = locale != null ? locale : Locale.getDefault();
    }

    /** The XML schema type of a JDBC type (java.sql.Types). */
    static String xsType(int jdbcType) {
        switch (jdbcType) {
            case Types.TINYINT:
                return "xs:byte";
            case Types.SMALLINT:
                return "xs:short";
            case Types.INTEGER:
                return "xs:int";
            case Types.BIGINT:
                return "xs:long";
            case Types.DECIMAL:
            case Types.NUMERIC:
                return "xs:decimal";
            case Types.REAL:
                return "xs:float";
            case Types.FLOAT:
            case Types.DOUBLE:
                return "xs:double";
            case Types.DATE:
                return "xs:date";
            case Types.TIME:
            case Types.TIME_WITH_TIMEZONE:
                return "xs:time";
            case Types.TIMESTAMP:
            case Types.TIMESTAMP_WITH_TIMEZONE:
                return "xs:dateTime";
            case Types.BOOLEAN:
            case Types.BIT:
                return "xs:boolean";
            default:
                return "xs:string";
        }
    }

    byte[] write(ResultSet rows) throws SQLException {
        ResultSetMetaData metaData = rows.getMetaData();
        int columns = metaData.getColumnCount();
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        xml.append("<dataset xmlns=\"http://developer.norbevia.com/schemas/xmldata/1/\"")
                .append(" xmlns:xs=\"http://www.w3.org/2001/XMLSchema-instance\">\n");
        xml.append("<metadata>\n");
        for (int c = 1; c <= columns; c++) {
            xml.append("<item name=\"").append(escape(metaData.getColumnLabel(c)))
                    .append("\" type=\"").append(xsType(metaData.getColumnType(c))).append('"');
            if ("xs:string".equals(xsType(metaData.getColumnType(c))) && metaData.getPrecision(c) > 0) {
                xml.append(" length=\"").append(metaData.getPrecision(c)).append('"');
            }
            xml.append("/>\n");
        }
        xml.append("</metadata>\n<data>\n");
        while (rows.next()) {
            xml.append("<row>");
            for (int c = 1; c <= columns; c++) {
                Object value = rows.getObject(c);
                if (value == null) {
                    xml.append("<value xs:nil=\"true\"/>");
                } else {
                    xml.append("<value rawValue=\"").append(escape(raw(value)))
                            .append("\" presentationValue=\"").append(escape(presentation(value))).append("\"/>");
                }
            }
            xml.append("</row>\n");
        }
        xml.append("</data>\n</dataset>\n");
        return xml.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** The value in XML schema form (a dateTime as the agent service reads it: yyyy-MM-dd'T'HH:mm:ss.SSS'Z'). */
    private static String raw(Object value) {
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        if (value instanceof java.sql.Timestamp) {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format((java.sql.Timestamp) value);
        }
        if (value instanceof java.sql.Time) {
            return new SimpleDateFormat("HH:mm:ss").format((java.sql.Time) value);
        }
        return String.valueOf(value); // java.sql.Date gives yyyy-MM-dd
    }

    private String presentation(Object value) {
        if (value instanceof BigDecimal) {
            NumberFormat format = NumberFormat.getNumberInstance(locale);
            int scale = Math.max(0, ((BigDecimal) value).scale());
            format.setMinimumFractionDigits(scale);
            format.setMaximumFractionDigits(scale);
            return format.format(value);
        }
        if (value instanceof Number) {
            return NumberFormat.getNumberInstance(locale).format(value);
        }
        if (value instanceof java.sql.Timestamp) {
            return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale).format(value);
        }
        if (value instanceof java.sql.Time) {
            return DateFormat.getTimeInstance(DateFormat.MEDIUM, locale).format(value);
        }
        if (value instanceof java.util.Date) {
            return DateFormat.getDateInstance(DateFormat.MEDIUM, locale).format(value);
        }
        return String.valueOf(value);
    }

    /** The text as XML attribute content. */
    static String escape(String text) {
        StringBuilder escaped = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    escaped.append("&amp;");
                    break;
                case '<':
                    escaped.append("&lt;");
                    break;
                case '>':
                    escaped.append("&gt;");
                    break;
                case '"':
                    escaped.append("&quot;");
                    break;
                case '\n':
                    escaped.append("&#10;");
                    break;
                case '\r':
                    escaped.append("&#13;");
                    break;
                case '\t':
                    escaped.append("&#9;");
                    break;
                default:
                    if (c >= 0x20) { // other control characters can't be written in XML 1.0
                        escaped.append(c);
                    }
            }
        }
        return escaped.toString();
    }
}
