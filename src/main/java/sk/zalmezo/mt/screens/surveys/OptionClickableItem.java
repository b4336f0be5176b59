/*
 * Option for a tappable answer, carrying the text shown on it.
 */
package sk.zalmezo.mt.screens.surveys;

public class OptionClickableItem extends Option {
	
	private String text;

	public String getText() {
		return text;
	}

	public OptionClickableItem(Question nextQuestion, String text) {
		super(TYPE_CLICKABLE_ITEM, nextQuestion);
		this.text = text;		
	}	
}
