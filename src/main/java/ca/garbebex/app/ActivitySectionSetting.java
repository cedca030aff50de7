package ca.garbebex.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import ca.garbebex.app.adapters.SectionSettingAdapter;
import ca.garbebex.app.classes.MyUtility;
import ca.garbebex.app.models.Category;
import ca.garbebex.app.myApplication.ActivityGeneric;

import java.util.ArrayList;

/**
 * Lets the user switch left-menu categories on and off. The disabled ids are saved on every
 * change, and the caller learns through the result whether anything changed.
 */
public class ActivitySectionSetting extends ActivityGeneric implements SectionSettingAdapter.SectionSettingAdapterInterface {
    public static final String SECTION_SETTING_CHANGED = "SECTION_SETTING_CHANGED";
    private ListView sectionList;
    private SectionSettingAdapter adapter;
    private boolean changed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_section_setting);

        sectionList = findViewById(R.id.section_list);

        // The enabled flags are not saved with the categories, so they are rebuilt from the
        // saved disabled ids.
        ArrayList<String> disabledCateIds = getDisabledCateIds();
        ArrayList<Category> list = sessionManager.getLeftMenuCategoryList();
        for (Category c : list) {
            MyUtility.updateEnableFromSaved(disabledCateIds, c);
        }

        adapter = new SectionSettingAdapter(list, getLayoutInflater(), this);
        sectionList.setAdapter(adapter);
    }

    @Override
    public void onSwitchChanged(Category category, boolean isChecked) {
        if (category == null) return;
        category.setEnabled(isChecked);

        ArrayList<String> disabledCateIds = sessionManager.getDisabledCateIds();
        if (isChecked) {
            disabledCateIds.remove(category.getId());
        } else if (!disabledCateIds.contains(category.getId())) {
            disabledCateIds.add(category.getId());
        }
        sessionManager.setDisabledCateIds(disabledCateIds);
        this.changed = true;
    }

    @Override
    public void onBackPressed() {
        closeWithResult();
    }

    //Close button onClick
    public void closeSectionSetting(View view) {
        closeWithResult();
    }

    // Reports whether any switch changed, so the caller can rebuild its menus
    private void closeWithResult() {
        setResult(RESULT_OK, new Intent().putExtra(SECTION_SETTING_CHANGED, this.changed));
        finish();
    }
}
