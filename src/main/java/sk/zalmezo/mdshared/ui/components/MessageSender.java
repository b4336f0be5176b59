/*
 * Builds the compose row and keeps the pending attachment in Messages, which the file chooser and
 * processBitmap also set. takePhoto stores the target path in the static photoPath before
 * launching the camera; processBitmap, run after the camera returns, shrinks a large photo and
 * makes it the attachment. send reads the text and attachment, starts a ConnectorSendMessage and
 * clears the row at once, without waiting for the request.
 */
package sk.zalmezo.mdshared.ui.components;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import sk.zalmezo.framework.ui.Component;
import sk.zalmezo.framework.ui.Dialog;
import sk.zalmezo.framework.ui.Screen;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.containers.Files;
import sk.zalmezo.mdshared.containers.Messages;
import sk.zalmezo.mdshared.items.Entity;
import sk.zalmezo.mdshared.requester.ConnectorSendMessage;

/**
 * Compose row under a conversation: text, attachment from a file or the camera, and send to
 * Messages.getCurrentEntity().
 */
public class MessageSender extends Component
{
	/** Request code of the camera intent, handled by ActivityMD.onActivityResult. */
	public static final int REQUEST_PHOTO = 1;
	/** Same limit as the file picker (items.File) enforces for attachments. */
	private static final int MAX_ATTACHMENT_SIZE = 512 * 1024;
	/** Longest side of a photo before it is compressed. */
	private static final int MAX_PHOTO_SIDE = 1600;

	/** Path of the photo the camera writes; kept static because the activity result arrives later. */
	private static String photoPath = null;

	public MessageSender()
	{
		super(R.layout.component_message_sender);
	}

	@Override
	public View getView(ViewGroup parent)
	{
		super.getView(parent);

		// The counter shows an attachment already chosen before this row was rebuilt.
		((TextView) view.findViewById(R.id.attachment)).setText(Messages.getAttachmentName().equals("") ? "0" : "1");

		view.findViewById(R.id.button_send).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				send();
			}
		});

		view.findViewById(R.id.button_attach).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Browses external storage; a picked file sets the attachment in items.File.
				new Dialog()
				{
					@Override
					public void onShowing()
					{
						super.onShowing();
						// Files is built anew on every showing, starting at the external storage
						// root.
						Files files = new Files(ActivityMD.getActivity(), "",
								Environment.getExternalStorageDirectory().getAbsolutePath(),
								Files.TYPE_ATTACHMENT);
						dialog.setContentView(files.getView(ActivityMD.getActivity()));
					}
				}.show();
			}
		});

		view.findViewById(R.id.button_photo).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				takePhoto();
			}
		});

		return view;
	}

	private void send()
	{
		EditText editText = (EditText) view.findViewById(R.id.message);
		String text = editText.getText().toString();
		Entity entity = Messages.getCurrentEntity();
		// A missing recipient is reported with a toast and nothing is sent; the typed text stays.
		if (entity == null)
		{
			Toast.makeText(ActivityMD.getActivity(), ActivityMD.getActivity().getString(R.string.choose_recipient), Toast.LENGTH_LONG).show();
			return;
		}
		// Nothing to send
		if (text.trim().equals("") && Messages.getAttachmentName().equals("")) return;

		// The conversation on screen when sending is reloaded once the request is done, so the
		// sent message shows in it.
		final Screen screen = Screen.getCurrentScreen();
		// Progress shows before the request starts.
		ActivityMD.startRefreshing();
		// The entity's code must hold a decimal integer; Integer.parseInt throws
		// NumberFormatException otherwise, before any request starts.
		new ConnectorSendMessage(text, Messages.getAttachmentName(), entity.id.getValue(), Integer.parseInt(entity.code.getValue()))
		{
			@Override
			public void run()
			{
				// After super.run() returns, the refresh is posted to the main looper, since
				// screen methods touch views.
				super.run();
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					@Override
					public void run()
					{
						// Refreshes only if the same screen is still current, so navigating away
						// while sending reloads nothing off screen.
						if (screen != null && Screen.getCurrentScreen() == screen) screen.onRefresh();
					}
				});
			}
		}.start();

		// The row is cleared right after the request starts, not when it ends; the text and
		// attachment name were already handed to the connector.
		editText.setText("");
		Messages.setAttachmentName("");
		((TextView) view.findViewById(R.id.attachment)).setText("0");
		InputMethodManager imm = (InputMethodManager) ActivityMD.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// getSystemService may return null, so the manager is checked first.
		if (imm != null) imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	private void takePhoto()
	{
		try
		{
			ActivityMD.ATTACHMENTS.mkdirs();
			// The timestamp in the name gives each photo its own file.
			File file = new File(ActivityMD.ATTACHMENTS, "photo_" + System.currentTimeMillis() + ".jpg");
			// Stored before the camera starts because processBitmap reads it when the result
			// arrives.
			photoPath = file.getAbsolutePath();
			Uri uri = FileProvider.getUriForFile(ActivityMD.getActivity(), ApplicationMD.getFileProviderAuthority(), file);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			// The grant flags let the camera app write through the content URI.
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			ActivityMD.getActivity().startActivityForResult(intent, REQUEST_PHOTO);
		}
		catch (Exception e)
		{
			// No camera app or no file provider for the folder
			e.printStackTrace();
		}
	}

	/**
	 * Called by ActivityMD.onActivityResult after the camera saved the photo: shrinks it under the
	 * attachment limit as JPEG and makes it the attachment.
	 */
	public static void processBitmap()
	{
		// No path means no photo was requested; a missing or empty file means the camera saved
		// nothing.
		if (photoPath == null) return;
		File file = new File(photoPath);
		if (!file.exists() || file.length() == 0) return;
		try
		{
			// 512 * 1024 = 524288 bytes; a photo at or under that is attached exactly as the
			// camera wrote it.
			if (file.length() > MAX_ATTACHMENT_SIZE)
			{
				// Reads only the size first, then decodes at a power-of-two scale near the wanted
				// size.
				BitmapFactory.Options bounds = new BitmapFactory.Options();
				bounds.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(photoPath, bounds);
				int scale = 1;
				// e.g. 4000x3000 with a limit of 1600: 2000 is still at least 1600, so scale
				// becomes 2; 1000 is below, so decoding gives about 2000x1500.
				while (bounds.outWidth / (scale * 2) >= MAX_PHOTO_SIDE || bounds.outHeight / (scale * 2) >= MAX_PHOTO_SIDE)
				{
					scale *= 2;
				}
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = scale;
				Bitmap bitmap = BitmapFactory.decodeFile(photoPath, options);
				// decodeFile returns null for an unreadable image; the photo is then not attached.
				if (bitmap == null) return;

				// Lowers the quality first, then the size, until the JPEG fits.
				int quality = 85;
				ByteArrayOutputStream out = compress(bitmap, quality);
				// Quality goes 85, 75, 65, 55, 45; from 45 on, each pass scales the bitmap to
				// three quarters, e.g. 2000x1500 to 1500x1125, and Math.max keeps each side at
				// least 1 pixel.
				while (out.size() > MAX_ATTACHMENT_SIZE)
				{
					if (quality > 50)
					{
						quality -= 10;
					}
					else
					{
						Bitmap smaller = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() * 3 / 4), Math.max(1, bitmap.getHeight() * 3 / 4), true);
						// The old bitmap is recycled at once so only one decoded copy stays in
						// memory.
						bitmap.recycle();
						bitmap = smaller;
					}
					out = compress(bitmap, quality);
				}
				bitmap.recycle();

				// The compressed bytes overwrite the camera's file, so the attachment path stays
				// photoPath.
				FileOutputStream fileOut = new FileOutputStream(file);
				out.writeTo(fileOut);
				fileOut.close();
			}
			Messages.setAttachmentName(photoPath);
			// The counter changes only if a compose row is in the activity's view tree right now.
			TextView attachment = (TextView) ActivityMD.getActivity().findViewById(R.id.attachment);
			if (attachment != null) attachment.setText("1");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Compresses into memory so the size can be checked before anything is written.
	 */
	private static ByteArrayOutputStream compress(Bitmap bitmap, int quality)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		return out;
	}
}
