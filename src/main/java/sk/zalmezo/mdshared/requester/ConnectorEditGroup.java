/*
 * Sends a group's id, name and vehicle list to the server's editGroup action in a background
 * thread started through run. The response is discarded and no handler message is posted, so
 * callers learn nothing of success or failure; only the request time is tracked.
 */
package sk.zalmezo.mdshared.requester;

import org.json.JSONObject;

import sk.zalmezo.framework.ApplicationFramework;
import sk.zalmezo.framework.helpers.Logger;
import sk.zalmezo.mdshared.items.Group;

public class ConnectorEditGroup extends Thread {

    private Group group;

    public ConnectorEditGroup(Group group) {
        this.group = group;
    }

    public void run() {
        editGroup();
    }

    private void editGroup() {
        RequestMD rt = new RequestMD();
        rt.setActionName("editGroup");

        // carIds ends with a separator, which is cut off; an empty list stays empty
        String carIds = "";
        if (!group.carIds.getValue().equals("")) {
            carIds = group.carIds.getValue().substring(0, group.carIds.getValue().length()-1);
        }
        // If carIds is "3,5," the vehicles array becomes [3,5]; the name is escaped by
        // JSONObject.quote, while id and vehicle ids go in unquoted.
        String data = "{\"id\":"+group.id.getValue()+", \"name\":"+JSONObject.quote(group.name.getValue())+", \"vehicles\":["+
                carIds+"]}";
        Logger.log(data);
        rt.setData(data);

        RequesterMD requester = new RequesterMD();
        long time = System.currentTimeMillis();
        requester.requestMD(rt);
        long elapsedTime = System.currentTimeMillis() - time;
        ApplicationFramework.trackSpeed("Request", "editGroup", elapsedTime);


    }
}
