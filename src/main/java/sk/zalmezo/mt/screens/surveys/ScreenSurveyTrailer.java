/*
 * Defines the trailer survey. The "connect" answer leads to a free-text trailer number, then to a
 * loaded or empty state question. The "disconnect" answer has no follow-up, so disconnecting takes
 * one answer and connecting takes three.
 */
package sk.zalmezo.mt.screens.surveys;

import sk.zalmezo.mdshared.R;

public class ScreenSurveyTrailer extends ScreenSurvey{
	
	@Override
	public void onShowing() {
		setTitle(getString(R.string.title_drive_evidence_trailer));
		
		// question items
		Question questionState = addQuestion(new Question(getString(R.string.drive_state_trailer)));
		Question questionNumber = addQuestion(new Question(getString(R.string.drive_state_trailer_number)));
		Question questionTrailerState = addQuestion(new Question(getString(R.string.drive_state_trailer_state)));
				
		// options
		questionState.addOption(new OptionClickableItem(questionNumber, getString(R.string.drive_state_trailer_option_connect)));
		// A null next question here means the trailer number and state questions are only reached
		// through connect.
		questionState.addOption(new OptionClickableItem(null, getString(R.string.drive_state_trailer_option_disconnect)));

		// The number edit box leads on to the state question. Its false flag is the value that
		// Step reads through getNeeded().
		questionNumber.addOption(new OptionEditBox(questionTrailerState, getString(R.string.drive_state_trailer_number_desc), false));
		
		questionTrailerState.addOption(new OptionClickableItem(null, getString(R.string.drive_state_trailer_state_option_loaded)));
		questionTrailerState.addOption(new OptionClickableItem(null, getString(R.string.drive_state_trailer_state_option_empty)));

		super.onShowing();
	}
}
