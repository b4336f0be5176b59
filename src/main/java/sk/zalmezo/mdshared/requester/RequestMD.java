/*
 * Builds requests for the mobile-data endpoint, whose base can be overridden by the md.server
 * system property. Each instance carries fixed os, version and api properties plus an app code
 * chosen by mode. setData stores the JSON body under "data".
 */
package sk.zalmezo.mdshared.requester;

import sk.zalmezo.framework.requester.Request;
import sk.zalmezo.mdshared.ApplicationMD;

public class RequestMD extends Request {

    /**
     * The system property "md.server" points the app at another server (scheme, host and port).
     */
    public static final String URL = System.getProperty("md.server", "https://api.example") + "/gweb/mobile-data/get/";
    public static final String PROPERTY_OS = "a";
    public static final String PROPERTY_API = "10";

    public RequestMD() {
        super(URL);

        //tu nastavit zakladne properties
        setProperty("os", PROPERTY_OS);
        setProperty("version", "23");
        setProperty("app", getPropertyApp());
        setProperty("api", PROPERTY_API);
    }

    public void setData(String data) {
        setProperty("data", data);
    }

    /**
     * Dispatcher mode is checked first, so "MV" is returned only in driver mode and without
     * dispatcher mode. Every other case gets "MD".
     */
    private String getPropertyApp() {
        if (ApplicationMD.isModeDispatcher())
            return "MD";
        else if (ApplicationMD.isModeDriver()) {
            return "MV";
        }
        return "MD";
    }
}
