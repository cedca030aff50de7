package ca.garbebex.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import ca.garbebex.app.R;
import ca.garbebex.app.models.Category;

import java.util.ArrayList;

/**
 * Shows each category as a name with an on/off switch. The list passed in is held by reference, so
 * changes made through getList() show on the next redraw.
 */
public class SectionSettingAdapter extends BaseAdapter {
    private ArrayList<Category> list;
    private LayoutInflater mInflater;
    private SectionSettingAdapterInterface mListener;

    public SectionSettingAdapter(ArrayList<Category> list, LayoutInflater mInflater, SectionSettingAdapterInterface listener) {
        this.list = list;
        this.mListener = listener;
        this.mInflater = mInflater;
    }

    public ArrayList<Category> getList() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Category category = list.get(position);
        // Rows are built only when no view is supplied and an inflater exists. A supplied
        // (recycled) row is bound to this position's category too.
        if (convertView == null && mInflater != null) {
            convertView = mInflater.inflate(R.layout.item_section, parent, false);
        }
        if (convertView != null) {
            TextView section_text = convertView.findViewById(R.id.section_text);
            Switch section_switch = convertView.findViewById(R.id.section_switch);
            section_text.setText(category.getName());
            section_switch.setTag(category);
            // A recycled row's old listener must not hear the state set for this category.
            section_switch.setOnCheckedChangeListener(null);
            if (category.isEnabled()) {
                section_switch.setChecked(true);
            } else {
                section_switch.setChecked(false);
            }
            // The listener is attached after setChecked, so setting the initial state does not
            // fire onSwitchChanged.
            section_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (mListener != null) {
                        // Reports the switch's current state together with the category captured
                        // when this row was last bound.
                        mListener.onSwitchChanged(category, compoundButton.isChecked());
                    }
                }
            });
        }
        return convertView;
    }

    public interface SectionSettingAdapterInterface {
        public void onSwitchChanged(Category category, boolean isChecked);
    }
}
