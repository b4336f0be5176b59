/*
 * Builds the loading questionnaire, or keeps the unloading title when that title was already set
 * before showing. onShowing settles the title, calls setQuestions to create and link every
 * question, then calls super.onShowing(). The sections run in order: ZPV, problems, pallets, goods
 * information, then a final ready question. Three loops are each closed by a yes answer: another
 * problem returns to the problem-kind question, another pallet type returns to the pallet-type
 * question, and more goods information returns to the info-type question. A no answer moves on to
 * the next section.
 */
package sk.zalmezo.mt.screens.surveys;

import sk.zalmezo.mdshared.R;

public class ScreenSurveyLoad extends ScreenSurvey {

	@Override
	public void onShowing() {
		// Only the unloading title survives this check. A title equal to that string skips
		// setTitle, and any other current title is overwritten with the loading title.
		if (!getTitle().equals(getString(R.string.title_drive_evidence_unloading))) {
			setTitle(getString(R.string.title_drive_evidence_loading));
		}

		// Questions are built after the title is settled and before super.onShowing(), so the base
		// call runs with the full set.
		setQuestions();

		super.onShowing();
	}

	/**
	 * Creates all 25 questions first, then attaches options. Several options point back to earlier
	 * questions to form loops, so every target must already be a declared variable. Being
	 * protected, this method can be overridden by a subclass to supply a different graph.
	 */
	protected void setQuestions() {
		Question question_zpv = addQuestion(new Question(getString(R.string.drive_state_load_zpv)));
		Question question_zpv_other = addQuestion(new Question(getString(R.string.drive_state_load_zpv_other)));
		Question question_problems = addQuestion(new Question(getString(R.string.drive_state_load_problems)));
		Question question_kind_of_problems = addQuestion(new Question(getString(R.string.drive_state_load_kind_of_problems)));
		Question question_problems_with_stuff = addQuestion(new Question(getString(R.string.drive_state_load_problems_with_stuff)));
		Question question_problems_with_stuff_count = addQuestion(new Question(getString(R.string.drive_state_load_problems_with_stuff_count)));
		Question question_problems_with_stuff_other = addQuestion(new Question(getString(R.string.drive_state_load_problems_with_stuff_other)));
		Question question_problems_other = addQuestion(new Question(getString(R.string.drive_state_load_problems_other)));
		Question question_next_problem = addQuestion(new Question(getString(R.string.drive_state_load_next_problem)));
		Question question_palettes = addQuestion(new Question(getString(R.string.drive_state_load_palettes)));
		Question question_palettes_type = addQuestion(new Question(getString(R.string.drive_state_load_palettes_type)));
		Question question_palettes_type_other = addQuestion(new Question(getString(R.string.drive_state_load_palettes_type_other)));
		Question question_palettes_loaded = addQuestion(new Question(getString(R.string.drive_state_load_palettes_loaded)));
		Question question_palettes_unloaded = addQuestion(new Question(getString(R.string.drive_state_load_palettes_unloaded)));
		Question question_palettes_next = addQuestion(new Question(getString(R.string.drive_state_load_palettes_next)));
		Question question_stuff_info = addQuestion(new Question(getString(R.string.drive_state_load_stuff_info)));
		Question question_stuff_info_type = addQuestion(new Question(getString(R.string.drive_state_load_stuff_info_type)));
		Question question_stuff_info_cmr = addQuestion(new Question(getString(R.string.drive_state_load_stuff_info_cmr)));
		Question question_stuff_info_weight = addQuestion(new Question(getString(R.string.drive_state_load_stuff_info_weight)));
		Question question_stuff_info_meters = addQuestion(new Question(getString(R.string.drive_state_load_stuff_info_meters)));
		Question question_stuff_info_capacity = addQuestion(new Question(getString(R.string.drive_state_load_stuff_info_capacity)));
		Question question_stuff_info_reference = addQuestion(new Question(getString(R.string.drive_state_load_stuff_info_reference)));
		Question question_stuff_info_other = addQuestion(new Question(getString(R.string.drive_state_load_stuff_info_other)));
		Question question_stuff_info_next = addQuestion(new Question(getString(R.string.drive_state_load_stuff_info_next)));
		Question question_ready = addQuestion(new Question(getString(R.string.drive_state_load_ready)));

		// The three fixed ZPV labels go straight to the problems question. The other option
		// collects a typed value and then rejoins at question_problems.
		question_zpv.addOption(new OptionClickableItem(question_problems, "ZPV1"));
		question_zpv.addOption(new OptionClickableItem(question_problems, "ZPV2"));
		question_zpv.addOption(new OptionClickableItem(question_problems, "ZPV3"));
		question_zpv.addOption(new OptionClickableItem(question_zpv_other, getString(R.string.drive_state_load_zpv_option_other)));

		question_zpv_other.addOption(new OptionEditBox(question_problems, getString(R.string.drive_state_load_zpv_option_other_desc), false));

		// No skips the whole problem section and goes to pallets.
		question_problems.addOption(new OptionClickableItem(question_kind_of_problems, getString(R.string.drive_state_yes)));
		question_problems.addOption(new OptionClickableItem(question_palettes, getString(R.string.drive_state_no)));

		// Goods problems open a sub-choice, while other problems take free text. Both branches end
		// at question_next_problem.
		question_kind_of_problems.addOption(new OptionClickableItem(question_problems_with_stuff,
				getString(R.string.drive_state_load_kind_of_problems_option_stuff)));
		question_kind_of_problems.addOption(new OptionClickableItem(question_problems_other,
				getString(R.string.drive_state_load_kind_of_problems_option_other)));

		// Damaged, cover and incomplete share one count entry, while other asks for a description.
		// All four reach question_next_problem.
		question_problems_with_stuff.addOption(new OptionClickableItem(question_problems_with_stuff_count,
				getString(R.string.drive_state_load_problems_with_stuff_option_damaged)));
		question_problems_with_stuff.addOption(new OptionClickableItem(question_problems_with_stuff_count,
				getString(R.string.drive_state_load_problems_with_stuff_option_cover)));
		question_problems_with_stuff.addOption(new OptionClickableItem(question_problems_with_stuff_count,
				getString(R.string.drive_state_load_problems_with_stuff_option_incomplete)));
		question_problems_with_stuff.addOption(new OptionClickableItem(question_problems_with_stuff_other,
				getString(R.string.drive_state_load_problems_with_stuff_option_other)));

		question_problems_with_stuff_count.addOption(new OptionEditBox(question_next_problem,
				getString(R.string.drive_state_load_problems_with_stuff_count_desc), false));

		question_problems_with_stuff_other.addOption(new OptionEditBox(question_next_problem,
				getString(R.string.drive_state_load_problems_with_stuff_other_desc), false));

		question_problems_other.addOption(new OptionEditBox(question_next_problem, getString(R.string.drive_state_load_problems_other_desc), false));

		// Yes loops back to question_kind_of_problems, so several problems can be recorded in
		// turn, and no leaves for pallets. Example: two problems are recorded as problems yes,
		// kind, detail, next yes, kind, detail, next no.
		question_next_problem.addOption(new OptionClickableItem(question_kind_of_problems, getString(R.string.drive_state_yes)));
		question_next_problem.addOption(new OptionClickableItem(question_palettes, getString(R.string.drive_state_no)));

		// No skips the pallet section and goes to goods information.
		question_palettes.addOption(new OptionClickableItem(question_palettes_type, getString(R.string.drive_state_yes)));
		question_palettes.addOption(new OptionClickableItem(question_stuff_info, getString(R.string.drive_state_no)));

		// Euro pallets and cages go straight to the loaded count. Other first asks for a typed
		// type, then rejoins at question_palettes_loaded.
		question_palettes_type.addOption(new OptionClickableItem(question_palettes_loaded, getString(R.string.drive_state_load_palettes_type_option_euro)));
		question_palettes_type.addOption(new OptionClickableItem(question_palettes_loaded, getString(R.string.drive_state_load_palettes_type_option_cages)));
		question_palettes_type.addOption(new OptionClickableItem(question_palettes_type_other, getString(R.string.drive_state_load_palettes_type_option_other)));

		question_palettes_type_other.addOption(new OptionEditBox(question_palettes_loaded, getString(R.string.drive_state_load_palettes_type_option_other_desc), false));

		// The loaded and unloaded counts are chained edit boxes that come before the another-type
		// question.
		question_palettes_loaded.addOption(new OptionEditBox(question_palettes_unloaded, getString(R.string.drive_state_load_palettes_loaded_desc), false));

		question_palettes_unloaded.addOption(new OptionEditBox(question_palettes_next, getString(R.string.drive_state_load_palettes_unloaded_desc), false));

		// Yes loops back to the pallet-type question, so each pallet type gets its own loaded and
		// unloaded counts. No moves on to goods information.
		question_palettes_next.addOption(new OptionClickableItem(question_palettes_type, getString(R.string.drive_state_yes)));
		question_palettes_next.addOption(new OptionClickableItem(question_stuff_info, getString(R.string.drive_state_no)));

		// No skips the goods section and goes to the final ready question.
		question_stuff_info.addOption(new OptionClickableItem(question_stuff_info_type, getString(R.string.drive_state_yes)));
		question_stuff_info.addOption(new OptionClickableItem(question_ready, getString(R.string.drive_state_no)));

		// Each of the six info types has its own edit-box question, and all six return to
		// question_stuff_info_next.
		question_stuff_info_type.addOption(new OptionClickableItem(question_stuff_info_cmr, getString(R.string.drive_state_load_stuff_info_type_option_cmr)));
		question_stuff_info_type.addOption(new OptionClickableItem(question_stuff_info_weight, getString(R.string.drive_state_load_stuff_info_type_option_weight)));
		question_stuff_info_type.addOption(new OptionClickableItem(question_stuff_info_meters, getString(R.string.drive_state_load_stuff_info_type_option_metres)));
		question_stuff_info_type.addOption(new OptionClickableItem(question_stuff_info_capacity, getString(R.string.drive_state_load_stuff_info_type_option_capacity)));
		question_stuff_info_type.addOption(new OptionClickableItem(question_stuff_info_reference, getString(R.string.drive_state_load_stuff_info_type_option_reference)));
		question_stuff_info_type.addOption(new OptionClickableItem(question_stuff_info_other, getString(R.string.drive_state_load_stuff_info_type_option_other)));

		// CMR and weight pass true as the third argument, the only two edit boxes in this screen
		// that do; the other four pass false.
		question_stuff_info_cmr.addOption(new OptionEditBox(question_stuff_info_next, getString(R.string.drive_state_load_stuff_info_cmr_desc), true));
		question_stuff_info_weight.addOption(new OptionEditBox(question_stuff_info_next, getString(R.string.drive_state_load_stuff_info_weight_desc), true));
		question_stuff_info_meters.addOption(new OptionEditBox(question_stuff_info_next, getString(R.string.drive_state_load_stuff_info_meters_desc), false));
		question_stuff_info_capacity.addOption(new OptionEditBox(question_stuff_info_next, getString(R.string.drive_state_load_stuff_info_capacity_desc), false));
		question_stuff_info_reference.addOption(new OptionEditBox(question_stuff_info_next, getString(R.string.drive_state_load_stuff_info_reference_desc), false));
		question_stuff_info_other.addOption(new OptionEditBox(question_stuff_info_next, getString(R.string.drive_state_load_stuff_info_other_desc), false));

		// Yes loops back to the info-type choice for another entry. No goes to question_ready.
		question_stuff_info_next.addOption(new OptionClickableItem(question_stuff_info_type, getString(R.string.drive_state_yes)));
		question_stuff_info_next.addOption(new OptionClickableItem(question_ready, getString(R.string.drive_state_no)));

		// Both answers to the ready question have null targets, the only null targets in this
		// screen.
		question_ready.addOption(new OptionClickableItem(null, getString(R.string.drive_state_yes)));
		question_ready.addOption(new OptionClickableItem(null, getString(R.string.drive_state_no)));

	}

}
