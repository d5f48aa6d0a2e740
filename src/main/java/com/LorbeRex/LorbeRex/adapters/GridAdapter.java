/*
 * Binds a list of TwitterEntity items into a RecyclerView where every third position inflates
 * single_grid_layout and the others inflate grid_layout. Each cell shows an image, a description
 * with URLs removed and a creation time. Tapping a cell opens IntegratedPostPageScreen with the
 * trend's title, id and blog data. Binding the last item asks the EntertainmentFragment to load
 * more and shows a progress row in that cell.
 */
package com.LorbeRex.LorbeRex.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.LorbeRex.LorbeRex.EntertainmentFragment;
import com.LorbeRex.LorbeRex.IntegratedPostPageScreen;
import com.LorbeRex.LorbeRex.R;
import com.LorbeRex.LorbeRex.entities.TwitterEntity;
import com.LorbeRex.LorbeRex.utils.UtilFunctions;

import java.util.ArrayList;

public class GridAdapter extends RecyclerView.Adapter<GridAdapter.ViewHolder> {
    private ArrayList<TwitterEntity> collection;
    private EntertainmentFragment listener;
    private Activity activity;

    public GridAdapter(Activity activity, ArrayList<TwitterEntity> collection, EntertainmentFragment listener) {
        this.collection = collection;
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Replaces the list reference and redraws all rows; the caller's list object itself is kept,
     * so later changes to it appear on the next bind.
     */
    public void init(ArrayList<TwitterEntity> collection) {
        this.collection = collection;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        // viewType comes from getItemViewType: 0 for every third position and 1 for all others.
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.single_grid_layout, viewGroup, false);
            return new ViewHolder(view);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.grid_layout, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final TwitterEntity entity = collection.get(position);
        // Image priority is customTrendImage if it starts with "http", otherwise imageLink if it
        // does, otherwise the view is made INVISIBLE so the cell keeps its size.
        if (entity.getCustomTrendImage() != null && entity.getCustomTrendImage().startsWith("http")) {
            holder.iv_trendimage.setVisibility(View.VISIBLE);
            UtilFunctions.getInstance().setImage(holder.iv_trendimage, entity.getCustomTrendImage(), R.drawable.default1);
        } else {
            if (entity.getImageLink() != null && entity.getImageLink().startsWith("http")) {
                holder.iv_trendimage.setVisibility(View.VISIBLE);
                UtilFunctions.getInstance().setImage(holder.iv_trendimage, entity.getImageLink(), R.drawable.default1);
            } else {
                holder.iv_trendimage.setVisibility(View.INVISIBLE);
            }
        }
        // getDescription must not return null here, because trim is called on it directly.
        holder.tv_trenddesc.setText(UtilFunctions.getInstance().removeUrl(entity.getDescription().trim()));
        holder.tv_time.setText(entity.getCreatedAt());
        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler captures the entity at bind time, so it opens whichever item this
                // cell showed when it was last bound.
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


        // Load the next page when the last item is bound
        if (position == collection.size() - 1 && position <= 48) {
            try {
                UtilFunctions.getInstance().addEvent(activity, "user scrolled till " + entity.getTrendName() + " at position " + (position + 1), false, entity.get_id());
                listener.executeAPI(false);
            } catch (Exception e) {

            }
            holder.rl_progress.setVisibility(View.VISIBLE);
        } else {

            holder.rl_progress.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // (position + 1) % 3 == 0 selects positions 2, 5, 8, which get type 0.
        return (position + 1) % 3 == 0 ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return collection.size();
    }

    /**
     * Both layouts must define these view ids, because the lookups are used without null checks
     * when binding.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private View parent;
        private ImageView iv_trendimage;
        private TextView tv_trenddesc;
        private TextView tv_time;
        private RelativeLayout rl_progress;


        public ViewHolder(View view) {
            super(view);
            parent = view;
            iv_trendimage = (ImageView) view.findViewById(R.id.iv_image);
            tv_trenddesc = (TextView) view.findViewById(R.id.tv_description);
            tv_time=(TextView)view.findViewById(R.id.tv_time);
            rl_progress=(RelativeLayout)view.findViewById(R.id.rl_progress);
        }
    }
}
