<!-- Stand-in install's V5html.xsl: renders a report page in XHTML layout form (the filled agent templates) as HTML. -->
<!--
  Read by reportTemplates/TemplateTransformer from <binDir>/../templates/rsvp/xsl/.
  Input: the page the batch report service gave for a template (hotlistReport.xml, previewReport.xml),
  after the XHTML visitors filled it: XHTML elements carrying layoutClass and name attributes, plus
  cssUrl (the page's stylesheet) and OIMG (an image) elements.
  Output: HTML, without namespace. layoutClass becomes the class attribute, the name markers are
  dropped, cssUrl becomes a stylesheet link and OIMG an img.
  AgentHotlist also runs it with the parameter mht="true" for the MHT form. That form needs no other
  output: the MHT parts are located by the very paths the cssUrl and OIMG elements hold (each part's
  Content-Location), which the HTML refers to as they are; so the parameter is not declared here.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:output method="html" encoding="UTF-8" indent="no"/>

  <!-- Any element: itself, its attributes but the layout ones, layoutClass as class. -->
  <xsl:template match="*">
    <xsl:element name="{local-name()}">
      <xsl:apply-templates select="@*"/>
      <xsl:call-template name="class"/>
      <xsl:apply-templates select="node()"/>
    </xsl:element>
  </xsl:template>

  <xsl:template match="@*">
    <xsl:attribute name="{local-name()}"><xsl:value-of select="."/></xsl:attribute>
  </xsl:template>

  <!-- layout markers: name tells the visitors a template part, layoutClass the layout object -->
  <xsl:template match="@name | @layoutClass | @class"/>

  <!-- the page's stylesheet -->
  <xsl:template match="*[local-name() = 'cssUrl']">
    <link rel="stylesheet" type="text/css" href="{normalize-space(.)}"/>
  </xsl:template>

  <!-- an image -->
  <xsl:template match="*[local-name() = 'OIMG']">
    <img src="{@src}" alt="{@alt}">
      <xsl:apply-templates select="@*[local-name() != 'src' and local-name() != 'alt']"/>
      <xsl:call-template name="class"/>
    </img>
  </xsl:template>

  <!-- the text of an HTML item is HTML already (a news item's headline and description): written as it is -->
  <xsl:template match="text()[ancestor::*[@layoutClass = 'HTMLItem']]">
    <xsl:value-of select="." disable-output-escaping="yes"/>
  </xsl:template>

  <xsl:template match="comment() | processing-instruction()"/>

  <!-- class: the element's own class and its layoutClass, joined -->
  <xsl:template name="class">
    <xsl:variable name="classes" select="normalize-space(concat(@class, ' ', @layoutClass))"/>
    <xsl:if test="$classes != ''">
      <xsl:attribute name="class"><xsl:value-of select="$classes"/></xsl:attribute>
    </xsl:if>
  </xsl:template>

</xsl:stylesheet>
