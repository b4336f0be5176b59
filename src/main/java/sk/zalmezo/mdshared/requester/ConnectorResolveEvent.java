/*
 * Sends a "setEventResolved" request for one Event with the chosen resolution and note. On an "OK"
 * answer it updates the local Event's resolved flag, resolution text, resolve time, resolving user
 * and note, then sends message 25 through ActivityMD. Failures send message 1 through
 * ActivityFramework, and a null result changes nothing.
 */
package sk.zalmezo.mdshared.requester;

import org.json.JSONObject;

import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.ApplicationFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.items.Event;
import sk.zalmezo.mdshared.items.User;

/** Sending request for set solved for one alert (alarm or event), if success, appropriate value for event is set*/
public class ConnectorResolveEvent extends Thread {

    /**
     * The event is updated in place on success; resolutionText is only stored locally and never
     * sent to the server.
     */
    private Event event = null;
    private String resolutionId = "";
    private String resolutionText = "";
    private String note = "";

    public ConnectorResolveEvent(Event event, String resolutionId, String resolutionText, String note) {

        this.event = event;

        this.resolutionId = resolutionId;
        this.resolutionText = resolutionText;
        this.note = note;
    }

    /** Runnable */
    public void run() {

        setEventResolution();
    }

    /** Sends request for set solved to event, if OK, sets appropriate info for event*/
    private void setEventResolution () {

        RequestMD requestMD = new RequestMD();

        requestMD.setActionName("setEventResolved");

        // The event id and resolutionId are sent as JSON strings and the note through
        // JSONObject.quote; for id "55", resolution "3" and note "ok" the data is {"eventId":"55",
        // "resolutionId":"3", "note":"ok"}.
        requestMD.setData("{\"eventId\":\"" +
                event.id.getValue() +
                "\", \"resolutionId\":\"" + resolutionId +
                "\", \"note\":" + JSONObject.quote(note) + "}");

        RequesterMD requester = new RequesterMD();
        long timeS = System.currentTimeMillis();
        JSONObject result = requester.requestMD(requestMD);
        ApplicationFramework.trackSpeed("Request", "setEventResolved", System.currentTimeMillis() - timeS);

        if (result != null) {
            try
            {
                JSONObject resultObject = result.getJSONObject("result");

                String resultString = resultObject.getString("result");

                // The Event is left unchanged unless the server answers exactly "OK".
                if (resultString.equals("OK")) {

                    event.isResolved.setValue(true);
                    event.resolutionText.setValue(resolutionText);
                    // The resolve time is the device's current time in milliseconds, and the
                    // resolver is the current User value.
                    event.resolvedTime.setValue(System.currentTimeMillis());
                    event.solved.setValue(User.user.getValue());
                    event.note.setValue(note);

                    ActivityMD.sendHandlerMessage(new HandlerMessage(25));

                } else {
                    ActivityFramework.sendHandlerMessage(new HandlerMessage(1));
                }
            } catch (Exception e)
            {
                // A missing key in the response ends up here and the Event stays unchanged.
                e.printStackTrace();
                ActivityFramework.sendHandlerMessage(new HandlerMessage(1));
            }

        }



    }

}
