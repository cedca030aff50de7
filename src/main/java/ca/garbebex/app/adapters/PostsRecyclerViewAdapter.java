/*
 * Renders a mixed feed of Post, FeedLabel and Banner items in a RecyclerView. getItemViewType
 * picks a layout from each item's class, the post's headline flag and style, and the app-wide text
 * size. onCreateViewHolder inflates the matching holder, and onBindViewHolder fills it by holder
 * class. Banner rows show ad views that are created once per banner guid and kept in adViews, so
 * the views outlive holder recycling. The attach and detach callbacks move these views between
 * rows, and a banner whose ad fails to load is removed from the list. Binding the last item asks
 * the listener for more through reachLastItem.
 */
package ca.garbebex.app.adapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ca.garbebex.app.R;
import ca.garbebex.app.models.Banner;
import ca.garbebex.app.models.FeedLabel;
import ca.garbebex.app.models.Post;
import ca.garbebex.app.myApplication.MyApplication;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.ArrayList;
import java.util.HashMap;

public class PostsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds Banner, FeedLabel and Post objects side by side. The casts in onBindViewHolder rely on
     * getItemViewType having mapped each position to the holder class of its item.
     */
    private ArrayList<Object> list = new ArrayList<>();
    /**
     * View type ids shared by getItemViewType and onCreateViewHolder; they only need to differ
     * from one another.
     */
    public static final int TYPE_BANNER = 0;
    public static final int TYPE_LABEL = 1;
    public static final int TYPE_POST_HEADINGS = 2;
    public static final int TYPE_POST_IMG_TOP = 3;
    public static final int TYPE_POST_IMG_RIGHT = 4;
    public static final int TYPE_POST_TEXT_ONLY = 5;

    private PostRecyclerAdapterClickListener myListener;
    private ImageLoader imageLoader;
    /**
     * One ad view per banner guid, kept across binds. A row that scrolls away and back reuses the
     * same view and its loaded ad instead of issuing a new request.
     */
    private HashMap<String, PublisherAdView> adViews;


    public interface PostRecyclerAdapterClickListener {
        void onPostClick(Post bean);
        void reachLastItem();
        /**
         * Supplies a size that every banner offers in addition to its own width and height.
         */
        AdSize getAdSize();
    }

    public PostsRecyclerViewAdapter(ArrayList<Object> list, PostRecyclerAdapterClickListener myListener) {
        this.list = list;
        this.myListener = myListener;
        this.adViews = new HashMap<>();
    }

    public ArrayList<Object> getPostList() {
        return list;
    }

    /**
     * Takes the caller's list itself, so the ad-failure handler later removes banners from this
     * same list.
     */
    public void setPostList(ArrayList<Object> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type not matched below, which includes TYPE_POST_IMG_TOP, falls through to the
        // image-on-top layout.
        if (viewType == TYPE_POST_HEADINGS) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.timeline_item_headline, parent, false);
            return new HeadlineViewHolder(view);
        } else if (viewType == TYPE_POST_TEXT_ONLY) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.timeline_item_text_only, parent, false);
            return new PostTextOnlyViewHolder(view);
        } else if (viewType == TYPE_LABEL) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.timeline_item_label, parent, false);
            return new ViewHolderLabel(view);
        } else if (viewType == TYPE_BANNER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.timeline_item_banner, parent, false);
            return new ViewHolderBanner(view);
        } else if (viewType == TYPE_POST_IMG_RIGHT){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.timeline_item_img_right, parent, false);
            return new PostImgRightViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.timeline_itme_img_top, parent, false);
            return new PostImgTopViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, final int i) {
        if (imageLoader == null) {
            imageLoader = MyApplication.getInstance().getImageLoader();
        }

        // Read on every bind, so a changed app text size takes effect on the next rebind. It
        // drives the title size, the thumbnail chosen by getRequiredThumbnail and, in
        // getItemViewType, the layout.
        final int textSize = MyApplication.TEXT_SIZE;

        // Dispatch goes by holder class rather than by item. A null item leaves the holder showing
        // whatever it was last bound with.
        if (viewHolder instanceof PostTextOnlyViewHolder) {
            final Post post = (Post) list.get(i);
            if (post != null) {
                PostTextOnlyViewHolder holder = (PostTextOnlyViewHolder) viewHolder;
                holder.title.setText(post.getTitle());
                holder.title.setTextSize(textSize);

                // The post rides on the container's tag so the click handler reports the post the
                // recycled holder shows at tap time.
                holder.container.setTag(post);
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Post post = (Post) v.getTag();
                        if (post != null && myListener != null) {
                            myListener.onPostClick(post);
                        }
                    }
                });
            }

        } else if (viewHolder instanceof ViewHolderLabel) {
            ViewHolderLabel viewHolderLabel = (ViewHolderLabel) viewHolder;
            final FeedLabel label = (FeedLabel) list.get(i);
            if (label != null) {
                viewHolderLabel.label.setText(label.getLabel());
            }

        } else if (viewHolder instanceof HeadlineViewHolder) {
            final HeadlineViewHolder holder = (HeadlineViewHolder) viewHolder;
            final Post post = (Post) list.get(i);
            if (post != null) {

                holder.container.setTag(post);
                holder.title.setText(post.getTitle());
                // The headline title keeps its layout's text size; only the thumbnail choice
                // follows textSize.
                holder.image.setImageUrl(post.getRequiredThumbnail(textSize), imageLoader);

                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Post post = (Post) view.getTag();
                        if (post != null && myListener != null) {
                            myListener.onPostClick(post);
                        }
                    }
                });
            }
        } else if (viewHolder instanceof PostImgRightViewHolder) {
            final PostImgRightViewHolder holder = (PostImgRightViewHolder) viewHolder;
            final Post post = (Post) list.get(i);
            if (post != null) {
                holder.title.setText(post.getTitle());
                holder.title.setTextSize(textSize);

                holder.image.setImageUrl(post.getRequiredThumbnail(textSize), imageLoader);

                holder.container.setTag(post);
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Post post = (Post) v.getTag();
                        if (post != null && myListener != null) {
                            myListener.onPostClick(post);
                        }
                    }
                });

                // Sponsored posts show the marker and cap the title at two lines, others get
                // three. Both branches set every value, so a recycled holder carries none over
                // from a previous post.
                if (post.isSponsored()) {
                    holder.title.setLines(2);
                    holder.sponsored.setVisibility(View.VISIBLE);
                } else {
                    holder.title.setLines(3);
                    holder.sponsored.setVisibility(View.GONE);
                }
            }
        } else if (viewHolder instanceof PostImgTopViewHolder) {
            final PostImgTopViewHolder holder = (PostImgTopViewHolder) viewHolder;
            final Post post = (Post) list.get(i);
            if (post != null) {
                // The cast assumes the RecyclerView uses a GridLayoutManager. Margins are set in
                // pixels as left 18, top 15, right 18, bottom 15.
                GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) holder.container.getLayoutParams();

                if (params != null) {
                    if (i/2 == 0) {
                        params.setMargins(18, 15, 18, 15);
                        holder.container.setLayoutParams(params);
                    } else {
                        params.setMargins(18, 15, 18, 15);
                        holder.container.setLayoutParams(params);
                    }
                }

                holder.title.setText(post.getTitle());
                holder.title.setTextSize(textSize);
                holder.image.setImageUrl(post.getRequiredThumbnail(textSize), imageLoader);

                holder.container.setTag(post);
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Post post = (Post) v.getTag();
                        if (post != null && myListener != null) {
                            myListener.onPostClick(post);
                        }
                    }
                });

                if (post.isSponsored()) {
                    holder.title.setLines(2);
                    holder.sponsored_background.setVisibility(View.VISIBLE);
                    holder.sponsored_label.setVisibility(View.VISIBLE);
                } else {
                    holder.title.setLines(3);
                    holder.sponsored_background.setVisibility(View.GONE);
                    holder.sponsored_label.setVisibility(View.GONE);
                }
            }
        } else if (viewHolder instanceof ViewHolderBanner) {

            final ViewHolderBanner holderBanner = (ViewHolderBanner) viewHolder;
            final Banner banner = (Banner) list.get(i);

            // With the SDK switched off the row collapses entirely and no ad view or request is
            // made.
            if (!MyApplication.IS_GOOGLE_SDK_ENABLED) {
                holderBanner.ad_parent.setVisibility(View.GONE);
                holderBanner.container.setVisibility(View.GONE);
            } else {

                Log.e("LineTime Ad", "position " + i);
                // The banner this row shows now; ad callbacks touch the row only while it matches.
                holderBanner.ad_parent.setTag(banner.getGuid());

                // An ad view already created for this banner is reattached in onViewAttachedToWindow
                if (!adViews.containsKey(banner.getGuid())) {
                    holderBanner.container.setVisibility(View.VISIBLE);
                    holderBanner.ad_parent.setVisibility(View.VISIBLE);

                    // Created with the row's context and then kept in adViews beyond this holder's
                    // lifetime.
                    final PublisherAdView mPublisherAdView = new PublisherAdView(holderBanner.container.getContext());
                    // The ad server may fill either size: the listener's shared one or this
                    // banner's own width by height.
                    mPublisherAdView.setAdSizes(myListener.getAdSize(), new AdSize(banner.getWidth(), banner.getHeight()));
                    mPublisherAdView.setAdUnitId(banner.getUnit());

                    PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
                    // Each target adds one custom targeting key with its list of values.
                    if (banner.getBannerTargets().size() > 0 ) {
                        for(int j = 0; j<banner.getBannerTargets().size(); j++) {
                            builder.addCustomTargeting(banner.getBannerTargets().get(j).getKey(), banner.getBannerTargets().get(j).getValues());
                        }
                    }

                    mPublisherAdView.loadAd(builder.build());
                    // Stored right after the request goes out, so later binds of the same guid
                    // skip creation and a second request.
                    adViews.put(banner.getGuid(), mPublisherAdView);

                    // Used only in log lines; for a unit with width 320 and height 50 it reads
                    // "<unit>; w-320; h-50".
                    final String adInfo = banner.getUnit() + "; w-" + banner.getWidth() + "; h-" + banner.getHeight();
                    Log.e("timeline_ad", adInfo);
                    mPublisherAdView.setAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);

                            // The row is collapsed only if it still shows this banner. A holder
                            // rebound to another banner in the meantime is left alone.
                            if (banner.getGuid().equals(holderBanner.ad_parent.getTag())) {
                                holderBanner.ad_parent.setVisibility(View.GONE);
                                holderBanner.container.setVisibility(View.GONE);
                            }

                            // Removes this banner wherever it now stands, then refreshes the
                            // whole feed.
                            list.remove(banner);
                            notifyDataSetChanged();

                            Log.e("lifetime_banner", "onAdFailedToLoad: " + adInfo);
                            // Only these four codes get a named log line; any other code is logged
                            // by the adInfo line alone.
                            if(errorCode == AdRequest.ERROR_CODE_NO_FILL){
                                Log.e("lifetime_banner", "ERROR_CODE_NO_FILL");
                            }
                            if(errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR){
                                Log.e("lifetime_banner", "ERROR_CODE_INTERNAL_ERROR");
                            }
                            if(errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST){
                                Log.e("lifetime_banner", "ERROR_CODE_INVALID_REQUEST");
                            }
                            if(errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR){
                                Log.e("lifetime_banner", "ERROR_CODE_NETWORK_ERROR");
                            }
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            Log.e("lifetime_banner", "loaded success: " + adInfo);

                            // A row rebound to another banner meanwhile keeps that banner's ad;
                            // this one shows when its own row is next attached.
                            if (banner.getGuid().equals(holderBanner.ad_parent.getTag())) {
                                holderBanner.ad_parent.setVisibility(View.VISIBLE);
                                holderBanner.container.setVisibility(View.VISIBLE);
                                holderBanner.ad_parent.removeAllViews();
                                holderBanner.ad_parent.addView(mPublisherAdView);
                            }
                            // Marks the view as loaded for onViewAttachedToWindow. It is set even
                            // when the row has moved on, so the ad still shows when this banner's
                            // row is attached again.
                            mPublisherAdView.setTag("true");


                        }
                    });
                }
            }


        }

        // Fires whenever the last position is bound, including rebinds after notifyDataSetChanged.
        // For example, with 20 items, binding index 19 calls reachLastItem.
        if (list.size() == i + 1) {
            if (myListener != null) {
                myListener.reachLastItem();
            }
        }

    }

    @Override
    public int getItemViewType(int position) {

        // Any item that is not a Banner, FeedLabel or Post also gets the image-on-top type.
        if (list.get(position) instanceof Banner) {
            return TYPE_BANNER;

        } else if (list.get(position) instanceof FeedLabel) {
            return TYPE_LABEL;

        } else if (list.get(position) instanceof Post) {
            Post post = (Post) list.get(position);
            // The headline flag is checked before the style, so a headline never uses the
            // text-only layout.
            if (post.isHeadline()) {
                return TYPE_POST_HEADINGS;
            } else {
                // The match ignores case: "Text_Only" also selects the text-only layout.
                if (post.getStyle().equalsIgnoreCase("text_only")) {
                    return TYPE_POST_TEXT_ONLY;
                } else {
                    // The threshold is strict: a text size of 24 gives image-on-right, while 22 or
                    // below gives image-on-top.
                    if (MyApplication.TEXT_SIZE > 22) {
                        return TYPE_POST_IMG_RIGHT;
                    } else {
                        return TYPE_POST_IMG_TOP;
                    }
                }
            }
        } else {
            return TYPE_POST_IMG_TOP;
        }
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Title and clickable container of the text-only layout.
     */
    public static class PostTextOnlyViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public RelativeLayout container;

        public PostTextOnlyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.timeline_post_text_only_title);
            container = view.findViewById(R.id.timeline_post_text_only_container);
        }
    }

    /**
     * ad_parent holds the ad view and carries the guid tag that ad callbacks compare against.
     * container is the outer row, shown or collapsed together with ad_parent.
     */
    public static class ViewHolderBanner extends RecyclerView.ViewHolder {

        public LinearLayout ad_parent;
        public LinearLayout container;

        public ViewHolderBanner(View view) {
            super(view);
            ad_parent = view.findViewById(R.id.timeline_ad_parent);
            container = view.findViewById(R.id.timeline_banner_container);
        }
    }

    /**
     * Container, title and network image of the headline layout.
     */
    public static class HeadlineViewHolder extends RecyclerView.ViewHolder {

        public ConstraintLayout container;
        public TextView title;
        public NetworkImageView image;

        public HeadlineViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.timeline_post_headline_container);
            title = view.findViewById(R.id.timeline_post_headline_title);
            image = view.findViewById(R.id.timeline_post_headline_img);
        }
    }

    public static class ViewHolderLabel extends RecyclerView.ViewHolder {

        public TextView label;
        public ViewHolderLabel(View view) {
            super(view);
            label = view.findViewById(R.id.timeline_label_txt);
        }
    }

    /**
     * The two sponsored views are toggled together in onBindViewHolder.
     */
    public static class PostImgTopViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout container;
        public TextView title;
        public NetworkImageView image;
        public TextView sponsored_label;
        public TextView sponsored_background;

        public PostImgTopViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.timeline_post_img_top_container);
            title = view.findViewById(R.id.timeline_post_img_top_title);
            image = view.findViewById(R.id.timeline_post_img_top);
            sponsored_label = view.findViewById(R.id.timeline_post_img_top_sponsored_label);
            sponsored_background = view.findViewById(R.id.timeline_post_img_top_sponsored_background);
        }
    }

    /**
     * title_box is looked up but never used in binding.
     */
    public static class PostImgRightViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout container;
        public RelativeLayout title_box;
        public TextView title;
        public NetworkImageView image;
        public TextView sponsored;

        public PostImgRightViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.timeline_post_img_right_container);
            title_box = view.findViewById(R.id.timeline_post_img_right_title_box);
            title = view.findViewById(R.id.timeline_post_img_right_title);
            image = view.findViewById(R.id.timeline_post_img_right);
            sponsored = view.findViewById(R.id.timeline_post_img_right_sponsored);

        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        // Emptying ad_parent frees the shared ad view so another row can host it. The view itself
        // stays in adViews.
        if (holder instanceof ViewHolderBanner) {
            ViewHolderBanner bannerHolder = (ViewHolderBanner) holder;

            bannerHolder.ad_parent.removeAllViews();
            Log.e("LineTime Ad", "Detached from window adapter position " +  holder.getAdapterPosition());
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof ViewHolderBanner) {
            // The banner is found through the holder's current adapter position, so the cast
            // assumes that position still holds a Banner.
            int position = holder.getAdapterPosition();
            Log.e("LineTime Ad", "Attached to window adapter position " +  position);

            Banner banner = (Banner) list.get(position);

            // When no view exists yet for this guid nothing happens here; onBindViewHolder creates
            // one.
            if (adViews.containsKey(banner.getGuid())) {

                ViewHolderBanner bannerHolder = (ViewHolderBanner) holder;

                // An Android view can have only one parent, and addView on a view that already has
                // one throws. The view is therefore detached from whatever row last held it.
                ViewParent parent = adViews.get(banner.getGuid()).getParent();

                if (parent != null && parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(adViews.get(banner.getGuid()));
                }

                String flag = (String) adViews.get(banner.getGuid()).getTag();
                // Only a loaded ad is shown. While it is still loading the row stays collapsed,
                // and onAdLoaded adds the view to the holder it was first bound to while that
                // holder still shows this banner.
                if (flag != null && flag.contains("true")) {
                    bannerHolder.container.setVisibility(View.VISIBLE);
                    bannerHolder.ad_parent.setVisibility(View.VISIBLE);
                    bannerHolder.ad_parent.removeAllViews();
                    bannerHolder.ad_parent.addView(adViews.get(banner.getGuid()));
                    Log.e("LineTime Ad", "loaded true");
                } else {
                    bannerHolder.container.setVisibility(View.GONE);
                    bannerHolder.ad_parent.setVisibility(View.GONE);
                    Log.e("LineTime Ad", "load in processing");
                }
            }
        }

    }
}
