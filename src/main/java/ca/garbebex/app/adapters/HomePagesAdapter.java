/*
 * Supplies one post-list fragment per category to a ViewPager, in the order of the category list.
 * Replacing the list with setPagerCatList makes every page rebuild, and getPagePosition maps a
 * category id back to its page index. Pages the pager has instantiated are tracked by position
 * between instantiateItem and destroyItem, so getRegisteredFragment hands back either a live
 * fragment or null.
 */
package ca.garbebex.app.adapters;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import ca.garbebex.app.FragmentPostList;
import ca.garbebex.app.models.Category;

import java.util.ArrayList;

public class HomePagesAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Category> categoryList = new ArrayList<>();
    // Fragments currently instantiated, keyed by page position
    private SparseArray<Fragment> registeredFragments = new SparseArray<>();

    public HomePagesAdapter(FragmentManager manager, ArrayList<Category> list) {
        // With this behavior only the fragment of the current page reaches the resumed state;
        // neighbouring pages stay started.
        super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.categoryList = list;
    }

    public void setPagerCatList(ArrayList<Category> list) {
        this.categoryList = list;
        notifyDataSetChanged();
    }

    public ArrayList<Category> getCategoryList() {
        return categoryList;
    }

    /**
     * Linear search with a case-sensitive id match. It returns -1 for an empty list, an empty id
     * or no match. For example, with categories "a", "b", "c", the id "b" gives 1 and "B" gives
     * -1.
     */
    public int getPagePosition(String catId) {
        if (categoryList.size() > 0 && !catId.isEmpty()) {
            for (int i = 0; i < categoryList.size(); i ++) {

                if (categoryList.get(i).getId().equals(catId)) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public Fragment getItem(int i) {
        // The pager calls this only when it has no fragment for the position, so each call builds
        // a fresh fragment for the category now at index i.
        return FragmentPostList.newInstance(categoryList.get(i));
    }

    /**
     * Every page is rebuilt when setPagerCatList replaces the list, so each shows the category now
     * at its position.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return categoryList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass either reuses a kept fragment or creates one through getItem; recording
        // the result lets callers reach the live page by position.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the entry before the superclass tears the page down keeps the map limited to
        // pages that still exist.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Returns null for any position the pager has not instantiated or has already destroyed.
     */
    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }
}
