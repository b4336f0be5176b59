/*
 * Option for a free-text answer, carrying its hint and whether an entry is required before
 * continuing.
 */
package sk.zalmezo.mt.screens.surveys;

public class OptionEditBox extends Option {
	private String hint;
	private boolean needed = true;

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}
	public boolean getNeeded() {
		return needed;
	}

	/**
	 * Sets the needed flag directly, so passing true makes the field required.
	 */
	public void setOptional(boolean needed) {
		this.needed = needed;
	}


	public OptionEditBox(Question nextQuestion, String hint, boolean needed) {
		super(TYPE_EDIT_BOX, nextQuestion);
		this.hint = hint;
		this.needed = needed;
	}

}
