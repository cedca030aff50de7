/*
 * newInstance stores the post, onCreate retains the instance, and onCreateView binds the views,
 * wires the click handlers and, when a post is present, queues the detail request. The response
 * goes to the post, is drawn by showPost and is reported to the host through onPostLoaded. The
 * host also gets phone, mail and bookmark-refresh calls. mListener is set in onAttach and cleared
 * in onDetach, so each callback that uses it checks for null first.
 */
package ca.garbebex.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ca.garbebex.app.models.Post;
import ca.garbebex.app.myApplication.MyApplication;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;

import org.json.JSONObject;

/**
 * Loads one post's detail from its endpoint and shows title, image, optional video and the HTML
 * content. The host activity must implement FragmentPostDetailInterface.
 */
public class FragmentPostDetail extends Fragment {
    private static final String TAG = FragmentPostDetail.class.getSimpleName();

    /**
     * Set only by newInstance. A fragment built by the empty constructor keeps it null, so
     * onCreateView makes no request and both click handlers do nothing.
     */
    private Post post;
    private FragmentPostDetailInterface mListener;

    private TextView titleView;
    private NetworkImageView imageView;
    private RelativeLayout videoBox;
    private NetworkImageView videoImageView;
    private WebView contentView;

    /**
     * The framework needs this constructor to rebuild the fragment; it leaves post unset.
     */
    public FragmentPostDetail() {
    }

    /**
     * Keeps the post in a field instead of arguments, like the other fragments of the app;
     * the retained instance set up in onCreate keeps it through configuration changes.
     */
    public static FragmentPostDetail newInstance(Post post) {
        FragmentPostDetail fragmentPostDetail = new FragmentPostDetail();
        fragmentPostDetail.post = post;
        return fragmentPostDetail;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps this instance, and with it post, across configuration changes. The views
        // are still inflated again each time.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_post_detail, container, false);
        titleView = view.findViewById(R.id.post_detail_title);
        imageView = view.findViewById(R.id.post_detail_image);
        videoBox = view.findViewById(R.id.post_detail_video_box);
        videoImageView = view.findViewById(R.id.post_detail_video_img);
        contentView = view.findViewById(R.id.post_detail_content);

        // tel: and mailto: links go to the host; every other link loads in the web view.
        contentView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true means this client handled the url, so the web view does not load
                // it. For example, "tel:123" passes "123" to callPhone. Returning false lets the
                // web view load any other url itself.
                if (url != null && url.startsWith("tel:")) {
                    if (mListener != null) mListener.callPhone(url.substring("tel:".length()));
                    return true;
                } else if (url != null && url.startsWith("mailto:")) {
                    if (mListener != null) mListener.email(url.substring("mailto:".length()));
                    return true;
                }
                return false;
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity is null once the fragment is detached, so a late click starts
                // nothing.
                if (post != null && getActivity() != null) {
                    Intent intent = new Intent(getActivity(), ActivityFullImage.class);
                    intent.putExtra(ActivityFullImage.FULL_IMAGE_URL, post.getThumbnail());
                    startActivity(intent);
                }
            }
        });

        videoBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (post != null && getActivity() != null) {
                    Intent intent = new Intent(getActivity(), ActivityFullVideo.class);
                    intent.putExtra(ActivityFullVideo.FULL_VIDEO_URL, post.getVideoLink());
                    startActivity(intent);
                }
            }
        });

        // The request runs on every view creation, so with the retained instance a rotation asks
        // the server again.
        if (this.post != null) {
            loadPostDetail();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the visible page is resumed by the pager, so this is the post on screen.
        if (mListener != null) {
            mListener.refreshBookmarkIcon();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throwing here at attach time surfaces a host without the callbacks before any of them is
        // needed.
        if (context instanceof FragmentPostDetailInterface) {
            mListener = (FragmentPostDetailInterface) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement FragmentPostDetailInterface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void loadPostDetail() {
        String endpoint = this.post.getEndpoint();
        Log.e(TAG, "post detail endpoint: " + endpoint);
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, endpoint, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // setPostDetail runs before both showPost and onPostLoaded, which then work with
                // the same post object.
                post.setPostDetail(response);
                showPost(response);
                if (mListener != null) {
                    mListener.onPostLoaded(post);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request only logs. The views stay as inflated and the host gets no
                // onPostLoaded.
                Log.e(TAG, "post detail error: " + error);
            }
        });
        MyApplication.getInstance().addToRequestQueue(objectRequest);
    }

    private void showPost(JSONObject response) {
        ImageLoader imageLoader = MyApplication.getInstance().getImageLoader();

        titleView.setText(post.getTitle());
        imageView.setImageUrl(post.getThumbnail(), imageLoader);

        // isEmpty assumes the link is never null. An empty link hides the whole box, and a GONE
        // view gets no clicks, so the full video screen can't open.
        if (!post.getVideoLink().isEmpty()) {
            videoBox.setVisibility(View.VISIBLE);
            videoImageView.setImageUrl(post.getVideo_img(), imageLoader);
        } else {
            videoBox.setVisibility(View.GONE);
        }

        // The HTML comes from posts.post.post_content; a missing one gives an empty page.
        String html = "";
        JSONObject postsObj = response.optJSONObject("posts");
        if (postsObj != null) {
            JSONObject postObj = postsObj.optJSONObject("post");
            if (postObj != null) {
                html = postObj.optString("post_content");
            }
        }
        // A null base url loads the HTML with no origin, so relative links and images inside it
        // have nothing to resolve against.
        contentView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    /**
     * onAttach throws for a host activity that doesn't implement this.
     */
    public interface FragmentPostDetailInterface {
        void callPhone(String phoneNum);

        void email(String email);

        void refreshBookmarkIcon();

        void onPostLoaded(Post post);
    }
}
