/*
 * Fetches one page of messages for one vehicle on a background thread and appends them to that
 * vehicle's message list. The vehicle must already be in the shared vehicle map, which
 * ConnectorVehicles fills; otherwise no request is sent. The response's result.messages array is
 * turned item by item into Message objects. After a parsed reply, handler message 16 is posted.
 * Message 1 is posted when the vehicle is unknown or parsing throws, and nothing is posted when
 * the requester returns null.
 */
package sk.zalmezo.mdshared.requester;

import org.json.JSONArray;
import org.json.JSONObject;

import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.ApplicationFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.framework.helpers.Logger;
import sk.zalmezo.mdshared.items.Message;
import sk.zalmezo.mdshared.items.Vehicle;

public class ConnectorVehicleMessages extends Thread {

    /**
     * Paging offset and page size, copied unchecked into the request body.
     */
    private int start;
    private int count;
    private String vehicleId;

    public ConnectorVehicleMessages(String vehicleId, int start, int count) {
        this.vehicleId = vehicleId;
        this.start = start;
        this.count = count;
    }

    public void run() {
        getVehicleMessages();
    }

    private void getVehicleMessages() {
        // An unknown id posts handler message 1 and ends without contacting the server.
        Vehicle vehicle = (Vehicle) Vehicle.getVehicles().get(vehicleId);
        if (vehicle == null) {
            ActivityFramework.sendHandlerMessage(new HandlerMessage(1));
            return;
        }

        RequestMD request = new RequestMD();
        request.setActionName("getMessagesVehicle");
        // The body is built by string concatenation, with the id quoted and the numbers bare. For
        // example, id "7", start 20 and count 10 give {"vehicleId":"7", "start":20, "count":10}.
        request.setData("{\"vehicleId\":\"" + vehicleId + "\", \"start\":" + start + ", \"count\":" + count + "}");
        RequesterMD requester = new RequesterMD();
        long startTracking = System.currentTimeMillis();
        JSONObject jsonObject = requester.requestMD(request);
        ApplicationFramework.trackSpeed("Request", "getMessagesVehicle", System.currentTimeMillis() - startTracking);
        // A null response ends the thread without posting any handler message.
        if (jsonObject != null) {
            try {
                JSONArray jsonMessages = jsonObject.getJSONObject("result").getJSONArray("messages");
                Logger.log("ConnectorVehicleMessages > messages count : " + jsonMessages.length());
                // Only an empty page sets the finished flag; a non-empty page leaves it as it was.
                if (jsonMessages.length() == 0) {
                    vehicle.messages.setFinished(true);
                }
                for (int i = 0; i < jsonMessages.length(); i++) {
                    JSONObject messageObject = jsonMessages.getJSONObject(i);
                    Message message = new Message();
                    message.id.setValue(messageObject.getInt("id"));
                    message.type.setValue(messageObject.getInt("type"));
                    message.setViewType(message.type.getValue());
                    // The server sends seconds, which are stored as milliseconds, so 1500 becomes
                    // 1500000.
                    message.date.setValue(messageObject.getLong("date") * 1000);
                    message.name.setValue(messageObject.getString("name"));
                    // A sender name arriving as the text "null" is shown as "?"; the receiver
                    // below gets the same treatment.
                    if (message.name.getValue().equals("null")) {
                        message.name.setValue("?");
                    }
                    if (messageObject.has("nameId")) {
                        message.nameId.setValue(messageObject.getString("nameId"));
                    }
                    if (messageObject.has("nameType")) {
                        message.nameType.setValue(messageObject.getInt("nameType"));
                    }
                    if (messageObject.has("receiver")) {
                        message.receiver.setValue(messageObject.getString("receiver"));
                        if (message.receiver.getValue().equals("null")) {
                            message.receiver.setValue("?");
                        }
                    }
                    if (messageObject.has("receiverId")) {
                        message.receiverId.setValue(messageObject.getString("receiverId"));
                    }
                    if (messageObject.has("receiverType")) {
                        message.receiverType.setValue(messageObject.getInt("receiverType"));
                    }
                    // isReadable is true when dateRead is absent or JSON null, and false only when
                    // dateRead holds a value.
                    if (messageObject.has("dateRead")) {
                        if (messageObject.isNull("dateRead"))
                            message.isReadable.setValue(true);
                        else
                            message.isReadable.setValue(false);
                    }
                    else {
                        message.isReadable.setValue(true);
                    }
                    String content = messageObject.getString("content");
                    message.content.setValue(content);
                    // attachments is required, and a missing key throws. Only the first entry is
                    // read. Its targetName, when non-empty, replaces the label taken from "label".
                    JSONArray attachmentsArray = messageObject.getJSONArray("attachments");
                    if (attachmentsArray.length() > 0) {
                        JSONObject attachmentObject = attachmentsArray.getJSONObject(0);
                        message.attachmentPath.setValue(attachmentObject.getString("link"));
                        message.attachmentLabel.setValue(attachmentObject.getString("label"));
                        message.attachmentFileName.setValue(attachmentObject.getString("fileName"));
                        String targetName = attachmentObject.getString("targetName");
                        if (targetName != null && !targetName.equals("")) {
                            message.attachmentLabel.setValue(targetName);
                        }
                    }
                    // Messages are appended without a duplicate check, so repeated pages
                    // accumulate in arrival order.
                    vehicle.messages.getMessages().add(message);
                }

            }
            catch (Exception e) {
                // Messages added before the failing item stay in the list; 16 is not posted.
                e.printStackTrace();
                ActivityFramework.sendHandlerMessage(new HandlerMessage(1));
                return;
            }
            ActivityFramework.sendHandlerMessage(new HandlerMessage(16));
        }
    }
}
