/*
 * Sends a login request on its own thread through RequesterMD.requestLogin and ignores whatever it
 * returns.
 */
package sk.zalmezo.mdshared.requester;

/** Sends only the login request */
public class ConnectorLoginOnly extends Thread
{

    public void run()
    {
        login();
    }

    private void login()
    {
        final RequesterMD requester = new RequesterMD();

        requester.requestLogin();
    }

}
