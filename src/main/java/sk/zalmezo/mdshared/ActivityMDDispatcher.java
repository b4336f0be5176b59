/*
 * Switches the shared mode to dispatcher before the base activity's onCreate runs.
 */
package sk.zalmezo.mdshared;

import android.os.Bundle;

public class ActivityMDDispatcher extends ActivityMD
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        ApplicationMD.setModeDispatcher();

        super.onCreate(savedInstanceState);
    }
}
