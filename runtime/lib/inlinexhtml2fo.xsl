<?xml version="1.0" encoding="UTF-8"?>
<!-- Turns the XHTML of a label, a div in the XHTML namespace, into one fo:block: paragraphs, divs and
     headings as blocks; spans, bold, italic, underline and links as inlines; lists as list blocks;
     tables as tables; a line break as an empty block. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
	xmlns:fo="http://www.w3.org/1999/XSL/Format" xmlns:h="http://www.w3.org/1999/xhtml" exclude-result-prefixes="h">
	<xsl:output method="xml" encoding="UTF-8" omit-xml-declaration="yes"/>

	<xsl:template match="/h:div">
		<fo:block><xsl:apply-templates/></fo:block>
	</xsl:template>

	<xsl:template match="h:div">
		<fo:block><xsl:apply-templates/></fo:block>
	</xsl:template>

	<xsl:template match="h:p">
		<fo:block space-after="0.5em"><xsl:apply-templates/></fo:block>
	</xsl:template>

	<xsl:template match="h:h1|h:h2|h:h3|h:h4|h:h5|h:h6">
		<fo:block font-weight="bold" space-after="0.5em"
			font-size="{normalize-space(substring('2em   1.5em 1.17em1em   0.83em0.67em', 6 * substring(local-name(), 2) - 5, 6))}">
			<xsl:apply-templates/>
		</fo:block>
	</xsl:template>

	<xsl:template match="h:br">
		<fo:block/>
	</xsl:template>

	<xsl:template match="h:span">
		<fo:inline><xsl:apply-templates/></fo:inline>
	</xsl:template>

	<xsl:template match="h:b|h:strong">
		<fo:inline font-weight="bold"><xsl:apply-templates/></fo:inline>
	</xsl:template>

	<xsl:template match="h:i|h:em">
		<fo:inline font-style="italic"><xsl:apply-templates/></fo:inline>
	</xsl:template>

	<xsl:template match="h:u">
		<fo:inline text-decoration="underline"><xsl:apply-templates/></fo:inline>
	</xsl:template>

	<xsl:template match="h:a">
		<fo:basic-link external-destination="url('{@href}')" color="blue" text-decoration="underline"><xsl:apply-templates/></fo:basic-link>
	</xsl:template>

	<xsl:template match="h:ul|h:ol">
		<fo:list-block provisional-distance-between-starts="18pt" provisional-label-separation="6pt">
			<xsl:apply-templates select="h:li"/>
		</fo:list-block>
	</xsl:template>

	<xsl:template match="h:li">
		<fo:list-item>
			<fo:list-item-label end-indent="label-end()">
				<fo:block>
					<xsl:choose>
						<xsl:when test="parent::h:ol"><xsl:number/>.</xsl:when>
						<xsl:otherwise>&#8226;</xsl:otherwise>
					</xsl:choose>
				</fo:block>
			</fo:list-item-label>
			<fo:list-item-body start-indent="body-start()">
				<fo:block><xsl:apply-templates/></fo:block>
			</fo:list-item-body>
		</fo:list-item>
	</xsl:template>

	<xsl:template match="h:table">
		<fo:table table-layout="fixed" width="100%" border-collapse="collapse">
			<fo:table-body><xsl:apply-templates select=".//h:tr"/></fo:table-body>
		</fo:table>
	</xsl:template>

	<xsl:template match="h:tr">
		<fo:table-row><xsl:apply-templates select="h:td|h:th"/></fo:table-row>
	</xsl:template>

	<xsl:template match="h:td|h:th">
		<fo:table-cell border="solid 0.5pt" padding="2pt">
			<fo:block>
				<xsl:if test="self::h:th"><xsl:attribute name="font-weight">bold</xsl:attribute></xsl:if>
				<xsl:apply-templates/>
			</fo:block>
		</fo:table-cell>
	</xsl:template>
</xsl:stylesheet>
