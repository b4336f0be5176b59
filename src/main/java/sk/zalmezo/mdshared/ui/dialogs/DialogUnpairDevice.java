package sk.zalmezo.mdshared.ui.dialogs;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import sk.zalmezo.framework.ui.Dialog;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.helpers.SettingsLoginDriver;
import sk.zalmezo.mdshared.requester.ConnectorLogout;
import sk.zalmezo.mdshared.requester.RequesterMD;
import sk.zalmezo.mdshared.ui.screens.ScreenLoginDriver;

/**
 * Asks before unpairing the driver device; on yes logs out, forgets the pairing and shows the
 * pairing form.
 */
public class DialogUnpairDevice extends Dialog
{
	@Override
	public void onShowing()
	{
		super.onShowing();
		dialog.setContentView(R.layout.dialog_confirm);
		((TextView) dialog.findViewById(R.id.message)).setText(ActivityMD.getActivity().getString(R.string.unpair_device_question));
		dialog.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Dialog.hide();
				if (RequesterMD.getPhpSession() != null)
				{
					// The server logout runs first, while the device is still paired: without a
					// session the requester would log in again, and an unpaired login fails.
					ActivityMD.startRefreshing();
					new ConnectorLogout()
					{
						@Override
						public void run()
						{
							super.run();
							new Handler(Looper.getMainLooper()).post(new Runnable()
							{
								@Override
								public void run()
								{
									unpair();
								}
							});
						}
					}.start();
				}
				else
				{
					unpair();
				}
			}
		});
		dialog.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Dialog.hide();
			}
		});
	}

	private void unpair()
	{
		// Same steps as a bad login or the third wrong PIN.
		SettingsLoginDriver settingsLoginDriver = ApplicationMD.getSettingsLoginDriver();
		settingsLoginDriver.paired.setValue(false);
		settingsLoginDriver.userPin.setValue("");
		settingsLoginDriver.save();
		((ActivityMD) ActivityMD.getActivity()).logout();
		ActivityMD.stopRefreshing();
		// The login screen shows the pairing form for an unpaired device.
		new ScreenLoginDriver().show();
		new DialogMessage(ActivityMD.getActivity().getString(R.string.device_unpaired)).show();
	}
}
