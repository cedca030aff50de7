/*
 * Builds the app's side menu: a font-size slider, three icon buttons and a list of category rows,
 * each reporting clicks to the hosting activity through SideMenuFragmentInteractionListener. A
 * factory hands in categories, starting font size and language, and the fragment keeps itself
 * across configuration changes so those fields survive. onCreateView inflates the layout, puts the
 * slider at the step matching the starting size, then sorts enabled categories into one-column
 * rows and paired two-column rows. Moving the slider previews a label size and saves a font size
 * through the listener. Releasing it snaps to a fixed step and asks the host to re-lay out its
 * home screen.
 */
package ca.garbebex.app;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ca.garbebex.app.models.Category;
import ca.garbebex.app.models.MenuType;
import ca.garbebex.app.myApplication.MyApplication;

import java.util.ArrayList;

public class FragmentSideMenu extends Fragment {

    /**
     * Categories to show, used exactly as given by newInstance; if it is null, onCreateView adds
     * no category rows at all.
     */
    private ArrayList<Category> categories = new ArrayList<>();
    /**
     * Host activity captured in onAttach and cleared in onDetach, which is why every click and
     * slider callback checks it for null first.
     */
    private SideMenuFragmentInteractionListener mListener;

    private LinearLayout categoriesContainer;
    private TextView fontSizeLabel;
    private SeekBar seekBar;

    /**
     * Starting font size, set only here and by newInstance; slider moves report new sizes through
     * saveFontSize and leave this field unchanged, so a rebuilt view starts from the size given at
     * creation.
     */
    private int fontSize = MyApplication.TEXT_SIZE;
    /**
     * Only the exact value "cn" selects the _cn preview strings; any other code, including this
     * default, gets the plain ones.
     */
    private String lang = "hk";
    /**
     * Slider position applied when the view is built; setProgressbarState overwrites it from
     * fontSize, and onStopTrackingTouch stores the raw release position before snapping.
     */
    private int seekbarProgress = 0;

    public FragmentSideMenu() {
    }


    /**
     * Sets the fields directly rather than through an arguments Bundle; setRetainInstance in
     * onCreate is what keeps these values when the activity is recreated for a configuration
     * change.
     */
    public static FragmentSideMenu newInstance(ArrayList<Category> categories, int fontsize, String lang) {
        FragmentSideMenu fragmentSideMenu = new FragmentSideMenu();
        fragmentSideMenu.categories = categories;
        fragmentSideMenu.fontSize = fontsize;
        fragmentSideMenu.lang = lang;
        return fragmentSideMenu;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this same instance, and so the fields set by newInstance, across configuration
        // changes; only the view is rebuilt.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_side_menu, container, false);
        fontSizeLabel = view.findViewById(R.id.side_menu_text_size_label);
        seekBar = view.findViewById(R.id.side_menu_seek_bar);

        ScrollView scroll = view.findViewById(R.id.side_menu_scroll_view);

        // Consume clicks on the menu background
        scroll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // The initial position is set before the change listener is attached, so building the view
        // does not fire onProgressChanged and does not call saveFontSize.
        setProgressbarState(this.seekBar);
        this.seekBar.setProgress(this.seekbarProgress);
        setFontSizeSeekBarListener();

        ImageView bookmark = view.findViewById(R.id.side_menu_bookmark);
        ImageView systemsetting = view.findViewById(R.id.side_menu_system_setting);
        ImageView sectionsetting = view.findViewById(R.id.side_menu_section_setting);

        bookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) mListener.onBookmarkClick();
            }
        });
        systemsetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) mListener.onSystemSettingClick();
            }
        });
        sectionsetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) mListener.onSectionSettingClick();
            }
        });

        // Enabled WEB categories go to a two-column grid; enabled HOME, HOT and CATEGORY ones get
        // full-width rows; disabled ones and any other menu type are left out.
        categoriesContainer = view.findViewById(R.id.side_menu_categories_box);
        ArrayList<Category> one_col_list = new ArrayList<>();
        ArrayList<Category> two_col_list = new ArrayList<>();

        if (categories != null) {
            for (Category cat : categories) {
                if (!cat.isEnabled()) continue;
                // Calling equals on the constant means a category with a null menu type matches no
                // branch and is dropped rather than throwing.
                if (MenuType.WEB.equals(cat.getMenu_type())) {
                    two_col_list.add(cat);
                } else if (MenuType.HOME.equals(cat.getMenu_type()) || MenuType.HOT.equals(cat.getMenu_type()) || MenuType.CATEGORY.equals(cat.getMenu_type())) {
                    one_col_list.add(cat);
                }
            }

            // All one-column rows are added before any two-column row, whatever the interleaving
            // in categories; order inside each group is kept.
            for (Category cat : one_col_list) {
                View rowView = inflater.inflate(R.layout.menu_side_one_col, categoriesContainer, false);
                LinearLayout rowBox = rowView.findViewById(R.id.side_menu_item_one_col_box);
                TextView catName = rowView.findViewById(R.id.side_menu_item_one_col_cat_name);
                catName.setText(cat.getName());
                // The category rides on the row as its tag, so the click handler reads it back
                // from the clicked view instead of capturing the loop variable.
                rowBox.setTag(cat);
                rowBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Category cat1 = (Category) view.getTag();
                        if (cat1 != null && mListener != null) mListener.onSideMenuCategoryClick(cat1);
                    }
                });
                categoriesContainer.addView(rowView);
            }

            // Ceiling of size / 2: five WEB categories give 2 rows, then 1 more for the odd one,
            // so 3 rows.
            int two_col_rows_count = two_col_list.size() / 2;
            if (two_col_list.size() % 2 == 1) two_col_rows_count++;

            for (int i = 0; i < two_col_rows_count; i++) {
                int cat1pos = i * 2;
                int cat2pos = i * 2 + 1;

                View rowView = inflater.inflate(R.layout.menu_side_two_col, categoriesContainer, false);
                TextView cat1 = rowView.findViewById(R.id.side_menu_item_two_col_cat_name_1);
                cat1.setText(two_col_list.get(cat1pos).getName());
                cat1.setTag(two_col_list.get(cat1pos));
                cat1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Category cat = (Category) view.getTag();
                        if (cat != null && mListener != null) mListener.onSideMenuCategoryClick(cat);
                    }
                });

                TextView cat2 = rowView.findViewById(R.id.side_menu_item_two_col_cat_name_2);
                // Only the last row of an odd-sized list fails this check; with five items, row 2
                // has cat2pos 5, so its second cell keeps the layout's defaults with no tag or
                // click handler.
                if (cat2pos < two_col_list.size()) {
                    cat2.setText(two_col_list.get(cat2pos).getName());
                    cat2.setTag(two_col_list.get(cat2pos));
                    cat2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Category cat = (Category) view.getTag();
                            if (cat != null && mListener != null)
                                mListener.onSideMenuCategoryClick(cat);
                        }
                    });
                }
                categoriesContainer.addView(rowView);

            }
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; attaching to anything else throws at once
        // instead of failing later on a click.
        if (context instanceof SideMenuFragmentInteractionListener) {
            mListener = (SideMenuFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement SideMenuFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment holds no reference to the detached activity; any callback
        // arriving afterwards is skipped by its null check.
        mListener = null;
    }

    /**
     * Callbacks to the host: category rows call onSideMenuCategoryClick with the row's category,
     * the three icons call the three click methods, the slider calls saveFontSize while it moves
     * and changeHomeLayoutFontSize once on release.
     */
    public interface SideMenuFragmentInteractionListener {
        void onSideMenuCategoryClick(Category category);

        void onBookmarkClick();

        void onSystemSettingClick();

        void onSectionSettingClick();

        void changeHomeLayoutFontSize();

        /**
         * Receives one of 14, 16, 18, 20, 23, 25 or 27, chosen by the slider band in
         * onProgressChanged.
         */
        void saveFontSize(int fontsize);
    }

    // Maps the current font size to a seek bar position
    private void setProgressbarState(SeekBar seekBar) {
        // Each int size up to 27 falls in exactly one range: 14 or less gives 0, 15–16 gives 25,
        // 17–19 gives 50, 20–24 gives 75 and 25–27 gives 100; for example 18 maps to 50.
        if (fontSize <= 14) seekbarProgress = 0;
        if (fontSize > 14 && fontSize <= 16)
            this.seekbarProgress = 25;

        if (fontSize > 16 && fontSize < 20)
            this.seekbarProgress = 50;

        if (fontSize >= 20 && fontSize < 23)
            this.seekbarProgress = 75;

        if (fontSize >= 23 && fontSize < 25)
            this.seekbarProgress = 75;
        // A size above 27 matches no branch, so seekbarProgress keeps its previous value: 0 on
        // first creation, or the last released position when the retained instance rebuilds its
        // view.
        if (fontSize >= 25 && fontSize <= 27)
            this.seekbarProgress = 100;
    }

    private void setFontSizeSeekBarListener() {
        // One listener drives the label: dragging previews and saves a size, touch start refreshes
        // the preview without saving, and release snaps to a step and asks the host to redraw.
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, int progress, boolean fromUser) {
                // Example: progress 20 is at most 25 and above 12, so the label turns 16 and
                // saveFontSize(16) is called.
                if (progress <= 25) {
                    if (progress > 12) {
                        fontSizeLabel.setTextSize(16.0f);
                        if (lang.equals("cn")) {
                            fontSizeLabel.setText(getResources().getString(R.string.can_u_read_this_cn));
                        } else {
                            fontSizeLabel.setText(getResources().getString(R.string.can_u_read_this));
                        }
                        if (mListener != null)
                            mListener.saveFontSize(16);
                    } else {
                        fontSizeLabel.setTextSize(14.0f);
                        if (lang.equals("cn")) {
                            fontSizeLabel.setText(getResources().getString(R.string.can_u_really_read_this_cn));
                        } else {
                            fontSizeLabel.setText(getResources().getString(R.string.can_u_really_read_this));
                        }
                        if (mListener != null)
                            mListener.saveFontSize(14);
                    }
                    Log.e("progress", "=" + progress);

                } else if (progress <= 50) {
                    if (progress > 37) {
                        fontSizeLabel.setTextSize(18.0f);
                        if (lang.equals("cn")) {
                            fontSizeLabel.setText(getResources().getString(R.string.how_about_now_cn));
                        } else {
                            fontSizeLabel.setText(getResources().getString(R.string.how_about_now));
                        }
                        if (mListener != null)
                            mListener.saveFontSize(18);
                    } else {
                        fontSizeLabel.setTextSize(16.0f);
                        if (lang.equals("cn")) {
                            fontSizeLabel.setText(getResources().getString(R.string.can_u_read_this_cn));
                        } else {
                            fontSizeLabel.setText(getResources().getString(R.string.can_u_read_this));
                        }
                        if (mListener != null)
                            mListener.saveFontSize(16);
                    }

                } else if (progress <= 75) {
                    if (progress > 62) {
                        fontSizeLabel.setTextSize(23.0f);
                        if (lang.equals("cn")) {
                            fontSizeLabel.setText(getResources().getString(R.string.are_we_there_yet_cn));
                        } else {
                            fontSizeLabel.setText(getResources().getString(R.string.are_we_there_yet));
                        }
                        if (mListener != null)
                            mListener.saveFontSize(23);
                    } else {
                        fontSizeLabel.setTextSize(20.0f);
                        if (lang.equals("cn")) {
                            fontSizeLabel.setText(getResources().getString(R.string.how_about_now_cn));
                        } else {
                            fontSizeLabel.setText(getResources().getString(R.string.how_about_now));
                        }
                        if (mListener != null)
                            mListener.saveFontSize(20);
                    }
                } else if (progress <= 100) {
                    if (progress > 87) {
                        fontSizeLabel.setTextSize(27.0f);
                        if (lang.equals("cn")) {
                            fontSizeLabel.setText(getResources().getString(R.string.is_this_to_much_cn));
                        } else {
                            fontSizeLabel.setText(getResources().getString(R.string.is_this_to_much));
                        }
                        if (mListener != null)
                            mListener.saveFontSize(27);
                    } else {
                        fontSizeLabel.setTextSize(25.0f);
                        if (lang.equals("cn")) {
                            fontSizeLabel.setText(getResources().getString(R.string.are_we_there_yet_cn));
                        } else {
                            fontSizeLabel.setText(getResources().getString(R.string.are_we_there_yet));
                        }
                        if (mListener != null)
                            mListener.saveFontSize(25);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                if (progress <= 25) {
                    if (progress > 12) {
                        fontSizeLabel.setTextSize(16.0f);
                        if (lang.equals("cn")) {
                            fontSizeLabel.setText(getResources().getString(R.string.can_u_read_this_cn));
                        } else {
                            fontSizeLabel.setText(getResources().getString(R.string.can_u_read_this));
                        }
                    } else {
                        fontSizeLabel.setTextSize(14.0f);
                        if (lang.equals("cn")) {
                            fontSizeLabel.setText(getResources().getString(R.string.can_u_really_read_this_cn));
                        } else {
                            fontSizeLabel.setText(getResources().getString(R.string.can_u_really_read_this));
                        }
                    }
                    Log.e("progress", "=" + progress);
                } else if (progress <= 50) {
                    if (progress > 37) {
                        fontSizeLabel.setTextSize(18.0f);
                        if (lang.equals("cn")) {
                            fontSizeLabel.setText(getResources().getString(R.string.how_about_now_cn));
                        } else {
                            fontSizeLabel.setText(getResources().getString(R.string.how_about_now));
                        }
                    } else {
                        fontSizeLabel.setTextSize(16.0f);
                        if (lang.equals("cn")) {
                            fontSizeLabel.setText(getResources().getString(R.string.can_u_read_this_cn));
                        } else {
                            fontSizeLabel.setText(getResources().getString(R.string.can_u_read_this));
                        }
                    }
                } else if (progress <= 75) {
                    if (progress > 62) {
                        fontSizeLabel.setTextSize(23.0f);
                        if (lang.equals("cn")) {
                            fontSizeLabel.setText(getResources().getString(R.string.are_we_there_yet_cn));
                        } else {
                            fontSizeLabel.setText(getResources().getString(R.string.are_we_there_yet));
                        }
                    } else {
                        fontSizeLabel.setTextSize(20.0f);
                        if (lang.equals("cn")) {
                            fontSizeLabel.setText(getResources().getString(R.string.how_about_now_cn));
                        } else {
                            fontSizeLabel.setText(getResources().getString(R.string.how_about_now));
                        }
                    }
                } else if (progress <= 100) {
                    if (progress > 87) {
                        fontSizeLabel.setTextSize(27.0f);
                        if (lang.equals("cn")) {
                            fontSizeLabel.setText(getResources().getString(R.string.is_this_to_much_cn));
                        } else {
                            fontSizeLabel.setText(getResources().getString(R.string.is_this_to_much));
                        }
                    } else {
                        fontSizeLabel.setTextSize(25.0f);
                        if (lang.equals("cn")) {
                            fontSizeLabel.setText(getResources().getString(R.string.are_we_there_yet_cn));
                        } else {
                            fontSizeLabel.setText(getResources().getString(R.string.are_we_there_yet));
                        }
                    }
                }
            }

            // Snaps the seek bar to a fixed step when released
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Snap targets: 0–12 goes to 0, 13–37 to 25, 38–62 to 50, 63–87 to 75, 88–100 to
                // 100. Each snap that changes the position fires onProgressChanged before the
                // label is reset to the TextSize caption.
                int progress = seekBar.getProgress();
                // Stores the release position before snapping; a later onCreateView overwrites it
                // from fontSize unless fontSize is above 27.
                seekbarProgress = progress;
                Log.e("progress", "=" + progress);
                if (progress <= 25) {
                    if (progress > 12) {
                        fontSizeLabel.setTextSize(16.0f);
                        // Releasing at 20 moves to 25 and onProgressChanged saves 16; releasing at
                        // 25 fires nothing, and the 16 saved during the drag stands.
                        seekBar.setProgress(25);
                        fontSizeLabel.setText(getResources().getString(R.string.TextSize));
                    } else {
                        fontSizeLabel.setTextSize(14.0f);
                        // Passing through 25 makes sure the final setProgress(0) is a real change
                        // and fires onProgressChanged even when released at 0. Releasing at 5
                        // saves 16 then 14, leaving 14.
                        seekBar.setProgress(25);
                        seekBar.setProgress(0);
                        fontSizeLabel.setText(getResources().getString(R.string.TextSize));
                    }
                    Log.e("progress", "=" + progress);
                } else if (progress <= 50) {
                    if (progress > 37) {
                        // Releasing at 45 moves to 50, which lies in the 38–50 band, so
                        // onProgressChanged saves 18 to match this label.
                        seekBar.setProgress(50);
                        fontSizeLabel.setTextSize(18.0f);
                        fontSizeLabel.setText(getResources().getString(R.string.TextSize));
                    } else {
                        // A release from 26 to 37 snaps down to 25, the nearest step, which fires
                        // onProgressChanged and saves 16 as previewed. Dropping at exactly 50
                        // fires nothing, and the size saved during the drag stays.
                        seekBar.setProgress(25);
                        fontSizeLabel.setTextSize(16.0f);
                        fontSizeLabel.setText(getResources().getString(R.string.TextSize));
                    }

                } else if (progress <= 75) {
                    if (progress > 62) {
                        // Releasing at 70 moves to 75, which lies in the 63–75 band, so 23 is
                        // saved to match this label.
                        seekBar.setProgress(75);
                        fontSizeLabel.setTextSize(23.0f);
                        fontSizeLabel.setText(getResources().getString(R.string.TextSize));
                    } else {
                        seekBar.setProgress(50);
                        fontSizeLabel.setTextSize(20.0f);
                        fontSizeLabel.setText(getResources().getString(R.string.TextSize));
                    }
                } else if (progress <= 100) {
                    if (progress > 87) {
                        // Releasing at 95 moves to 100, in the 88–100 band, so 27 is saved to
                        // match this label.
                        seekBar.setProgress(100);
                        fontSizeLabel.setTextSize(27.0f);
                        fontSizeLabel.setText(getResources().getString(R.string.TextSize));
                    } else {
                        seekBar.setProgress(75);
                        fontSizeLabel.setTextSize(25.0f);
                        fontSizeLabel.setText(getResources().getString(R.string.TextSize));
                    }
                }
                // Called after the snap so that the host's last saveFontSize call has already
                // arrived when it is told to redraw; once per release.
                if (mListener != null)
                    mListener.changeHomeLayoutFontSize();

            }
        });
    }
}
