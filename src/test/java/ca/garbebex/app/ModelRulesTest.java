/*
 * Checks, without a server, how Category, Post and Banner read their JSON, and how the post list
 * adapter and MyUtility choose from what was read. It covers blank and defaulted category fields
 * and how a timeline response becomes a mixed list of posts, labels and banners. It covers
 * thumbnail and row type choice by text size and style, and it applies saved disabled ids. The row
 * type depends on the static MyApplication.TEXT_SIZE, which the adapter test sets itself.
 */
package ca.garbebex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ca.garbebex.app.adapters.PostsRecyclerViewAdapter;
import ca.garbebex.app.classes.MyUtility;
import ca.garbebex.app.models.Banner;
import ca.garbebex.app.models.Category;
import ca.garbebex.app.models.FeedLabel;
import ca.garbebex.app.models.Post;
import ca.garbebex.app.myApplication.MyApplication;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The parsing and choice rules that home, its pages and its menus rest on. */
@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    private static Category category(String json) throws Exception {
        return new Category(new JSONObject(json));
    }

    @Test
    public void categoryParsingAndTimelineItems() throws Exception {
        // Name 'null' reads as empty, force ' 1 ' is trimmed to forced, and the doubled '#' in the
        // color collapses to one. A category with no color falls back to #364c79, as the next
        // check shows.
        Category cat = category("{id:'7',name:'null',force:' 1 ',color:'##abc123',menu_type:'cat',endpoint:'http://h/c/7'}");
        assertEquals("", cat.getName());
        assertTrue(cat.isForced() && cat.isEnabled());
        assertEquals("#abc123", cat.getColor());
        assertEquals("#364c79", category("{id:'9',force:'0'}").getColor());
        Category noForce = category("{id:'8',name:'X',menu_type:'cat'}");
        assertFalse("a category without force is not enabled", noForce.isEnabled());
        assertEquals("", noForce.getMenu_type());

        assertEquals("", cat.getLastPostIdFromTimelineItems());
        // Of the five entries in posts, the one holding only other:1 yields no item, so four
        // remain. The banner's blank height reads as 0, and its section string splits on commas
        // into targets.
        cat.addTimelineItems(new JSONObject("{banner_targeting:{section:'a,b'},posts:["
                + "{id:'11',title:'one'},{feedlabel:'Top'},{banner_app:{unit:'/u',width:'320',height:' '}},{other:1},{id:'12'}]}"));
        ArrayList<Object> items = cat.getTimelineItems();
        assertEquals(4, items.size());
        Post first = (Post) items.get(0);
        assertEquals(Arrays.asList("7", "", "#abc123"), Arrays.asList(first.getCategory_id(), first.getCategory_name(), first.getCategory_color()));
        assertEquals("Top", ((FeedLabel) items.get(1)).getLabel());
        Banner banner = (Banner) items.get(2);
        // The guid joins "cid", the category id 7, "position", the banner's index 2 and its unit
        // /u.
        assertEquals("cid7position2/u", banner.getGuid());
        assertEquals(Arrays.asList(320, 0), Arrays.asList(banner.getWidth(), banner.getHeight()));
        assertEquals(Arrays.asList("a", "b"), banner.getBannerTargets().get(0).getValues());
        // The last post id comes from the last Post item, 12, and the pure post list keeps only
        // the two Post items.
        assertEquals("12", cat.getLastPostIdFromTimelineItems());
        assertEquals(2, cat.getPurePostList().size());

        assertEquals("nothing is read without a unit", 0, new Banner(new JSONObject("{width:300,height:250}")).getWidth());
    }

    @Test
    public void postParsingThumbnailAndRowType() throws Exception {
        // The non-numeric id abc leaves the title empty even though a title was given.
        assertEquals("", new Post(new JSONObject("{id:'abc',title:'T'}")).getTitle());
        Post plain = new Post(new JSONObject("{id:'5',title:'T',thumbnail:'http://h/i/圖.png',"
                + "app_thumbnail:'http://h/i/s.png',style:'',headline:false,sponsored:true}"));
        assertTrue(plain.isSponsored());
        // At text size 22 the plain post uses app_thumbnail at width 300. At 23 it switches to the
        // full thumbnail at width 600, with the non-ASCII file name percent-encoded.
        assertEquals("http://h/i/s.png?w=300", plain.getRequiredThumbnail(22));
        assertEquals("http://h/i/%E5%9C%96.png?w=600", plain.getRequiredThumbnail(23));
        Post headline = new Post(new JSONObject("{id:'6',thumbnail:'http://h/big.png',app_thumbnail:'http://h/small.png',headline:'true'}"));
        assertEquals("a headline shows its full thumbnail", "http://h/big.png?w=600", headline.getRequiredThumbnail(14));
        Post textOnly = new Post(new JSONObject("{id:'7',thumbnail:'http://h/big.png',style:'TEXT_ONLY'}"));
        assertEquals("", textOnly.getRequiredThumbnail(25));

        ArrayList<Object> rows = new ArrayList<>(Arrays.asList(new Banner(new JSONObject("{}")), new FeedLabel("L"), headline, textOnly, plain));
        PostsRecyclerViewAdapter adapter = new PostsRecyclerViewAdapter(rows, null);
        // TEXT_SIZE is static and read on each getItemViewType call, so it is set before the loop
        // and changed again below to ask about row 4 a second time.
        MyApplication.TEXT_SIZE = 22;
        int[] types = new int[rows.size()];
        for (int i = 0; i < types.length; i++) types[i] = adapter.getItemViewType(i);
        assertEquals(Arrays.toString(new int[]{PostsRecyclerViewAdapter.TYPE_BANNER, PostsRecyclerViewAdapter.TYPE_LABEL,
                PostsRecyclerViewAdapter.TYPE_POST_HEADINGS, PostsRecyclerViewAdapter.TYPE_POST_TEXT_ONLY,
                PostsRecyclerViewAdapter.TYPE_POST_IMG_TOP}), Arrays.toString(types));
        MyApplication.TEXT_SIZE = 23;
        assertEquals(PostsRecyclerViewAdapter.TYPE_POST_IMG_RIGHT, adapter.getItemViewType(4));
        assertEquals(PostsRecyclerViewAdapter.TYPE_POST_TEXT_ONLY, adapter.getItemViewType(3));
    }

    @Test
    public void savedDisabledIdsAndBlankValues() throws Exception {
        ArrayList<String> disabled = new ArrayList<>(Arrays.asList("1", "2"));
        Category forced = category("{id:'1',force:'1'}");
        Category other = category("{id:'2',force:'0'}");
        Category kept = category("{id:'3',force:'0'}");
        // Only id 2 ends up disabled: id 1 is in the list but forced, and id 3 is not in the list.
        for (Category c : Arrays.asList(forced, other, kept)) MyUtility.updateEnableFromSaved(disabled, c);
        assertTrue("a forced category cannot be disabled", forced.isEnabled());
        assertFalse(other.isEnabled());
        assertTrue(kept.isEnabled());
        MyUtility.updateEnableFromSaved(null, other);
        assertTrue(other.isEnabled());

        // Null in any case with surrounding spaces, a blank string and null all count as invalid,
        // while "0" is a real value.
        assertFalse(MyUtility.validateStringValue(" NULL "));
        assertFalse(MyUtility.validateStringValue(" "));
        assertFalse(MyUtility.validateStringValue(null));
        assertTrue(MyUtility.validateStringValue("0"));
    }
}
