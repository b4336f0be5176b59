/*
 * Sets driver mode, the tracker id and this app's own file provider authority before the shared
 * onCreate, so the shared default authority is not used.
 */
package sk.zalmezo.mddriver;

import sk.zalmezo.mdshared.ApplicationMD;

public class ApplicationMDDriver extends ApplicationMD
{
    public static final String TRACKER_ID = "UA-XXXXXXXX-X";

    @Override
    public void onCreate()
    {
        setTrackerId(TRACKER_ID);
        setModeDriver();
        setFileProviderAuthority("sk.zalmezo.mddriver.fileprovider");
        super.onCreate();
    }
}
