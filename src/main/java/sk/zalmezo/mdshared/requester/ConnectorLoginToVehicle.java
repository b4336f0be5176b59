/*
 * Sends a "loginToVehicle" request for a vehicle and driver pair on a background thread. On an
 * "OK" result it sets loggedIn on the matching Vehicle in the shared registry and sends handler
 * message 31. Any other outcome sends message 1.
 */
package sk.zalmezo.mdshared.requester;

import org.json.JSONObject;

import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.ApplicationFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.mdshared.items.Vehicle;

/** Registration of driver into vehicle, if result is OK, vehicle is marked as logged in */
public class ConnectorLoginToVehicle extends Thread {

    String vehicleId;
    String driverId;

    public ConnectorLoginToVehicle(String vehicleId, String driverId) {

        this.vehicleId = vehicleId;
        this.driverId = driverId;

    }

    public void run() {

        // For vehicleId "7" and driverId "3" the data is {"vehicleId":"7", "driverId":"3"}.
        String params =
            "{\"vehicleId\":\"" + vehicleId + "\", " +
            "\"driverId\":\"" + driverId + "\"}";

        RequestMD requestMD = new RequestMD();

        requestMD.setActionName("loginToVehicle");

        requestMD.setData(params);

        RequesterMD requester = new RequesterMD();
        long timeS = System.currentTimeMillis();
        JSONObject result = requester.requestMD(requestMD);
        ApplicationFramework.trackSpeed("Request", "loginToVehicle", System.currentTimeMillis() - timeS);

        // A null result or a response without result.result throws inside this block, so it ends
        // up as message 1 through the catch.
        try {

            JSONObject resultObject = result.getJSONObject("result");

            String resultString = resultObject.getString("result");

            // The comparison is exact and case-sensitive; any text other than "OK" counts as
            // failure.
            if (resultString.equals("OK")) {
                Vehicle vehicle = Vehicle.getVehicles().get(vehicleId);
                // A vehicle missing from the registry is skipped, but message 31 is still sent.
                if (vehicle != null) {
                    vehicle.loggedIn.setValue(true);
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
