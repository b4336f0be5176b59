package sk.zalmezo.mdshared.requester;

import org.json.JSONObject;

import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.ApplicationFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.framework.helpers.Logger;
import sk.zalmezo.mdshared.items.Drive;

/**
 * Connector which causes to retrieve drive
 */
public class ConnectorDrive extends Thread {

    /**
     * Object with informations mainly about drive we want to retrieve
     */
    private Drive drive;

    /**
     * Sets drive object with attributes what we want to retrieve in another thread
     *
     * @param drive Drive object containing attributes what we want to retrieve
     */
    public ConnectorDrive(Drive drive) {
        this.drive = drive;
    }

    /**
     * This method runs in the separated thread
     */
    public void run() {
        getDrive();
    }

    /**
     * Tries to retrieve drive
     */
    private void getDrive() {
        // Unlike the delete connector, the id is sent here as a quoted JSON string.
        RequestMD rt = new RequestMD();
        rt.setActionName("getDrive");
        rt.setData("{\"id\":\""+drive.id.getValue()+"\"}");

        RequesterMD requester =new RequesterMD();
        long time = System.currentTimeMillis();
        JSONObject result = requester.requestMD(rt);
        long elapsedTime = System.currentTimeMillis() - time;
        ApplicationFramework.trackSpeed("Request", "getDrive", elapsedTime);

        // When the request returns null, no handler message is sent at all.
        if(result != null){
            try{
                // A reply that is not "OK" leaves the route unchanged but still falls through to
                // the success message below.
                if(result.getJSONObject("result").getString("result").equals("OK")){
                    String routeValue = result.getJSONObject("result").getString("drive");
                    Logger.log("ConnectorDrive > drive : " + routeValue);
                    // The route is stored on the Drive instance passed in, so the caller reads it
                    // from that same object.
                    drive.route.setValue(routeValue);
                }
            }catch(Exception e){
                e.printStackTrace();
                ActivityFramework.sendHandlerMessage(new HandlerMessage(1));
                return;
            }
            // Reached only when parsing did not throw; a parse error has already sent message 1
            // and returned.
            ActivityFramework.sendHandlerMessage(new HandlerMessage(11));
        }
    }

}
