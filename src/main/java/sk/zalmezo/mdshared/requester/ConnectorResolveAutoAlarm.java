/*
 * Marks a single event that arrived through FCM as resolved on the server, using resolution id 20
 * and an empty note. Only failures are reported, as handler message 1; success and a null result
 * send nothing.
 */
package sk.zalmezo.mdshared.requester;

import org.json.JSONObject;

import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.ApplicationFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.mdshared.fcm.FcmEvent;

/** Sets an event received via FCM as resolved with fixed resolution */
public class ConnectorResolveAutoAlarm extends Thread {

    /**
     * Only its id field is read, and it is placed in the request as a string.
     */
    private FcmEvent event = null;

    public ConnectorResolveAutoAlarm(FcmEvent event) {
        this.event = event;
    }

    /** Runnable */
    public void run() {

        setEventResolution();
    }

    private void setEventResolution () {

        RequestMD requestMD = new RequestMD();

        requestMD.setActionName("setEventResolved");

        // For event id "55" the data is {"eventId":"55", "resolutionId":20, "note":""}.
        requestMD.setData("{\"eventId\":\"" +
                event.id +
                "\", \"resolutionId\":20, \"note\":\"\"}");

        RequesterMD requester = new RequesterMD();
        long timeS = System.currentTimeMillis();
        JSONObject result = requester.requestMD(requestMD);
        ApplicationFramework.trackSpeed("Request", "setEventResolved", System.currentTimeMillis() - timeS);

        // A null result is ignored without any message.
        if (result != null) {
            try
            {
                JSONObject resultObject = result.getJSONObject("result");

                String resultString = resultObject.getString("result");

                // An "OK" answer ends silently; any other text sends message 1.
                if (!resultString.equals("OK")) {
                    ActivityFramework.sendHandlerMessage(new HandlerMessage(1));
                }
            } catch (Exception e)
            {
                e.printStackTrace();
                ActivityFramework.sendHandlerMessage(new HandlerMessage(1));
            }

        }



    }

}
