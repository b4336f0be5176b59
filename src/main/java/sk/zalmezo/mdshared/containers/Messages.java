/*
 * Holds one list of Message items with paging state and a scroll position, and keeps static,
 * app-wide maps of vehicles, drivers, dispatchers and vehicles to log in, plus a current entity
 * and an attachment name. Four static instances keep separate message lists.
 * getMessagesAsArrayList turns the held list into a display list with MessageTitle headers
 * inserted before groups of messages. The static *AsArrayList methods flatten their maps into
 * ListItem lists in map order. Getters return the live objects, so edits through them change the
 * shared state.
 */
package sk.zalmezo.mdshared.containers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import sk.zalmezo.framework.basics.ListItem;
import sk.zalmezo.mdshared.items.Entity;
import sk.zalmezo.mdshared.items.Message;
import sk.zalmezo.mdshared.items.MessageTitle;

public class Messages {

	/**
	 * Read and written only through getStart and setStart; nothing in this class changes it on its
	 * own.
	 */
	private int start = 0;
	/**
	 * Fixed at 20 with no setter; getCount returns it.
	 */
	private final int count = 20;
	private ArrayList<Message> messages;
	/**
	 * Starts false and changes only through setFinished.
	 */
	private boolean finished = false;
	private static String attachmentName = "";
	/**
	 * Each of these holders has its own list, paging state and scroll position; they share only
	 * the static fields.
	 */
	public static Messages allMessages = new Messages();	//vsetky spravy
	public static Messages allMessagesVehicles = new Messages(); // vsetky spravy s vozidlami
	public static Messages allMessagesDrivers = new Messages(); // vsetky spravy s vodicmi
	public static Messages allMessagesDispatchers = new Messages(); // vsetky spravy s dispecingom
	
	/**
	 * Insertion-ordered, so the matching *AsArrayList method lists entities in the order they were
	 * put; the setters replace the map reference instead of copying into it.
	 */
	private static LinkedHashMap<String, Entity> vehicles = new LinkedHashMap<String, Entity>();
	private static LinkedHashMap<String, Entity> drivers = new LinkedHashMap<String, Entity>();
	private static LinkedHashMap<String, Entity> dispatchers = new LinkedHashMap<String, Entity>();
	private static LinkedHashMap<String, Entity> vehiclesToLogin = new LinkedHashMap<String, Entity>();
	private static Entity currentEntity = null;
	
	public int lastScrollPosition = 0; // pozicia posledneho scrolu
	
	public Messages() {
		messages = new ArrayList<Message>();
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getCount() {
		return count;
	}

	public ArrayList<Message> getMessages() {
		return messages;
	}

	public void setMessages(ArrayList<Message> messages) {
		this.messages = messages;
	}
	
	public static String getAttachmentName() {
		return attachmentName;
	}

	public static void setAttachmentName(String attachmentName) {
		Messages.attachmentName = attachmentName;
	}
	
	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public static LinkedHashMap<String, Entity> getVehicles() {
		return vehicles;
	}

	public static void setVehicles(LinkedHashMap<String, Entity> vehicles) {
		Messages.vehicles = vehicles;
	}

	public static LinkedHashMap<String, Entity> getDrivers() {
		return drivers;
	}

	public static void setDrivers(LinkedHashMap<String, Entity> drivers) {
		Messages.drivers = drivers;
	}

	public static LinkedHashMap<String, Entity> getDispatchers() {
		return dispatchers;
	}

	public static void setDispatchers(LinkedHashMap<String, Entity> dispatchers) {
		Messages.dispatchers = dispatchers;
	}
	
	/**
	 * Walks the messages in order and adds a MessageTitle header whenever a message opens a new
	 * group: the first message, a new calendar day, or a different title unless the message runs
	 * in the reverse direction between the header's two parties. An equal title never opens a
	 * group. Example: A to B, then B to A with another title, then A to C, all on one day, gives
	 * header(A to B), two messages, header(A to C), third message, and the first header gets
	 * multiChat set. Any exception is printed and the items built so far are returned.
	 */
	public ArrayList<ListItem> getMessagesAsArrayList() {
		ArrayList<ListItem> messages = new ArrayList<ListItem>();

		try {
			MessageTitle messageTitle = null;
			for (Message message : this.messages) {
				
				Calendar calMessage = Calendar.getInstance(new Locale("sk"));
				calMessage.setTimeInMillis(message.date.getValue());
				
				boolean newDate = false;
				if(messageTitle != null)
				{
					Calendar calTitle = Calendar.getInstance();
					calTitle.setTimeInMillis(messageTitle.date.getValue());
					
					// Only day, month and year are compared, so messages at different hours of one
					// day can share a header.
					if(calTitle.get(Calendar.DAY_OF_MONTH) == calMessage.get(Calendar.DAY_OF_MONTH) &&
					   calTitle.get(Calendar.MONTH) == calMessage.get(Calendar.MONTH) &&
					   calTitle.get(Calendar.YEAR) == calMessage.get(Calendar.YEAR))
					{	
						if(!message.getTitle().equals(messageTitle.getTitle()))
						{
							// Compared with the header, which copied the group's first message,
							// not with the message just before.
							if(messageTitle.nameId.getValue().equals(message.receiverId.getValue()) &&
							   messageTitle.nameType.getValue() == message.receiverType.getValue() &&
							   messageTitle.receiverId.getValue().equals(message.nameId.getValue()) &&
							   messageTitle.receiverType.getValue() == message.nameType.getValue())
							{
								// Skupina sprav medzi tymi istymi dvoma stranami v oboch smeroch
								messageTitle.multiChat.setValue(true);
							}else
							{
								newDate = true;
							}
						}
					}else
					{
						newDate = true;
					}
				}else
					newDate = true;
				
				if(newDate)
				{
					// The header copies the date, type and both parties of the message that opens
					// the group.
					messageTitle = new MessageTitle();
					
					messageTitle.date.setValue(message.date.getValue());
					messageTitle.type.setValue(message.type.getValue());
					messageTitle.name.setValue(message.name.getValue());
					messageTitle.nameId.setValue(message.nameId.getValue());
					messageTitle.nameType.setValue(message.nameType.getValue());
					messageTitle.receiver.setValue(message.receiver.getValue());
					messageTitle.receiverId.setValue(message.receiverId.getValue());
					messageTitle.receiverType.setValue(message.receiverType.getValue());

					messages.add(messageTitle);
				}

				// Every message is added exactly once, after any header it opened.
				messages.add(message);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		
		return messages;
	}
	
	/**
	 * Keeps only the map values; the keys are dropped.
	 */
	public static ArrayList<ListItem> getVehiclesAsArrayList() {
		ArrayList<ListItem> vehicles = new ArrayList<>();

		for (Map.Entry<String, Entity> entry : Messages.vehicles.entrySet()) {
			vehicles.add(entry.getValue());
		}
		
		return vehicles;
	}
	
	public static ArrayList<ListItem> getDriversAsArrayList() {
		ArrayList<ListItem> drivers = new ArrayList<>();

		for (Map.Entry<String, Entity> entry : Messages.drivers.entrySet()) {
			drivers.add(entry.getValue());
		}
		
		return drivers;
	}
	
	public static ArrayList<ListItem> getDispatchersAsArrayList() {
		ArrayList<ListItem> dispatchers = new ArrayList<>();

		for (Map.Entry<String, Entity> entry : Messages.dispatchers.entrySet()) {
			dispatchers.add(entry.getValue());
		}
		
		return dispatchers;
	}

	public static Entity getCurrentEntity() {
		return currentEntity;
	}

	public static void setCurrentEntity(Entity currentEntity) {
		Messages.currentEntity = currentEntity;
	}

	public static LinkedHashMap<String, Entity> getVehiclesToLogin() {
		return vehiclesToLogin;
	}

	public static void setVehiclesToLogin(LinkedHashMap<String, Entity> vehiclesToLogin) {
		Messages.vehiclesToLogin = vehiclesToLogin;
	}

}
