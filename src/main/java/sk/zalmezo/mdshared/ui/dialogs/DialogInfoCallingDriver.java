/*
 * Shows the shared info layout with the calling-driver text. OK closes it and, when the checkbox
 * is ticked, turns off showPhoneInfo and saves the application settings. Without the tick the
 * dialog only closes.
 */
package sk.zalmezo.mdshared.ui.dialogs;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import sk.zalmezo.framework.ui.Dialog;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.helpers.SettingsApplication;

/**
 * Tells the dispatcher that a long press on a vehicle offers calling its driver; can be turned
 * off for good.
 */
public class DialogInfoCallingDriver extends Dialog
{
	@Override
	public void onShowing()
	{
		super.onShowing();
		dialog.setContentView(R.layout.dialog_info);
		((TextView) dialog.findViewById(R.id.text)).setText(ActivityMD.getActivity().getString(R.string.info_calling_driver));
		dialog.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Only a ticked box writes to the settings; an unticked one leaves the stored
				// value as it is.
				if (((CheckBox) dialog.findViewById(R.id.dont_show_again)).isChecked())
				{
					SettingsApplication settings = ApplicationMD.getSettingsApplication();
					settings.showPhoneInfo.setValue(false);
					settings.save();
				}
				dialog.dismiss();
			}
		});
	}
}
