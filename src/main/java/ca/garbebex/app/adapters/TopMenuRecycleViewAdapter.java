/*
 * Binds a list of categories to menu rows, drawing the active category in its own color and the
 * rest in a default color, and passes row taps to a TopMenuInterface. At most one category is
 * active at a time: setTopMenuActiveCat clears every category's flag, sets it on the first id
 * match, and rebinds all rows. The adapter writes isActive straight into the Category objects it
 * was given, so the caller's list sees the change.
 */
package ca.garbebex.app.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ca.garbebex.app.R;
import ca.garbebex.app.models.Category;

import java.util.ArrayList;

public class TopMenuRecycleViewAdapter extends RecyclerView.Adapter<TopMenuRecycleViewAdapter.TopMenuViewHolder> {

    ArrayList<Category> categoryList = new ArrayList<Category>();
    private TopMenuInterface topMenuInterface;
    private String activeCatId;

    /**
     * Needs a non-empty list, because the first category becomes active during construction.
     */
    public TopMenuRecycleViewAdapter(ArrayList<Category> categoryList, TopMenuInterface topMenuInterface) {
        this.categoryList = categoryList;
        this.topMenuInterface = topMenuInterface;
        this.activeCatId = categoryList.get(0).getId();
        setTopMenuActiveCat(activeCatId);
    }

    @NonNull
    @Override
    public TopMenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.menu_top_item, parent, false);
        return new TopMenuViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TopMenuViewHolder holder, int position) {
        holder.catName.setText(categoryList.get(position).getName());
        if (categoryList.get(position).isActive() == true) {
            // Category's constructor gives every color a leading "#", the form Color.parseColor
            // reads.
            holder.catName.setTextColor(Color.parseColor(categoryList.get(position).getColor()));
        } else {
            holder.catName.setTextColor(holder.catName.getResources().getColor(R.color.top_menu_item_default));
        }
        // The tag carries this row's category, so the click handler reports the item currently
        // bound, even after the holder is reused for another position.
        holder.container.setTag(categoryList.get(position));
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Category cat = (Category) view.getTag();
                if (cat != null) {
                    if (topMenuInterface != null) {
                        topMenuInterface.onTopMenuItemClick(cat);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }

    /**
     * Returns the index of the first category whose id equals catId ignoring case, or 0 when none
     * matches, in which case no category is left active.
     */
    public int setTopMenuActiveCat(String catId) {
        activeCatId = catId;
        clearActive();
        int position = 0;
        for (int i = 0; i < categoryList.size(); i++) {
            if (categoryList.get(i).getId().equalsIgnoreCase(activeCatId)) {
                categoryList.get(i).setActive(true);
                position = i;
                break;
            }
        }
        // Rebinds every row so both the previously active row and the newly active row repaint.
        this.notifyDataSetChanged();
        return position;
    }

    public void clearActive() {
        for (int i = 0; i < categoryList.size(); i++) {
            categoryList.get(i).setActive(false);
        }
    }

    public interface TopMenuInterface {
        public void onTopMenuItemClick(Category category);
    }


    static class TopMenuViewHolder extends RecyclerView.ViewHolder {
        TextView catName;
        RelativeLayout container;

        public TopMenuViewHolder(@NonNull View itemView) {
            super(itemView);


            catName = itemView.findViewById(R.id.menu_top_cat_name);
            container = itemView.findViewById(R.id.menu_top_item);
        }
    }

}
