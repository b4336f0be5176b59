/*
 * Defines the waiting survey. It has a reason question with eight choices. Seven of them have no
 * follow-up, and the "other" choice leads to a free-text question for describing the reason.
 */
package sk.zalmezo.mt.screens.surveys;

import sk.zalmezo.mdshared.R;

public class ScreenSurveyWaiting extends ScreenSurvey{

	@Override
	public void onShowing() {
		setTitle(getString(R.string.title_drive_evidence_waiting));

		// question items
		Question questionReason = addQuestion(new Question(getString(R.string.drive_state_waiting_reason)));
		Question questionReasonOther = addQuestion(new Question(getString(R.string.drive_state_waiting_reason_other)));
		
		// options
		questionReason.addOption(new OptionClickableItem(null, getString(R.string.drive_state_waiting_reason_option_registration)));
		// Registration, waiting, not ready, too soon, too late, traffic and police all pass null,
		// so choosing one of them gives no follow-up question.
		questionReason.addOption(new OptionClickableItem(null, getString(R.string.drive_state_waiting_reason_option_waiting)));
		questionReason.addOption(new OptionClickableItem(null, getString(R.string.drive_state_waiting_reason_option_not_ready)));
		questionReason.addOption(new OptionClickableItem(null, getString(R.string.drive_state_waiting_reason_option_too_soon)));
		questionReason.addOption(new OptionClickableItem(null, getString(R.string.drive_state_waiting_reason_option_too_late)));
		questionReason.addOption(new OptionClickableItem(null, getString(R.string.drive_state_waiting_reason_option_traffic)));
		questionReason.addOption(new OptionClickableItem(null, getString(R.string.drive_state_waiting_reason_option_police)));
		// This is the only option with a follow-up. It is the only way to reach
		// questionReasonOther.
		questionReason.addOption(new OptionClickableItem(questionReasonOther, getString(R.string.drive_state_waiting_reason_option_other)));
	
		// This free-text answer has no next question, so it ends the "other" path. As with the
		// other surveys, false is the flag that Step reads through getNeeded().
		questionReasonOther.addOption(new OptionEditBox(null, getString(R.string.drive_state_waiting_reason_other_desc), false));

		// The superclass is called after both questions and all options are linked.
		super.onShowing();
	}
}
