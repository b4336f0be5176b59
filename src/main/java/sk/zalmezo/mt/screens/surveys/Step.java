/*
 * Turns one Question into a screen step. The constructor makes an Answer for each option: a
 * clickable item for type 1 and an edit box for type 0. It then builds a vertical layout with a
 * question bar and a scroller holding the answer views. Clicking a clickable answer is sent to the
 * current ScreenSurvey's selectItem. setSelectedAnswer keeps the check mark and selectedAnswer in
 * step with the choice. Edit-box answers are marked selected as soon as they are added.
 */
package sk.zalmezo.mt.screens.surveys;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

import sk.zalmezo.framework.ui.Screen;
import sk.zalmezo.framework.ui.components.Scroller;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mt.components.ClickableItem;
import sk.zalmezo.mt.components.QuestionBar;

public class Step {

	private Question question;
	/**
	 * generateView sets this to the view of the first edit-box answer, and it stays null when the
	 * step has only clickable answers.
	 */
	private View focusRequestingView;
	private ArrayList<Answer> answers;
	/**
	 * This starts as null if the step has no edit box. With more than one edit box it ends up as
	 * the last one added, because addAnswer selects each edit box in turn.
	 */
	private Answer selectedAnswer;

	View view;
	public Step(Question question) {
		this.answers = new ArrayList<Answer>();
		this.question = question;
		
		// create answers (type 1 = clickable item, type 0 = edit box)
		for (Option option : question.getOptions()) {
			// An option whose type is neither 1 nor 0 gets no Answer and does not appear in the
			// step.
			if(option.getType() == 1) {
				addAnswer( new Answer( option.getNextQuestion(), 0, ((OptionClickableItem)option).getText() ));
			}
			else if(option.getType() == 0) {
				OptionEditBox op = (OptionEditBox)option;
				Answer answer = new Answer( option.getNextQuestion(), op.getHint(), op.getNeeded() );
				addAnswer( answer );

				// generateView resets this field and works it out again from the answers. The
				// value it ends with comes from there.
				if(focusRequestingView == null) {
					focusRequestingView = answer.getComponent().getView();
				}
			}
		}
		
		// The layout is built once, in the constructor. Answers added later through addAnswer are
		// not placed in the view unless generateView runs again.
		generateView( ActivityMD.getActivity() );
	}
	
	public Question getQuestion() {
		return question;
	}

	public void setQuestion(Question question) {
		this.question = question;
	}

	public View getFocusRequestingView() {
		return focusRequestingView;
	}

	public void setFocusRequestingView(View focusRequestingView) {
		this.focusRequestingView = focusRequestingView;
	}

	public ArrayList<Answer> getAnswers() {
		return answers;
	}
	
	public Answer getSelectedAnswer() {
		return selectedAnswer;
	}

	/**
	 * This clears the image on every clickable answer, including the one being selected, and then
	 * puts the accept2 image only on the new choice. At most one check mark is visible afterwards.
	 * A selectedAnswer of null would throw when its type is read.
	 */
	public void setSelectedAnswer(Answer selectedAnswer) {
		// deselect previous ones
		for (Answer answer : answers) {
			if(answer.getType() == 1) {
				((ClickableItem)answer.getComponent()).setImageId(0);
			}
		}
		
		if(selectedAnswer.getType() == 1) {
			((ClickableItem)selectedAnswer.getComponent()).setImageId(R.drawable.accept2);
		}
		this.selectedAnswer = selectedAnswer;
	}

	private void generateView(Context context) {
		// This is cleared so the loop below picks the first type-0 answer in list order.
		focusRequestingView = null;
		
		// setup self
		LinearLayout lLayout = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
											   LinearLayout.LayoutParams.WRAP_CONTENT	);
		lLayout.setOrientation(LinearLayout.VERTICAL);
		lLayout.setLayoutParams(params);
		
		// setup title
		QuestionBar qb = new QuestionBar(question.getText());
		lLayout.addView(qb.getView());
		
		// setup scroller
		Scroller s = new Scroller();
		s.getView(lLayout);
		
		// setup answers
		LinearLayout contentView = s.getContentView();
		for (Answer answer : answers) {
			View v = answer.getComponent().getView();
			
			// An Android view can have only one parent. A component view already attached
			// elsewhere is detached first, which requires that parent to be a LinearLayout.
			if(v.getParent() != null) {
				((LinearLayout)v.getParent()).removeView(v);
			}
			contentView.addView(v);
			
			if(answer.getType() == 1) {
				// The listener finds the survey through Screen.getCurrentScreen() at click time.
				// The current screen must be a ScreenSurvey when the item is tapped, or the cast
				// fails.
				v.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((ScreenSurvey)Screen.getCurrentScreen()).selectItem(v);
					}
				});
			}
		
			if(answer.getType() == 0 && focusRequestingView == null) {
				focusRequestingView = v;
			}
		}
		
		view = lLayout;
	}

	public void addAnswer(Answer answer) {
		answers.add(answer);
		
		// Edit boxes are selected as soon as they are added, so a text-only step has a selected
		// answer without any click. Clickable answers stay unselected until setSelectedAnswer is
		// called for them.
		if(answer.getType() == 0) {
			setSelectedAnswer( answer );
		}
	}
	
	public View getView() {
		return view;
	}
}
