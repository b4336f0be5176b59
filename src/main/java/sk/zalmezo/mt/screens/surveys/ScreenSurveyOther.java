/*
 * Defines the "other" drive-evidence survey as a graph of questions joined by their options. A
 * free-text option is built as an OptionEditBox and a pick-one option as an OptionClickableItem.
 * Each option names the question that follows it, and a null next question means no follow-up is
 * linked from that option. The reason question is the entry point. Most reasons either end the
 * survey or lead to one free-text question. The exchange reason starts a longer chain: amount
 * paid, its currency, amount received, and then that currency. The whole graph is built on each
 * onShowing call, before the superclass's onShowing runs.
 */
package sk.zalmezo.mt.screens.surveys;

import sk.zalmezo.mdshared.R;

public class ScreenSurveyOther extends ScreenSurvey{

	@Override
	public void onShowing() {
		// The title and every question are created again on each call, so a repeated onShowing
		// gives new Question objects and does not reuse the answers from an earlier run.
		setTitle(getString(R.string.title_drive_evidence_other));

		// question items
		Question questionReason = addQuestion(new Question(getString(R.string.drive_state_other_reason)));
		// Each addQuestion call returns the Question it was given, so these locals can be wired to
		// options below even though the question is already registered with the screen.
		Question questionDestination = addQuestion(new Question(getString(R.string.drive_state_other_destination)));
		Question questionSpedition = addQuestion(new Question(getString(R.string.drive_state_other_spedition)));
		Question questionDescription = addQuestion(new Question(getString(R.string.drive_state_other_description)));
		Question questionOutcome = addQuestion(new Question(getString(R.string.drive_state_other_outcome)));
		Question questionCurrency = addQuestion(new Question(getString(R.string.drive_state_other_outcome_currency)));
		Question questionOutcomeCurrAlt = addQuestion(new Question(getString(R.string.drive_state_other_outcome_currency_other)));
		Question questionIncome = addQuestion(new Question(getString(R.string.drive_state_other_income)));
		Question questionIncomeCurrency = addQuestion(new Question(getString(R.string.drive_state_other_income_currency)));
		Question questionIncomeCurrAlt = addQuestion(new Question(getString(R.string.drive_state_other_income_currency_other)));
		
		// options
		questionReason.addOption(new OptionClickableItem(null, getString(R.string.drive_state_other_reason_option_traffic)));
		// Reasons with a follow-up share questions. Both traject and train lead to the destination
		// text, toll leads to spedition, work leads to description, and exchange leads to the
		// money chain. Traffic, private, end private and schedule have a null next question.
		questionReason.addOption(new OptionClickableItem(questionDestination, getString(R.string.drive_state_other_reason_option_traject)));
		questionReason.addOption(new OptionClickableItem(questionDestination, getString(R.string.drive_state_other_reason_option_train)));
		questionReason.addOption(new OptionClickableItem(questionSpedition, getString(R.string.drive_state_other_reason_option_toll)));
		questionReason.addOption(new OptionClickableItem(null, getString(R.string.drive_state_other_reason_option_private)));
		questionReason.addOption(new OptionClickableItem(null, getString(R.string.drive_state_other_reason_option_end_private)));
		questionReason.addOption(new OptionClickableItem(questionDescription, getString(R.string.drive_state_other_reason_option_work)));
		questionReason.addOption(new OptionClickableItem(null, getString(R.string.drive_state_other_reason_option_schedule)));
		questionReason.addOption(new OptionClickableItem(questionOutcome, getString(R.string.drive_state_other_reason_option_exchange)));

		// The last argument, false, is the flag that Step later reads through getNeeded(). Every
		// edit box in this survey passes false.
		questionDestination.addOption(new OptionEditBox(null, getString(R.string.drive_state_other_destination_desc), false));
		questionSpedition.addOption(new OptionEditBox(null, getString(R.string.drive_state_other_spedition_desc), false));
		questionDescription.addOption(new OptionEditBox(null, getString(R.string.drive_state_other_description_desc), false));
		// Unlike the other edit boxes, this amount field links onward to the currency question.
		// That link is what turns exchange into a multi-step path and not a single answer.
		questionOutcome.addOption(new OptionEditBox(questionCurrency, getString(R.string.drive_state_other_outcome_desc), false));
		// There are 22 fixed currency codes. Each one leads to questionIncome, so choosing any of
		// them skips the free-text currency question. For example: exchange, then an amount, then
		// "CZK", then the income amount.
		questionCurrency.addOption(new OptionClickableItem(questionIncome, "EUR"));
		questionCurrency.addOption(new OptionClickableItem(questionIncome, "CZK"));
		questionCurrency.addOption(new OptionClickableItem(questionIncome, "GBP"));
		questionCurrency.addOption(new OptionClickableItem(questionIncome, "HUF"));
		questionCurrency.addOption(new OptionClickableItem(questionIncome, "PLN"));
		questionCurrency.addOption(new OptionClickableItem(questionIncome, "HRK"));
		questionCurrency.addOption(new OptionClickableItem(questionIncome, "RSD"));
		questionCurrency.addOption(new OptionClickableItem(questionIncome, "BGN"));
		questionCurrency.addOption(new OptionClickableItem(questionIncome, "RON"));
		questionCurrency.addOption(new OptionClickableItem(questionIncome, "SEK"));
		questionCurrency.addOption(new OptionClickableItem(questionIncome, "DKK"));
		questionCurrency.addOption(new OptionClickableItem(questionIncome, "EEK"));
		questionCurrency.addOption(new OptionClickableItem(questionIncome, "LTL"));
		questionCurrency.addOption(new OptionClickableItem(questionIncome, "LVL"));
		questionCurrency.addOption(new OptionClickableItem(questionIncome, "CHF"));
		questionCurrency.addOption(new OptionClickableItem(questionIncome, "NOK"));
		questionCurrency.addOption(new OptionClickableItem(questionIncome, "UAH"));
		questionCurrency.addOption(new OptionClickableItem(questionIncome, "USD"));
		questionCurrency.addOption(new OptionClickableItem(questionIncome, "MKD"));
		questionCurrency.addOption(new OptionClickableItem(questionIncome, "BYR"));
		questionCurrency.addOption(new OptionClickableItem(questionIncome, "RUB"));
		questionCurrency.addOption(new OptionClickableItem(questionIncome, "TRY"));
		// The "other" entry routes through a free-text currency question. Its edit box also points
		// to questionIncome, so both the fixed and the free-text currency choices meet again at
		// the income amount.
		questionCurrency.addOption(new OptionClickableItem(questionOutcomeCurrAlt, getString(R.string.drive_state_other_outcome_currency_option_other)));
		questionOutcomeCurrAlt.addOption(new OptionEditBox(questionIncome, getString(R.string.drive_state_other_outcome_currency_other_desc), false));

		// income
		questionIncome.addOption(new OptionEditBox(questionIncomeCurrency, getString(R.string.drive_state_other_income_desc), false));
		// This is the same 22 codes in the same order as the outcome list. Here each one has a
		// null next question, so the income currency is the last step in the exchange chain. A
		// currency added to one list must be added to the other by hand.
		questionIncomeCurrency.addOption(new OptionClickableItem(null, "EUR"));
		questionIncomeCurrency.addOption(new OptionClickableItem(null, "CZK"));
		questionIncomeCurrency.addOption(new OptionClickableItem(null, "GBP"));
		questionIncomeCurrency.addOption(new OptionClickableItem(null, "HUF"));
		questionIncomeCurrency.addOption(new OptionClickableItem(null, "PLN"));
		questionIncomeCurrency.addOption(new OptionClickableItem(null, "HRK"));
		questionIncomeCurrency.addOption(new OptionClickableItem(null, "RSD"));
		questionIncomeCurrency.addOption(new OptionClickableItem(null, "BGN"));
		questionIncomeCurrency.addOption(new OptionClickableItem(null, "RON"));
		questionIncomeCurrency.addOption(new OptionClickableItem(null, "SEK"));
		questionIncomeCurrency.addOption(new OptionClickableItem(null, "DKK"));
		questionIncomeCurrency.addOption(new OptionClickableItem(null, "EEK"));
		questionIncomeCurrency.addOption(new OptionClickableItem(null, "LTL"));
		questionIncomeCurrency.addOption(new OptionClickableItem(null, "LVL"));
		questionIncomeCurrency.addOption(new OptionClickableItem(null, "CHF"));
		questionIncomeCurrency.addOption(new OptionClickableItem(null, "NOK"));
		questionIncomeCurrency.addOption(new OptionClickableItem(null, "UAH"));
		questionIncomeCurrency.addOption(new OptionClickableItem(null, "USD"));
		questionIncomeCurrency.addOption(new OptionClickableItem(null, "MKD"));
		questionIncomeCurrency.addOption(new OptionClickableItem(null, "BYR"));
		questionIncomeCurrency.addOption(new OptionClickableItem(null, "RUB"));
		questionIncomeCurrency.addOption(new OptionClickableItem(null, "TRY"));
		// The full longest path is: exchange, outcome amount, "other", custom outcome currency,
		// income amount, "other", and then this custom income currency text with no further
		// question.
		questionIncomeCurrency.addOption(new OptionClickableItem(questionIncomeCurrAlt, getString(R.string.drive_state_other_income_currency_option_other)));
		questionIncomeCurrAlt.addOption(new OptionEditBox(null, getString(R.string.drive_state_other_income_currency_other_desc), false));
		
		// The superclass is called last, after the whole graph is linked, so that it sees every
		// question and option.
		super.onShowing();
	}
}
