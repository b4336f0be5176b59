/*
 * Pairs one survey answer with the UI component that displays it and the question it leads to. The
 * type decides whether the component is a ClickableItem or an EditBox, and ScreenSurvey casts the
 * component according to that type.
 */
package sk.zalmezo.mt.screens.surveys;

import sk.zalmezo.framework.ui.Component;
import sk.zalmezo.mt.components.ClickableItem;
import sk.zalmezo.mt.components.EditBox;

public class Answer {
	
	public static final int TYPE_EDIT_BOX = 0;
	public static final int TYPE_CLICKABLE_ITEM = 1;
	
	private Question nextQuestion = null;
	private int type = TYPE_CLICKABLE_ITEM;
	private boolean needed = false;

	/**
	 * Package-visible so code in the surveys package can reach the component directly.
	 */
	Component component;

	public Question getNextQuestion() {
		return nextQuestion;
	}

	public void setNextQuestion(Question nextQuestion) {
		this.nextQuestion = nextQuestion;
	}
	public Component getComponent() {
		return component;
	}

	public void setComponent(Component component) {
		this.component = component;
	}
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	public boolean isNeeded() {
		return needed;
	}

	public void setNeeded(boolean needed) {
		this.needed = needed;
	}

	public Answer(Question nextQuestion, int imageId, String text) {
		this.type = TYPE_CLICKABLE_ITEM;
		this.nextQuestion = nextQuestion;
		
		// Passing this as the tag lets a click handler recover the Answer from the clicked view;
		// the text color 0 keeps ClickableItem's default color.
		component = new ClickableItem(imageId, text, this, 0);
	}

	public Answer(Question nextQuestion, String hint, boolean needed) {
		this.type = TYPE_EDIT_BOX;
		this.nextQuestion = nextQuestion;
		// Checked by ScreenSurvey.nextQuestion, which blocks moving on while a needed edit box is
		// empty.
		this.needed= needed;
		
		component = new EditBox(hint, this);
	}


}
