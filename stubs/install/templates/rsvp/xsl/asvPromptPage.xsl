<!-- Stand-in install's asvPromptPage.xsl: renders a raw record set (ResultSetToRawRS) as an HTML prompt page. -->
<!--
  Read by reportTemplates/TemplateTransformer from <binDir>/../templates/rsvp/xsl/ for PromptPageGenerator.
  Input: Document with META-DATA, DATA/PAGE/FORM/LIST rows (DR) of cells (DRI/OTI), optionList/userData
  and styleOptions/cssUrl, as resultset/ResultSetToRawRS writes it.
  Parameters: gatewayPath, where the page's form posts; htmlFragment "true" for the page's body
  content only; promptSupport "true" to offer an input for each cell marked for prompting
  (layoutClass block, whose text names the prompt control: textBox, selectDate, selectDateTime,
  selectTime, selectInterval). firstPage is passed too and changes nothing on this one-page form.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:output method="html" encoding="UTF-8" indent="no"/>

  <xsl:param name="gatewayPath" select="''"/>
  <xsl:param name="htmlFragment" select="'false'"/>
  <xsl:param name="promptSupport" select="'false'"/>

  <xsl:template match="/Document">
    <xsl:choose>
      <xsl:when test="$htmlFragment = 'true'">
        <xsl:call-template name="form"/>
      </xsl:when>
      <xsl:otherwise>
        <html>
          <head>
            <title><xsl:value-of select="optionList/userData[@name = 'ui.object']/@value"/></title>
            <xsl:for-each select="styleOptions/cssUrl">
              <link rel="stylesheet" type="text/css" href="{normalize-space(.)}"/>
            </xsl:for-each>
          </head>
          <body>
            <xsl:call-template name="form"/>
          </body>
        </html>
      </xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <!-- The prompt form: the user data as hidden fields, the list, the button. -->
  <xsl:template name="form">
    <form class="promptPage" method="post" action="{$gatewayPath}">
      <xsl:for-each select="optionList/userData">
        <input type="hidden" name="{@name}" value="{@value}"/>
      </xsl:for-each>
      <xsl:apply-templates select="DATA/PAGE/FORM/LIST"/>
      <xsl:if test="DATA/PAGE/@generateRepromptButton = 'true'">
        <input type="submit" class="promptButton" value="OK"/>
      </xsl:if>
    </form>
  </xsl:template>

  <xsl:template match="LIST">
    <table class="{@layoutClass}" style="{@style}">
      <xsl:apply-templates select="DR"/>
    </table>
  </xsl:template>

  <xsl:template match="DR">
    <tr class="{@layoutClass}">
      <xsl:apply-templates select="DRI"/>
    </tr>
  </xsl:template>

  <xsl:template match="DR[@layoutClass = 'listColumnTitles']/DRI">
    <th class="{@layoutClass}"><xsl:value-of select="OTI"/></th>
  </xsl:template>

  <xsl:template match="DRI">
    <td class="{@layoutClass}"><xsl:apply-templates select="OTI"/></td>
  </xsl:template>

  <!-- a cell's value; a cell to prompt for holds the kind of prompt control, which becomes an input -->
  <xsl:template match="OTI">
    <xsl:choose>
      <xsl:when test="$promptSupport = 'true' and @layoutClass = 'block'">
        <xsl:variable name="control" select="normalize-space(.)"/>
        <input name="p_{@refItem}">
          <xsl:attribute name="type">
            <xsl:choose>
              <xsl:when test="$control = 'selectDate'">date</xsl:when>
              <xsl:when test="$control = 'selectDateTime'">datetime-local</xsl:when>
              <xsl:when test="$control = 'selectTime'">time</xsl:when>
              <xsl:otherwise>text</xsl:otherwise>
            </xsl:choose>
          </xsl:attribute>
        </input>
      </xsl:when>
      <xsl:otherwise>
        <xsl:value-of select="."/>
      </xsl:otherwise>
    </xsl:choose>
  </xsl:template>

</xsl:stylesheet>
