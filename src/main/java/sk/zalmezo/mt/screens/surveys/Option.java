/*
 * Describes one possible answer to a Question: its type constant and the question it leads to,
 * where null ends the survey.
 */
package sk.zalmezo.mt.screens.surveys;

public class Option {
	
	public static final int TYPE_EDIT_BOX = 0;
	public static final int TYPE_CLICKABLE_ITEM = 1;
	
	int type;

	Question nextQuestion;

	public Question getNextQuestion() {
		return nextQuestion;
	}

	public void setNextQuestion(Question nextQuestion) {
		this.nextQuestion = nextQuestion;
	}


	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Option(int type, Question nextQuestion) {
		this.type = type;
		this.nextQuestion = nextQuestion;
	}

}
