/*
 * Shows the shared confirm layout with the delete question. OK hides the dialog, shows progress
 * and starts ConnectorDeleteExpense with the expense given at construction, while Cancel only
 * hides it. The field is never reassigned, so the expense shown when the dialog opened is the one
 * deleted.
 */
package sk.zalmezo.mdshared.ui.dialogs;

import android.view.View;
import android.widget.TextView;

import sk.zalmezo.framework.ui.Dialog;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.items.Expense;
import sk.zalmezo.mdshared.requester.ConnectorDeleteExpense;

/**
 * Asks before deleting the given expense on the server.
 */
public class DialogConfirmDeleteExpense extends Dialog
{
	private Expense expense;

	public DialogConfirmDeleteExpense(Expense expense)
	{
		this.expense = expense;
	}

	@Override
	public void onShowing()
	{
		super.onShowing();
		dialog.setContentView(R.layout.dialog_confirm);
		((TextView) dialog.findViewById(R.id.message)).setText(ActivityMD.getActivity().getString(R.string.delete_expense_question));
		dialog.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The dialog closes before the request starts and stays closed whatever its
				// result.
				Dialog.hide();
				// A new, unsaved expense has nothing to delete.
				if (expense == null) return;
				ActivityMD.startRefreshing();
				new ConnectorDeleteExpense(expense).start();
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
}
