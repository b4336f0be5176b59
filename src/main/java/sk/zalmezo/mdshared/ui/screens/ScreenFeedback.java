/*
 * Lets the user type feedback and send it through ConnectorFeedback. sendFeedback stores the text,
 * starts the request and shows a sending message; feedbackSent shows a confirmation and returns to
 * ScreenVehicles after three seconds. The feedback field keeps the typed text, so a redraw refills
 * the edit box.
 */
package sk.zalmezo.mdshared.ui.screens;

import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import sk.zalmezo.framework.ui.Screen;
import sk.zalmezo.framework.ui.components.Message;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.requester.ConnectorFeedback;

public class ScreenFeedback extends ScreenApplication {
    private String feedback = "";

    @Override
    public void onShowing(){
        super.onShowing();

        setTitle(ApplicationMD.getApplication().getString(R.string.title_feedback));

        draw();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        showScreen(ScreenVehicles.class);
    }

    @Override
    public void onDrawing() {
        super.onDrawing();

        // Each redraw inflates a fresh layout, so the edit box is refilled from the feedback field
        // captured by sendFeedback.
        ActivityMD.setContent(R.layout.screen_feedback);

        ((EditText) ActivityMD.getContentView().findViewById(R.id.feedback)).setText(feedback);
        ActivityMD.getContentView().findViewById(R.id.button_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback();
            }
        });
    }

    private void sendFeedback() {
        ActivityMD.getActivity().hideKeyboard();
        // The text is read before the content is replaced by the sending message, because that
        // replacement removes the edit box.
        feedback = ((EditText) ActivityMD.getContentView().findViewById(R.id.feedback)).getText().toString();
        ConnectorFeedback connector = new ConnectorFeedback(feedback);
        connector.start();
        ActivityMD.setContent(new Message(ActivityMD.getActivity().getString(R.string.please_wait_data_sending)));
    }

    public void feedbackSent() {
        ActivityMD.setContent(new Message(ActivityMD.getActivity().getString(R.string.feedback_sent)));
        final Handler handler = new Handler();
        // The 3000 ms delay keeps the confirmation visible before the screen changes.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showScreen(ScreenVehicles.class);
            }
        }, 3000);

        ApplicationMD.trackAction("COMMUNICATION", "FEEDBACK SENT");
    }
}
