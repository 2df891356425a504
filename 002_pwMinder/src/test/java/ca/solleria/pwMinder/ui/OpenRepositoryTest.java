package ca.solleria.pwMinder.ui;

import ca.solleria.pwMinder.Gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.Test;

class OpenRepositoryTest extends Gui {

	@Test
	void repositoryNamedOnTheCommandLineOpensWithItsPassword() throws Exception {
		File file = repositoryFile("work.pwm", "Open#Sesame9", "Mail", "Bank");
		MainWindow window = open(file, "Open#Sesame9");
		waitUntil(() -> window.getRepositoryTree().getRowCount() > 5);
		assertEquals("Test", onEdt(() -> window.getController().repository.getName()));
		assertEquals(2, onEdt(() -> window.getController().repository.getSortedRecords(ca.solleria.pwMinder.repository.RecordComparators.DEFAULT).size()));
	}
}
