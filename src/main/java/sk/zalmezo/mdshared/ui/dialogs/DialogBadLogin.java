/*
 * Shows the bad-login dialog layout, with no listeners or other logic attached.
 */
package sk.zalmezo.mdshared.ui.dialogs;

import sk.zalmezo.framework.ui.Dialog;
import sk.zalmezo.mdshared.R;

public class DialogBadLogin extends Dialog
{
	@Override
	public void onShowing()
	{
		super.onShowing();
		dialog.setContentView(R.layout.dialog_bad_login);
	}
}
