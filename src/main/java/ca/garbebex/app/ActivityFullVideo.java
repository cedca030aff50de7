/*
 * Plays one video full screen in a VideoView with a MediaController. A URL that yields a YouTube
 * id shows a toast and the activity closes instead. The URL and the playback position are saved
 * when the activity saves its state, so after recreation onPrepared seeks back to the same point.
 */
package ca.garbebex.app;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import ca.garbebex.app.classes.MyUtility;

public class ActivityFullVideo extends AppCompatActivity {
    private static final String FULL_VIDEO_POSITION = "FULL_VIDEO_POSITION";
    private String url = "";
    private int position = 0;
    private VideoView myVideoView;
    private String youTubeId;
    private ProgressBar progressBar;
    private static final String TAG = ActivityFullVideo.class.getSimpleName();
    public static final String FULL_VIDEO_URL = "FULL_VIDEO_URL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //set full screen
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_full_video);
        myVideoView = findViewById(R.id.video_view);
        progressBar = findViewById(R.id.progressbar);
        progressBar.setVisibility(View.VISIBLE);

        Intent intent = getIntent();
        if(intent != null){
            if(intent.getStringExtra(FULL_VIDEO_URL) != null){
                url = intent.getStringExtra(FULL_VIDEO_URL);
            }
        }

        // An empty or missing extra falls back to the saved URL.
        if((url == null || url.isEmpty()) && savedInstanceState != null){
            url = savedInstanceState.getString(FULL_VIDEO_URL, "");
        }

        if(savedInstanceState != null){
            position = savedInstanceState.getInt(FULL_VIDEO_POSITION, 0);
        }

        playSpecificVideo(url);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The position is captured only while the video view is visible, which is only after
        // playSpecificVideo chose the plain URL path; pausing first gives a stable position to
        // save.
        if(myVideoView != null && myVideoView.getVisibility() == View.VISIBLE){
            myVideoView.pause();
            position = myVideoView.getCurrentPosition();
        }

        outState.putString(FULL_VIDEO_URL, url);
        outState.putInt(FULL_VIDEO_POSITION,position);
        super.onSaveInstanceState(outState);
    }

    //Play the specific video; YouTube links are not supported
    public void playSpecificVideo(final String url){
        // A non-null, non-empty id means the URL is a YouTube link. A null result is turned into
        // "" so both cases go through one check.
        youTubeId = MyUtility.extractVideoIdFromUrl(url);
        if(youTubeId == null){
            youTubeId = "";
        }

        if(!youTubeId.isEmpty()){
            Toast.makeText(getApplicationContext(), "Not support YouTube video", Toast.LENGTH_LONG).show();
            finish();
        }else{
            //Url video
            myVideoView.setVisibility(View.VISIBLE);
            initVideo(url);
        }
    }

    private void initVideo(String urlStr){
        final MediaController mediaController = new MediaController(this);
        try
        {
            myVideoView.setMediaController(mediaController);
            myVideoView.setVideoURI(Uri.parse(urlStr));
            myVideoView.requestFocus();
            myVideoView.setZOrderOnTop(true);

            myVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                @Override
                public void onPrepared(MediaPlayer mp)
                {
                    progressBar.setVisibility(View.GONE);
                    // A fresh start (position 0) plays right away. A restored position, for
                    // example 45000, seeks there and stays paused until the user presses play on
                    // the controller.
                    myVideoView.seekTo(position);
                    if(position == 0){
                        myVideoView.start();
                    }else{
                        myVideoView.pause();
                    }

                }
            });

        }
        catch (Exception e)
        {
            // If setting up the view throws, the progress bar is still hidden so it does not spin
            // forever.
            progressBar.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }
}
