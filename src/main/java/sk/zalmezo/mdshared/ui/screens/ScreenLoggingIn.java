/*
 * Waiting screen shown during login: it hides the tabs and action bar, loops a bundled background
 * video and starts the request that fits the app mode. Dispatcher mode and paired drivers load
 * vehicles through ConnectorVehicles, while unpaired drivers only log in through
 * ConnectorLoginOnly. A paired driver whose start screen is ScreenAllMessagesDriver goes straight
 * there with no request.
 */
package sk.zalmezo.mdshared.ui.screens;

import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.VideoView;

import sk.zalmezo.framework.ui.Screen;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.requester.ConnectorLoginOnly;
import sk.zalmezo.mdshared.requester.ConnectorVehicles;

public class ScreenLoggingIn extends Screen {

    @Override
    public void onShowing(){
        super.onShowing();

        hideTopTabs();
        hideBottomTabs();

        ActivityMD.getActivity().getSupportActionBar().hide();

        ActivityMD.setContent(R.layout.screen_logging_in);
        final VideoView videoView = (VideoView) ActivityMD.getView(R.id.video);
        // Builds an android.resource URI from the package name and the raw resource id, so
        // VideoView plays the video packaged with the app.
        Uri uri = Uri.parse("android.resource://" + ActivityMD.getActivity().getPackageName() + "/" + R.raw.bg_video);
        videoView.setVideoURI(uri);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mp) {
                // Loop the background video
                mp.setLooping(true);

                // Resume playback once a seek has completed
                mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(final MediaPlayer player) {
                        videoView.start();  //Start the video
                    }
                });
                videoView.start();

            }
        });


        if (ApplicationMD.isModeDispatcher()) {
            new ConnectorVehicles(true, 1).start();
        }
        else if (ApplicationMD.isModeDriver()) {
            if (ApplicationMD.getSettingsLoginDriver().paired.getValue()) {
                if (ActivityMD.getStartScreenClass() == ScreenAllMessagesDriver.class) {
                    new ScreenAllMessagesDriver().show();
                }
                else {
                    new ConnectorVehicles(true, 1).start();
                }
            }
            else {
                new ConnectorLoginOnly().start();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back closes the whole activity instead of returning to a login form.
        ActivityMD.getActivity().finish();
    }

}
