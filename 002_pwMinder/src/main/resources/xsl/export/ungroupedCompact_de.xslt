<?xml version="1.0" encoding="UTF-8"?>
<!-- HTML export of a pwMinder repository: one list of records, main fields. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8" indent="yes" doctype-system="about:legacy-compat"/>

	<xsl:template match="/REPOSITORY">
		<html lang="de">
			<head>
				<title>pwMinder-Export: <xsl:value-of select="@name"/></title>
				<style>
					body { font-family: sans-serif; font-size: 10pt; }
					table { border-collapse: collapse; margin-bottom: 1em; }
					th, td { border: 1px solid #999; padding: 2px 6px; text-align: left; vertical-align: top; white-space: pre-wrap; }
					th { background: #e4e4e4; }
					.expired { color: #c00; }
				</style>
			</head>
			<body>
				<h1><xsl:value-of select="@name"/></h1>
				<p><xsl:value-of select="@description"/></p>
				<table>
					<tr><th>Datei</th><td><xsl:value-of select="@filename"/></td></tr>
					<tr><th>Erstellt</th><td><xsl:value-of select="@created"/></td></tr>
					<tr><th>Geändert</th><td><xsl:value-of select="@modified"/></td></tr>
					<tr><th>Exportiert</th><td><xsl:value-of select="@exported"/></td></tr>
				</table>
				<xsl:if test="RECORDS/RECORD">
					<table>
						<tr><th>Kategorie</th><th>Name</th><th>Benutzername</th><th>Passwort</th><th>URL</th><th>Ablaufdatum</th></tr>
						<xsl:apply-templates select="RECORDS/RECORD"/>
					</table>
				</xsl:if>
			</body>
		</html>
	</xsl:template>

	<xsl:template match="RECORD">
		<tr><xsl:if test="EXPIRY/@expired = 'true'"><xsl:attribute name="class">expired</xsl:attribute></xsl:if><td><xsl:value-of select="CATEGORY_NAME"/></td><td><xsl:value-of select="NAME"/></td><td><xsl:value-of select="LOGIN"/></td><td><xsl:value-of select="PASSWORD"/></td><td><xsl:value-of select="URL"/></td><td><xsl:value-of select="EXPIRY"/></td></tr>
	</xsl:template>
</xsl:stylesheet>
