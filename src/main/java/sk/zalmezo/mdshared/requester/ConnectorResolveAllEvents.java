package sk.zalmezo.mdshared.requester;

import org.json.JSONObject;

import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.ApplicationFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.helpers.SettingsApplication;
import sk.zalmezo.mdshared.items.Vehicle;

/** Sending request for set all events solved, if vehicleId is not empty, sets resolved only for this vehicle, otherwise for all vehicles */
public class ConnectorResolveAllEvents extends Thread {

    private String vehicleId;

    public ConnectorResolveAllEvents(String vehicleId) {

       this.vehicleId = vehicleId;
    }

    /** Runnable */
    public void run() {

        solveAllAlarmsAndNotifications();
    }

     /** Sending request for set all events of the selected event type solved, if vehicleId is not empty, sets resolved only for this vehicle*/
    private void solveAllAlarmsAndNotifications() {

        RequestMD requestMD = new RequestMD();

        requestMD.setActionName("solveAllEvents");

        SettingsApplication settings = ApplicationMD.getSettingsApplication();

        // Builds a JSON array of ids; the ids are inserted unquoted, so they must be numeric.
        String vehicles = "\"vehiclesId\":[";

        // vehicleId must not be null; an empty string means all vehicles.
        if (!vehicleId.equals("")) {
            vehicles += vehicleId + "], ";
        } else {
            vehicles += Vehicle.getAllVehicleIds() + "], ";
        }

        // An empty event type is sent as 0; any other value is inserted raw and must be a number.
        requestMD.setData("{" + vehicles + "\"eventId\":" + ((settings.eventType.getValue().equals("")) ? 0 : settings.eventType.getValue()) + "}");

        RequesterMD requester = new RequesterMD();
        long timeS = System.currentTimeMillis();
        JSONObject result = requester.requestMD(requestMD);
        ApplicationFramework.trackSpeed("Request", "solveAllEvents", System.currentTimeMillis() - timeS);

        if (result != null) {
            try {
                JSONObject resultObject = result.getJSONObject("result");

                String resultString = resultObject.getString("result");

                if (resultString.equals("OK")) {

                    // Success goes through ActivityMD; a null result sends no message.
                    ActivityMD.sendHandlerMessage(new HandlerMessage(37));

                } else {
                    ActivityFramework.sendHandlerMessage(new HandlerMessage(1));
                }
            } catch (Exception e) {
                e.printStackTrace();
                ActivityFramework.sendHandlerMessage(new HandlerMessage(1));
            }

        }
    }
}
