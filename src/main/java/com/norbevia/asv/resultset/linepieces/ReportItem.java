/*
 * Turns a topic's elements into a ResultSetTopic. format reads the reference and name from the
 * source text, optionally passes both through the formatter, then strips type-specific markers
 * before adding the topic to the output list.
 */
package com.norbevia.asv.resultset.linepieces;

import com.norbevia.asv.formatters.Formatter;
import com.norbevia.asv.resultset.ResultSetTopic;
import com.norbevia.asv.resultset.ResultSetTopicType;

import java.util.ArrayList;
import java.util.List;

public final class ReportItem extends AbstractItem {
  private ArrayList m_topicElements;

  private ResultSetTopicType m_type;

  public ReportItem(ArrayList topicElements, ResultSetTopicType type) {
    m_topicElements = new ArrayList(topicElements);
    m_type = type;
  }

  public void format(String text, Formatter formatter, List pieces) {
    defineReference(text);
    String formattedReference = getReference();
    defineName(text);
    String formattedName = getName();
    // Without a formatter, the raw reference and name are used unchanged.
    if (formatter != null) {
      formattedReference = changeText(formatter.format(formattedReference));
      formattedName = changeName(formatter.format(formattedName));
    }
    ResultSetTopic rsp = null;
    // For PREVIOUS and CAPTION, the name loses the marker's length plus one characters at the
    // front and two at the end, and the reference loses the marker's length at the front and one
    // at the end; with a 4-character marker and a 12-character name, the name kept is characters 5
    // to 9.
    if (m_type == ResultSetTopicType.PREVIOUS) {
      String theName = formattedName.substring(NCElementType.PREVIOUS_START
          .getText().length() + 1, formattedName.length() - 2);
      String theRef = formattedReference.substring(
          NCElementType.PREVIOUS_START.getText().length(), formattedReference
              .length() - 1);
      rsp = new ResultSetTopic(theName, theRef, m_type);
    } else if (m_type == ResultSetTopicType.CAPTION) {
      String theName = formattedName.substring(NCElementType.CAPTION_START
          .getText().length() + 1, formattedName.length() - 2);
      String theRef = formattedReference.substring(
          NCElementType.CAPTION_START.getText().length(), formattedReference
              .length() - 1);
      rsp = new ResultSetTopic(theName, theRef, m_type);
    } else {
      rsp = new ResultSetTopic(
          formattedName.substring(1, formattedName.length() - 1),
          formattedReference.toString(), m_type);
    }
    pieces.add(rsp);

  }

  public List getElements() {
    return m_topicElements;
  }

}
