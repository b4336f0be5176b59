/*
 * Loads one page of messages for a single dispatcher on a background thread and appends them to
 * Messages.allMessagesDispatchers. run first calls the shared ConnectorAllMessages.getRecipients
 * and queries getMessagesByEntity only when it returns true. Each message is parsed field by field
 * in the same way as in the all-messages connector. A parsed page is reported as handler message
 * 19 and a parse error as 1; a null response or a failed recipient load sends nothing.
 */
package sk.zalmezo.mdshared.requester;

import org.json.JSONArray;
import org.json.JSONObject;

import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.ApplicationFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.mdshared.containers.Messages;
import sk.zalmezo.mdshared.items.Message;

/**
 * Connector for dispatcher messages
 */
public class ConnectorAllMessagesDispatchers extends Thread {

    /**
     * @param dispatcherId dispatcher identifier
     * @param position index of the first message
     * @param limit number of messages
     */
    public ConnectorAllMessagesDispatchers(String dispatcherId, int position, int limit) {
        // dispatcherId is placed between quotes in the JSON body without any change.
        this.dispatcherId = dispatcherId;
        start = position;
        count = limit;
    }

    private int start;
    private int count;
    private String dispatcherId;

    @Override
    public void run() {
        // The recipient maps must be loaded first. The shared static check skips its own request
        // when all three are already filled.
        if (ConnectorAllMessages.getRecipients()) {
            getAllMessagesDispatchers();
        }
    }

    /**
     * Fills the list of dispatcher messages
     */
    private void getAllMessagesDispatchers() {
        /** request part **/

        RequestMD request = new RequestMD();

        request.setActionName("getMessagesByEntity");
        // Type 2 matches the code getRecipients gives dispatchers. For example, id "d7", start 0
        // and count 20 give {"type":2, "id":"d7", "start":0, "count":20}.
        request.setData("{\"type\":2, \"id\":\""+dispatcherId+"\", \"start\":"+start+", \"count\":"+count+"}");

        RequesterMD requester = new RequesterMD();

        /** response part **/
        long time = System.currentTimeMillis();
        JSONObject response = requester.requestMD(request);
        ApplicationFramework.trackSpeed("Request", "getMessagesByEntity", System.currentTimeMillis() - time);

        // A null response leaves the list unchanged and sends no handler message.
        if (response != null) {
            try {
                JSONObject result = response.getJSONObject("result");
                JSONArray messages = result.getJSONArray("messages");
                
                System.out.println("Počet správ dispečera: " + messages.length());


                // An empty page marks the dispatcher list as finished, and message 19 is still
                // sent afterwards.
                if(messages.length() == 0)
                    Messages.allMessagesDispatchers.setFinished(true);

                for (int i = 0; i < messages.length(); i++) {
                    JSONObject msg = messages.getJSONObject(i);

                    Message message = new Message();
                    message.id.setValue(msg.getInt("id"));
                    message.type.setValue(msg.getInt("type"));
                    message.setViewType(message.type.getValue());
                    // The date is stored multiplied by 1000, so 1500 becomes 1500000.
                    message.date.setValue(msg.getLong("date")*1000);
                    message.name.setValue(msg.getString("name"));
                    // The literal text "null" becomes "?" and "dispecing" becomes its display
                    // form, for both name and receiver.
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
                    // The message is readable when dateRead is missing or JSON null, and not
                    // readable when it has a value.
                    if(msg.has("dateRead")) {
                        if (msg.isNull("dateRead"))
                            message.isReadable.setValue(true);
                        else
                            message.isReadable.setValue(false);
                    } else {
                        message.isReadable.setValue(true);
                    }

                    message.content.setValue(msg.getString("content"));

                    JSONArray attachs = msg.getJSONArray("attachments");

                    // Only the first attachment is taken, and a non-empty targetName overrides its
                    // label.
                    if(attachs.length() > 0) {
                        JSONObject attach = attachs.getJSONObject(0);
                        message.attachmentPath.setValue(attach.getString("link"));
                        message.attachmentLabel.setValue(attach.getString("label"));
                        message.attachmentFileName.setValue(attach.getString("fileName"));

                        String target = attach.getString("targetName");
                        if(target != null && !target.equals(""))
                            message.attachmentLabel.setValue(target);
                    }

                    // Messages are added as they are parsed, so a failure later in the page keeps
                    // the earlier ones and sends message 1.
                    Messages.allMessagesDispatchers.getMessages().add(message);
                }

            } catch (Exception e) {
                e.printStackTrace();

                // error
                ActivityFramework.sendHandlerMessage(new HandlerMessage(1));
                return;
            }

            // This is sent after every page that parses without an exception, including an empty
            // one.
            ActivityFramework.sendHandlerMessage(new HandlerMessage(19));
        }
    }

}
