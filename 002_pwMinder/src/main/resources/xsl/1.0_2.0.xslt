<?xml version="1.0" encoding="UTF-8"?>
<!-- Upgrades a version 1.0 repository document to version 2.0: everything is copied as it is, the
     root is stamped version="2.0", and the items that 2.0 readers require are added with their
     default values where the 1.0 document has none. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="xml" encoding="UTF-8"/>

	<xsl:template match="@*|node()">
		<xsl:copy>
			<xsl:apply-templates select="@*|node()"/>
		</xsl:copy>
	</xsl:template>

	<!-- Copied attributes replace the defaults given here; version is set last. -->
	<xsl:template match="/REPOSITORY">
		<REPOSITORY licensed="N" created="">
			<xsl:apply-templates select="@*"/>
			<xsl:attribute name="version">2.0</xsl:attribute>
			<xsl:apply-templates select="node()"/>
		</REPOSITORY>
	</xsl:template>

	<xsl:template match="CATEGORY[not(CUSTOM)]">
		<xsl:copy>
			<xsl:apply-templates select="@*|node()"/>
			<CUSTOM>N</CUSTOM>
		</xsl:copy>
	</xsl:template>

	<xsl:template match="RECORD[not(EXPIRY) or not(AUTO_LOGIN)]">
		<xsl:copy>
			<xsl:apply-templates select="@*|node()"/>
			<xsl:if test="not(EXPIRY)"><EXPIRY/></xsl:if>
			<xsl:if test="not(AUTO_LOGIN)"><AUTO_LOGIN enabled="false"/></xsl:if>
		</xsl:copy>
	</xsl:template>
</xsl:stylesheet>
