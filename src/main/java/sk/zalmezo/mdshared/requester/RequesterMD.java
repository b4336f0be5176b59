/*
 * Wraps the base requester with a server session. Each request sends a stored token as a PHPSESSID
 * cookie, and login runs when no token is held or when the server answers "login_error".
 * requestLogin builds a JSON body for dispatcher or driver mode. From the reply it fills the
 * static User fields and the privileges map, and it reports bad-login and blocking states through
 * handler messages. The token lives in a static field, so every instance shares one session until
 * clearPhpSession resets it.
 */
package sk.zalmezo.mdshared.requester;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.ApplicationFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.framework.basics.properties.PropertyDouble;
import sk.zalmezo.framework.basics.properties.PropertyInt;
import sk.zalmezo.framework.fcm.Fcm;
import sk.zalmezo.framework.helpers.Devicer;
import sk.zalmezo.framework.helpers.Sha;
import sk.zalmezo.framework.requester.Request;
import sk.zalmezo.framework.requester.Requester;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.helpers.SettingsApplication;
import sk.zalmezo.mdshared.helpers.SettingsLoginDispatcher;
import sk.zalmezo.mdshared.helpers.SettingsLoginDriver;
import sk.zalmezo.mdshared.items.User;

public class RequesterMD extends Requester
{
    /**
     * Result codes returned by requestLogin and requestFile.
     */
    public static final int RETURN_CODE_OK = 1;
    public static final int RETURN_CODE_ERROR = -1;
    public static final int RETURN_CODE_BAD_LOGIN = 2;
    public static final int RETURN_CODE_BLOCKING_TIME = 3;
    public static final int RETURN_CODE_BLOCKING_FULL = 4;

    /**
     * Shared by all instances: requestLogin sets it from the reply's "token", connect sends it,
     * and clearPhpSession resets it to null so the next requestMD logs in first.
     */
    private static String phpSession = null;
    /**
     * Blocking details copied from the last login reply that carried "blocking".
     */
    private int blockingTime;
    private int invoiceCount;
    private double invoiceSum;

    /**
     * The cookie can only be added after the base class has opened urlConnection; with no token
     * yet the request goes out without a cookie.
     */
    @Override public void connect(Request request)
    {
        super.connect(request);

        if (urlConnection != null && phpSession != null)
        {
            urlConnection.setRequestProperty("Cookie", "PHPSESSID=" + phpSession);
        }
    }

    /**
     * The request is sent at most twice: once normally and once more after a re-login triggered by
     * "login_error". The second reply is returned as it is, even if it reports the same error.
     * Null is returned whenever a needed login fails.
     */
    public JSONObject requestMD(Request request)
    {
        JSONObject json;

        if (phpSession == null)
        {
            if (requestLogin() != RequesterMD.RETURN_CODE_OK) return null;
        }

        json = request(request);

        if (json != null)
        {
            try
            {
                // A reply with no "result" object or no "error" string throws into the empty
                // catch, so it is returned unchanged and not retried.
                JSONObject jsonResult = json.getJSONObject("result");
                String sError = jsonResult.getString("error");

                if (sError.equals("login_error"))
                {
                    if (requestLogin() != RequesterMD.RETURN_CODE_OK) return null;

                    // ponukame este raz povodnu poziadavku
                    json = request(request);
                }
            }
            catch (Exception e) { }
        }
        else
        {
            // A null reply raises handler message 1 and null is returned to the caller.
            ActivityFramework.sendHandlerMessage(new HandlerMessage(1));
        }

        return json;
    }

    /**
     * The file is fetched over a fresh RequestMD connection. The uri gets the os, version, app and
     * api properties appended, and the body is saved under the attachments folder as fileName.
     */
    public int requestFile(String uri, String params, String fileName)
    {
        RequestMD request = new RequestMD();

        connect(request);

        // connect leaves urlConnection null when opening fails.
        if (urlConnection == null) return RETURN_CODE_ERROR;

        if (writeToConnection(uri + "&os=" + request.getProperties().get("os") +
                "&version=" + request.getProperties().get("version") +
                "&app=" + request.getProperties().get("app") +
                "&api=" + request.getProperties().get("api")) == false)
        {
            return RETURN_CODE_ERROR;
        }

        readDataFromConnection(ActivityMD.ATTACHMENTS.toString() + "/" + fileName);

        disconnectConnection();

        return RETURN_CODE_OK;
    }

    /**
     * Returns RETURN_CODE_OK only when the reply has no login error and no "blocking" key. If
     * neither mode is active, sData stays empty and only the closing brace below is sent.
     */
    public int requestLogin()
    {
        RequestMD request = new RequestMD();
        String sData = "";
        JSONObject json_result;
        JSONObject json_object;

        request.setActionName("login");

        SettingsApplication settingsApplication = ApplicationMD.getSettingsApplication();

        if (ApplicationMD.isModeDispatcher())
        {
            SettingsLoginDispatcher settingsDispatcher = ApplicationMD.getSettingsLoginDispatcher();
            // The password is sent as returned by Sha.getSha1, not as stored. Each notify flag is
            // written as 1 or 0, e.g. notifyMessages true and notifyAlarms false give "notify":1,
            // "notifyAlarms":0.
            sData = "{\"userType\":0, " +
                    "\"username\":\"" + settingsDispatcher.login.getValue() + "\", " +
                    "\"password\":\"" + Sha.getSha1(settingsDispatcher.password.getValue()) + "\"";

            sData += ", \"regid\":\"" + Fcm.getRegistrationId(ApplicationFramework.getApplication()) + "\", " +
                    "\"notify\":" + (settingsApplication.notifyMessages.getValue() ? 1 : 0) + ", "  +
                    "\"notifyAlarms\":" + (settingsApplication.notifyAlarms.getValue() ? 1 : 0) + ", "  +
                    "\"notifyNotifications\":" + (settingsApplication.notifyNotifications.getValue() ? 1 : 0);
        }
        else
        if (ApplicationMD.isModeDriver())
        {
            // an unpaired driver logs in with the stored pin
            SettingsLoginDriver settingsDriver = ApplicationMD.getSettingsLoginDriver();
            if (!settingsDriver.paired.getValue())
            {
                sData = "{\"userType\":1, \"username\":\"\", \"password\":\"\", \"pin\":\"\", \"pin\":\"" + settingsDriver.pin.getValue() + "\",";
            }
            else
            {
                sData = "{\"userType\":1, \"username\":\"\", \"password\":\"\", \"pin\":\"\",";
            }

            // Driver logins always carry the device id, paired or not.
            sData += " \"imei\":\"" + Devicer.getDeviceUniqueId() + "\"";

            sData += ", \"regid\":\"" + Fcm.getRegistrationId(ApplicationFramework.getApplication()) + "\", " +
                    "\"notify\":" + (settingsApplication.notifyMessages.getValue() ? 1 : 0) + ", "  +
                    "\"notifyAlarms\":" + (settingsApplication.notifyAlarms.getValue() ? 1 : 0) + ", "  +
                    "\"notifyNotifications\":" + (settingsApplication.notifyNotifications.getValue() ? 1 : 0);
        }

        // Closes the object opened in whichever mode branch ran.
        sData+= "}";

        request.setData(sData);

        // A null reply makes the getJSONObject call below throw, so it ends in the catch as
        // RETURN_CODE_ERROR.
        json_object = request(request);

        try
        {
            json_result = json_object.getJSONObject("result");
            String sError = json_result.getString("error");

            // A rejected login keeps any previous token and raises handler message 2.
            if (sError.equals("login_error"))
            {
                ActivityFramework.sendHandlerMessage(new HandlerMessage(2));

                return RETURN_CODE_BAD_LOGIN;
            }

            // after a successful login an unpaired driver's pin is cleared
            if (ApplicationMD.isModeDriver())
            {
                SettingsLoginDriver settingsDriver = ApplicationMD.getSettingsLoginDriver();
                if (!settingsDriver.paired.getValue())
                {
                    settingsDriver.pin.setValue("");
                    settingsDriver.save();

                    ActivityFramework.sendHandlerMessage(new HandlerMessage(38));
                }
            }

            // The token is stored before the blocking checks, so a blocked login still leaves a
            // session that connect will send.
            phpSession = json_result.getString("token");

            User.user.setValue(json_result.getString("user"));
            User.userId.setValue(json_result.getInt("userId"));

            // A missing or JSON-null driverId is stored as 0.
            if (json_result.has("driverId") && json_result.isNull("driverId") == false)
            {
                User.driverId.setValue(json_result.getInt("driverId"));
            }
            else
            {
                User.driverId.setValue(0);
            }

            // The map is rebuilt on every successful login. Keys are right names; each value map
            // uses the privilege string as both key and value. A repeated right name replaces the
            // earlier entry.
            User.privileges = new LinkedHashMap<String, LinkedHashMap<String, String>>();
            if (json_result.has("rights"))
            {
                JSONArray array = json_result.getJSONArray("rights");
                for (int i = 0; i < array.length(); i++)
                {
                    JSONObject ao = array.getJSONObject(i);

                    String sName = ao.getString("name");
                    LinkedHashMap<String, String> privileges = new LinkedHashMap<String, String>();
                    User.privileges.put(sName, privileges);

                    JSONArray privilegesArray = ao.getJSONArray("privileges");
                    for (int a = 0; a < privilegesArray.length(); a++)
                    {
                        privileges.put(privilegesArray.getString(a), privilegesArray.getString(a));
                    }
                }
            }

            // A "blocking" value of 2 means full blocking; any other value takes the timed branch,
            // which also reads blockingTime. Both return before RETURN_CODE_OK, so requestMD
            // treats them as failure.
            if (json_result.has("blocking"))
            {
                if (json_result.getInt("blocking") == 2)
                {
                    invoiceCount = json_result.getInt("invoiceCount");
                    invoiceSum = json_result.getDouble("invoiceSum");
                    HandlerMessage message = new HandlerMessage(3);
                    message.setProperty(new PropertyInt("INVOICE_COUNT", invoiceCount));
                    message.setProperty(new PropertyDouble("INVOICE_SUM", invoiceSum));
                    ActivityFramework.sendHandlerMessage(message);

                    return RETURN_CODE_BLOCKING_FULL;
                }
                else
                {
                    invoiceCount = json_result.getInt("invoiceCount");
                    invoiceSum = json_result.getDouble("invoiceSum");
                    blockingTime = json_result.getInt("blockingTime");
                    HandlerMessage message = new HandlerMessage(4);
                    message.setProperty(new PropertyInt("INVOICE_COUNT", invoiceCount));
                    message.setProperty(new PropertyDouble("INVOICE_SUM", invoiceSum));
                    message.setProperty(new PropertyInt("BLOCKING_TIME", blockingTime));
                    ActivityFramework.sendHandlerMessage(message);

                    return RETURN_CODE_BLOCKING_TIME;
                }
            }
        }
        catch (Exception e)
        {
            // Any missing field (token, user, userId, or a part of rights or blocking) lands here,
            // raises handler message 1 and returns RETURN_CODE_ERROR. Fields already set before
            // the failure stay set.
            e.printStackTrace();

            ActivityFramework.sendHandlerMessage(new HandlerMessage(1));

            return RETURN_CODE_ERROR;
        }

        return RETURN_CODE_OK;
    }

    /**
     * Static accessors for the shared token. Clearing it forces a login on the next requestMD.
     */
    public static String getPhpSession() { return phpSession; }
    public static void clearPhpSession() { phpSession = null; };
}
