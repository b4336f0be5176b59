/*
 * Sends a "logoutFromVehicle" request for a vehicle and driver pair on a background thread. On an
 * "OK" result it clears loggedIn on the matching Vehicle in the shared registry and sends handler
 * message 31, the same message used after logging in. Any other outcome sends message 1.
 */
package sk.zalmezo.mdshared.requester;

import org.json.JSONObject;

import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.ApplicationFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.mdshared.items.Vehicle;

/** Logout info sent to server, if result is OK, sets value for vehicle */
public class ConnectorLogoutFromVehicle extends Thread {

    String vehicleId;
    String driverId;

    public ConnectorLogoutFromVehicle(String vehicleId, String driverId) {

        this.vehicleId = vehicleId;
        this.driverId = driverId;

    }

    public void run() {

        // For vehicleId "7" and driverId "3" the data is {"vehicleId":"7", "driverId":"3"}.
        String params =
            "{\"vehicleId\":\"" + vehicleId + "\", " +
            "\"driverId\":\"" + driverId + "\"}";

        RequestMD requestMD = new RequestMD();

        requestMD.setActionName("logoutFromVehicle");

        requestMD.setData(params);

        RequesterMD requester = new RequesterMD();
        long timeS = System.currentTimeMillis();
        JSONObject result = requester.requestMD(requestMD);
        ApplicationFramework.trackSpeed("Request", "logoutFromVehicle", System.currentTimeMillis() - timeS);

        // A null result or a missing result.result key throws here and is reported as message 1 by
        // the catch.
        try {

            JSONObject resultObject = result.getJSONObject("result");

            String resultString = resultObject.getString("result");

            if (resultString.equals("OK")) {
                Vehicle vehicle = Vehicle.getVehicles().get(vehicleId);
                // A vehicle that is not in the registry is skipped, yet message 31 is still sent.
                if (vehicle != null) {
                    vehicle.loggedIn.setValue(false);
                }

                ActivityFramework.sendHandlerMessage(new HandlerMessage(31));

            } else {
                ActivityFramework.sendHandlerMessage(new HandlerMessage(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
            ActivityFramework.sendHandlerMessage(new HandlerMessage(1));
        }

    }
}
