/*
 * Builds the unloading survey on top of the loading survey's questions. It takes the last loading
 * question and points two of its options at new unloading questions: whether the trailer is loaded
 * or empty, and then a yes/no question. A "yes" asks for a number, and a "no" ends the survey.
 */
package sk.zalmezo.mt.screens.surveys;

import sk.zalmezo.mdshared.R;

public class ScreenSurveyUnload extends ScreenSurveyLoad{

	@Override
	public void onShowing() {
		setTitle( getString(R.string.title_drive_evidence_unloading) );
		// The loading questions must be in place before the last one is read below. Otherwise
		// getQuestions() could be empty, and size() - 1 would be out of range.
		setQuestions();
		
		// get last question of the loading survey, its options get redirected below
		Question lastQuestion = getQuestions().get( getQuestions().size() - 1);
		
		// question items
		Question questionUnload = addQuestion(new Question(getString(R.string.drive_state_unload_trailer)));
		// The last question is read before these addQuestion calls. This keeps it the loading
		// survey's final question and not one of the new ones.
		Question questionUnloadZps = addQuestion(new Question(getString(R.string.drive_state_unload_zpv)));
		Question questionUnloadZpsNumber = addQuestion(new Question(getString(R.string.drive_state_unload_zpv_number)));

		// override lastQuestion options
		lastQuestion.getOptions().get(0).setNextQuestion(questionUnload);
		// This needs the last loading question to have at least two options. Only the first two
		// are redirected, and any later options keep the targets the loading survey gave them.
		lastQuestion.getOptions().get(1).setNextQuestion(questionUnload);
						
		// add options
		questionUnload.addOption(new OptionClickableItem(questionUnloadZps, getString(R.string.drive_state_unload_trailer_option_loaded)));
		questionUnload.addOption(new OptionClickableItem(questionUnloadZps, getString(R.string.drive_state_unload_trailer_option_empty)));
		questionUnloadZps.addOption(new OptionClickableItem(questionUnloadZpsNumber, getString(R.string.drive_state_yes)));
		questionUnloadZps.addOption(new OptionClickableItem(null, getString(R.string.drive_state_no)));
		questionUnloadZpsNumber.addOption(new OptionEditBox(null, getString(R.string.drive_state_unload_zpv_number_desc), false));
		
		// This runs the ScreenSurveyLoad version of onShowing after the redirects are in place.
		super.onShowing();
	}
}
