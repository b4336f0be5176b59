/*
 * Models one chat message as a list row: its fields are named properties, messages sort by date,
 * and `getView` builds the row. `getView` inflates a sent or received layout and styles the body
 * text. In dispatcher mode it wires a checkbox that marks the message read or unread. It also
 * shows the attachment either as an inline image, when the file is already on disk with an image
 * extension, or as a link that downloads it through `ConnectorAttachment` or opens it through
 * `showAttachment`. The static `animateView`, `imageDownload` and `oldScroll` are shared by every
 * row and by `MessageTitle`, and `animateView` must be assigned before any row is clicked.
 */
package sk.zalmezo.mdshared.items;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import sk.zalmezo.framework.basics.ListItem;
import sk.zalmezo.framework.basics.properties.PropertyBoolean;
import sk.zalmezo.framework.basics.properties.PropertyInt;
import sk.zalmezo.framework.basics.properties.PropertyLong;
import sk.zalmezo.framework.basics.properties.PropertyText;
import sk.zalmezo.framework.helpers.Helper;
import sk.zalmezo.framework.ui.Screen;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.requester.ConnectorAttachment;
import sk.zalmezo.mdshared.requester.ConnectorSetMessageAsRead;
import sk.zalmezo.mdshared.requester.ConnectorSetMessageAsUnread;
import sk.zalmezo.mdshared.ui.screens.ScreenRoute;

public class Message extends ListItem implements Comparable<Message> {
	public static final int TYPE_SENT = 1;
	public static final int TYPE_RECEIVED = 2;

	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to 0.
	 */
	public PropertyInt id= new PropertyInt("id", 0);
	/**
	 * Defaults to `TYPE_RECEIVED` (2), and any value other than `TYPE_SENT` inflates the received
	 * layout.
	 */
	public PropertyInt type= new PropertyInt("type", 2);
	public PropertyText name= new PropertyText("name", "");
	public PropertyText nameId= new PropertyText("nameId", "");
	public PropertyInt nameType= new PropertyInt("nameType", 0);
	public PropertyText receiver= new PropertyText("receiver", "");
	public PropertyText receiverId= new PropertyText("receiverId", "");
	public PropertyInt receiverType= new PropertyInt("receiverType", 0);
	public PropertyLong date= new PropertyLong("date", 0);
	public PropertyText content= new PropertyText("content", "");
	public PropertyText attachmentPath= new PropertyText("atachmentPath", "");
	public PropertyText attachmentLabel = new PropertyText("atachmentLabel", "");
	public PropertyText attachmentFileName = new PropertyText("atachmentFileName", "");
	/**
	 * When true on a received message in dispatcher mode, the row shows the body in red bold and
	 * leaves the accepted checkbox unchecked.
	 */
	public PropertyBoolean isReadable = new PropertyBoolean("isReadable", false);

	/**
	 * The row click handlers in this class and in `MessageTitle` reset this view's top margin to
	 * 0.
	 */
	public static LinearLayout animateView;
	/**
	 * Set to the row whose attachment was last opened or sent for download, just before the
	 * download starts.
	 */
	public static LinearLayout imageDownload;
	/**
	 * Raw screen Y of the latest `ACTION_DOWN` on any message row, title row or attachment.
	 */
	public static int oldScroll;

	public Message() {
	}

	/**
	 * Sorts ascending by date, and equal dates compare as 0; comparing explicitly avoids the
	 * overflow that casting a long difference to int could cause.
	 */
	@Override
	public int compareTo(@NonNull Message message) {
		if (this.date.getValue() > message.date.getValue()) {
			return 1;
		} else if (this.date.getValue() < message.date.getValue()) {
			return -1;
		} else {
			return 0;
		}
	}

	/**
	 * With the default empty receiver the arrow is still added, so name "A" gives "A -> ".
	 */
	public String getTitle() {
		String title = this.name.getValue();
		if (this.receiver.getValue() != null) {
			title += " -> " + this.receiver.getValue();
		}
		return title;
	}

	@Override
	public View getView(final Context context, View view, ViewGroup parent) {
		// Returns false so the touch still reaches click handling and list scrolling after the
		// position is recorded.
		View.OnTouchListener onTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					oldScroll = (int) event.getRawY();
				}
				return false;
			}
		};
		if (view == null) {
			view = LayoutInflater.from(context).inflate((this.type.getValue()==TYPE_SENT ? R.layout.item_message_sent : R.layout.item_message_received), parent, false);
		}
		// Both branches set color and weight, because a reused row otherwise keeps the previous
		// message's styling.
		if (this.isReadable.getValue() && this.type.getValue()==TYPE_RECEIVED &&ApplicationMD.isModeDispatcher()) {
			((TextView) view.findViewById(R.id.body)).setTextColor(ContextCompat.getColor(ApplicationMD.getApplication(), R.color.red));
			((TextView) view.findViewById(R.id.body)).setTypeface(null, Typeface.BOLD);
		} else {
			((TextView) view.findViewById(R.id.body)).setTextColor(ContextCompat.getColor(ApplicationMD.getApplication(), R.color.black));
			((TextView) view.findViewById(R.id.body)).setTypeface(null, Typeface.NORMAL);
		}
		((TextView) view.findViewById(R.id.date)).setText(Helper.getTimeAsText(this.date.getValue(), null));
		((TextView) view.findViewById(R.id.body)).setText(this.content.getValue());
		if (this.type.getValue()==TYPE_RECEIVED) {
			// The checkbox is checked when `isReadable` is false, and toggling it starts a request
			// to mark this message read (checked) or unread (unchecked).
			if (ApplicationMD.isModeDispatcher()) {
				// A reused row still has the previous message's listener, taken off before the state is set.
				((CheckBox) view.findViewById(R.id.accepted)).setOnCheckedChangeListener(null);
				((CheckBox) view.findViewById(R.id.accepted)).setChecked(!this.isReadable.getValue());
				((CheckBox) view.findViewById(R.id.accepted)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							ConnectorSetMessageAsRead connectorSetMessageAsRead = new ConnectorSetMessageAsRead(Message.this);
							connectorSetMessageAsRead.start();
						} else {
							ConnectorSetMessageAsUnread connectorSetMessageAsUnread = new ConnectorSetMessageAsUnread(Message.this);
							connectorSetMessageAsUnread.start();
						}
					}
				});
			} else {
				((CheckBox) view.findViewById(R.id.accepted)).setVisibility(View.GONE);
			}
		}
		((ImageView) view.findViewById(R.id.attachmentImage)).setImageBitmap(null);
		// Attachment widgets are reset first so a reused row does not show the previous message's
		// image, spinner or hidden link.
		view.findViewById(R.id.attachmentImage).setVisibility(View.GONE);
		view.findViewById(R.id.attachmentProgressBar).setVisibility(View.GONE);
		view.findViewById(R.id.attachmentLink).setVisibility(View.VISIBLE);
		// An empty label hides the whole attachment area, and no listeners are set for it.
		if (this.attachmentLabel.getValue().equals("")) {
			view.findViewById(R.id.layoutAttachment).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.layoutAttachment).setVisibility(View.VISIBLE);
			final TextView downloadLink = ((TextView) view.findViewById(R.id.attachmentLink));
			String filenName = this.attachmentFileName.getValue().toLowerCase(Locale.getDefault());
			// Takes the text after the last dot, and a name without a dot stays whole (-1 + 1 =
			// 0); for example "Trip.RFV" gives "rfv".
			filenName = filenName.substring(filenName.lastIndexOf(".")+1);
			if (filenName.equals("rfv")) {
				Drawable icon = ActivityMD.getActivity().getResources().getDrawable(R.drawable.route);
				// `setCompoundDrawables` draws nothing unless the drawable has bounds, so they are
				// set to 32 by 32 pixels here.
				icon.setBounds(0, 0, 32, 32);
				downloadLink.setCompoundDrawables(icon, null, null, null);
			} else {
				downloadLink.setCompoundDrawables(null,null,null,null);
			}
			downloadLink.setText(this.attachmentLabel.getValue());
			// Assumes both message layouts have a `LinearLayout` as their root view.
			final LinearLayout messageView = (LinearLayout) view;
			downloadLink.setOnTouchListener(onTouchListener);
			downloadLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The file is looked up by name in the attachments folder, but with an empty
					// `attachmentPath` the file name itself is used as the path.
					File file = new File(ActivityMD.ATTACHMENTS, Message.this.attachmentFileName.getValue());
					if (Message.this.attachmentPath.getValue().equals("")) {
						file = new File(Message.this.attachmentFileName.getValue());
					}
					if (file.exists()) {
						Message.imageDownload = messageView;
						String pathName = file.getAbsolutePath().toLowerCase(Locale.getDefault());
						pathName = pathName.substring(pathName.lastIndexOf(".")+1);
						// Image extensions replace the link with the decoded bitmap in place, and
						// other existing files are handed straight to `showAttachment`.
						if (pathName.equals("gif") || pathName.equals("jpg") || pathName.equals("jpeg") || pathName.equals("png") || pathName.equals("bmp")) {
							messageView.findViewById(R.id.attachmentLink).setVisibility(View.GONE);
							try {
								Bitmap image = Helper.getBitmap(file.getAbsolutePath());
								ImageView imageView = (ImageView) messageView.findViewById(R.id.attachmentImage);
								imageView.setImageBitmap(image);
								imageView.setVisibility(View.VISIBLE);
								final String fileName = file.getAbsolutePath();
								imageView.setOnTouchListener(onTouchListener);
								imageView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Message.showAttachment(fileName);
									}
								});
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						} else {
							Message.showAttachment(file.getAbsolutePath());
						}
					} else {
						// The file is not on disk, so the spinner replaces the link and the row is
						// recorded in `imageDownload` before the download starts.
						String attachmentPath = Message.this.attachmentPath.getValue();
						String attachmentFileName = Message.this.attachmentFileName.getValue();
						String attachmentLabel = Message.this.attachmentLabel.getValue();
						ConnectorAttachment connectorAttachment = new ConnectorAttachment(attachmentPath, attachmentLabel, attachmentFileName );
						Message.imageDownload = messageView;
						messageView.findViewById(R.id.attachmentProgressBar).setVisibility(View.VISIBLE);
						downloadLink.setVisibility(View.GONE);
						connectorAttachment.start();
					}
				}
			});
			// The same path rule is applied when the row is bound, so an image already on disk
			// shows without a click.
			File file = new File(ActivityMD.ATTACHMENTS, this.attachmentFileName.getValue());
			if (this.attachmentPath.getValue().equals("")) {
				file = new File(this.attachmentFileName.getValue());
			}
			if (file.exists()) { //Ak existuje, pridaj sliku
				String pathName = file.getAbsolutePath().toLowerCase(Locale.getDefault());
				pathName = pathName.substring(pathName.lastIndexOf(".")+1);
				// An existing file that is not an image keeps its link, and clicking it opens the
				// file.
				if (pathName.equals("gif") || pathName.equals("jpg") || pathName.equals("jpeg") || pathName.equals("png") || pathName.equals("bmp")) {
					view.findViewById(R.id.attachmentLink).setVisibility(View.GONE);
					try {
						Bitmap image = Helper.getBitmap(file.getAbsolutePath());
						ImageView imageView = (ImageView) view.findViewById(R.id.attachmentImage);
						imageView.setImageBitmap(image);
						imageView.setVisibility(View.VISIBLE);
						final String fileName = file.getAbsolutePath();
						imageView.setOnTouchListener(onTouchListener);
						imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Message.showAttachment(fileName);
							}
						});
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
		view.setOnTouchListener(onTouchListener);
		// Copies this message's text into the activity's message field and sets `animateView`'s
		// top margin to 0.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((EditText) ActivityMD.getActivity().findViewById(R.id.message)).setText(Message.this.content.getValue());
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) animateView.getLayoutParams();
				layoutParams.topMargin = 0;
				animateView.setLayoutParams(layoutParams);
			}
		});
		return view;
    }

	/**
	 * Opens a file by its extension: an "rfv" file is read as JSON into a `Route` and shown on a
	 * route screen, and any other file goes to an external viewer. Every failure is only printed.
	 */
	public static void showAttachment(String file) {
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			File imageFile = new File(file);
			String extension = imageFile.getName().substring(imageFile.getName().lastIndexOf(".") + 1).toLowerCase(Locale.getDefault());
			if (extension.equals("rfv")) {
				String content = null;
				// If the file is missing, `content` stays null and the JSON parse below fails
				// inside its try, so no route screen opens.
				if (imageFile.exists()) {
					try {
						FileReader fileReader = new FileReader(imageFile);
						char[] data = new char[(int) imageFile.length()];
						fileReader.read(data);
						content = new String(data);
						fileReader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				try {
					Route route = new Route();
					// Expects an object with "start" and "end" objects, a "waypoints" array of
					// objects, each with "lat" and "lng", and an "encodedPath" string.
					JSONObject jsonObject = new JSONObject(content);
					JSONObject jsonObjectStart = jsonObject.getJSONObject("start");
					JSONObject jsonObjectEnd = jsonObject.getJSONObject("end");
					JSONArray jsonArray = jsonObject.getJSONArray("waypoints");
					String encodedPath = jsonObject.getString("encodedPath");
					double lng = jsonObjectStart.getDouble("lng");
					double lat = jsonObjectStart.getDouble("lat");
					// `LatLng` takes latitude first, although the JSON fields are read longitude
					// first.
					route.start = new LatLng(lat, lng);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject viapointObject = jsonArray.getJSONObject(i);
						lng = viapointObject.getDouble("lng");
						lat = viapointObject.getDouble("lat");
						route.viapoints.add(new LatLng(lat, lng));
					}
					lng = jsonObjectEnd.getDouble("lng");
					lat = jsonObjectEnd.getDouble("lat");
					route.end = new LatLng(lat, lng);
					route.route = encodedPath;
					new ScreenRoute(route, Screen.getCurrentScreen()).show();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {
				// The file is shared through the app's `FileProvider` URI with a read grant, and
				// an unknown extension leaves the MIME type null. A start failure, such as no
				// matching app, is caught by the outer try.
				Uri uri = FileProvider.getUriForFile(ActivityMD.getActivity().getApplicationContext(), ApplicationMD.getFileProviderAuthority(), imageFile);
				intent.setDataAndType(uri, MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				ActivityMD.getActivity().startActivity(intent);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
