/*
 * Tree-walk callbacks: start once, acceptNode per node, then end.
 */
package com.norbevia.asv.xhtml;

public interface IXHTML_Visitor
{
  void start();
  void end();

  void acceptNode(XHTMLNode node);
}
