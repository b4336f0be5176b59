/*
 * Holds a survey question's text and its options, kept in the order they were added.
 */
package sk.zalmezo.mt.screens.surveys;

import java.util.ArrayList;

public class Question {

	private String text;

	private ArrayList<Option> options = new ArrayList<Option>();

	public ArrayList<Option> getOptions() {
		return options;
	}

	public String getText() {
		return text;
	}

	public Question(String text) {
		this.text = text;
	}
	
	public void addOption(Option option) {
		options.add(option);
	}
}
