/*
 * Plays a single video clip whose URL comes in the VIDEO_URL intent extra. onCreate wires the
 * views and player listeners before reading the URL, and finishes at once if the URL is absent.
 * The overlay and loading views stay visible until the player reports it is prepared, and the
 * activity closes itself when playback completes.
 */
package se.ixdazo.sportbladet;

import android.app.Activity;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import se.ixdazo.android.util.Logger;

public class TvClipActivity extends Activity {
    /**
     * Intent extra key the launching code must set; without it the activity finishes immediately.
     */
    public static final String VIDEO_URL = "videoUrl";
    private static final Logger log = Logger.getLogger();

    private View mOverlay;
    private View mLoadingHolder;
    private VideoView mVideoView;

    private String videoUrl = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_clip);
        findViews();
        // Listeners are attached before startVideo, so the prepared callback that hides the
        // overlay cannot be missed.
        setupVideoPlayer();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            videoUrl = extras.getString(VIDEO_URL);
        }
        if (videoUrl == null) {
            finish();
        } else {
            startVideo();
        }
    }

    public void findViews() {
        mOverlay = findViewById(R.id.overlay);
        mLoadingHolder = findViewById(R.id.loadingHolder);
        mVideoView = (VideoView) findViewById(R.id.video);
        mOverlay.setVisibility(View.VISIBLE);
        mLoadingHolder.setVisibility(View.VISIBLE);
    }

    public void setupVideoPlayer() {
        // The false argument hides the controller's fast-forward and rewind buttons.
        mVideoView.setMediaController(new MediaController(this, false));
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mOverlay.setVisibility(View.GONE);
                mLoadingHolder.setVisibility(View.GONE);
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                finish();
            }
        });
    }


    public void startVideo() {
        log.debug("Starting video: %s", videoUrl);
        mVideoView.setVideoURI(Uri.parse(videoUrl));
        mVideoView.start();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
