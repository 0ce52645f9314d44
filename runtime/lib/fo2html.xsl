<?xml version="1.0" encoding="UTF-8"?>
<!-- Turns the XSL-FO of a document into XHTML: each page sequence a page with its header, body and
     footer; blocks, inlines, tables, lists, links and images as their XHTML counterparts; FO properties
     as CSS. Page numbers have no meaning in a single HTML page and are left out. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
	xmlns:fo="http://www.w3.org/1999/XSL/Format" xmlns="http://www.w3.org/1999/xhtml" exclude-result-prefixes="fo">
	<xsl:output method="xml" encoding="UTF-8" doctype-public="-//W3C//DTD XHTML 1.0 Transitional//EN"
		doctype-system="http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd"/>

	<xsl:template match="fo:root">
		<html>
			<head>
				<meta http-equiv="Content-Type" content="text/html; charset=UTF-8"/>
				<title>Document</title>
			</head>
			<body>
				<xsl:if test="fo:layout-master-set/fo:simple-page-master[@writing-mode='rl-tb']">
					<xsl:attribute name="dir">rtl</xsl:attribute>
				</xsl:if>
				<xsl:apply-templates select="fo:page-sequence"/>
			</body>
		</html>
	</xsl:template>

	<xsl:template match="fo:page-sequence">
		<xsl:variable name="body" select="/fo:root/fo:layout-master-set/fo:simple-page-master[@master-name = current()/@master-reference]/fo:region-body"/>
		<div style="width:{$body/../@page-width};box-sizing:border-box;padding:{$body/@margin-top} {$body/@margin-right} {$body/@margin-bottom} {$body/@margin-left}">
			<xsl:apply-templates select="fo:static-content[@flow-name='xsl-region-before']"/>
			<xsl:apply-templates select="fo:flow"/>
			<xsl:apply-templates select="fo:static-content[@flow-name='xsl-region-after']"/>
		</div>
	</xsl:template>

	<xsl:template match="fo:static-content|fo:flow|fo:block|fo:block-container|fo:list-block|fo:list-item-body">
		<xsl:call-template name="element"><xsl:with-param name="name">div</xsl:with-param></xsl:call-template>
	</xsl:template>

	<xsl:template match="fo:list-item">
		<div style="display:flex"><xsl:apply-templates/></div>
	</xsl:template>

	<xsl:template match="fo:list-item-label">
		<div style="width:1.5em"><xsl:apply-templates/></div>
	</xsl:template>

	<xsl:template match="fo:inline">
		<xsl:call-template name="element"><xsl:with-param name="name">span</xsl:with-param></xsl:call-template>
	</xsl:template>

	<xsl:template match="fo:basic-link">
		<a href="{translate(substring-before(substring-after(@external-destination, 'url('), ')'), &quot;'&quot;, '')}">
			<xsl:call-template name="style"/>
			<xsl:apply-templates/>
		</a>
	</xsl:template>

	<xsl:template match="fo:table">
		<xsl:call-template name="element"><xsl:with-param name="name">table</xsl:with-param></xsl:call-template>
	</xsl:template>

	<xsl:template match="fo:table-column">
		<col><xsl:call-template name="style"/></col>
	</xsl:template>

	<xsl:template match="fo:table-header">
		<xsl:call-template name="element"><xsl:with-param name="name">thead</xsl:with-param></xsl:call-template>
	</xsl:template>

	<xsl:template match="fo:table-body">
		<xsl:call-template name="element"><xsl:with-param name="name">tbody</xsl:with-param></xsl:call-template>
	</xsl:template>

	<xsl:template match="fo:table-row">
		<xsl:call-template name="element"><xsl:with-param name="name">tr</xsl:with-param></xsl:call-template>
	</xsl:template>

	<xsl:template match="fo:table-cell">
		<xsl:call-template name="element"><xsl:with-param name="name">td</xsl:with-param></xsl:call-template>
	</xsl:template>

	<!-- src is a URI, or url(URI) with or without quotes. -->
	<xsl:template match="fo:external-graphic">
		<img alt="">
			<xsl:attribute name="src">
				<xsl:choose>
					<xsl:when test="starts-with(@src, 'url(')">
						<xsl:value-of select="translate(substring-before(substring-after(@src, 'url('), ')'), &quot;'&quot;, '')"/>
					</xsl:when>
					<xsl:otherwise><xsl:value-of select="@src"/></xsl:otherwise>
				</xsl:choose>
			</xsl:attribute>
			<xsl:call-template name="style"/>
		</img>
	</xsl:template>

	<xsl:template match="fo:page-number|fo:page-number-citation"/>

	<!-- An element with the FO element's id, spans, style and content; an empty one gets a comment, so that
	     browsers reading it as HTML do not take it for an unclosed tag. -->
	<xsl:template name="element">
		<xsl:param name="name"/>
		<xsl:element name="{$name}">
			<xsl:apply-templates select="@id|@number-columns-spanned|@number-rows-spanned" mode="attribute"/>
			<xsl:call-template name="style"/>
			<xsl:apply-templates/>
			<xsl:if test="not(node())"><xsl:comment/></xsl:if>
		</xsl:element>
	</xsl:template>

	<xsl:template match="@id" mode="attribute"><xsl:copy/></xsl:template>
	<xsl:template match="@number-columns-spanned" mode="attribute"><xsl:attribute name="colspan"><xsl:value-of select="."/></xsl:attribute></xsl:template>
	<xsl:template match="@number-rows-spanned" mode="attribute"><xsl:attribute name="rowspan"><xsl:value-of select="."/></xsl:attribute></xsl:template>

	<xsl:template name="style">
		<xsl:variable name="css"><xsl:apply-templates select="@*" mode="css"/></xsl:variable>
		<xsl:if test="string($css)"><xsl:attribute name="style"><xsl:value-of select="$css"/></xsl:attribute></xsl:if>
	</xsl:template>

	<!-- FO properties that CSS has under the same name and value are copied; the others are mapped or left out. -->
	<xsl:template match="@*" mode="css"><xsl:value-of select="concat(name(), ':', ., ';')"/></xsl:template>
	<xsl:template match="@id|@src|@number-columns-spanned|@number-rows-spanned|@flow-name|@external-destination|@ref-id
		|@wrap-option|@relative-align|@scaling|@space-before.conditionality|@space-after.conditionality|@end-indent|@start-indent
		|@provisional-distance-between-starts|@provisional-label-separation" mode="css"/>
	<xsl:template match="@linefeed-treatment[.='preserve']" mode="css">white-space:pre-wrap;</xsl:template>
	<xsl:template match="@break-after[.='page']" mode="css">page-break-after:always;</xsl:template>
	<xsl:template match="@break-before[.='page']" mode="css">page-break-before:always;</xsl:template>
	<xsl:template match="@space-before" mode="css"><xsl:value-of select="concat('margin-top:', ., ';')"/></xsl:template>
	<xsl:template match="@space-after" mode="css"><xsl:value-of select="concat('margin-bottom:', ., ';')"/></xsl:template>
	<xsl:template match="@column-width|@content-width" mode="css"><xsl:value-of select="concat('width:', ., ';')"/></xsl:template>
	<xsl:template match="@content-height" mode="css"><xsl:value-of select="concat('height:', ., ';')"/></xsl:template>
	<xsl:template match="@display-align" mode="css">
		<xsl:value-of select="concat('vertical-align:', substring-before(substring-after('before:top,center:middle,after:bottom,auto:baseline,', concat(., ':')), ','), ';')"/>
	</xsl:template>
</xsl:stylesheet>
