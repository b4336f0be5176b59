/*
 * Sends an "addGroup" request built from a Group's name and its comma-joined vehicle ids. The
 * server's response is ignored, so no handler message is sent either way.
 */
package sk.zalmezo.mdshared.requester;

import org.json.JSONObject;

import sk.zalmezo.framework.ApplicationFramework;
import sk.zalmezo.framework.helpers.Logger;
import sk.zalmezo.mdshared.items.Group;

/** Sends request for new group */
public class ConnectorNewGroup extends Thread {

    private Group group;

    public ConnectorNewGroup(Group group) {

        this.group = group;
    }

    /** Runnable */
    public void run()
    {
        newGroup();
    }

    /** Sends new Group data to server - name and vehicles */
    private void newGroup() {

        RequestMD requestMD = new RequestMD();

        requestMD.setActionName("addGroup");

        String carIds = "";

        // carIds ends with a separator which is cut off
        if (!group.carIds.getValue().equals("")) {
            // The trailing separator is dropped: "3,5," becomes "3,5", which becomes the JSON
            // array [3,5]; an empty value leaves the array empty.
            carIds = group.carIds.getValue().substring(0, group.carIds.getValue().length() - 1);
        }

        // The name goes through JSONObject.quote so quotes and backslashes in it stay valid JSON;
        // the ids are inserted as bare array elements.
        String params = "{\"name\":" +
                JSONObject.quote(group.name.getValue()) +
                ", \"vehicles\":[" +
                carIds +
                "]}";

        Logger.log(params);

        requestMD.setData(params);

        RequesterMD requester = new RequesterMD();
        long timeS = System.currentTimeMillis();
        // Only the elapsed time is recorded; the result is discarded.
        requester.requestMD(requestMD);
        ApplicationFramework.trackSpeed("Request", "addGroup", System.currentTimeMillis() - timeS);

    }
}
