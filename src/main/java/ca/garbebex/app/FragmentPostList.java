package ca.garbebex.app;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ca.garbebex.app.adapters.PostsRecyclerViewAdapter;
import ca.garbebex.app.models.Category;
import ca.garbebex.app.models.Post;
import ca.garbebex.app.myApplication.MyApplication;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.ads.AdSize;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Timeline of one category. The first page is fetched when the timeline is empty, and the next
 * page whenever the adapter binds the last item, until a page brings no new post.
 */
public class FragmentPostList extends Fragment implements PostsRecyclerViewAdapter.PostRecyclerAdapterClickListener {
    private static final String TAG = FragmentPostList.class.getSimpleName();

    private Category category;
    private OnPostListFragmentInteractionListener mListener;
    private RecyclerView recyclerView;
    private PostsRecyclerViewAdapter adapter;
    // true while a page request is on its way, so only one is asked at a time
    private boolean isLoading = false;
    // set once a page brings no post; no more pages are asked after that
    private boolean noMorePosts = false;

    public FragmentPostList() {
    }

    /**
     * Keeps the category in a field instead of arguments, like FragmentSideMenu.newInstance;
     * the retained instance set up in onCreate keeps it through configuration changes.
     */
    public static FragmentPostList newInstance(Category category) {
        FragmentPostList fragmentPostList = new FragmentPostList();
        fragmentPostList.category = category;
        return fragmentPostList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_post_list, container, false);
        recyclerView = view.findViewById(R.id.post_list_recycler);

        ArrayList<Object> items = new ArrayList<>();
        if (this.category != null) {
            items = this.category.getTimelineItems();
        }
        adapter = new PostsRecyclerViewAdapter(items, this);

        // Image-top posts take one of the two columns; every other item takes the full width.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter != null && adapter.getItemViewType(position) == PostsRecyclerViewAdapter.TYPE_POST_IMG_TOP) {
                    return 1;
                }
                return 2;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        if (this.category != null && this.category.getTimelineItems().isEmpty() && !this.isLoading) {
            loadPage(this.category.getEndpoint());
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnPostListFragmentInteractionListener) {
            mListener = (OnPostListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnPostListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    // Fetches one timeline page and appends it to the category
    private void loadPage(String url) {
        if (this.category == null || url == null || url.isEmpty()) return;
        this.isLoading = true;
        Log.e(TAG, "timeline endpoint: " + url);
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                int countBefore = category.getPurePostList().size();
                category.addTimelineItems(response);
                // A page without any new post is the end of the timeline.
                if (category.getPurePostList().size() <= countBefore) {
                    noMorePosts = true;
                }
                isLoading = false;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "timeline error: " + error);
                isLoading = false;
            }
        });
        MyApplication.getInstance().addToRequestQueue(objectRequest);
    }

    @Override
    public void onPostClick(Post post) {
        if (mListener != null && this.category != null) {
            mListener.onPostItemClick(this.category.getPurePostList(), post);
        }
    }

    @Override
    public void reachLastItem() {
        if (this.category == null || this.isLoading || this.noMorePosts) return;
        String lastId = this.category.getLastPostIdFromTimelineItems();
        // Without a post there is nothing to page after.
        if (lastId.isEmpty()) return;
        String endpoint = this.category.getEndpoint();
        String separator = endpoint.contains("?") ? "&" : "?";
        loadPage(endpoint + separator + "last_id=" + lastId);
    }

    @Override
    public AdSize getAdSize() {
        return new AdSize(320, 50);
    }

    public interface OnPostListFragmentInteractionListener {
        void onPostItemClick(ArrayList<Post> posts, Post post);
    }
}
