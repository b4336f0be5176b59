/*
 * Models a conversation header row in the message list: it shows the two party names and a short
 * date. Clicking the row makes the other party the current `Entity` in `Messages`, writes that
 * name into the activity's recipient field, and resets the top margin of `Message.animateView`.
 * The row also records the touch-down Y in `Message.oldScroll`.
 */
package sk.zalmezo.mdshared.items;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import sk.zalmezo.framework.basics.ListItem;
import sk.zalmezo.framework.basics.properties.PropertyBoolean;
import sk.zalmezo.framework.basics.properties.PropertyInt;
import sk.zalmezo.framework.basics.properties.PropertyLong;
import sk.zalmezo.framework.basics.properties.PropertyText;
import sk.zalmezo.framework.helpers.Helper;
import sk.zalmezo.framework.helpers.Logger;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.containers.Messages;

public class MessageTitle extends ListItem {
	public static final int TYPE_TITLE = 0;

	private static final long serialVersionUID = 1L;

	/**
	 * Compared with `Message.TYPE_RECEIVED` on click, and the default 2 equals that value.
	 */
	public PropertyInt type= new PropertyInt("type", 2);
	public PropertyText name= new PropertyText("name", "");
	public PropertyText nameId= new PropertyText("nameId", "");
	public PropertyInt nameType= new PropertyInt("nameType", 0);
	public PropertyText receiver= new PropertyText("receiver", "");
	public PropertyText receiverId= new PropertyText("receiverId", "");
	public PropertyInt receiverType= new PropertyInt("receiverType", 0);
	public PropertyLong date= new PropertyLong("date", 0);
	/**
	 * When true, the row title uses `getMultiChatTitle` with a two-way arrow.
	 */
	public PropertyBoolean multiChat = new PropertyBoolean("multiChat", false);

	/**
	 * Every title row reports view type `TYPE_TITLE` (0).
	 */
	public MessageTitle() {
		this.setViewType(TYPE_TITLE);
	}

	public String getTitle() {
		String title = this.name.getValue();
		if (this.receiver.getValue() != null) {
			title += " -> " + this.receiver.getValue();
		}
		return title;
	}

	/**
	 * Name "A" and receiver "B" give "A <-> B", and an empty receiver still gives "A <-> ".
	 */
	public String getMultiChatTitle() {
			String title = this.name.getValue();
			if (this.receiver.getValue() != null) {
				title += " <-> " + this.receiver.getValue();
			}
			return title;
	}

	@Override
	public View getView(Context context, View view, ViewGroup parent) {
		View.OnTouchListener onDownListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					Message.oldScroll = (int) event.getRawY();
					Logger.log("Touch down");
				}
				return false;
			}
		};
		if (view == null) {
			// Orientation is checked only when a new view is inflated, so a reused view keeps the
			// layout it was created with.
			int resId = R.layout.item_message_title_landscape;
			if (ActivityMD.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				resId = R.layout.item_message_title_portrait;
			}
			view = LayoutInflater.from(context).inflate(resId, parent, false);
		}
		((TextView) view.findViewById(R.id.name)).setText(this.multiChat.getValue() ? this.getMultiChatTitle() : this.getTitle());
		((TextView) view.findViewById(R.id.date)).setText(Helper.getDateAsShortText(this.date.getValue()));
		view.setOnTouchListener(onDownListener);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For a received conversation the other party is the sender (`name` fields), and
				// otherwise it is the receiver.
				if (MessageTitle.this.type.getValue() == Message.TYPE_RECEIVED) {
					Entity entity = new Entity();
					entity.id.setValue(MessageTitle.this.nameId.getValue());
					entity.name.setValue(MessageTitle.this.name.getValue());
					// The entity code holds the party type as decimal text, so 3 becomes "3".
					entity.code.setValue(String.valueOf(MessageTitle.this.nameType.getValue()));
					Messages.setCurrentEntity(entity);
					// If the current activity has no recipient view, the resulting exception is
					// caught, and the entity is already set at that point.
					try {
						((TextView) ActivityMD.getActivity().findViewById(R.id.recipient)).setText(MessageTitle.this.name.getValue());
					} catch (Exception e ) {
						e.printStackTrace();
					}
				} else {
					Entity entity = new Entity();
					entity.id.setValue(MessageTitle.this.receiverId.getValue());
					entity.name.setValue(MessageTitle.this.receiver.getValue());
					entity.code.setValue(String.valueOf(MessageTitle.this.receiverType.getValue()));
					Messages.setCurrentEntity(entity);
					try {
						((TextView) ActivityMD.getActivity().findViewById(R.id.recipient)).setText(MessageTitle.this.receiver.getValue());
					} catch (Exception e ) {
						e.printStackTrace();
					}
				}
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) Message.animateView.getLayoutParams();
				layoutParams.topMargin = 0;
				Message.animateView.setLayoutParams(layoutParams);
			}
		});
		return view;
	}
}
