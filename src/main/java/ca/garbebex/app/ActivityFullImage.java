/*
 * Shows one image full screen in a zoomable view that Picasso loads from a URL. The URL comes from
 * the FULL_IMAGE_URL extra, or from the saved state when the extra is missing or empty, and it is
 * saved again so a recreated activity reloads the same image.
 */
package ca.garbebex.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class ActivityFullImage extends AppCompatActivity {
    private ImageViewTouch imageViewTouch;
    private ProgressBar progressBar;
    public static final String FULL_IMAGE_URL = "FULL_IMAGE_URL";
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_image);

        imageViewTouch = findViewById(R.id.full_image_view);
        progressBar = findViewById(R.id.progressbar);

        Intent intent = getIntent();
        if(intent != null){
            if(intent.getStringExtra(FULL_IMAGE_URL) != null){
                url = intent.getStringExtra(FULL_IMAGE_URL);
            }
        }

        if((url == null || url.isEmpty()) && savedInstanceState != null){
            url = savedInstanceState.getString(FULL_IMAGE_URL, "");
        }
        // Only URLs that start with http are loaded; for any other value the view stays empty and
        // the progress bar is left as the layout sets it.
        if(url != null && url.startsWith("http")){
            progressBar.setVisibility(View.VISIBLE);
            Picasso.get().load(url).into(imageViewTouch, new Callback() {
                @Override
                public void onSuccess() {
                    // Once the image loads, it is zoomed back to scale 1 over 1000 ms, then the
                    // progress bar is hidden.
                    imageViewTouch.zoomTo(1f, 1000);
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    // If loading fails, the progress bar is hidden and the view is left empty.
                    progressBar.setVisibility(View.GONE);

                }
            });
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(FULL_IMAGE_URL, url);
        super.onSaveInstanceState(outState);
    }
}
