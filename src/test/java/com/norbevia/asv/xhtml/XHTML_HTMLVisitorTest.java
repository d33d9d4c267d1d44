/*
 * Fills result-set values into an XHTML body and checks the serialized HTML. rows parses a
 * three-row dataset whose third row repeats the first. render then parses the HTML into a node
 * tree, lets XHTML_HTMLVisitor fill the placeholders from the single partition, and serializes the
 * tree through the HTML encode and decode formatters. With the user-entered meta in the head, the
 * body counts as HTML-authored and the table row holding placeholders is repeated. Without it, the
 * body counts as text-authored and the placeholder line is repeated with <br/> between copies. In
 * both cases the duplicate row appears once, and a body that is not well formed throws
 * IllegalArgumentException.
 */
package com.norbevia.asv.xhtml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.junit.jupiter.api.Test;

import com.norbevia.asv.formatters.HTMLDecodeFormatter;
import com.norbevia.asv.formatters.HTMLEncodeFormatter;
import com.norbevia.asv.resultset.ResultSet;
import com.norbevia.asv.resultset.ResultSetParser;
import com.norbevia.asv.resultset.ResultSetSinglePartition;
import com.norbevia.asv.resultset.ResultSetTypeEnum;

/** Result-set values put into an XHTML body, as the memo target builds an inline HTML part. */
class XHTML_HTMLVisitorTest {

    /** Rows Pen/1, "Ink & Nib"/2 and Pen/1 again; quantities are shown as "n pc". */
    private static ResultSet rows(String secondProduct) {
        // secondProduct goes into an XML attribute as given, so callers pass "Ink &amp; Nib",
        // which parses to "Ink & Nib" and is encoded back to "&amp;" in the output.
        String xml = "<dataset><metadata><item name='Product' type='xs:string' length='20'/>"
                + "<item name='Qty' type='xs:int' length='4'/></metadata><data>"
                + "<row><value rawValue='p1' presentationValue='Pen'/><value rawValue='1' presentationValue='1 pc'/></row>"
                + "<row><value rawValue='p2' presentationValue='" + secondProduct + "'/><value rawValue='2' presentationValue='2 pc'/></row>"
                + "<row><value rawValue='p1' presentationValue='Pen'/><value rawValue='1' presentationValue='1 pc'/></row>"
                + "</data></dataset>";
        // Parsed with the English locale; each value has a raw and a presentation form, and the
        // output shows the presentation values such as "1 pc".
        return new ResultSetParser(Locale.ENGLISH).parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    /** Same steps as ResultSetDeliveryOptionsBuilder for an inline text/html memo part. */
    private static String render(ResultSet rs, String html) {
        // next() moves onto the partition that partition() then hands to the visitor.
        ResultSetSinglePartition partitions = new ResultSetSinglePartition(rs);
        partitions.next();
        XHTMLSAXHandler handler = new XHTMLSAXHandler();
        // The handler builds the node tree while XHTML parses; getRoot is read only after parse
        // returns.
        new XHTML(new StringReader(html), handler).parse();
        XHTMLNode root = handler.getRoot();
        // The visitor changes the tree in place, so the root serialized next already holds the
        // filled values.
        root.visit(new XHTML_HTMLVisitor(partitions.partition(), ResultSetTypeEnum.HTML));
        return root.getText(new HTMLEncodeFormatter(), new HTMLDecodeFormatter()).getText();
    }

    @Test
    void htmlAuthoredBodyRepeatsTheTopicRowOncePerDistinctRow() {
        // Three rows produce two table rows, because the repeated Pen/1 row is left out.
        String out = render(rows("Ink &amp; Nib"), "<html><head><meta name='user-entered-html-email-body'/></head>"
                + "<body><p>Hi</p><table><tr><td>[Product]</td><td>[Qty]</td></tr></table></body></html>");

        // Single-quoted attributes come out double-quoted, and "/>" is kept on the meta.
        assertEquals("<html><head><meta name=\"user-entered-html-email-body\"/></head><body><p>Hi</p><table>"
                + "<tr><td>Pen</td><td>1 pc</td></tr><tr><td>Ink &amp; Nib</td><td>2 pc</td></tr>"
                + "</table></body></html>", out);
    }

    @Test
    void textAuthoredBodyBuildsOneLinePerDistinctRow() {
        // No marker meta, so "Item [Product] x [Qty]" is repeated per distinct row, with <br/>
        // between copies and before "Bye".
        String out = render(rows("Ink &amp; Nib"), "<html><head><title>t</title></head>"
                + "<body>Item [Product] x [Qty]<br/>Bye</body></html>");

        assertEquals("<html><head><title>t</title></head>"
                + "<body>Item Pen x 1 pc<br/>Item Ink &amp; Nib x 2 pc<br/>Bye</body></html>", out);
    }

    @Test
    void aLaterOrdinaryMetaKeepsTheBodyHtmlAuthored() {
        // An ordinary meta after the marker does not turn the body back into text-authored.
        String out = render(rows("Ink &amp; Nib"), "<html><head><meta name='user-entered-html-email-body'/>"
                + "<meta http-equiv='Content-Type'/></head>"
                + "<body><p>Hi</p><table><tr><td>[Product]</td><td>[Qty]</td></tr></table></body></html>");

        assertEquals("<html><head><meta name=\"user-entered-html-email-body\"/>"
                + "<meta http-equiv=\"Content-Type\"/></head><body><p>Hi</p><table>"
                + "<tr><td>Pen</td><td>1 pc</td></tr><tr><td>Ink &amp; Nib</td><td>2 pc</td></tr>"
                + "</table></body></html>", out);
    }

    @Test
    void textAuthoredBodyKeepsTheAttributesOfItsStartTag() {
        // bgcolor survives on the body start tag while its content is rebuilt.
        String out = render(rows("Ink &amp; Nib"), "<html><head><title>t</title></head>"
                + "<body bgcolor='white'>Item [Product] x [Qty]<br/>Bye</body></html>");

        assertEquals("<html><head><title>t</title></head>"
                + "<body bgcolor=\"white\">Item Pen x 1 pc<br/>Item Ink &amp; Nib x 2 pc<br/>Bye</body></html>", out);
    }

    @Test
    void anAnchorWithoutAttributesIsKept() {
        // The attribute-less anchor is copied into each repeated line.
        String out = render(rows("Ink &amp; Nib"), "<html><head><title>t</title></head>"
                + "<body><a>Item</a> [Product]</body></html>");

        assertEquals("<html><head><title>t</title></head>"
                + "<body><a>Item</a> Pen<br/><a>Item</a> Ink &amp; Nib</body></html>", out);
    }

    @Test
    void aBodyThatIsNotWellFormedFailsInsteadOfBeingCutShort() {
        // The unclosed <br> makes the body not well formed, and render must throw.
        assertThrows(IllegalArgumentException.class, () -> render(rows("Ink &amp; Nib"),
                "<html><head><title>t</title></head><body>Item [Product]<br></body></html>"));
    }
}
