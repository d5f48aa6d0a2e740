/*
 * Binds TwitterEntity items into a RecyclerView of nuzz_layout1 cards. Each card shows an optional
 * image, a description with URLs removed, an article snippet, a favourite count, a time and up to
 * three avatar images. The snippet comes from the entity's blog description, or failing that from
 * the first attached tweet's description. Tapping a card opens IntegratedPostPageScreen, tapping
 * the share icon builds a ScreenshotDialog for that item, and binding the last item asks the
 * NuzzFragment for more data.
 */
package com.LorbeRex.LorbeRex.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.LorbeRex.LorbeRex.IntegratedPostPageScreen;
import com.LorbeRex.LorbeRex.NuzzFragment;
import com.LorbeRex.LorbeRex.R;
import com.LorbeRex.LorbeRex.dialogs.ScreenshotDialog;
import com.LorbeRex.LorbeRex.entities.PostPageEntity;
import com.LorbeRex.LorbeRex.entities.TwitterEntity;
import com.LorbeRex.LorbeRex.utils.UtilFunctions;

import java.util.ArrayList;

public class NuzzeAdapter extends RecyclerView.Adapter<NuzzeAdapter.ViewHolder> {
    private ArrayList<TwitterEntity> collection;
    private NuzzFragment listener;
    private Activity activity;

    public NuzzeAdapter(Activity activity, ArrayList<TwitterEntity> collection, NuzzFragment listener) {
        this.collection = collection;
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Swaps in a new list reference and redraws every row.
     */
    public void init(ArrayList<TwitterEntity> collection) {
        this.collection = collection;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
            // One layout serves every position, so viewType is ignored.
            View view = LayoutInflater.from(context).inflate(R.layout.nuzz_layout1, viewGroup, false);
            return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final TwitterEntity entity = collection.get(position);
        // Without an http image link the image is GONE and its space collapses, whereas
        // GridAdapter keeps it INVISIBLE.
        if (entity.getImageLink() != null && entity.getImageLink().startsWith("http")) {
            holder.iv_trendimage.setVisibility(View.VISIBLE);
            UtilFunctions.getInstance().setImage(holder.iv_trendimage, entity.getImageLink(), R.drawable.default1);
        } else {
            holder.iv_trendimage.setVisibility(View.GONE);
        }
        holder.tv_trenddesc.setText(UtilFunctions.getInstance().removeUrl(entity.getDescription().trim()));
        holder.tv_article.setVisibility(View.VISIBLE);
        // With a non-empty blog description, the snippet gets "..." appended and all three avatars
        // load the same blog image. Otherwise the snippet is hidden and the avatars reset to
        // default1, so a recycled card keeps no earlier picture.
        if(entity.getBlogData()==null || TextUtils.isEmpty(entity.getBlogData().getBlogDescription())){
            holder.tv_article.setVisibility(View.GONE);
            holder.iv_user1.setImageResource(R.drawable.default1);
            holder.iv_user2.setImageResource(R.drawable.default1);
            holder.iv_user3.setImageResource(R.drawable.default1);
        }else {
            holder.tv_article.setText(entity.getBlogData().getBlogDescription().trim()+"...");
            UtilFunctions.getInstance().setImage(holder.iv_user1,entity.getBlogData().getBlogImage(),R.drawable.default1);
            UtilFunctions.getInstance().setImage(holder.iv_user2,entity.getBlogData().getBlogImage(),R.drawable.default1);
            UtilFunctions.getInstance().setImage(holder.iv_user3,entity.getBlogData().getBlogImage(),R.drawable.default1);
        }
        holder.tv_usercount.setText(entity.getFavouriteCount());
        holder.tv_time.setText(entity.getCreatedAt());
        // All avatars are hidden after the blog branch set their images. The tweet block below
        // reveals only as many slots as there are tweets, so with no tweets none appear even when
        // blog images were loaded.
        holder.iv_user1.setVisibility(View.INVISIBLE);
        holder.iv_user2.setVisibility(View.INVISIBLE);
        holder.iv_user3.setVisibility(View.INVISIBLE);

        // Show avatars of up to the first three tweets
        if(entity.getTweets()!=null && entity.getTweets().size()>0){
            PostPageEntity en=entity.getTweets().get(0);
            // The first tweet fills the snippet only if the blog branch left it hidden; that
            // tweet's description must not be null, since trim is called on it.
            if(holder.tv_article.getVisibility()== View.GONE && en!=null){
                holder.tv_article.setText(UtilFunctions.getInstance().removeUrl(en.getDescription().trim()));
                holder.tv_article.setVisibility(View.VISIBLE);
            }
            holder.iv_user1.setVisibility(View.VISIBLE);
            // Twitter and Facebook tweets supply the avatar through getImageLink, and any other
            // type through getProfilePicture; getType must not be null for a non-null tweet.
            if (en!=null && (en.getType().equals("Twitter") || en.getType().equals("Facebook"))) {
                UtilFunctions.getInstance().setImage(holder.iv_user1, en.getImageLink(), R.drawable.default1);
            }else if(en!=null)
                UtilFunctions.getInstance().setImage(holder.iv_user1, en.getProfilePicture(), R.drawable.default1);
            // Example: with 2 tweets, slots 1 and 2 become visible and slot 3 stays INVISIBLE.
            if(entity.getTweets().size()>1) {
                holder.iv_user2.setVisibility(View.VISIBLE);
                en=entity.getTweets().get(1);
                if (en!=null && (en.getType().equals("Twitter") || en.getType().equals("Facebook"))) {
                    UtilFunctions.getInstance().setImage(holder.iv_user2, en.getImageLink(), R.drawable.default1);
                }else if(en!=null)
                    UtilFunctions.getInstance().setImage(holder.iv_user2, en.getProfilePicture(), R.drawable.default1);
            }
            if(entity.getTweets().size()>2) {
                holder.iv_user3.setVisibility(View.VISIBLE);
                en=entity.getTweets().get(2);
                if (en!=null && (en.getType().equals("Twitter") || en.getType().equals("Facebook"))) {
                    UtilFunctions.getInstance().setImage(holder.iv_user3, en.getImageLink(), R.drawable.default1);
                }else if(en!=null)
                    UtilFunctions.getInstance().setImage(holder.iv_user3, en.getProfilePicture(), R.drawable.default1);
            }
        }

        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, IntegratedPostPageScreen.class);
                intent.putExtra("title", entity.getTrendName());
                intent.putExtra("id", entity.get_id());
                intent.putExtra("BlogData",entity.getBlogData());
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
                UtilFunctions.getInstance().trackEvent(activity, "User Entered in Post Screen");
                UtilFunctions.getInstance().addEvent(activity, "user opened a trend named " + entity.getTrendName(), false, entity.get_id());
            }
        });
        holder.iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // The dialog is built from collection.get(position) at click time, using the
                    // position captured when the row was bound; any exception is only logged.
                    new ScreenshotDialog(activity,collection.get(position),"nuzz_integrated");
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

        // Load the next page when the last item is bound
        if (position == collection.size() - 1 && position <= 46) {
            try {
                UtilFunctions.getInstance().addEvent(activity, "user scrolled till " + entity.getTrendName() + " at position " + (position + 1), false, entity.get_id());
                listener.executeAPI(false);
            } catch (Exception e) {

            }
            // The progress row shows in the last cell whenever the load branch was taken, even if
            // the call inside it threw.
            holder.rl_progress.setVisibility(View.VISIBLE);
        } else {

            holder.rl_progress.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return collection.size();
    }

    /**
     * Looks up every subview once per inflated card, so binding needs no findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private View parent;
        private ImageView iv_trendimage,iv_user1,iv_user2,iv_user3,iv_share;
        private TextView tv_trenddesc,tv_article,tv_usercount,tv_time;
        private RelativeLayout rl_progress;


        public ViewHolder(View view) {
            super(view);
            parent = view;
            iv_trendimage=(ImageView)view.findViewById(R.id.iv_image);
            iv_user1=(ImageView)view.findViewById(R.id.iv_user1);
            iv_user2=(ImageView)view.findViewById(R.id.iv_user2);
            iv_user3=(ImageView)view.findViewById(R.id.iv_user3);
            iv_share=(ImageView)view.findViewById(R.id.iv_share);
            tv_article=(TextView)view.findViewById(R.id.tv_article);
            tv_trenddesc=(TextView)view.findViewById(R.id.tv_description);
            tv_usercount=(TextView)view.findViewById(R.id.tv_usercount);
            tv_time=(TextView)view.findViewById(R.id.tv_time);
            rl_progress=(RelativeLayout)view.findViewById(R.id.rl_progress);
        }
    }
}
