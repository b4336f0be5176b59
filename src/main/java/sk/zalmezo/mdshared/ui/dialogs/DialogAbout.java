/*
 * Shows the about dialog with one OK button that dismisses it. In driver mode the layout's default
 * text is replaced with the driver-specific about text.
 */
package sk.zalmezo.mdshared.ui.dialogs;

import android.view.View;
import android.widget.TextView;

import sk.zalmezo.framework.ui.Dialog;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.R;

public class DialogAbout extends Dialog
{
	@Override
	public void onShowing()
	{
		super.onShowing();
		dialog.setContentView(R.layout.dialog_about);
		if (ApplicationMD.isModeDriver()) ((TextView)dialog.findViewById(R.id.text)).setText(ActivityMD.getActivity().getString(R.string.about_text_driver));
		dialog.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				dialog.dismiss();
			}
		});
	}
}
