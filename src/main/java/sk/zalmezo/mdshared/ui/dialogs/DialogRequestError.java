/*
 * Shows a fixed error layout each time the dialog is shown, with no data or handlers attached.
 */
package sk.zalmezo.mdshared.ui.dialogs;

import sk.zalmezo.framework.ui.Dialog;
import sk.zalmezo.mdshared.R;

public class DialogRequestError extends Dialog {
  @Override
  public void onShowing() {
    super.onShowing();

    dialog.setContentView(R.layout.dialog_error);

  }
}
