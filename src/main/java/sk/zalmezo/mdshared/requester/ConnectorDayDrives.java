/*
 * Fetches routes for drives that are already held in a Drives container, and writes each returned
 * route into the matching Drive's route field. The caller supplies both the container and the id
 * list, and matching uses the string id of each response entry. Handler message 12 follows any
 * response that parses without an exception, and 1 follows an exception. A null response sends
 * nothing.
 */
package sk.zalmezo.mdshared.requester;

import org.json.JSONArray;
import org.json.JSONObject;

import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.ApplicationFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.mdshared.containers.Drives;
import sk.zalmezo.mdshared.items.Drive;

/**
 * Connector for drive routes
 */
public class ConnectorDayDrives extends Thread {

    /**
     * @param drives drives container
     * @param ids drives ids
     */
    public ConnectorDayDrives(Drives drives, String ids) {
        this.drives = drives;
        this.ids = ids;
    }

    private Drives drives;
    private String ids;

    @Override
    public void run() {
        getDayDrives();
    }

    /**
     * Loads drive routes
     */
    private void getDayDrives() {

        /** request part **/

        RequestMD request = new RequestMD();

        request.setActionName("getDrives");
        // ids goes inside the brackets unchanged, so it must already be a comma-separated JSON
        // list; "4,9" gives {"drives":[4,9]}.
        request.setData("{\"drives\":["+ids+"]}");

        RequesterMD requester = new RequesterMD();

        /** response part **/
        long time = System.currentTimeMillis();
        JSONObject response = requester.requestMD(request);
        ApplicationFramework.trackSpeed("Request", "getDrives", System.currentTimeMillis() - time);

        if (response != null) {
            try {
                JSONObject result = response.getJSONObject("result");

                // When result is not "OK", no route is updated, yet message 12 is still sent
                // below.
                if (result.getString("result").equals("OK")) {

                    JSONArray driveArray = response.getJSONObject("result").getJSONArray("drives");

                    for(int i=0; i<driveArray.length(); i++) {
                        JSONObject drive = driveArray.getJSONObject(i);
                        String driveId = drive.getString("id");
                        String route = drive.getString("drive");

                        // Ids not found in the container are skipped. Drives must already be in
                        // the container when the response is parsed, or their routes are lost.
                        Drive driveObj = (Drive)drives.getDrivesList().get(driveId);
                        if(driveObj != null)
                            driveObj.route.setValue(route);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();

                // error
                ActivityFramework.sendHandlerMessage(new HandlerMessage(1));
                return;
            }

            ActivityFramework.sendHandlerMessage(new HandlerMessage(12));
        }
    }

}
