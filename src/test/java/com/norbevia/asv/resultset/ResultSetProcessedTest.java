package com.norbevia.asv.resultset;

import static com.norbevia.asv.resultset.ResultSetParserTest.PRODUCT;
import static com.norbevia.asv.resultset.ResultSetParserTest.QTY;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Comparing a previous and a current result set into new, ongoing (changed/unchanged) and deleted rows. */
class ResultSetProcessedTest {

    /** The event key as AuthoredAgent.getEventKey() writes it for one key item. */
    private static final String EVENT_KEY = "[Product];";

    /** Rows given as product,qty pairs, in the 1.0 form (rawValue attributes). */
    private static ResultSet rs(String... cells) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < cells.length; i += 2) {
            rows.append("<row><value rawValue='" + cells[i] + "'/><value rawValue='" + cells[i + 1] + "'/></row>");
        }
        return ResultSetParserTest.parse(rows.toString());
    }

    /** "product:status" for each row, in the processed result set's order. */
    private static List statuses(ResultSet processed) {
        List out = new ArrayList();
        for (Iterator it = processed.getData(); it.hasNext();) {
            ResultSetKey key = (ResultSetKey) it.next();
            out.add(processed.getDataValue(key, PRODUCT).getTopicValue() + ":"
                    + processed.getDataValue(key, ResultSet.STATUS_TOPIC).getTopicValue());
        }
        return out;
    }

    @Test
    void eventKeyMatchesRowsOnTheKeyColumns() {
        ResultSet processed = new ResultSetProcessed(rs("A", "1", "B", "2", "C", "3"), rs("A", "1", "B", "5", "D", "4"), EVENT_KEY);

        assertEquals(List.of("C:deleted", "A:unchanged", "B:changed", "D:new"), statuses(processed));
        assertEquals(3, processed.numQueryItems());

        List keys = ResultSetParserTest.keys(processed);
        // the deleted row C reads its values from the previous result set
        assertEquals("3", processed.getDataValue((ResultSetKey) keys.get(0), QTY).getTopicValue());
        // the changed row B gives the current value, and the previous one through a previous() topic
        ResultSetKey b = (ResultSetKey) keys.get(2);
        assertEquals("5", processed.getDataValue(b, QTY).getTopicValue());
        ResultSetTopic previousQty = new ResultSetTopic("Qty", "[Qty]", ResultSetTopicType.PREVIOUS);
        assertEquals("2", processed.getDataValue(b, previousQty).getTopicValue());
    }

    @Test
    void withoutEventKeyAChangedRowIsDeletedAndNew() {
        ResultSet processed = new ResultSetProcessed(rs("A", "1", "B", "2", "C", "3"), rs("A", "1", "B", "5", "D", "4"), null);
        assertEquals(List.of("B:deleted", "C:deleted", "A:unchanged", "B:new", "D:new"), statuses(processed));
    }

    @Test
    void withoutPreviousResultSetEveryRowIsNew() {
        assertEquals(List.of("A:new", "B:new"), statuses(new ResultSetProcessed(null, rs("A", "1", "B", "5"), EVENT_KEY)));
    }

    @Test
    void previousVersion09IsComparedOnPresentationValues() {
        // the 0.9 form holds only the shown text; the current row has raw code P1 shown as Pen
        ResultSet previous = ResultSetParserTest.parse("<row><value>Pen</value><value>1</value></row>");
        ResultSet current = ResultSetParserTest.parse("<row><value rawValue='P1' presentationValue='Pen'/><value rawValue='1'/></row>");

        assertEquals(List.of("P1:unchanged"), statuses(new ResultSetProcessed(previous, current, EVENT_KEY)));
    }
}
