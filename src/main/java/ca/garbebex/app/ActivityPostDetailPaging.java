/*
 * Shows a swipeable pager of post detail pages built from the session's current post list, opening
 * on the session's current post. The field currentPost tracks the post on screen: page selection
 * and the fragment callbacks update it, and the bookmark toggle, share button and analytics calls
 * all read it. Category name and colour come from intent extras, fall back to the saved instance
 * state, and are written back in onSaveInstanceState. Google screen views are sent in onResume,
 * and Adobe lifecycle tracking starts in onResume and pauses in onPause.
 */
package ca.garbebex.app;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import ca.garbebex.app.adapters.PostDetailPagingAdapter;
import ca.garbebex.app.classes.MyUtility;
import ca.garbebex.app.models.Post;
import ca.garbebex.app.myApplication.ActivityGeneric;
import ca.garbebex.app.myApplication.MyApplication;
import ca.garbebex.app.myApplication.SessionManager;

import com.adobe.marketing.mobile.MobileCore;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Map;

public class ActivityPostDetailPaging extends ActivityGeneric implements FragmentPostDetail.FragmentPostDetailInterface {
    private TextView tv_cat_title;
    private String categoryName = "";
    private String categoryColor = "";

    private final static String TAG = "ActivityPostDetailPaging";

    private ViewPager pager;
    private PostDetailPagingAdapter adapter;
    private Tracker mTracker;
    /**
     * The post on screen: it starts as the session's current post, is replaced on each page
     * selection, and is replaced by onPostLoaded when the ids match.
     */
    private Post currentPost;

    /**
     * Reassigned from updateBookmarkList on every bookmark tap, so the icon and dialog read the
     * updated state rather than the list loaded in onCreate.
     */
    private Map<String, Post> bookmarkList; // store in key value pair

    private ImageView bookmark_icon;
    private ImageView share_icon;

    public static final String CATEGORY_NAME   = "CATEGORY_NAME";
    public static final String CATEGORY_COLOR   = "CATEGORY_COLOR";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_detail_paging);

        pager = findViewById(R.id.post_detail_pager);
        tv_cat_title = findViewById(R.id.tv_cat_title);

        bookmark_icon = findViewById(R.id.bookmark_icon);
        share_icon = findViewById(R.id.share_icon);

        mTracker = MyApplication.getInstance().getDefaultTracker();

        // sessionManager is inherited from ActivityGeneric; it is created here only when the base
        // class left it null.
        if(sessionManager == null){
            sessionManager = new SessionManager(getApplicationContext());
        }

        currentPost = sessionManager.getCurrentPost();
        bookmarkList = sessionManager.getMyBookmarkList();

        Intent intent = getIntent();
        // Intent extras take priority; the saved state below is consulted only when an extra was
        // absent, so the field kept its empty default.
        if (intent != null && intent.getStringExtra(CATEGORY_NAME) != null) {
            categoryName = intent.getStringExtra(CATEGORY_NAME);
        }
        if (intent != null && intent.getStringExtra(CATEGORY_COLOR) != null) {
            categoryColor = intent.getStringExtra(CATEGORY_COLOR);
        }

        // recall from savedInstanceState
        if((categoryName == null || categoryName.isEmpty()) && savedInstanceState != null)
            categoryName = savedInstanceState.getString(CATEGORY_NAME, "");

        // As with the name, the saved colour only fills in a value the intent left empty.
        if((categoryColor == null || categoryColor.isEmpty()) && savedInstanceState != null)
            categoryColor = savedInstanceState.getString(CATEGORY_COLOR, "");

        //Setup categoryName and categoryColor
        if (currentPost != null) {

            // Title and status bar are set only when a current post exists.
            if (categoryName != null && !categoryName.isEmpty())
                tv_cat_title.setText(categoryName);

            // Only a colour string starting with "#" is applied, e.g. "#1A2B3C" is used and "blue"
            // is skipped.
            if (categoryColor != null && categoryColor.startsWith("#"))
                setWindowStatusBarColor(categoryColor);
        }

        bookmark_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentPost != null) {
                    // The list is updated first so that the icon and the dialog both reflect the
                    // post's new bookmark state.
                    bookmarkList = updateBookmarkList(currentPost);
                    setActivityBookmarkIcon(currentPost);
                    showBookMarkedDialog(currentPost);
                }
            } // End onClick
        });

        share_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check Url validation
                if (currentPost != null && currentPost.getFacebook_url().startsWith("http")) {
                    // Sharing happens only when the post's share URL starts with "http".
                    share(currentPost.getTitle(), currentPost.getFacebook_url());
                }

            } // End onClick
        });

        ArrayList<Post> listPost = sessionManager.getCurrentPostList();

        // One page per post in the session list, in the same order.
        adapter = new PostDetailPagingAdapter(getSupportFragmentManager(), listPost);
        pager.setAdapter(adapter);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(final int position) {

                // The size check keeps an out-of-range position from reaching get().
                if(adapter != null && adapter.getList().size() > position) {
                    currentPost = adapter.getList().get(position);

                    setActivityBookmarkIcon(currentPost);
                    updateViewedList(currentPost);

                    if(sessionManager != null) {
                        // Adobe tracking is sent only for posts whose share URL starts with
                        // "http".
                        if(currentPost.getFacebook_url().startsWith("http")) {
                            // Adobe Marketing Cloud
                            trackArticleScreenByAdobeAudienceManager(sessionManager.getMyRegion(), currentPost.getId(), currentPost.getTitle(), currentPost.getPostTags(), currentPost.getPostType(), currentPost.getPostCategories(), currentPost.getDMP_categories());
                        }
                    }

                }

            }

            @Override
            public void onPageScrollStateChanged(final int state) {
            }

            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            }
        });

        // The starting page is the adapter position whose post id matches the session's current
        // post; with an empty list the pager stays unpositioned.
        if(listPost.size() > 0) {
            int pos = adapter.getPosition(currentPost.getId());
            pager.setCurrentItem(pos);
        }

    } // end onCreate

    @Override
    public void onBackPressed() {
        // Back closes this screen directly by finishing it.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");

        // The screen view is sent only when the Google SDK is enabled in the session.
        if (sessionManager != null && sessionManager.isGoogleSDKEnabled() && mTracker != null) {
            // [START screen_view_hit]
            mTracker.setScreenName("ActivityPostDetail");
            // The screen view is reported under the name "ActivityPostDetail".
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            // [END screen_view_hit]

        }

        // The application is registered and an Adobe lifecycle session is started on every resume;
        // onPause pauses it.
        MobileCore.setApplication(getApplication());
        MobileCore.lifecycleStart(null);

    }

    @Override
    public void onPause() {
        super.onPause();
        MobileCore.lifecyclePause();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        // Saving both values lets a recreated activity restore them when the intent no longer
        // carries the extras.
        savedInstanceState.putString(CATEGORY_NAME, categoryName);
        savedInstanceState.putString(CATEGORY_COLOR, categoryColor);

        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * The View parameter lets this be bound as a click handler; it routes through onBackPressed,
     * which finishes the activity.
     */
    public void closePostDetailPaging(View V){
        this.onBackPressed();
    }

    private void setActivityBookmarkIcon(Post post) {

        // The icon mirrors whether the post is in bookmarkList: a filled icon when bookmarked, an
        // outline one otherwise.
        boolean isBookmarked = MyUtility.isBookmarked(bookmarkList, post);
        if (isBookmarked) {
            bookmark_icon.setImageResource(R.drawable.btn_bookmarked);
        } else {
            bookmark_icon.setImageResource(R.drawable.btn_not_bookmarked);
        }
    }

    private void showBookMarkedDialog(Post post) {
        // Read after the bookmark list was updated, so saved_bm shows when the tap added the post
        // and remove_bm when it removed it.
        boolean isBookmarked = MyUtility.isBookmarked(bookmarkList, post);

        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = getLayoutInflater();
        if(dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        View dialog_layout = inflater.inflate(R.layout.bookmark_dialog, null);
        ImageView dialog_image = dialog_layout.findViewById(R.id.dialog_image);

        if (isBookmarked)
            dialog_image.setImageResource(R.drawable.saved_bm);
        else
            dialog_image.setImageResource(R.drawable.remove_bm);

        dialog.setView(dialog_layout);
        // The dialog ignores outside touches and is closed by the timer below.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        final Handler handler = new Handler();
        // The dialog closes itself after 2000 ms; the isShowing check skips dismissing a dialog
        // that was already closed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing())
                    dialog.dismiss();
            }

        }, 2000);
    }

    // Implementation of FragmentPostDetailInterface
    public void callPhone(String s) {
        // Delegates to the base class helper.
        phoneCall(s);
    }
    public void email(String s) {
        sendEmail(s);
    }

    // refresh the bookmark icon for the current post
    public void refreshBookmarkIcon() {
        // Re-reads the bookmark state of the post on screen from bookmarkList and records it as
        // viewed.
        setActivityBookmarkIcon(currentPost);
        updateViewedList(currentPost);

    }
    public void onPostLoaded(Post post) {
        if(sessionManager != null) {
            // Only a loaded post matching the one on screen replaces currentPost; a load reported
            // for another page is ignored.
            if (post.getId().equals(currentPost.getId())) {
                // The loaded post holds the detail (e.g. the share URL); the session's copy does not.
                currentPost = post;
                // Update viewed Post list
                updateViewedList(post);
                // Adobe Marketing Cloud
                trackArticleScreenByAdobeAudienceManager(sessionManager.getMyRegion(), post.getId(), post.getTitle(), post.getPostTags(), post.getPostType(), post.getPostCategories(), post.getDMP_categories());
            }
        }
    }

}
