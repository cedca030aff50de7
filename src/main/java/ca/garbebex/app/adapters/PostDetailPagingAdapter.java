/*
 * Pages through post detail screens, one fragment per post in list order, and maps a post id to
 * its page with getPosition.
 */
package ca.garbebex.app.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import ca.garbebex.app.FragmentPostDetail;
import ca.garbebex.app.models.Post;

import java.util.ArrayList;

public class PostDetailPagingAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Post> list = new ArrayList<>();

    public PostDetailPagingAdapter(FragmentManager fm, ArrayList<Post> list) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.list = list;
    }

    public ArrayList<Post> getList() {
        return list;
    }

    /**
     * Matches ids ignoring case, so "AB1" finds a post with id "ab1". A null list or an unmatched
     * id yields 0, which is the same answer as a match on the first post.
     */
    public int getPosition(String postId) {
        int position = 0;
        if (list != null) {
            for(int i = 0; i< list.size(); i++) {
                if (list.get(i).getId().equalsIgnoreCase(postId)) {
                    return i;
                }
            }
        }
        return position;
    }

    @Override
    public Fragment getItem(int i) {
        return FragmentPostDetail.newInstance(list.get(i));
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
