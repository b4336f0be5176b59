/*
 * Builds the survey question header showing the question text and previous and next buttons. Both
 * buttons forward their click to the current screen, cast to ScreenSurvey, so this bar must only
 * appear while a ScreenSurvey is showing.
 */
package sk.zalmezo.mt.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import sk.zalmezo.framework.ui.Component;
import sk.zalmezo.framework.ui.Screen;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mt.screens.surveys.ScreenSurvey;

public class QuestionBar extends Component {
	public static final int LAYOUT_ID = R.layout.component_question_bar;

	public void setText(final String text) {
		if (getView() == null)
			return;

		if (text != null)
			((TextView) getView().findViewById(R.id.item_text)).setText(text);
	}

	public QuestionBar(final String text) {
		super(LAYOUT_ID);

		generateView(ActivityMD.getActivity());

		// Listeners call back into the screen instead of holding a reference, so they always act
		// on whichever screen is current at click time.
		getView().findViewById(R.id.previous).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((ScreenSurvey) Screen.getCurrentScreen()).previousQuestion(v);
			}
		});

		getView().findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((ScreenSurvey) Screen.getCurrentScreen()).nextQuestion(v);
			}
		});

		setText(text);
	}

	private void generateView(final Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(LAYOUT_ID, null);
	}
}
