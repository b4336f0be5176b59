/*
 * Shows a dialog whose text view displays the message string given to the constructor, set each
 * time it is shown.
 */
package sk.zalmezo.mdshared.ui.dialogs;

import android.widget.TextView;

import sk.zalmezo.framework.ui.Dialog;
import sk.zalmezo.mdshared.R;

public class DialogMessage extends Dialog {

  String message;

  public DialogMessage(String message)
  {
    this.message = message;
  }

  @Override
  public void onShowing() {
    super.onShowing();

    dialog.setContentView(R.layout.dialog_message);

    TextView text = (TextView)dialog.findViewById(R.id.text);
    text.setText(message);
  }
}
