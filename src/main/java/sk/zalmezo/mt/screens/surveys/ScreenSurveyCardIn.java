/*
 * Builds the card-in survey graph and then starts it. Questions must be added before
 * super.onShowing, because the base class returns early on an empty list and begins with the first
 * added question, q1.
 */
package sk.zalmezo.mt.screens.surveys;

import sk.zalmezo.mdshared.R;

public class ScreenSurveyCardIn extends ScreenSurvey {

	public ScreenSurveyCardIn() {
	}

	@Override
	public void onShowing() {
		setTitle(getString(R.string.title_drive_evidence_card_in));

		Question q1 = addQuestion(new Question(getString(R.string.drive_state_card_in_truck_ok)));
		Question q2 = addQuestion(new Question(getString(R.string.drive_state_card_in_truck_problem)));
		Question q3 = addQuestion(new Question(getString(R.string.drive_state_card_in_truck_loaded)));
		Question q4 = addQuestion(new Question(getString(R.string.drive_state_card_in_trailer_number)));

		// Yes skips to q3 and no goes through q2's problem description; q3's solo option and q4's
		// trailer number both lead to null, which ends the survey.
		q1.addOption(new OptionClickableItem(q3, getString(R.string.drive_state_yes)));
		q1.addOption(new OptionClickableItem(q2, getString(R.string.drive_state_no)));

		q2.addOption(new OptionEditBox(q3, getString(R.string.drive_state_card_in_truck_problem_description), false));

		q3.addOption(new OptionClickableItem(q4, getString(R.string.drive_state_card_in_truck_loaded_loaded)));
		q3.addOption(new OptionClickableItem(q4, getString(R.string.drive_state_card_in_truck_loaded_empty)));
		q3.addOption(new OptionClickableItem(null, getString(R.string.drive_state_card_in_truck_loaded_solo)));

		q4.addOption(new OptionEditBox(null, getString(R.string.drive_state_card_in_trailer_number_enter_number), false));

		// Called last, so the title and every question exist when the base screen starts on q1.
		super.onShowing();
	}
}
