/*
 * Writes a version 1.0 repository encrypted with DES through OpenSSL and opens it in the program.
 * Two notices are acknowledged, the first naming version 1.0. The test then checks that the
 * record's password survives, that a backup named after the old version exists, and that the debug
 * log leaves out the record's password. Finally the rewritten file must decode with the AES codec
 * as version 2.6.
 */
package ca.solleria.pwMinder.ui;

import ca.solleria.pwMinder.AppPreferences;
import ca.solleria.pwMinder.Gui;
import ca.solleria.pwMinder.crypto.AesRepositoryCodec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.ssl.OpenSSL;
import org.junit.jupiter.api.Test;

class LegacyRepositoryTest extends Gui {

	@Test
	void desEncryptedVersion10FileOpensUpgradedAndIsRewrittenInAes() throws Exception {
		String xml = "<REPOSITORY version=\"1.0\" name=\"Old\" description=\"Kept since 2004\"><CATEGORIES>"
				+ "<CATEGORY><NAME>Web Site</NAME><DISPLAY_NAME>Web Site</DISPLAY_NAME><DESCRIPTION>Sites</DESCRIPTION><ICON/></CATEGORY>"
				+ "</CATEGORIES><RECORDS><RECORD><CATEGORY_NAME>Web Site</CATEGORY_NAME><NAME>Forum</NAME><DESCRIPTION/>"
				+ "<LOGIN>me</LOGIN><ACCOUNT_NUMBER/><PASSWORD>Forum#Pw1</PASSWORD><NOTES/><URL/><EMAIL/>"
				+ "<SECURITY_QUESTION/><SECURITY_QUESTION_ANSWER/></RECORD></RECORDS></REPOSITORY>";
		File file = HOME.resolve("old.pwm").toFile();
		// The repository is written in the old DES form before the program opens it, so that
		// opening must go through the upgrade path.
		Files.write(file.toPath(), OpenSSL.encrypt("des-cbc", "Old#Pass42".toCharArray(), xml.getBytes(StandardCharsets.UTF_8), true, true));

		// The DEBUG level is set before opening so the log holds debug lines, which are checked
		// later to contain DEBUG but not the password.
		AppPreferences.getInstance().setLogLevelName("DEBUG");
		MainWindow window = open(file, "Old#Pass42");
		// The first notice must mention version 1.0; the second OK acknowledges the next message
		// before the repository loads.
		assertTrue(answer("OK").contains("1.0"));
		answer("OK");
		waitUntil(() -> window.getController().repository != null);
		assertEquals("Forum#Pw1", onEdt(() -> window.getController().repository.getRecord("Forum").getPassword()));
		// The old file is kept as a backup whose name carries its former version.
		assertTrue(HOME.resolve("old_1.0.pwm.bak").toFile().isFile());
		// the debug log tells of the opening and the upgrade, without the records
		String log = Files.readString(HOME.resolve(".pwminder/log/PWMinder.log"));
		assertTrue(log.contains("DEBUG") && !log.contains("Forum#Pw1"), log);
		// Decoding the same path with the AES codec and the same password shows the file was
		// rewritten in the current format.
		assertEquals("2.6", new AesRepositoryCodec().decode(file.getPath(), "Old#Pass42".toCharArray()).getRootElement().getAttributeValue("version"));
	}
}
