/*
 * Opens a single post from the URI that launched the activity, or from the URL saved before the
 * activity was recreated. A Post is built from that string: a numeric id leads to a native detail
 * screen, and anything else is forwarded to ActivityWebView. For a numeric id, missing language
 * and city are filled in from the session, an API endpoint is derived from the cached feeds, and
 * FragmentPostDetail is shown when that endpoint starts with http. The bookmark and share icons
 * act on the same postModel. The fragment calls back through FragmentPostDetailInterface for
 * calls, email, icon refresh and the loaded post. Analytics start in onResume and Adobe lifecycle
 * tracking pauses in onPause.
 */
package ca.garbebex.app;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import ca.garbebex.app.classes.MyUtility;
import ca.garbebex.app.models.Feeds;
import ca.garbebex.app.models.Post;
import ca.garbebex.app.myApplication.ActivityGeneric;
import ca.garbebex.app.myApplication.MyApplication;
import ca.garbebex.app.myApplication.SessionManager;

import com.adobe.marketing.mobile.MobileCore;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Map;

public class ActivityDeepLinkPostDetail extends ActivityGeneric implements FragmentPostDetail.FragmentPostDetailInterface{
    private static final String TAG = ActivityDeepLinkPostDetail.class.getSimpleName();
    private static final String ARTICLE_PUBLIC_URL = "ARTICLE_PUBLIC_URL";
    private String postPublishUrl = "";
    private Post postModel;
    private FragmentPostDetail fragmentPostDetail;
    private ImageView bookmark_icon, share_icon;
    private Tracker mTracker;
    private Map<String, Post> bookmarkList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deep_link_post_detail);

        bookmark_icon = findViewById(R.id.single_post_bookmark_icon);
        share_icon = findViewById(R.id.single_post_share_icon);
        mTracker = MyApplication.getInstance().getDefaultTracker();

        if(sessionManager == null){
            sessionManager = new SessionManager(getApplicationContext());
        }

        // This cached map must be replaced with the return value of updateBookmarkList on every
        // toggle, because the icon and the dialog both check bookmark state against it.
        bookmarkList = sessionManager.getMyBookmarkList();

        bookmark_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(postModel != null){
                    // Toggling first and then reading bookmarkList means the icon and the dialog
                    // both show the state after the change.
                    bookmarkList = updateBookmarkList(postModel);
                    setActivityBookmarkIcon(postModel);
                    showBookMarkedDialog(postModel);
                }
            }
        });


        share_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sharing happens only when the post has an http or https link to share.
                if(postModel != null && postModel.getFacebook_url().startsWith("http")){
                    share(postModel.getTitle(), postModel.getFacebook_url());
                }
            }
        });

        Uri uri = getIntent().getData();
        if(uri != null) {
           postPublishUrl = uri.toString();
        }

        // The intent URI takes priority; the saved URL is read only when the intent carried no
        // data.
        if(postPublishUrl == null || postPublishUrl.isEmpty()){
            if(savedInstanceState != null){
                postPublishUrl = savedInstanceState.getString(ARTICLE_PUBLIC_URL, "");
            }
        }

        Log.e(TAG, postPublishUrl);
        postModel = new Post(postPublishUrl);
        // A non-numeric id means the link is not a post the app can show natively, so it goes to
        // the web view branch.
        if(MyUtility.isNumber(postModel.getId())) {

            if(postModel.getLang().isEmpty()){
                postModel.setLang(sessionManager.getMyLang());
            }

            if(postModel.getCity().isEmpty()){
                postModel.setCity(sessionManager.getMyRegion());
            }

            ArrayList<Feeds> feedsList = sessionManager.getFeeds();

            // With no source, the first feed for the post's city that has an endpoint is used, and
            // category 0 is used. For a feed endpoint "X/categories/7", id 123 and lang "en", the
            // split keeps "X/" and the result is "X/categories/0/123/?lang=en".
            if(postModel.getSource().isEmpty()){
                //Use the first feed of the post's city that has an endpoint
                if(feedsList != null){
                    for(int i = 0; i< feedsList.size(); i++){
                        if(!feedsList.get(i).getEndpoint().isEmpty() && feedsList.get(i).getCity().equalsIgnoreCase(postModel.getCity())){
                            String url = feedsList.get(i).getEndpoint().split("categories")[0] + "categories";
                            postModel.setEndpoint( url + "/0/"+ postModel.getId() + "/?lang=" + postModel.getLang());
                            break;
                        }
                    }
                }
            }else{

                // With a source, the first feed that matches both city and language is used, and
                // its source mapping gives the base URL. Base "B/", category 4, id 123 and lang
                // "en" give "B/api/nec/categories/4/123/?lang=en". The loop stops at that first
                // match even if it has no mapping, and then no endpoint is set.
                if(feedsList != null){
                    for(int i = 0; i< feedsList.size(); i++){
                        if(feedsList.get(i).getCity().equalsIgnoreCase(postModel.getCity())
                           && feedsList.get(i).getLang().equalsIgnoreCase(postModel.getLang())){
                            String baseUrl = feedsList.get(i).getSource_mapping().get(postModel.getSource());
                            if(baseUrl != null && !baseUrl.isEmpty()){
                                postModel.setEndpoint(baseUrl + "api/nec/categories/" + postModel.getCategory_id() + "/" + postModel.getId() + "/?lang=" + postModel.getLang());
                            }
                            break;
                        }
                    }
                }
            }

            // The detail fragment is added only for an endpoint that starts with http; otherwise
            // the screen stays without one.
            if(postModel.getEndpoint().startsWith("http")){
                setupPostDetailFragment();
            }
        }else{
            //Start WebView
            Intent intent = new Intent(this, ActivityWebView.class);
            // The activity finishes after forwarding, so pressing back from the web view does not
            // return to this empty screen.
            intent.putExtra("WEB_URL", postPublishUrl);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        // The Google screen view is sent only when the session allows the Google SDK.
        if(sessionManager != null && sessionManager.isGoogleSDKEnabled()){
            if (mTracker != null){
                mTracker.setScreenName("ActivityPostDetail");
                // A screen view is sent on every resume, not only once per post.
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
        }
        // lifecycleStart here is paired with lifecyclePause in onPause.
        MobileCore.setApplication(this.getApplication());
        MobileCore.lifecycleStart(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobileCore.lifecyclePause();
    }

    @Override
    public void onBackPressed() {
        // When a link opened this activity with nothing below it in the task, back restarts the
        // app instead of leaving it.
        if(isTaskRoot()){
            restartApp();
        }else{
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving the resolved URL lets onCreate rebuild the same post after recreation, when
        // getIntent().getData() may give nothing.
        outState.putString(ARTICLE_PUBLIC_URL, postPublishUrl);
        super.onSaveInstanceState(outState);
    }

    //Close button onClick
    public void closeSinglePostDetail(View view) {
        onBackPressed();
    }

    //Create fragment for post detail
    private void setupPostDetailFragment(){
        fragmentPostDetail = FragmentPostDetail.newInstance(postModel);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // replace swaps out any fragment already in the frame, so calling onCreate again does not
        // stack a second detail view.
        fragmentManager.beginTransaction()
                .replace(R.id.single_post_detail_frame, fragmentPostDetail)
                .commit();
    }

    private void showBookMarkedDialog(Post postModel){
        // The image reflects the state after the toggle: saved_bm when the post is now bookmarked,
        // remove_bm when it was just removed.
        boolean isBm = MyUtility.isBookmarked(bookmarkList, postModel);
        final AlertDialog bookmarkDialog = new AlertDialog.Builder(
                this).create();
        LayoutInflater inflater = getLayoutInflater();
        if (bookmarkDialog.getWindow() != null) {
            bookmarkDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        final View view = inflater.inflate(R.layout.bookmark_dialog, null);
        ImageView dialog_image = view.findViewById(R.id.dialog_image);
        if(isBm){
            dialog_image.setImageResource(R.drawable.saved_bm);
        }else{
            dialog_image.setImageResource(R.drawable.remove_bm);
        }

        bookmarkDialog.setView(view);
        // Touches outside the dialog do not close it, so it normally stays until the delayed
        // dismiss runs.
        bookmarkDialog.setCanceledOnTouchOutside(false);

        bookmarkDialog.show();
        Handler handler = new Handler();
        // After 2000 ms the dialog closes on its own; the isShowing check skips the dismiss if it
        // was already closed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (bookmarkDialog.isShowing()) {
                    bookmarkDialog.dismiss();
                }
            }
        }, 2000);
    }

    private void setActivityBookmarkIcon(Post postModel){

        if(MyUtility.isBookmarked(bookmarkList, postModel)){
            bookmark_icon.setImageResource(R.drawable.btn_bookmarked);
        }else{
            bookmark_icon.setImageResource(R.drawable.btn_not_bookmarked);
        }
    }

    @Override
    public void callPhone(String phoneNum) {
        phoneCall(phoneNum);
    }

    @Override
    public void email(String email) {
        sendEmail(email);
    }

    @Override
    public void refreshBookmarkIcon() {
        setActivityBookmarkIcon(postModel);
    }

    @Override
    public void onPostLoaded(Post post) {
        // Update recently viewed List
        if(sessionManager != null){
            updateViewedList(post);
            trackArticleScreenByAdobeAudienceManager(
                    sessionManager.getMyRegion(),
                    post.getId(),
                    post.getTitle(),
                    post.getPostTags(),
                    post.getPostType(),
                    post.getPostCategories(),
                    post.getDMP_categories());
        }
    }
}
