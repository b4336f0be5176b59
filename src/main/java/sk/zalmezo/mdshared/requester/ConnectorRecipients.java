/*
 * Loads the possible message recipients (vehicles, drivers and dispatchers) into the shared
 * Messages maps. Each map entry is an Entity with a code of "0", "1" or "2" that marks its kind.
 * run calls the static method, which can also be called directly to get a success flag. Message 39
 * is sent on success and message 1 on failure.
 */
package sk.zalmezo.mdshared.requester;

import org.json.JSONArray;
import org.json.JSONObject;

import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.ApplicationFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.framework.basics.properties.PropertyText;
import sk.zalmezo.framework.helpers.Logger;
import sk.zalmezo.mdshared.containers.Messages;
import sk.zalmezo.mdshared.items.Entity;

/** Connector for gets recipients (for Messages - new message) */
public class ConnectorRecipients extends Thread
{

    /** Runnable */
    public void run()
    {
        getRecipients();
    }

    /** Gets recipients (for messages) */
    public static boolean getRecipients()
    {

        RequestMD requestMD = new RequestMD();

        requestMD.setActionName("getRecipients");

        // The request carries an empty JSON object as data.
        requestMD.setData("{}");

        RequesterMD requester = new RequesterMD();
        long timeS = System.currentTimeMillis();
        JSONObject result = requester.requestMD(requestMD);
        ApplicationFramework.trackSpeed("Request", "getRecipients", System.currentTimeMillis() - timeS);

        JSONArray js;
        JSONObject rcpJs;

        try
        {

            // A null result or a missing "result" or "recipients" key throws, so the method
            // returns false.
            JSONObject resultObject = result.getJSONObject("result");

            // Each of the three sections is optional; an absent one adds nothing to its map.
            if (resultObject.getJSONObject("recipients").has("vehicles"))
            {

                js = resultObject.getJSONObject("recipients").getJSONArray("vehicles");

                // Logs the number of vehicles received.
                Logger.log("Počet vozidiel: " + js.length());

                for (int i = 0; i < js.length(); i++)
                {

                    rcpJs = js.getJSONObject(i);

                    Entity rcp = new Entity();

                    rcp.id.setValue(rcpJs.getString("id"));

                    // A JSON null description is treated as an empty description.
                    String name = rcpJs.getString("desc");

                    if (rcpJs.isNull("desc")) name = "";

                    PropertyText rcpName = rcp.name;

                    // With ecv "AB1" and desc "Van" the name becomes "AB1 (Van)"; with no
                    // description it is just "AB1".
                    rcpName.setValue(rcpJs.getString("ecv") + ((!name.equals("")) ? (" (" + name + ")") : ""));

                    // Code "0" marks vehicles, "1" drivers and "2" dispatchers.
                    rcp.code.setValue("0");

                    // Entries are put under their id into the existing map, which is not cleared
                    // here.
                    Messages.getVehicles().put(rcp.id.getValue(), rcp);

                }

            }

            if (resultObject.getJSONObject("recipients").has("drivers"))
            {

                js = resultObject.getJSONObject("recipients").getJSONArray("drivers");

                Logger.log("Počet vodičov: " + js.length());

                for (int i = 0; i < js.length(); i++)
                {

                    rcpJs = js.getJSONObject(i);

                    Entity rcp = new Entity();

                    rcp.id.setValue(rcpJs.getString("id"));

                    // Drivers and dispatchers use the plain "name" field with no suffix.
                    rcp.name.setValue(rcpJs.getString("name"));

                    rcp.code.setValue("1");

                    Messages.getDrivers().put(rcp.id.getValue(), rcp);

                }

            }

            if (resultObject.getJSONObject("recipients").has("dispatchers"))
            {

                js = resultObject.getJSONObject("recipients").getJSONArray("dispatchers");

                Logger.log("Počet dispečerov: " + js.length());

                for (int i = 0; i < js.length(); i++)
                {

                    rcpJs = js.getJSONObject(i);

                    Entity rcp = new Entity();

                    rcp.id.setValue(rcpJs.getString("id"));

                    rcp.name.setValue(rcpJs.getString("name"));

                    rcp.code.setValue("2");

                    Messages.getDispatchers().put(rcp.id.getValue(), rcp);

                }

            }

        } catch (Exception e)
        {
            // Entries added before the failing element stay in their maps.
            e.printStackTrace();
            ActivityFramework.sendHandlerMessage(new HandlerMessage(1));
            return false;
        }

        // Reached only when every present section parsed.
        ActivityFramework.sendHandlerMessage(new HandlerMessage(39));
        return true;
    }

}
