/*
 * Builds its row from the layout through Component, fills the recipient text from
 * Messages.getCurrentEntity() each time getView runs, and opens DialogChooseRecipient on a tap
 * anywhere in the row. The text is read only at build time, so the row shows the recipient as it
 * was then.
 */
package sk.zalmezo.mdshared.ui.components;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import sk.zalmezo.framework.ui.Component;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.containers.Messages;
import sk.zalmezo.mdshared.ui.dialogs.DialogChooseRecipient;

/**
 * Row showing the current recipient; tapping it opens the recipient chooser, which writes the
 * chosen name back into R.id.recipient.
 */
public class MessageChooser extends Component
{
	public MessageChooser()
	{
		super(R.layout.component_message_chooser);
	}

	@Override
	public View getView(ViewGroup parent)
	{
		super.getView(parent);

		// Without a recipient the text stays empty so the layout's hint shows.
		TextView recipient = (TextView) view.findViewById(R.id.recipient);
		if (Messages.getCurrentEntity() != null)
		{
			recipient.setText(Messages.getCurrentEntity().name.getValue());
		}
		else
		{
			recipient.setText("");
		}

		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				new DialogChooseRecipient().show();
			}
		});

		return view;
	}
}
