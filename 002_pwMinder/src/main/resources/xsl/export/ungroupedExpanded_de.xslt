<?xml version="1.0" encoding="UTF-8"?>
<!-- HTML export of a pwMinder repository: one list of records, every field. -->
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
				<xsl:apply-templates select="RECORDS/RECORD"/>
			</body>
		</html>
	</xsl:template>

	<xsl:template match="RECORD">
		<table>
			<xsl:if test="EXPIRY/@expired = 'true'"><xsl:attribute name="class">expired</xsl:attribute></xsl:if>
			<tr><th colspan="2"><xsl:value-of select="NAME"/></th></tr>
			<tr><th>Kategorie</th><td><xsl:value-of select="CATEGORY_NAME"/></td></tr>
			<tr><th>Kategoriebeschreibung</th><td><xsl:value-of select="CATEGORY_DESCRIPTION"/></td></tr>
			<tr><th>Beschreibung</th><td><xsl:value-of select="DESCRIPTION"/></td></tr>
			<tr><th>Benutzername</th><td><xsl:value-of select="LOGIN"/></td></tr>
			<tr><th>Passwort</th><td><xsl:value-of select="PASSWORD"/></td></tr>
			<tr><th>Kontonummer</th><td><xsl:value-of select="ACCOUNT_NUMBER"/></td></tr>
			<tr><th>URL</th><td><xsl:value-of select="URL"/></td></tr>
			<tr><th>E-Mail</th><td><xsl:value-of select="EMAIL"/></td></tr>
			<tr><th>Notizen</th><td><xsl:value-of select="NOTES"/></td></tr>
			<tr><th>Sicherheitsfrage</th><td><xsl:value-of select="SECURITY_QUESTION"/></td></tr>
			<tr><th>Sicherheitsantwort</th><td><xsl:value-of select="SECURITY_QUESTION_ANSWER"/></td></tr>
			<tr><th>Ablaufdatum</th><td><xsl:value-of select="EXPIRY"/></td></tr>
		</table>
	</xsl:template>
</xsl:stylesheet>
