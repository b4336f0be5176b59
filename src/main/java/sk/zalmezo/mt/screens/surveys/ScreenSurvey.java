/*
 * Runs a branching survey in which each Step shows a Question, and the chosen Answer's next
 * question decides where to go. onShowing starts at the first added question; nextQuestion
 * validates required edit boxes and then either pushes a new Step and slides it in, or sends the
 * collected result text when the next question is null. previousQuestion pops the history and
 * slides back. history holds every visited step in order, and getResultText walks it to build the
 * message that is sent.
 */
package sk.zalmezo.mt.screens.surveys;

import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;

import sk.zalmezo.framework.ui.Screen;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.requester.ConnectorSendMessage;
import sk.zalmezo.mdshared.ui.dialogs.DialogMessage;
import sk.zalmezo.mt.components.ClickableItem;
import sk.zalmezo.mt.components.EditBox;

public class ScreenSurvey extends Screen {

	private ArrayList<Question> questions = new ArrayList<Question>();

	private Step actualStep;

	/**
	 * Its first entry is the starting step and its last entry is the step currently shown.
	 */
	private ArrayList<Step> history = new ArrayList<Step>();

	public ArrayList<Question> getQuestions() {
		return questions;
	}

	public Question addQuestion(Question question) {
		questions.add(question);
		return question;
	}

	public Step getActualStep() {
		return actualStep;
	}

	/**
	 * removeFocus runs before the reference changes so it acts on the step being left, not the new
	 * one.
	 */
	public void setActualStep(Step actualStep) {
		removeFocus();
		this.actualStep = actualStep;
	}

	/**
	 * Example: for title T, a step answered by a clickable item "Yes" and a step whose two edit
	 * boxes hold "a" and "b", the result is "T\nQ1 Yes\nQ2 a, b". A comma is added only between
	 * answers that are included.
	 */
	public String getResultText() {
		String result = getTitle() + "\n";

		for (Iterator<Step> iterator = history.iterator(); iterator.hasNext();) {
			Step step = iterator.next();
			result += step.getQuestion().getText() + " ";
			int count = 0;

			for (Answer answer : step.getAnswers()) {
				if (answer.getType() == Answer.TYPE_EDIT_BOX) {
					if (count > 0)
						result += ", ";
					result += ((EditBox) answer.getComponent()).getText();
				} else if (answer.getType() == Answer.TYPE_CLICKABLE_ITEM && ((ClickableItem) answer.getComponent()).getImageId() == R.drawable.accept2) {
					if (count > 0)
						result += ", ";
					result += ((ClickableItem) answer.getComponent()).getText();
				} else {
					continue;
				}
				count++;
			}
			if (iterator.hasNext())
				result += "\n";
		}
		return result;

	}

	public void onShowing() {
		super.onShowing();
	    ActivityMD.setContent(R.layout.screen_survey);
		if (questions.size() == 0)
			return;
		// The first step is recorded in history so draw can hide the previous button on it.
		setActualStep(new Step(questions.get(0)));
		history.add(getActualStep());
		draw(DRAW_OPTION_NO_ANIMATION);
	}

	public void onDrawing() {
		super.onDrawing();
		InputMethodManager mgr = (InputMethodManager) ApplicationMD.getApplication().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// onDrawing focuses any edit box the step asks for and then redraws the current step
		// without animation.
		View focusView = getActualStep().getFocusRequestingView();
		if (focusView != null) {
			focusView.requestFocus();
			mgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
		}
		draw(DRAW_OPTION_NO_ANIMATION);
	}

	public static final int DRAW_OPTION_NO_ANIMATION = 0;
	public static final int DRAW_OPTION_PREVIOUS = 1;
	public static final int DRAW_OPTION_NEXT = 2;

	public void draw(int drawOption) {
		
		LinearLayout contentView = (LinearLayout) ActivityMD.getActivity().findViewById(R.id.content);
 
		View actualView = getActualStep().getView();
		// 4 and 0 are View.INVISIBLE and View.VISIBLE; previous is hidden on the first step and
		// next is hidden until an answer is selected, which keeps previousQuestion and
		// nextQuestion from running without their preconditions.
		if(getActualStep() == history.get(0))
			actualView.findViewById(R.id.previous).setVisibility(4);
		else
			actualView.findViewById(R.id.previous).setVisibility(0);
		
		if(getActualStep().getSelectedAnswer()!= null)
			actualView.findViewById(R.id.next).setVisibility(0);
		else
			actualView.findViewById(R.id.next).setVisibility(4);

		View oldView = contentView.getChildAt(0);
		Display display = ActivityMD.getActivity().getWindowManager().getDefaultDisplay();
		int width = display.getWidth();

		// The content holds one step view at a time: the old one gets a 250 ms slide-out (right
		// when going back, left when going forward) and is then removed, and the new one is added.
		if (oldView != null) {
			if (drawOption == DRAW_OPTION_PREVIOUS) {
				TranslateAnimation transition = new TranslateAnimation(0, width, 0, 0);
				transition.setDuration(250);
				transition.setFillAfter(true);
				oldView.startAnimation(transition);
			} else if (drawOption == DRAW_OPTION_NEXT) {
				TranslateAnimation transition = new TranslateAnimation(0, -width, 0, 0);
				transition.setDuration(250);
				transition.setFillAfter(true);
				oldView.startAnimation(transition);
			}
			contentView.removeViewAt(0);
		}
		
		contentView.addView(actualView);

		// The new view slides in from the opposite side, and setFillAfter keeps it where the
		// animation ends.
		if (drawOption == DRAW_OPTION_PREVIOUS) {
			TranslateAnimation transition = new TranslateAnimation(-width, 0, 0, 0);
			transition.setDuration(250);
			transition.setFillAfter(true);
			actualView.startAnimation(transition);
		} else if (drawOption == DRAW_OPTION_NEXT) {
			TranslateAnimation transition = new TranslateAnimation(width, 0, 0, 0);
			transition.setDuration(250);
			transition.setFillAfter(true);
			actualView.startAnimation(transition);
		}
		InputMethodManager mgr = (InputMethodManager) ApplicationMD.getApplication().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		View focusView = getActualStep().getFocusRequestingView();
		if (focusView != null) {
			focusView.requestFocus();
			mgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void selectItem(View v) {
		// The clicked view's tag is the Answer that built it, so the selection needs no lookup.
		getActualStep().setSelectedAnswer((Answer) v.getTag());
		nextQuestion(v);
	}

	public void selectEditBox(View v) {
	}

	public void removeFocus() {
		if (getActualStep() == null)
			return;
		View focusView = getActualStep().getFocusRequestingView();
		if (focusView == null)
			return;
		// Clear any focus there is.
		focusView.clearFocus();
		InputMethodManager mgr = (InputMethodManager) ApplicationMD.getApplication().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// We close the keyboard
		mgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public void nextQuestion(View v) {
		boolean allOk = true;
		for (Answer answer: actualStep.getAnswers()) {
			// Only needed edit boxes are checked; an empty string fails, and any failure shows a
			// message dialog and stays on the step.
			if(answer.getType() == Answer.TYPE_EDIT_BOX && answer.isNeeded() && ((EditBox) answer.getComponent()).getText().equals("")) {
				allOk = false;
			} 	
		}
		
		if(!allOk) {
			new DialogMessage("Povinné pole!").show();
			return;
		}
		// Needs a selected answer; a null next question ends the survey by sending the result text
		// and returning to ScreenSurveys.
		Question nextQuestion = actualStep.getSelectedAnswer().getNextQuestion();
		if (nextQuestion == null) {
			new ConnectorSendMessage(getResultText(), "", "0", 2).start();
			onBackPressed();
		} else {
			setActualStep(new Step(nextQuestion));
			history.add(getActualStep());
			draw(DRAW_OPTION_NEXT);
		}

	}

	public void previousQuestion(View v) {
		// Needs at least two history entries: the previous step becomes current before the last
		// one is removed.
		setActualStep(history.get(history.size() - 2));
		history.remove(history.size() - 1);
		draw(DRAW_OPTION_PREVIOUS);
	}

	protected String getString(int id) {
		return ApplicationMD.getApplication().getString(id);
	}

	public void onBackPressed() {
		super.onBackPressed();
		showScreen(ScreenSurveys.class);
	}
}
