/*
 * Builds the same kind of searchable list as the recipient picker, but only from
 * Messages.getVehiclesToLogin and under a single vehicles title. Each row is stored on its entity,
 * so typing can hide rows whose names lack a typed word. Tapping a row closes the dialog and
 * starts the refresh indicator. It then sends a login-to-vehicle request for that vehicle and the
 * current driver and records an interaction event.
 */
package sk.zalmezo.mdshared.ui.dialogs;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.Normalizer;
import java.util.Locale;
import java.util.Map;

import sk.zalmezo.framework.helpers.Helper;
import sk.zalmezo.framework.ui.Dialog;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.containers.Messages;
import sk.zalmezo.mdshared.items.Entity;
import sk.zalmezo.mdshared.items.User;
import sk.zalmezo.mdshared.requester.ConnectorLoginToVehicle;

public class DialogChooseVehicle extends Dialog
{
	@Override
	public void onShowing()
	{
		super.onShowing();
		dialog.setContentView(R.layout.dialog_choose_recipient);
		final LinearLayout choose_recipient = (LinearLayout) dialog.findViewById(R.id.choose_recipient);
		// The list is built in code inside the ScrollView, so the search field stays above it
		// while the list scrolls.
		final LinearLayout listLayout = new LinearLayout(ActivityMD.getActivity());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		listLayout.setOrientation(LinearLayout.VERTICAL);
		listLayout.setLayoutParams(layoutParams);
		ScrollView scroll = new ScrollView(ActivityMD.getActivity());
		scroll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		EditText editText = new EditText(ActivityMD.getActivity());
		editText.setFocusableInTouchMode(true);
		editText.setFocusable(true);
		editText.requestFocus();
		editText.setTextAppearance(ActivityMD.getActivity(), R.style.text);
		editText.setPadding(10, 10, 10, 10);
		editText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s)
			{
				// The query and the names go through the same normalization, so matching ignores
				// case and diacritics, and a blank field shows every vehicle.
				String string = normalizedString(s.toString());
				String[] words = string.split(" ");
				for (Map.Entry<String, Entity> item : Messages.getVehiclesToLogin().entrySet())
				{
					Entity entity = item.getValue();
					if (findWordsInString(entity.name.getValue(), words))
					{
						entity.getView().setVisibility(View.VISIBLE);
					}
					else
					{
						entity.getView().setVisibility(View.GONE);
					}
				}
			}
		});
		choose_recipient.addView(editText);
		choose_recipient.addView(scroll);
		scroll.addView(listLayout);

		// Padding of 20 dp is converted to pixels so rows look alike on any screen density.
		int padding = (int) Helper.convertDpToPixel(20);
		TextView textView = (TextView) ActivityMD.getActivity().getLayoutInflater().inflate(R.layout.item_recipient_title, choose_recipient, false);
		textView.setText(ActivityMD.getActivity().getString(R.string.vehicles));
		textView.setPadding(padding, padding, padding, padding);
		listLayout.addView(textView);

		for (Map.Entry<String, Entity> item : Messages.getVehiclesToLogin().entrySet())
		{
			final Entity vehicle = item.getValue();
			textView = (TextView) ActivityMD.getActivity().getLayoutInflater().inflate(R.layout.item_recipient, choose_recipient, false);
			textView.setText(vehicle.name.getValue());
			textView.setTag(vehicle);
			textView.setPadding(padding, padding, padding, padding);
			textView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					DialogChooseVehicle.hide();
					ActivityMD.startRefreshing();
					// Appending "" passes the driver id as a string, e.g. 7 becomes "7", alongside
					// the vehicle id string.
					new ConnectorLoginToVehicle(vehicle.id.getValue(), User.driverId.getValue() + "").start();
					ApplicationMD.trackAction("INTERACTION", "LOGIN TO VEHICLE");
				}
			});
			listLayout.addView(textView);
			// This link from entity to row is what the text watcher uses to show or hide each
			// vehicle.
			vehicle.setView(textView);
		}
	}

	/**
	 * Every non-empty word must occur in the normalized name, e.g. the query "ab c" matches the
	 * name "Abc" because both "ab" and "c" are substrings of "abc".
	 */
	static private boolean findWordsInString(String haystack, String[] needle)
	{
		for (String word : needle)
		{
			if (word.equals("")) continue;
			if (! normalizedString(haystack).contains(word)) return false;
		}
		return true;
	}

	/**
	 * Lowercases, decomposes accented letters with NFD and then strips all non-ASCII characters,
	 * so accented and plain spellings compare equal.
	 */
	static private String normalizedString(String data)
	{
		return Normalizer.normalize(data.toLowerCase(Locale.getDefault()), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
	}
}
