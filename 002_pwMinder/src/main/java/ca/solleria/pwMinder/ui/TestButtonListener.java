/*
 * Runs a trial auto-login from the designer's current, unsaved values. It applies the same three
 * validations as OK, then builds a throwaway PasswordRecord from the entry's login and password
 * plus the URL, delay and sequence fields. AutoLogin is started on that record, and any exception
 * from start is logged rather than shown.
 */
package ca.solleria.pwMinder.ui;

import ca.solleria.pwMinder.AutoLogin;
import ca.solleria.pwMinder.repository.PasswordRecord;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class TestButtonListener implements ActionListener
{
	private AutoLoginDesignerDialog dialog;

	TestButtonListener(AutoLoginDesignerDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(final ActionEvent ae)
	{
		AutoLoginDesignerDialog.log.debug(ae);
		if (dialog.validateUrl() && dialog.validateDelay() && dialog.validateLoginSequence())
		{

			PasswordRecord testRecord = new PasswordRecord();

			testRecord.setLogin(dialog.login);
			testRecord.setPassword(dialog.password);
			testRecord.setUrl(dialog.getUrlField().getText());
			testRecord.setAutoLoginDelay(Integer.parseInt(dialog.getDelayField().getText()));
			testRecord.setAutoLoginDataString(dialog.getLoginSequenceField().getText());

			AutoLogin autoLoginHandler = new AutoLogin(testRecord);
			try
			{
				autoLoginHandler.start();
			}
			catch (Exception ex)
			{
				AutoLoginDesignerDialog.log.error("An error occurred while testing the auto login:\n{}", ex.getLocalizedMessage(), ex);
			}
		}
	}
}
