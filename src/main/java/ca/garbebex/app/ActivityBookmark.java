/*
 * Shows two tabs, recently viewed posts and bookmarked posts, in one two-column grid that is fed
 * by a single BookmarkListAdapter. Each tab reads a map from SessionManager, copies its values
 * into a list in reversed order and hands that list to the adapter. The edit button's visibility
 * marks which tab is active: onResume reads it to reopen the same tab by clicking that tab's
 * button, so the list is rebuilt from SessionManager each time the screen returns. The button's
 * tag, "1" or "2", tracks whether edit mode is off or on. A tapped post and the whole list go to
 * SessionManager before ActivityPostDetailPaging opens, and a delete goes through the inherited
 * updateBookmarkList.
 */
package ca.garbebex.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ca.garbebex.app.adapters.BookmarkListAdapter;
import ca.garbebex.app.classes.GridSpacingItemDecoration;
import ca.garbebex.app.models.Post;
import ca.garbebex.app.myApplication.ActivityGeneric;
import ca.garbebex.app.myApplication.SessionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ActivityBookmark extends ActivityGeneric implements BookmarkListAdapter.OnItemClickListener {
    private static final String TAG = "ActivityBookmark";
    private BookmarkListAdapter adapter;
    private RelativeLayout recently_viewed_btn, bookmarks_btn;
    private TextView bookmark_edit_btn,recently_viewed_btn_txt,bookmarks_btn_txt;
    private RecyclerView bookmark_recycler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark);

        recently_viewed_btn = findViewById(R.id.recently_viewed_btn);
        bookmarks_btn = findViewById(R.id.bookmarks_btn);
        bookmark_recycler = findViewById(R.id.bookmark_recycler);
        bookmark_edit_btn = findViewById(R.id.bookmark_edit_btn);
        recently_viewed_btn_txt = findViewById(R.id.recently_viewed_btn_txt);
        bookmarks_btn_txt = findViewById(R.id.bookmarks_btn_txt);


        // The inherited session manager may not exist yet, and the language check below and every
        // tab handler need it.
        if(sessionManager == null){
            sessionManager = new SessionManager(getApplicationContext());
        }

        // Only the recently viewed label is localized here; the edit button text is set each time
        // the bookmarks tab is shown.
        if(sessionManager.getMyLang().equalsIgnoreCase("cn")){
            recently_viewed_btn_txt.setText(getResources().getString(R.string.RecentlyViewed_cn));
        }

        // The adapter starts empty; the tab click in onResume gives it its first list.
        adapter = new BookmarkListAdapter(new ArrayList<Post>(),this);
        // The span count of 2 must match the first argument of GridSpacingItemDecoration, or the
        // spacing is worked out for the wrong number of columns.
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        mGridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        bookmark_recycler.setLayoutManager(mGridLayoutManager);
        //Insert space for grid item
        bookmark_recycler.addItemDecoration(new GridSpacingItemDecoration(2, 30, true));
        bookmark_recycler.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        //If bookmarks_btn was clicked, the bookmark_edit_btn is visible, so reopen the bookmarks tab.
        if(bookmark_edit_btn != null && bookmark_edit_btn.getVisibility() == View.VISIBLE){
            bookmarks_btn.performClick();
        }else if(recently_viewed_btn != null){
            recently_viewed_btn.performClick();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void closeBookmarkActivity(View view) {
        onBackPressed();
    }

    public void editBookmarks(View view){
        if(sessionManager == null){
            return;
        }

        // A null tag, as on the very first tap, is treated the same as "1", meaning edit mode is
        // off.
        String bookmark_edit_btn_status = (String) bookmark_edit_btn.getTag();
        if(bookmark_edit_btn_status == null || bookmark_edit_btn_status.equals("1")){
            if(sessionManager.getMyLang().equals("cn")){
                bookmark_edit_btn.setText(getResources().getString(R.string.Done_cn));
            }else{
                bookmark_edit_btn.setText(getResources().getString(R.string.Done));
            }

            if(adapter != null){
                adapter.setEditable(true);
            }
            // "2" marks edit mode as on, so the next tap takes the else branch and returns the
            // button to Edit.
            bookmark_edit_btn.setTag("2");
        }else{
            if(sessionManager.getMyLang().equals("cn")){
                bookmark_edit_btn.setText(getResources().getString(R.string.Edit_cn));
            }else{
                bookmark_edit_btn.setText(getResources().getString(R.string.Edit));
            }

            if(adapter != null){
                adapter.setEditable(false);
            }
            bookmark_edit_btn.setTag("1");
        }
    }

    public void showRecentlyViewed(View view) {
        if(sessionManager == null){
            return;
        }

        recently_viewed_btn.setBackgroundResource(R.drawable.recently_viewed_btn_blue_bg);
        recently_viewed_btn_txt.setTextColor(getResources().getColor(R.color.white));
        bookmarks_btn.setBackgroundResource(R.drawable.bookmarks_white_btn_bg);
        bookmarks_btn_txt.setTextColor(getResources().getColor(R.color.blue));
        // Hiding the edit button also makes onResume reopen this tab rather than the bookmarks
        // tab.
        bookmark_edit_btn.setVisibility(View.GONE);

        // When recently viewed tracking is off, the tab shows an empty list instead of stored
        // history.
        if(sessionManager.enableRecentViewed()){
            Map<String,Post> recentlyViewedListMap = sessionManager.getMyRecentlyViewedList();
            ArrayList<Post> recentlyViewedList = new ArrayList<>(recentlyViewedListMap.values());
            // Reversing the map's values puts its last entry at the top of the grid.
            Collections.reverse(recentlyViewedList);
            adapter.setList(recentlyViewedList,false);
        }else{
            adapter.setList(new ArrayList<Post>(),false);
        }
    }

    public void showBookmarks(View view) {
        if(sessionManager == null){
            return;
        }

        recently_viewed_btn.setBackgroundResource(R.drawable.recently_viewed_btn_white_bg);
        recently_viewed_btn_txt.setTextColor(getResources().getColor(R.color.blue));
        bookmarks_btn.setBackgroundResource(R.drawable.bookmarks_blue_btn_bg);
        bookmarks_btn_txt.setTextColor(getResources().getColor(R.color.white));
        // Showing this tab always resets the tag to "1", so the next tap on the edit button enters
        // edit mode.
        bookmark_edit_btn.setTag("1");
        if(sessionManager.getMyLang().equals("cn")){
            bookmark_edit_btn.setText(getResources().getString(R.string.Edit_cn));
        }else{
            bookmark_edit_btn.setText(getResources().getString(R.string.Edit));
        }

        bookmark_edit_btn.setVisibility(View.VISIBLE);
        Map<String,Post> bookmarkListMap = sessionManager.getMyBookmarkList();
        ArrayList<Post> bookmarkList = new ArrayList<>(bookmarkListMap.values());
        Collections.reverse(bookmarkList);
        adapter.setList(bookmarkList,false);
    }

    @Override
    public void onItemClick(Post post) {
        if(sessionManager != null && adapter != null){
            sessionManager.setCurrentPost(post);
            sessionManager.setCurrentPostList(adapter.getList());
            Intent postDetailIntent = new Intent(ActivityBookmark.this, ActivityPostDetailPaging.class);
            startActivity(postDetailIntent);
        }
    }

    @Override
    public void onItemDeleteBtnClick(Post post) {
        Map<String, Post> bookmarkListMap = updateBookmarkList(post);
        ArrayList<Post> bookmarkList = new ArrayList<>(bookmarkListMap.values());
        Collections.reverse(bookmarkList);
        adapter.setList(bookmarkList,true);
    }
}
