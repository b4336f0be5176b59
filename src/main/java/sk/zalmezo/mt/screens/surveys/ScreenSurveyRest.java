/*
 * Defines the rest survey: one question with two choices, begin and end, and neither leads to a
 * further question.
 */
package sk.zalmezo.mt.screens.surveys;

import sk.zalmezo.mdshared.R;

public class ScreenSurveyRest extends ScreenSurvey{

	@Override
	public void onShowing() {
		setTitle(getString(R.string.title_drive_evidence_rest));
		
		// question items
		Question questionState = addQuestion(new Question(getString(R.string.drive_state_rest)));
		
		// options
		questionState.addOption(new OptionClickableItem(null, getString(R.string.drive_state_rest_option_begin)));
		// Both options pass null, so the survey has no follow-up questions.
		questionState.addOption(new OptionClickableItem(null, getString(R.string.drive_state_rest_option_end)));

		super.onShowing();
	}
}
