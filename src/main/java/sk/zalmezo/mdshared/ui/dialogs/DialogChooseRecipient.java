/*
 * Builds a searchable recipient picker: a text field above a scrolling list of vehicles, drivers
 * and dispatchers taken from Messages, each group under its own title row. Each row is stored back
 * on its entity with setView, so the text watcher can later show or hide it by matching the typed
 * words against the entity name. Tapping a row dismisses the dialog, makes that entity the current
 * one in Messages and writes its name into the activity's recipient field. The application mode
 * decides which drivers appear and whether the fixed dispatching row appears.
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

public class DialogChooseRecipient extends Dialog
{
	@Override
	public void onShowing()
	{
		super.onShowing();
		dialog.setContentView(R.layout.dialog_choose_recipient);
		final LinearLayout choose_recipient = (LinearLayout) dialog.findViewById(R.id.choose_recipient);
		// The list is built in code and placed inside the ScrollView, so long lists scroll while
		// the search field stays fixed above them.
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
		// Filtering runs after each edit over all three entity maps. The query is normalized the
		// same way as the names and then split on single spaces, so "  ab" gives the words "", ""
		// and "ab", and the empty ones are ignored.
		editText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s)
			{
				String string = normalizedString(s.toString());
				String[] words = string.split(" ");
				for (Map.Entry<String, Entity> item : Messages.getVehicles().entrySet())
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
				// Drivers skipped by the mode check further down get no row in this dialog, which
				// is why their view is checked for null before use.
				for (Map.Entry<String, Entity> item : Messages.getDrivers().entrySet())
				{
					Entity entity = item.getValue();
					if (findWordsInString(entity.name.getValue(), words))
					{
						//potrebujem skontrolovat aj ci bol vobec zobrazeny - nie vzdy sa zobrazuje cez listener
						if (entity.getView() != null) entity.getView().setVisibility(View.VISIBLE);
					}
					else
					{
						if (entity.getView() != null) entity.getView().setVisibility(View.GONE);
					}
				}
				for (Map.Entry<String, Entity> item : Messages.getDispatchers().entrySet())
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

		// Row padding is 20 dp converted to pixels, so rows keep the same size across screen
		// densities.
		int padding = (int) Helper.convertDpToPixel(20);
		// Rows are inflated against choose_recipient without attaching them (false), so their
		// layout params resolve while the row itself is added to listLayout.
		TextView textView = (TextView) ActivityMD.getActivity().getLayoutInflater().inflate(R.layout.item_recipient_title, choose_recipient, false);
		textView.setText(ActivityMD.getActivity().getString(R.string.vehicles));
		textView.setPadding(padding, padding, padding, padding);
		listLayout.addView(textView);

		for (Map.Entry<String, Entity> item : Messages.getVehicles().entrySet())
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
					// The activity's current layout must contain a recipient TextView, because the
					// chosen name is written there right after the entity is recorded.
					dialog.dismiss();
					Messages.setCurrentEntity(vehicle);
					((TextView) ActivityMD.getActivity().findViewById(R.id.recipient)).setText(vehicle.name.getValue());
				}
			});
			listLayout.addView(textView);
			// Storing the row on the entity is what lets the text watcher above toggle its
			// visibility.
			vehicle.setView(textView);
		}

		textView = (TextView) ActivityMD.getActivity().getLayoutInflater().inflate(R.layout.item_recipient_title, choose_recipient, false);
		textView.setText(ActivityMD.getActivity().getString(R.string.drivers));
		textView.setPadding(padding, padding, padding, padding);
		listLayout.addView(textView);

		for (Map.Entry<String, Entity> item : Messages.getDrivers().entrySet())
		{
			final Entity driver = item.getValue();
			// Dispatcher mode lists every driver. Driver mode lists every driver except the one
			// whose id equals the logged-in User.driverId, compared as text, so driverId 7 skips
			// the entry with id "7". Any other mode lists no drivers.
			if (! ApplicationMD.isModeDispatcher() && (! ApplicationMD.isModeDriver() || driver.id.getValue().equals(User.driverId.getValue() + "")))
			{
				//vstupuju tu len ak som board alebo driver
				continue;
			}

			textView = (TextView) ActivityMD.getActivity().getLayoutInflater().inflate(R.layout.item_recipient, choose_recipient, false);
			textView.setText(driver.name.getValue());
			textView.setTag(driver);
			textView.setPadding(padding, padding, padding, padding);
			textView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					dialog.dismiss();
					Messages.setCurrentEntity(driver);
					((TextView) ActivityMD.getActivity().findViewById(R.id.recipient)).setText(driver.name.getValue());
				}
			});
			listLayout.addView(textView);
			driver.setView(textView);
		}

		textView = (TextView) ActivityMD.getActivity().getLayoutInflater().inflate(R.layout.item_recipient_title, choose_recipient, false);
		textView.setText(ActivityMD.getActivity().getString(R.string.dispatchers));
		textView.setPadding(padding, padding, padding, padding);
		listLayout.addView(textView);

		//ako prva by mala byt Dispatching
		textView = (TextView) ActivityMD.getActivity().getLayoutInflater().inflate(R.layout.item_recipient, choose_recipient, false);
		textView.setText("Dispe\u010ding");
		textView.setPadding(padding, padding, padding, padding);
		if (ApplicationMD.isModeDriver())
		{
			//Dispatching nevidim ak som dispatcher
			final Entity dispatching = new Entity();
			dispatching.code.setValue("2");
			dispatching.id.setValue("0");
			dispatching.name.setValue("Dispe\u010ding");
			textView.setTag(dispatching);
			textView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					dialog.dismiss();
					Messages.setCurrentEntity(dispatching);
					((TextView) ActivityMD.getActivity().findViewById(R.id.recipient)).setText(dispatching.name.getValue());
				}
			});
			listLayout.addView(textView);
			dispatching.setView(textView);
		}

		for (Map.Entry<String, Entity> item : Messages.getDispatchers().entrySet())
		{
			//a potom ostatne perzony
			final Entity dispatcher = item.getValue();
			textView = (TextView) ActivityMD.getActivity().getLayoutInflater().inflate(R.layout.item_recipient, choose_recipient, false);
			textView.setText(dispatcher.name.getValue());
			textView.setPadding(padding, padding, padding, padding);
			textView.setTag(dispatcher);
			textView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					dialog.dismiss();
					Messages.setCurrentEntity(dispatcher);
					((TextView) ActivityMD.getActivity().findViewById(R.id.recipient)).setText(dispatcher.name.getValue());
				}
			});
			listLayout.addView(textView);
			dispatcher.setView(textView);
		}
	}

	/**
	 * Returns true when every non-empty word is a substring of the normalized name. An empty
	 * query, or one made only of spaces, matches every name. The name is normalized again for each
	 * word.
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
	 * Lowercases with the default locale and splits accented letters into a base letter plus a
	 * combining mark (NFD). It then drops every non-ASCII character, so "Ábc" becomes "abc" and
	 * searches ignore case and diacritics.
	 */
	static private String normalizedString(String data)
	{
		return Normalizer.normalize(data.toLowerCase(Locale.getDefault()), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
	}
}
