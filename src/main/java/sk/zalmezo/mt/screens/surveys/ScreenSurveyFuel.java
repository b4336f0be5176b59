/*
 * Builds the refuelling questionnaire, which asks for the station, fuel kind, litres, price,
 * currency and payment, and ends with the tank yes/no question. Questions are all created first,
 * then linked by options whose first argument is the follow-up question. The station and card
 * questions each offer an other choice that detours through a single edit box and rejoins the main
 * path. Both payment branches converge on question_tank, whose two options are the only null
 * targets. super.onShowing() runs after the graph is complete.
 */
package sk.zalmezo.mt.screens.surveys;

import sk.zalmezo.mdshared.R;

public class ScreenSurveyFuel  extends ScreenSurvey {

	@Override
	public void onShowing() {
		setTitle(getString(R.string.title_drive_evidence_fuel));

		// All questions are declared before any options, because the station options already
		// reference question_fuel and question_station_other by variable.
		Question question_station = addQuestion(new Question(getString(R.string.drive_state_fuel_station)));
		Question question_station_other = addQuestion(new Question(getString(R.string.drive_state_fuel_station_other)));
		Question question_fuel = addQuestion(new Question(getString(R.string.drive_state_fuel_fuel)));
		Question question_fuel_litres = addQuestion(new Question(getString(R.string.drive_state_fuel_fuel_litres)));
		Question question_fuel_prize = addQuestion(new Question(getString(R.string.drive_state_fuel_fuel_prize)));
		Question question_fuel_currency = addQuestion(new Question(getString(R.string.drive_state_fuel_fuel_currency)));
		Question question_fuel_payment = addQuestion(new Question(getString(R.string.drive_state_fuel_fuel_payment)));
		Question question_fuel_payment_card = addQuestion(new Question(getString(R.string.drive_state_fuel_fuel_payment_card)));
		Question question_fuel_payment_card_other = addQuestion(new Question(getString(R.string.drive_state_fuel_fuel_payment_card_other)));
		Question question_tank = addQuestion(new Question(getString(R.string.drive_state_fuel_tank)));

		// The three named stations jump straight to question_fuel. The fourth option detours
		// through question_station_other, whose edit box returns to question_fuel, so both paths
		// rejoin.
		question_station.addOption(new OptionClickableItem(question_fuel, "Oktan"));
		question_station.addOption(new OptionClickableItem(question_fuel, "Shell"));
		question_station.addOption(new OptionClickableItem(question_fuel, "ADS"));
		question_station.addOption(new OptionClickableItem(question_station_other, getString(R.string.drive_state_fuel_station_option_other)));

		question_station_other.addOption(new OptionEditBox(question_fuel, getString(R.string.drive_state_fuel_station_other_name), false));

		// There are two fuel kinds, one a literal label and one a resource string, and both lead
		// to the litres entry.
		question_fuel.addOption(new OptionClickableItem(question_fuel_litres, "Ad Blue"));
		question_fuel.addOption(new OptionClickableItem(question_fuel_litres, getString(R.string.drive_state_fuel_fuel_oil)));

		// Litres, then price, are each a single edit box chained into the currency choice. All
		// four edit boxes in this screen pass false as the third argument.
		question_fuel_litres.addOption(new OptionEditBox(question_fuel_prize, getString(R.string.drive_state_fuel_fuel_litres_desc), false));

		question_fuel_prize.addOption(new OptionEditBox(question_fuel_currency, getString(R.string.drive_state_fuel_fuel_prize_desc), false));

		// These are the same 22 currency codes as in the expense screen, each pointing to the
		// payment question.
		question_fuel_currency.addOption(new OptionClickableItem(question_fuel_payment, "EUR"));
		question_fuel_currency.addOption(new OptionClickableItem(question_fuel_payment, "CZK"));
		question_fuel_currency.addOption(new OptionClickableItem(question_fuel_payment, "GBP"));
		question_fuel_currency.addOption(new OptionClickableItem(question_fuel_payment, "HUF"));
		question_fuel_currency.addOption(new OptionClickableItem(question_fuel_payment, "PLN"));
		question_fuel_currency.addOption(new OptionClickableItem(question_fuel_payment, "HRK"));
		question_fuel_currency.addOption(new OptionClickableItem(question_fuel_payment, "RSD"));
		question_fuel_currency.addOption(new OptionClickableItem(question_fuel_payment, "BGN"));
		question_fuel_currency.addOption(new OptionClickableItem(question_fuel_payment, "RON"));
		question_fuel_currency.addOption(new OptionClickableItem(question_fuel_payment, "SEK"));
		question_fuel_currency.addOption(new OptionClickableItem(question_fuel_payment, "DKK"));
		question_fuel_currency.addOption(new OptionClickableItem(question_fuel_payment, "EEK"));
		question_fuel_currency.addOption(new OptionClickableItem(question_fuel_payment, "LTL"));
		question_fuel_currency.addOption(new OptionClickableItem(question_fuel_payment, "LVL"));
		question_fuel_currency.addOption(new OptionClickableItem(question_fuel_payment, "CHF"));
		question_fuel_currency.addOption(new OptionClickableItem(question_fuel_payment, "NOK"));
		question_fuel_currency.addOption(new OptionClickableItem(question_fuel_payment, "UAH"));
		question_fuel_currency.addOption(new OptionClickableItem(question_fuel_payment, "USD"));
		question_fuel_currency.addOption(new OptionClickableItem(question_fuel_payment, "MKD"));
		question_fuel_currency.addOption(new OptionClickableItem(question_fuel_payment, "BYR"));
		question_fuel_currency.addOption(new OptionClickableItem(question_fuel_payment, "RUB"));
		question_fuel_currency.addOption(new OptionClickableItem(question_fuel_payment, "TRY"));

		// Cash skips the card questions and goes straight to question_tank, while card inserts one
		// extra step.
		question_fuel_payment.addOption(new OptionClickableItem(question_tank, getString(R.string.drive_state_fuel_fuel_payment_option_cash)));
		question_fuel_payment.addOption(new OptionClickableItem(question_fuel_payment_card, getString(R.string.drive_state_fuel_fuel_payment_option_card)));

		// Named cards lead to question_tank, and other first asks for a typed name, so every route
		// after payment reaches question_tank. Example: station Shell, then Ad Blue, litres,
		// price, EUR, card, YES and finally tank is eight answers.
		question_fuel_payment_card.addOption(new OptionClickableItem(question_tank, "Oktan"));
		question_fuel_payment_card.addOption(new OptionClickableItem(question_tank, "Shell"));
		question_fuel_payment_card.addOption(new OptionClickableItem(question_tank, "ADS"));
		question_fuel_payment_card.addOption(new OptionClickableItem(question_tank, "YES"));
		question_fuel_payment_card.addOption(new OptionClickableItem(question_fuel_payment_card_other, getString(R.string.drive_state_fuel_fuel_payment_card_option_other)));

		question_fuel_payment_card_other.addOption(new OptionEditBox(question_tank, getString(R.string.drive_state_fuel_fuel_payment_card_other_desc), false));

		question_tank.addOption(new OptionClickableItem(null, getString(R.string.drive_state_yes)));
		question_tank.addOption(new OptionClickableItem(null, getString(R.string.drive_state_no)));

		// This runs after all the linking, so the base screen receives the finished graph.
		super.onShowing();
	}
}
