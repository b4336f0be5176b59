/*
 * Builds the expense questionnaire as a graph of linked questions, then hands over to the base
 * survey screen. All thirteen questions are created and registered through addQuestion first.
 * Options are attached afterwards, and each option's first argument is the question it leads to,
 * or null. All thirteen options of the first question eventually pass through the amount question,
 * then currency, then payment, where cash or a named card has a null target and the other-card
 * choice asks for a typed name. super.onShowing() runs last, after the whole graph exists.
 */
package sk.zalmezo.mt.screens.surveys;

import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.R;

public class ScreenSurveyExpenses extends ScreenSurvey {

	@Override
	public void onShowing() {
		// The title and every prompt are looked up through the application object's getString, so
		// their text comes from the shared R.string resources rather than from this class.
		setTitle(ApplicationMD.getApplication().getString(R.string.title_drive_evidence_expenses));

		// Every question is created before any option is attached, because options hold references
		// to their target questions and a local variable must be declared before it can be used.
		// For example, question_amount is targeted from the first question's options well before
		// its own option is added.
		Question question_what = addQuestion(new Question(ApplicationMD.getApplication().getString(R.string.drive_state_expenses_what)));
		Question question_phone_reason = addQuestion(new Question(ApplicationMD.getApplication().getString(R.string.drive_state_expenses_phone_reason)));
		Question question_who  = addQuestion(new Question(ApplicationMD.getApplication().getString(R.string.drive_state_expenses_who)));
		Question question_description  = addQuestion(new Question(ApplicationMD.getApplication().getString(R.string.drive_state_expenses_description)));
		Question question_why  = addQuestion(new Question(ApplicationMD.getApplication().getString(R.string.drive_state_expenses_why)));
		Question question_coll  = addQuestion(new Question(ApplicationMD.getApplication().getString(R.string.drive_state_expenses_coll)));
		Question question_driver  = addQuestion(new Question(ApplicationMD.getApplication().getString(R.string.drive_state_expenses_driver)));
		Question question_country  = addQuestion(new Question(ApplicationMD.getApplication().getString(R.string.drive_state_expenses_country)));
		Question question_amount = addQuestion(new Question(ApplicationMD.getApplication().getString(R.string.drive_state_expenses_amount)));
		Question question_currency  = addQuestion(new Question(ApplicationMD.getApplication().getString(R.string.drive_state_expenses_currency)));

		Question question_payment  = addQuestion(new Question(ApplicationMD.getApplication().getString(R.string.drive_state_expenses_payment)));
		Question question_payment_card  = addQuestion(new Question(ApplicationMD.getApplication().getString(R.string.drive_state_expenses_payment_card)));
		Question question_payment_card_other  = addQuestion(new Question(ApplicationMD.getApplication().getString(R.string.drive_state_expenses_payment_card_other)));

		// Telephone is the longest route to the amount: question_phone_reason, then question_who,
		// then question_amount, two typed answers before the amount itself.
		question_what.addOption(new OptionClickableItem(question_phone_reason, ApplicationMD.getApplication().getString(R.string.drive_state_expenses_what_telephone)));
		// Highway, weight and cleaning skip every detail question and go straight to the amount
		// entry.
		question_what.addOption(new OptionClickableItem(question_amount, ApplicationMD.getApplication().getString(R.string.drive_state_expenses_what_highway)));
		// Tunnel, repair, parking, traject and the catch-all other all share question_description,
		// so one free-text prompt serves five expense types.
		question_what.addOption(new OptionClickableItem(question_description, ApplicationMD.getApplication().getString(R.string.drive_state_expenses_what_tunnel)));
		question_what.addOption(new OptionClickableItem(question_amount, ApplicationMD.getApplication().getString(R.string.drive_state_expenses_what_weight)));
		// Penalty has its own reason question, question_why, whose edit box continues to the
		// amount like every other detail question.
		question_what.addOption(new OptionClickableItem(question_why, ApplicationMD.getApplication().getString(R.string.drive_state_expenses_what_penalty)));
		question_what.addOption(new OptionClickableItem(question_description, ApplicationMD.getApplication().getString(R.string.drive_state_expenses_what_repair)));
		question_what.addOption(new OptionClickableItem(question_description, ApplicationMD.getApplication().getString(R.string.drive_state_expenses_what_parking)));
		question_what.addOption(new OptionClickableItem(question_description, ApplicationMD.getApplication().getString(R.string.drive_state_expenses_what_traject)));
		// Toll, personal and convoy each get their own single edit-box question (coll, driver and
		// country), and each of those continues to question_amount.
		question_what.addOption(new OptionClickableItem(question_coll, ApplicationMD.getApplication().getString(R.string.drive_state_expenses_what_toll)));
		question_what.addOption(new OptionClickableItem(question_amount, ApplicationMD.getApplication().getString(R.string.drive_state_expenses_what_cleaning)));
		question_what.addOption(new OptionClickableItem(question_driver, ApplicationMD.getApplication().getString(R.string.drive_state_expenses_what_personal)));
		question_what.addOption(new OptionClickableItem(question_country, ApplicationMD.getApplication().getString(R.string.drive_state_expenses_what_convoy)));
		question_what.addOption(new OptionClickableItem(question_description, ApplicationMD.getApplication().getString(R.string.drive_state_expenses_what_other)));
		

		// Each detail question holds exactly one OptionEditBox whose target is the next step. All
		// nine edit boxes in this screen pass false as the third argument.
		question_phone_reason.addOption(new OptionEditBox(question_who, ApplicationMD.getApplication().getString(R.string.drive_state_expenses_phone_reason_desc), false));

		question_who.addOption(new OptionEditBox(question_amount, ApplicationMD.getApplication().getString(R.string.drive_state_expenses_who_desc), false));

		question_description.addOption(new OptionEditBox(question_amount, ApplicationMD.getApplication().getString(R.string.drive_state_expenses_description_desc), false));

		question_why.addOption(new OptionEditBox(question_amount, ApplicationMD.getApplication().getString(R.string.drive_state_expenses_what_penalty_desc), false));

		question_coll.addOption(new OptionEditBox(question_amount, ApplicationMD.getApplication().getString(R.string.drive_state_expenses_what_toll_desc), false));

		question_driver.addOption(new OptionEditBox(question_amount, ApplicationMD.getApplication().getString(R.string.drive_state_expenses_what_personal_desc), false));

		question_country.addOption(new OptionEditBox(question_amount, ApplicationMD.getApplication().getString(R.string.drive_state_expenses_country_desc), false));

		// The amount edit box is the single join point. Every route from the first question passes
		// through it before reaching the currency choice.
		question_amount.addOption(new OptionEditBox(question_currency, ApplicationMD.getApplication().getString(R.string.drive_state_expenses_amount_desc), false));

		// The 22 currencies are literal code labels, not resource strings, and every one leads to
		// question_payment. Adding a code needs only another line with the same target.
		question_currency.addOption(new OptionClickableItem(question_payment, "EUR"));
		question_currency.addOption(new OptionClickableItem(question_payment, "CZK"));
		question_currency.addOption(new OptionClickableItem(question_payment, "GBP"));
		question_currency.addOption(new OptionClickableItem(question_payment, "HUF"));
		question_currency.addOption(new OptionClickableItem(question_payment, "PLN"));
		question_currency.addOption(new OptionClickableItem(question_payment, "HRK"));
		question_currency.addOption(new OptionClickableItem(question_payment, "RSD"));
		question_currency.addOption(new OptionClickableItem(question_payment, "BGN"));
		question_currency.addOption(new OptionClickableItem(question_payment, "RON"));
		question_currency.addOption(new OptionClickableItem(question_payment, "SEK"));
		question_currency.addOption(new OptionClickableItem(question_payment, "DKK"));
		question_currency.addOption(new OptionClickableItem(question_payment, "EEK"));
		question_currency.addOption(new OptionClickableItem(question_payment, "LTL"));
		question_currency.addOption(new OptionClickableItem(question_payment, "LVL"));
		question_currency.addOption(new OptionClickableItem(question_payment, "CHF"));
		question_currency.addOption(new OptionClickableItem(question_payment, "NOK"));
		question_currency.addOption(new OptionClickableItem(question_payment, "UAH"));
		question_currency.addOption(new OptionClickableItem(question_payment, "USD"));
		question_currency.addOption(new OptionClickableItem(question_payment, "MKD"));
		question_currency.addOption(new OptionClickableItem(question_payment, "BYR"));
		question_currency.addOption(new OptionClickableItem(question_payment, "RUB"));
		question_currency.addOption(new OptionClickableItem(question_payment, "TRY"));

		// Cash gets a null target, as do the four named cards and the other-card edit box below.
		// These six are the only null targets in this screen; card instead opens the card-issuer
		// question.
		question_payment.addOption(new OptionClickableItem(null, ApplicationMD.getApplication().getString(R.string.drive_state_expenses_payment_cash)));
		question_payment.addOption(new OptionClickableItem(question_payment_card, ApplicationMD.getApplication().getString(R.string.drive_state_expenses_payment_card_desc)));
		
		question_payment_card.addOption(new OptionClickableItem(null, "Oktan"));
		question_payment_card.addOption(new OptionClickableItem(null, "Shell"));
		question_payment_card.addOption(new OptionClickableItem(null, "ADS"));
		question_payment_card.addOption(new OptionClickableItem(null, "YES"));
		// Only this last card option leads on, to a question whose single edit box takes the
		// issuer's name as typed text.
		question_payment_card.addOption(new OptionClickableItem(question_payment_card_other, ApplicationMD.getApplication().getString(R.string.drive_state_expenses_payment_card_other_desc)));

		question_payment_card_other.addOption(new OptionEditBox(null, ApplicationMD.getApplication().getString(R.string.drive_state_expenses_payment_card_other_name), false));
		
		// This is called only after the whole question graph is wired, so the base onShowing runs
		// with every question and option in place.
		super.onShowing();
	}
}
