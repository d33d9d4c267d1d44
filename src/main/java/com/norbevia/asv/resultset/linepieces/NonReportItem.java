/*
 * Holds a run of non-report elements that NCText may merge into one item; when formatted, it adds
 * its text to the output only if that text is non-empty.
 */
package com.norbevia.asv.resultset.linepieces;

import com.norbevia.asv.formatters.Formatter;

import java.util.ArrayList;
import java.util.List;

public final class NonReportItem extends AbstractItem {
  private ArrayList m_elements;

  public NonReportItem(List elements) {
    // Copies the list, so later changes to the caller's list do not alter this item.
    m_elements = new ArrayList(elements);
  }

  public void addItem(NonReportItem item) {
    m_elements.addAll(item.getElements());
  }

  public List getElements() {
    return m_elements;
  }

  public void format(String text, Formatter formatter, List pieces) {
    defineReference(text);
    if (toString() != null && toString().length() > 0) {
      pieces.add(toString());
    }
  }
}
