/*
 * Splits a text value into typed elements, turns them into report and non-report items, and then
 * either formats those items into output pieces or escapes them back into one string. breakText
 * seeds a single TEXT element covering the whole value and applies each pattern in m_types in
 * order. buildPieces feeds the elements to an ItemGenerator and merges neighbouring non-report
 * items. makePieces and escapeTopics share this break-then-build path and differ only in the final
 * walk over the items.
 */
package com.norbevia.asv.resultset.linepieces;

import com.norbevia.asv.formatters.Formatter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public final class NCText {

  /**
   * Patterns are applied in this array order, and each pass only splits elements still typed TEXT,
   * so an earlier type claims its matches before later types see the text.
   */
  private static NCElementType[] m_types = { NCElementType.ESCAPED_TOPIC_START,
      NCElementType.ESCAPED_TOPIC_END, NCElementType.TOPIC_START,
      NCElementType.DOUBLE_TOPIC_END, NCElementType.TOPIC_END,
      NCElementType.PREVIOUS_START, NCElementType.CAPTION_START,
      NCElementType.FUNCTION_END };

  /**
   * Empties the given element list while building items, then collapses each run of adjacent
   * NonReportItems into the first item of that run; for example [NR a, NR b, report, NR c] becomes
   * [NR a+b, report, NR c].
   */
  private List buildPieces(LinkedList elements) {
    NCElement oneElement = null;
    ArrayList currentText = new ArrayList();
    // while list is not empty
    // read next element from list in order
    ItemGenerator topicExtractor = new ItemGenerator();
    while (elements.size() > 0) {
      oneElement = (NCElement) elements.removeFirst();
      // process the element
      // if item is completed, add it to list
      topicExtractor.addElement(currentText, oneElement);
    }
    // close lets the generator add whatever item it was still building after the last element.
    topicExtractor.close(currentText);

    Object oneObj = null;
    NonReportItem lastItem = null;
    Iterator currentPieces = currentText.iterator();
    // for each object in the return list
    while (currentPieces.hasNext()) {
      oneObj = currentPieces.next();// if item is a non_report_item
      if (oneObj instanceof NonReportItem) {
        // if the last oject we saw was nr
        if (lastItem == null) {
          // don't add me, but remember it.
          lastItem = (NonReportItem) oneObj;
        } else {
          // if the last object we saw is nr
          // aggregate it into the last one
          lastItem.addItem((NonReportItem) oneObj);
          // and remove me from the list
          currentPieces.remove();
        }
      } else {
        // we're a real item, don't forget me
        lastItem = null;
      }
    }
    return currentText;
  }

  private void breakTextByPattern(String text, LinkedList elements,
      NCElementType type) {
    NCElement oneElement = null;
    ListIterator allEls = elements.listIterator();
    while (allEls.hasNext()) {
      oneElement = (NCElement) allEls.next();
      if (NCElementType.TEXT.equals(oneElement.getType())) {
        // The list iterator is passed so breakByPattern can work on the list at the current
        // position.
        oneElement.breakByPattern(text, allEls, type);
      }
    }
  }

  private void breakText(String text, LinkedList elements) {
    NCElement oneElement = new NCElement(0, text.length(), NCElementType.TEXT);
    elements.add(oneElement);
    for (int counter = 0; counter < m_types.length; counter++) {
      breakTextByPattern(text, elements, m_types[counter]);
    }

  }

  /**
   * Returns true only when the list has as many elements as expectedStrings and each element's
   * substring of text and its type match the entries at the same index; it stops at the first
   * mismatch.
   */
  private boolean compareList(LinkedList list, String text,
      String[] expectedStrings, NCElementType[] types) {
    boolean result = list.size() == expectedStrings.length;
    NCElement oneElement = null;
    int counter = 0;
    Iterator allEls = list.iterator();
    while (result && allEls.hasNext()) {
      oneElement = (NCElement) allEls.next();
      result = oneElement.getSubString(text).equals(expectedStrings[counter]);
      if (result) {
        result = types[counter].equals(oneElement.getType());
      }
      counter++;
    }
    return result;
  }

  private ArrayList formatPieces(String text, List pieces, Formatter decoder) {
    ArrayList result = new ArrayList();
    // The typed array requires every piece to be an AbstractItem; each item appends its own output
    // to result in list order.
    AbstractItem[] items = (AbstractItem[]) pieces
        .toArray(new AbstractItem[pieces.size()]);
    for (int counter = 0; counter < items.length; counter++) {
      items[counter].format(text, decoder, result);
    }
    return result;

  }

  /**
   * The value returned is the list built by formatPieces for value.
   */
  public ArrayList makePieces(ArrayList list, String value, Formatter decoder) {
    ArrayList result = null;
    if (list == null) {
      result = new ArrayList();
    } else {
      result = list;
    }
    LinkedList theList = new LinkedList();
    breakText(value, theList);
    List thePieces = buildPieces(theList);
    result = formatPieces(value, thePieces, decoder);

    return result;
  }

  public String escapeTopics(String value) {
    LinkedList theList = new LinkedList();
    breakText(value, theList);
    List thePieces = buildPieces(theList);
    AbstractItem[] pieces = (AbstractItem[]) thePieces
        .toArray(new AbstractItem[thePieces.size()]);
    StringBuffer escapedBuffer = new StringBuffer();
    for (int counter = 0; counter < pieces.length; counter++) {
      // Concatenates each item's escaped reference in list order.
      escapedBuffer.append(pieces[counter].getEscapedReference(value));
    }
    String escapedText = escapedBuffer.toString();
    return escapedText;

  }

}
