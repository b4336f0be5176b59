/*
 * Shows a screen as a platform dialog held in a static field, sized to the display width minus 20
 * pixels, with wrapped height. show dismisses any open dialog, builds and shows a new one through
 * draw, then calls onShowing. The dialog's back key is routed to this object's onBackPressed.
 * Stopping the dialog clears both static fields and calls onExit(null) on the tracked dialog.
 */
package sk.zalmezo.framework.ui;

import android.view.Window;
import android.view.WindowManager;

import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.helpers.Logger;

public class Dialog extends Screen {

	public static android.app.Dialog dialog;
	private static Dialog currentDialog;

	public void show()
	{
		hide();
		Logger.log("Showing dialog " + this.getClass().getSimpleName());
		draw();

		onShowing();
	}

	public void draw()
	{
		if (dialog != null)
		{
			hide();
		}
		dialog = new android.app.Dialog(ActivityFramework.getActivity()) {
			@Override
			public void onBackPressed()
			{
				Dialog.this.onBackPressed();
			};
			@Override
			protected void onStop() {

				Logger.log("Stopping dialog " + Dialog.this.getClass().getSimpleName());

				super.onStop();
				// Clearing the static reference here lets the next draw skip its own dismissal.
				dialog = null;
				if(currentDialog!=null) {
					currentDialog.onExit(null);
				}
				currentDialog = null;
			}

		};
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
		WindowManager.LayoutParams p = new WindowManager.LayoutParams();
		p.copyFrom(dialog.getWindow().getAttributes());
		Logger.log("Screen width = "
				+ ActivityFramework.getActivity().getWindowManager().getDefaultDisplay().getWidth());
		// For example, a display 1080 pixels wide gives a dialog 1060 pixels wide.
		p.width = ActivityFramework.getActivity().getWindowManager().getDefaultDisplay().getWidth() - 20;
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(p);
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		currentDialog = this;
	}

	public static Dialog getCurrentDialog()
	{
		return currentDialog;
	}

	public static void hide()
	{
		try {
			if (dialog != null)
			{
				dialog.dismiss();
			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * The class needs a public no-argument constructor. Any failure, including a class that is not
	 * a Dialog, is printed and swallowed.
	 */
	public static void showDialog(Class<?> dialog)
	{
		try
		{
			((Dialog)dialog.newInstance()).show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void onBackPressed()
	{
		hide();
	}
}
