/*
 * Asks the driver to create a four-character PIN, entered twice, and validates it. On success it
 * stores the PIN with the paired flag in the driver login settings and moves on to the logging-in
 * screen. Going back instead opens the driver login screen.
 */
package sk.zalmezo.mdshared.ui.dialogs;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import sk.zalmezo.framework.ui.Dialog;
import sk.zalmezo.framework.ui.Screen;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.helpers.SettingsLoginDriver;
import sk.zalmezo.mdshared.ui.screens.ScreenLoggingIn;
import sk.zalmezo.mdshared.ui.screens.ScreenLoginDriver;

public class DialogCreatePin extends Dialog
{
	@Override
	public void onShowing()
	{
		super.onShowing();

		dialog.setContentView(R.layout.dialog_create_pin);

		ActivityMD.getActivity().showKeyboard();

		dialog.findViewById(R.id.button_create).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The checks run in order, and only the first failing one shows a toast: empty
				// PIN, empty repeat, mismatch, then length. For example, "123" typed twice passes
				// the first three checks and fails on length.
				if (((EditText) dialog.findViewById(R.id.pin)).getText().toString().equals(""))
				{
					Toast.makeText(ActivityMD.getActivity(), ActivityMD.getActivity().getString(R.string.pin_must_be_entered), Toast.LENGTH_SHORT).show();
				}
				else if (((EditText) dialog.findViewById(R.id.pinAgain)).getText().toString().equals(""))
				{
					Toast.makeText(ActivityMD.getActivity(), ActivityMD.getActivity().getString(R.string.pin_again_must_be_entered), Toast.LENGTH_SHORT).show();
				}
				else if (! ((EditText) dialog.findViewById(R.id.pinAgain)).getText().toString().equals(((EditText) dialog.findViewById(R.id.pin)).getText().toString()))
				{
					Toast.makeText(ActivityMD.getActivity(), ActivityMD.getActivity().getString(R.string.pin_again_not_equal), Toast.LENGTH_SHORT).show();
				}
				else if (((EditText) dialog.findViewById(R.id.pin)).getText().toString().length() != 4)
				{
					Toast.makeText(ActivityMD.getActivity(), ActivityMD.getActivity().getString(R.string.pin_wrong_length), Toast.LENGTH_SHORT).show();
				}
				else
				{
					// The paired flag and the PIN are set together and written with one save call
					// before the keyboard is hidden and the screen changes.
					SettingsLoginDriver settings = ApplicationMD.getSettingsLoginDriver();
					settings.paired.setValue(true);
					settings.userPin.setValue(((EditText) dialog.findViewById(R.id.pin)).getText().toString());
					settings.save();

					ActivityMD.getActivity().hideKeyboard();

					dialog.dismiss();

					Screen.showScreen(ScreenLoggingIn.class);
				}
			}
		});
	}

	@Override
	public void onBackPressed()
	{
		// The parent's back handling runs first, and then the driver login screen is shown in
		// place of this dialog.
		super.onBackPressed();
		(new ScreenLoginDriver()).show();
	}
}
