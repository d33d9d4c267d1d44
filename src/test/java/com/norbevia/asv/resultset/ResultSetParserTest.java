/*
 * Wraps row XML in a dataset with fixed metadata for two columns, Product and Qty, parses it with
 * an English ResultSetParser, and checks the metadata, row keys, raw and presentation values,
 * drill links, nulls and the detected format version. The static parse, keys, PRODUCT and QTY are
 * package visible so that other result set tests can build their data the same way.
 */
package com.norbevia.asv.resultset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

/** Parsing the XML dataset form into a ResultSetXML. */
class ResultSetParserTest {

    /**
     * The names and bracketed references match the metadata item names, so these topics select the
     * two columns.
     */
    static final ResultSetTopic PRODUCT = new ResultSetTopic("Product", "[Product]");
    static final ResultSetTopic QTY = new ResultSetTopic("Qty", "[Qty]");

    /** Parses a dataset with columns Product (xs:string) and Qty (xs:int) around the given rows. */
    static ResultSetXML parse(String rows) {
        // Only Product carries a mun; the given rows are placed after the metadata.
        String xml = "<dataset><metadata><item name='Product' type='xs:string' length='20' mun='[S].[Product]'/>"
                + "<item name='Qty' type='xs:int' length='4'/></metadata>" + rows + "</dataset>";
        // The English locale decides the text of the no-data message checked below.
        return new ResultSetParser(Locale.ENGLISH).parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    static List keys(ResultSet rs) {
        // asCollection fills the list it is given with the row keys, in row order, so get(0) is
        // the first row.
        return (List) rs.asCollection(new ArrayList());
    }

    @Test
    void parsesColumnsValuesNullsAndDrills() {
        // There are two drill elements, and the first, unrelated one holds a plain string
        // parameter.
        ResultSetXML rs = parse("<drill objectPath='/other'><parameter name='pX' type='xsdString'/></drill>"
                + "<drill objectPath='/detail'><parameter name='pProduct' type='memberUniqueName'/></drill>"
                + "<row><value rawValue='P1' presentationValue='Pen'>"
                + "<drillthrough drillPosition='1' parameterName='pProduct' drillValue='[S].[P1]'/></value>"
                + "<value rawValue='5' presentationValue='5 units'/></row>"
                + "<row><value rawValue='P2' presentationValue='Ink'/><value xs:nil='true'/></row>");

        assertEquals(ResultSet.VERSION_1_0, rs.getVersion());
        assertEquals(2, rs.numQueryItems());
        assertEquals("[S].[Product]", rs.getMetadataValue(PRODUCT).getMun());
        assertEquals("xs:int", rs.getMetadataValue(QTY).type());

        List keys = keys(rs);
        assertEquals(2, keys.size());
        ResultSetKey row1 = (ResultSetKey) keys.get(0);
        ResultSetKey row2 = (ResultSetKey) keys.get(1);
        // The key joins the row's raw values, each followed by ';'.
        assertEquals("P1;5;", row1.toString());

        // raw values for XML, presentation values for HTML
        ResultSetDataValue pen = rs.getDataValue(row1, PRODUCT);
        assertEquals("P1", pen.getTopicValue());
        assertEquals("Pen", pen.getTopicValue(ResultSetTypeEnum.HTML));
        assertEquals("5 units", rs.getTopicValue(row1, QTY, ResultSetTypeEnum.HTML));
        assertEquals("Ink", rs.getTopicValue(row2, PRODUCT, ResultSetTypeEnum.HTML));

        // drillPosition 1 is the second drill element
        assertEquals("[S].[P1]", pen.getMunDrillValue("/detail", "pProduct"));
        // The only drill value on the Pen cell resolves to the second drill, /detail.
        assertEquals("/detail", pen.getDrillValues()[0].getDrill().getDrillPath());

        // xs:nil gives a null value, shown as the no-data message
        assertTrue(rs.getDataValue(row2, QTY).isNull());
        assertEquals("No data available", rs.getTopicValue(row2, QTY));
        // The row is not null as a whole, since Product holds P2.
        assertFalse(rs.nullRow(row2));
    }

    @Test
    void versionIs09OnlyForTextValuesWithoutRawValue() {
        // With no rawValue attribute anywhere, the version is 0.9 and the element text serves as
        // both raw and presentation value.
        ResultSetXML old = parse("<row><value>Pen</value><value>1</value></row>");
        ResultSetKey pen = (ResultSetKey) keys(old).get(0);
        assertEquals(ResultSet.VERSION_0_9, old.getVersion());
        assertEquals("Pen", old.getDataValue(pen, PRODUCT).getRawValue());
        assertEquals("Pen", old.getDataValue(pen, PRODUCT).getPresentationValue());

        // One rawValue attribute is enough for version 1.0; the element text then becomes the
        // presentation value.
        ResultSetXML mixed = parse("<row><value rawValue='P1'>Pen</value><value>1</value></row>");
        pen = (ResultSetKey) keys(mixed).get(0);
        assertEquals(ResultSet.VERSION_1_0, mixed.getVersion());
        assertEquals("P1", mixed.getDataValue(pen, PRODUCT).getRawValue());
        assertEquals("Pen", mixed.getDataValue(pen, PRODUCT).getPresentationValue());
    }
}
