/*
 * Shows bookmarked posts in a RecyclerView, each row with a title, an optional network thumbnail
 * and a delete button. The adapter holds the caller's list and an editable flag. setList and
 * setEditable change them and rebind every row. On each bind a row is wired one of two ways: in
 * editable mode a tap on the delete button reports the post through onItemDeleteBtnClick,
 * otherwise a tap on the row reports it through onItemClick. Thumbnails load through the
 * application's shared Volley ImageLoader.
 */
package ca.garbebex.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import ca.garbebex.app.R;
import ca.garbebex.app.models.Post;
import ca.garbebex.app.myApplication.MyApplication;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

public class BookmarkListAdapter extends RecyclerView.Adapter<BookmarkListAdapter.ViewHolder> {

    /**
     * Fetched from the application singleton on the first bind and reused for every later row.
     */
    private ImageLoader imageLoader;

    private ArrayList<Post> list = new ArrayList<>();
    /**
     * Chooses between delete mode and open mode for every row; the constructor always starts in
     * open mode.
     */
    private boolean editable = false;
    private OnItemClickListener listener = null;

    /**
     * Receives the bound Post for either a row tap or a delete tap, never both for the same bind.
     */
    public interface OnItemClickListener {
        void onItemClick(Post post);
        void onItemDeleteBtnClick(Post post);
    }

    public BookmarkListAdapter(ArrayList<Post> list, OnItemClickListener listener) {
        this.list = list;
        this.listener = listener;
        editable = false;
    }

    /**
     * Keeps the given list itself rather than a copy, so later changes to it show only after
     * another notify call.
     */
    public void setList(ArrayList<Post> list, boolean editable) {
        this.list = list;
        this.editable = editable;
        notifyDataSetChanged();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        notifyDataSetChanged();
    }

    /**
     * Returns the same list instance the adapter reads from, so edits made through it change what
     * is displayed.
     */
    public ArrayList<Post> getList() {
        return list;
    }

    @NonNull
    @Override
    public BookmarkListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_bookmark, viewGroup, false);
        return new BookmarkListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BookmarkListAdapter.ViewHolder viewHolder, int i) {
        final Post post = list.get(i);

        if (imageLoader == null) {
            imageLoader = MyApplication.getInstance().getImageLoader();
        }

        viewHolder.title.setText(post.getTitle());

        // Only a thumbnail starting with "http" is loaded. Any other value hides the image with
        // INVISIBLE, which keeps its space in the row so titles stay aligned.
        if (post.getThumbnail().startsWith("http")) {
            viewHolder.image.setVisibility(View.VISIBLE);
            viewHolder.image.setImageUrl(post.getThumbnail(), imageLoader);
        } else {
            viewHolder.image.setVisibility(View.INVISIBLE);
        }

        // The post travels on the view's tag so the shared click handler reads whichever post the
        // recycled holder shows now.
        viewHolder.deleteBtn.setTag(post);

        if (editable) {
            viewHolder.deleteBtn.setVisibility(View.VISIBLE);
            viewHolder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Post post = (Post) v.getTag();
                    if (post != null && listener != null) {
                        listener.onItemDeleteBtnClick(post);
                    }
                }
            });
            // A recycled holder may still carry a row listener from an earlier open-mode bind;
            // clearing it stops row taps in delete mode.
            viewHolder.container.setOnClickListener(null);

        } else {
            // GONE drops the delete button from the layout, so any listener left on it from an
            // earlier editable bind cannot be reached.
            viewHolder.deleteBtn.setVisibility(View.GONE);
            viewHolder.container.setTag(post);
            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Post post = (Post) v.getTag();
                    if (post != null && listener != null) {
                        listener.onItemClick(post);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public NetworkImageView image;
        public ConstraintLayout container;
        public ImageView deleteBtn;

        public ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.item_bookmark_title);
            image = view.findViewById(R.id.item_bookmark_image);
            container = view.findViewById(R.id.item_bookmark_box);
            deleteBtn = view.findViewById(R.id.bookmark_delete_btn);
        }
    }
}
