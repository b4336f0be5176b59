/*
 * Tells the server that the user is logging out, sending the FCM registration id as "regid".
 * Afterwards it clears the PHP session held by RequesterMD, regardless of the request's outcome.
 */
package sk.zalmezo.mdshared.requester;

import sk.zalmezo.framework.ApplicationFramework;
import sk.zalmezo.framework.fcm.Fcm;

/** Sends info about logout to server and clears the PHP session */
public class ConnectorLogout extends Thread {

    /** Runnable */
    public void run()
    {
        logout();
    }


    private void logout()
    {

        RequestMD requestMD = new RequestMD();

        requestMD.setActionName("logout");

        final RequesterMD requester = new RequesterMD();

        String regId = Fcm.getRegistrationId(ApplicationFramework.getApplication());

        requestMD.setData("{\"regid\":\"" + regId + "\"}");

        long timeS = System.currentTimeMillis();
        // The response is not inspected; the session below is cleared even when the request fails.
        requester.requestMD(requestMD);
        ApplicationFramework.trackSpeed("Request", "logout", System.currentTimeMillis() - timeS);

        RequesterMD.clearPhpSession();
    }
}
