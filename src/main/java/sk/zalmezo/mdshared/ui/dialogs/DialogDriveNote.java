/*
 * Edits the note of one drive in two steps. The dialog first shows a single button-styled label,
 * and tapping it replaces the content with an editor prefilled with the drive's current note. Save
 * copies the text into the drive, closes the dialog and starts a ConnectorDriveNote request with
 * the drive id and the new note. Cancel only closes the dialog and leaves the drive unchanged.
 */
package sk.zalmezo.mdshared.ui.dialogs;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.ui.Dialog;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.items.Drive;
import sk.zalmezo.mdshared.requester.ConnectorDriveNote;

public class DialogDriveNote extends Dialog
{
	private Drive drive;

	public DialogDriveNote(Drive drive)
	{
		this.drive = drive;
	}

	@Override
	public void onShowing()
	{
		super.onShowing();
		// This container holds only the label until it is tapped, when its content is swapped for
		// the note editor.
		final LinearLayout layout = new LinearLayout(ActivityMD.getActivity());
		ActivityFramework activity = ActivityMD.getActivity();
		TextView textView = new TextView(activity);
		textView.setText(activity.getResources().getText(R.string.edit_note));
		textView.setTextSize(20);
		textView.setTextColor(ContextCompat.getColor(ActivityMD.getActivity(), R.color.white));
		textView.setPadding(20, 20, 20, 20);
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lparams.setMargins(20, 20, 20, 20);
		textView.setLayoutParams(lparams);
		textView.setBackgroundResource(R.drawable.shape_button);
		textView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The container is emptied before the content is replaced with the note layout,
				// which holds the note field and the save and cancel buttons looked up below.
				layout.removeAllViews();
				dialog.setContentView(R.layout.dialog_drive_note);
				((EditText) dialog.findViewById(R.id.note)).setText(drive.note.getValue());
				dialog.findViewById(R.id.button_save).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						// The drive object is updated first, so the request then sends the value
						// just stored on it.
						drive.note.setValue(((EditText) dialog.findViewById(R.id.note)).getText().toString());
						dialog.dismiss();
						new ConnectorDriveNote(drive.id.getValue(), drive.note.getValue()).start();
					}
				});
				dialog.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						dialog.dismiss();
					}
				});
			}
		});

		layout.addView(textView);
		dialog.setContentView(layout);
	}
}
