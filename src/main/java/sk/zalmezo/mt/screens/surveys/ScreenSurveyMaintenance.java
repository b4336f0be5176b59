/*
 * Builds a short maintenance questionnaire around one reason question with seven options. Five
 * reasons have null targets directly. Repair and other each lead to one edit-box question whose
 * own target is also null. super.onShowing() is called only after the options are attached.
 */
package sk.zalmezo.mt.screens.surveys;

import sk.zalmezo.mdshared.R;

public class ScreenSurveyMaintenance extends ScreenSurvey {

	@Override
	public void onShowing() {
		
		
		setTitle(getString(R.string.title_drive_evidence_maintenance));

		Question question_reason = addQuestion(new Question(getString(R.string.drive_state_maitenance_reason)));
		Question question_repair_reason = addQuestion(new Question(getString(R.string.drive_state_maitenance_repair_reason)));
		Question question_reason_other = addQuestion(new Question(getString(R.string.drive_state_maitenance_reason_other)));

		// The outside_cleaning, inside_cleaning, maitenance, pneuservice and snowchains options
		// have no follow-up question.
		question_reason.addOption(new OptionClickableItem(null, getString(R.string.drive_state_maitenance_reason_option_outside_cleaning)));
		question_reason.addOption(new OptionClickableItem(null, getString(R.string.drive_state_maitenance_reason_option_inside_cleaning)));
		question_reason.addOption(new OptionClickableItem(null, getString(R.string.drive_state_maitenance_reason_option_maitenance)));
		question_reason.addOption(new OptionClickableItem(question_repair_reason, getString(R.string.drive_state_maitenance_reason_option_repair)));
		question_reason.addOption(new OptionClickableItem(null, getString(R.string.drive_state_maitenance_reason_option_pneuservice)));
		question_reason.addOption(new OptionClickableItem(null, getString(R.string.drive_state_maitenance_reason_option_snowchains)));
		question_reason.addOption(new OptionClickableItem(question_reason_other, getString(R.string.drive_state_maitenance_reason_option_other)));

		// Both edit boxes pass null and false, so a typed repair reason or other reason has no
		// follow-up question.
		question_repair_reason.addOption(new OptionEditBox(null, getString(R.string.drive_state_maitenance_repair_reason_desc), false));

		question_reason_other.addOption(new OptionEditBox(null, getString(R.string.drive_state_maitenance_reason_other_desc), false));

		super.onShowing();
	}
}
