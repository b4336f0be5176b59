/*
 * Loads one page of the shared message list on its own thread and appends it to
 * Messages.allMessages. run first makes sure the vehicle, driver and dispatcher recipient maps in
 * Messages are filled, and asks for the page only if that succeeds. getRecipients is static, and
 * the per-entity connectors call it before their own requests. The outcome goes to
 * ActivityFramework as a handler message: 15 after a parsed page, 1 after a parse error. Nothing
 * is sent when the request returns null or the recipients fail to load.
 */
package sk.zalmezo.mdshared.requester;

import org.json.JSONArray;
import org.json.JSONObject;

import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.ApplicationFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.framework.helpers.Logger;
import sk.zalmezo.mdshared.containers.Messages;
import sk.zalmezo.mdshared.items.Entity;
import sk.zalmezo.mdshared.items.Message;

/**
 * Connector for all messages
 */
public class ConnectorAllMessages extends Thread {

    /**
     * @param position index of the first message
     * @param limit number of messages
     */
    public ConnectorAllMessages(int position, int limit) {
        // position and limit go into the request body as they are; no range check is done here.
        start = position;
        count = limit;
    }

    /**
     * start and count are written into the getMessages body, so 20 and 10 give {"start":20,
     * "count":10}.
     */
    private int start;
    private int count;

    @Override
    public void run() {
        // Messages are requested only after the recipients load. If getRecipients returns false,
        // the thread ends without sending any handler message.
        if (getRecipients()) {
            getAllMessages();
        }
    }

    /**
     * Loads vehicles, drivers and dispatchers as message recipients
     */
    public static boolean getRecipients() {
        // This acts as a cache: when all three maps already hold entries, no request is made. If
        // any one of them is empty, all three groups are fetched again and each entry is put under
        // its id.
        if (Messages.getVehicles().size() != 0 && Messages.getDispatchers().size() != 0 && Messages.getDrivers().size() != 0)
            return true;

        /** request part **/
        RequestMD request = new RequestMD();

        request.setActionName("getRecipients");
        request.setData("{}");

        RequesterMD requester = new RequesterMD();

        /** response part **/
        long time = System.currentTimeMillis();
        JSONObject response = requester.requestMD(request);
        ApplicationFramework.trackSpeed("Request", "getRecipients", System.currentTimeMillis() - time);

        try {
            // A null response has no separate check: this lookup throws, and the catch turns that
            // into false.
            JSONObject result = response.getJSONObject("result");

            // Each of the three arrays is optional, and a missing key skips only that group. A
            // missing recipients object, or a missing id, name, ecv or desc in any entry, throws
            // and returns false, but entries stored before that point stay in the maps.
            if (result.getJSONObject("recipients").has("vehicles")) {
                JSONArray vehicles = result.getJSONObject("recipients").getJSONArray("vehicles");
                Logger.log("Počet vozidiel: " + vehicles.length());

                for (int i = 0; i < vehicles.length(); i++) {
                    JSONObject vehicle = vehicles.getJSONObject(i);

                    Entity entity = new Entity();
                    entity.id.setValue(vehicle.getString("id"));
                    // Vehicle names join two fields, so ecv "AB123" and desc "van" become "AB123
                    // (van)".
                    entity.name.setValue(vehicle.getString("ecv")+" ("+vehicle.getString("desc")+")");
                    // The code marks the recipient group: "0" for vehicles, "1" for drivers and
                    // "2" for dispatchers. The per-entity connectors send the same numbers as the
                    // request type.
                    entity.code.setValue("0");

                    Messages.getVehicles().put(entity.id.getValue(), entity);
                }
            }

            if (result.getJSONObject("recipients").has("drivers")) {
                JSONArray drivers = result.getJSONObject("recipients").getJSONArray("drivers");
                Logger.log("Počet vodičov: " + drivers.length());

                for (int i = 0; i < drivers.length(); i++) {
                    JSONObject driver = drivers.getJSONObject(i);

                    Entity entity = new Entity();
                    entity.id.setValue(driver.getString("id"));
                    entity.name.setValue(driver.getString("name"));
                    entity.code.setValue("1");

                    Messages.getDrivers().put(entity.id.getValue(), entity);
                }
            }

            if (result.getJSONObject("recipients").has("dispatchers")) {
                JSONArray dispatchers = result.getJSONObject("recipients").getJSONArray("dispatchers");
                Logger.log("Počet dispečerov: " + dispatchers.length());

                for (int i = 0; i < dispatchers.length(); i++) {
                    JSONObject dispatcher = dispatchers.getJSONObject(i);

                    Entity entity = new Entity();
                    entity.id.setValue(dispatcher.getString("id"));
                    entity.name.setValue(dispatcher.getString("name"));
                    entity.code.setValue("2");

                    Messages.getDispatchers().put(entity.id.getValue(), entity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            // error
            return false;
        }
        // This also returns true when the recipients object has none of the three arrays, so the
        // maps can stay empty and the next call requests them again.
        return true;
    }
    
    /**
     * Fills the list of all messages
     */
    private void getAllMessages() {
        /** request part **/

        RequestMD request = new RequestMD();

        request.setActionName("getMessages");
        // The body is built by joining strings, so start 0 and count 20 give {"start":0,
        // "count":20}.
        request.setData("{\"start\":"+start+", \"count\":"+count+"}");

        RequesterMD requester = new RequesterMD();

        /** response part **/
        long time = System.currentTimeMillis();
        JSONObject response = requester.requestMD(request);
        ApplicationFramework.trackSpeed("Request", "getMessages", System.currentTimeMillis() - time);

        // A null response ends the method quietly, with no list change and no handler message.
        if (response != null) {
            try {
                JSONObject result = response.getJSONObject("result");
                JSONArray messages = result.getJSONArray("messages");
                System.out.println("Počet všetkých správ: " + messages.length());

                // An empty page marks the list as finished, and message 15 is still sent below.
                if(messages.length() == 0)
                    Messages.allMessages.setFinished(true);

                for (int i = 0; i < messages.length(); i++) {
                    JSONObject msg = messages.getJSONObject(i);

                    Message message = new Message();
                    message.id.setValue(msg.getInt("id"));
                    message.type.setValue(msg.getInt("type"));
                    message.setViewType(message.type.getValue());
                    // The server value is multiplied by 1000 before it is stored, so 1500 becomes
                    // 1500000.
                    message.date.setValue(msg.getLong("date")*1000);
                    message.name.setValue(msg.getString("name"));
                    // The literal text "null" is shown as "?", and "dispecing" gets its display
                    // spelling. The receiver below gets the same mapping.
                    if(message.name.getValue().equals("null")) message.name.setValue("?");
                    if(message.name.getValue().equals("dispecing")) message.name.setValue("Dispečing");
                    if(msg.has("nameId"))
                        message.nameId.setValue(msg.getString("nameId"));
                    if(msg.has("nameType"))
                        message.nameType.setValue(msg.getInt("nameType"));
                    if(msg.has("receiver")) {
                        message.receiver.setValue(msg.getString("receiver"));
                        if(message.receiver.getValue().equals("null")) message.receiver.setValue("?");
                        if(message.receiver.getValue().equals("dispecing")) message.receiver.setValue("Dispečing");
                    }
                    if(msg.has("receiverId"))
                        message.receiverId.setValue(msg.getString("receiverId"));
                    if(msg.has("receiverType"))
                        message.receiverType.setValue(msg.getInt("receiverType"));
                    // isReadable is true when dateRead is missing or JSON null, and false when it
                    // holds any value.
                    if(msg.has("dateRead")) {
                        if (msg.isNull("dateRead"))
                            message.isReadable.setValue(true);
                        else
                            message.isReadable.setValue(false);
                    } else {
                        message.isReadable.setValue(true);
                    }

                    message.content.setValue(msg.getString("content"));

                    // attachments is required, and a message without it throws. Only the first
                    // attachment is used, and a non-empty targetName replaces its label.
                    JSONArray attachs = msg.getJSONArray("attachments");

                    if(attachs.length() > 0) {
                        JSONObject attach = attachs.getJSONObject(0);
                        message.attachmentPath.setValue(attach.getString("link"));
                        message.attachmentLabel.setValue(attach.getString("label"));
                        message.attachmentFileName.setValue(attach.getString("fileName"));

                        String target = attach.getString("targetName");
                        if(target != null && !target.equals(""))
                            message.attachmentLabel.setValue(target);
                    }

                    // Messages are added one at a time, so an exception partway through leaves
                    // this page's earlier messages in the list before message 1 is sent.
                    Messages.allMessages.getMessages().add(message);
                }

            } catch (Exception e) {
                e.printStackTrace();

                // error
                ActivityFramework.sendHandlerMessage(new HandlerMessage(1));
                return;
            }

            ActivityFramework.sendHandlerMessage(new HandlerMessage(15));
        }
    }

}
