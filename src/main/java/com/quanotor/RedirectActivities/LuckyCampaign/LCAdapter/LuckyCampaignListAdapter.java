/*
 * Binds a list of string maps, which the caller also holds, into RecyclerView rows whose layout
 * follows a mode fixed at construction. Binding the last position asks the load-more listener for
 * the next page once and raises loading_status. The caller must lower loading_status when that
 * page arrives, or no further page is ever requested. Row taps report the current adapter position
 * and the mode to the click listener.
 */
package com.quanotor.RedirectActivities.LuckyCampaign.LCAdapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanotor.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the campaign list: mode 0 prize campaigns, mode 1 shake records. A null entry is the
 * loading footer. Each row carries on its views the values that a row tap reads back.
 */
public class LuckyCampaignListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * 2 keeps the footer apart from the row types 0 and 1, which reuse the mode value.
     */
    private static final int VIEW_FOOTER = 2;

    Context context;
    /**
     * Kept by reference, not copied, so the caller's changes appear after a notify call; its size,
     * footer included, is the item count.
     */
    ArrayList<HashMap<String, String>> list;
    int mode;
    onCampaignClick clickListener;
    OnLoadMoreListener loadMoreListener;
    // True while a next page is asked for; LuckyCampaignList sets it back.
    public boolean loading_status = false;

    public interface onCampaignClick {
        void onItemClick(View view, int position, int viewType);
    }

    public interface OnLoadMoreListener {
        void ScrollMore();
    }

    public LuckyCampaignListAdapter(Context context, ArrayList<HashMap<String, String>> list, int mode) {
        this.context = context;
        this.list = list;
        this.mode = mode;
    }

    public void onSetItemClickListener(onCampaignClick listener) {
        clickListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // In mode 1 with the list [a, b, null], positions 0 and 1 give type 1 and position 2 gives
        // 2.
        return list.get(position) == null ? VIEW_FOOTER : mode;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type other than 0 and the footer gets the shake-record layout.
        int layout = viewType == VIEW_FOOTER ? R.layout.loading_footer_row
                : viewType == 0 ? R.layout.lucky_campaign_row : R.layout.shake_record_row;
        // An anonymous ViewHolder is enough because each bind looks its views up with
        // findViewById.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        HashMap<String, String> item = list.get(position);
        // A footer entry binds nothing, but it still reaches the load-more check below.
        if (item != null) {
            View row = holder.itemView;
            if (mode == 0) {
                ImageView banner = row.findViewById(R.id.imageView_lucky_campaign_banner);
                // The banner url also serves as the image's content description.
                banner.setContentDescription(item.get("banner"));
                Picasso.get().load(item.get("banner")).fit().centerCrop().into(banner);
                TextView title = row.findViewById(R.id.textView_campaign_title);
                title.setText(item.get("title"));
                // The title keeps the campaign id as its description and delivery_options as its
                // tag.
                title.setContentDescription(item.get("id"));
                title.setTag(item.get("delivery_options"));
                TextView date = row.findViewById(R.id.textView_campaign_date);
                date.setText(item.get("date_start"));
                // The date keeps details as its description and prize_on_off as its tag.
                date.setContentDescription(item.get("details"));
                date.setTag(item.get("prize_on_off"));
                ((TextView) row.findViewById(R.id.textView_current_session)).setText(context.getString(
                        R.string.current_session_with_value, item.get("current_session"), item.get("current_chances")));
                ((TextView) row.findViewById(R.id.textView_next_session)).setText(context.getString(
                        R.string.next_session_with_value, item.get("next_session"), item.get("next_chances")));
            } else {
                TextView title = row.findViewById(R.id.textView_cam_title);
                title.setText(item.get("title"));
                // Shake rows keep only the id, in the title's description.
                title.setContentDescription(item.get("id"));
                ((TextView) row.findViewById(R.id.textView_cam_date)).setText(item.get("date_start"));
                ((TextView) row.findViewById(R.id.textView_total_records)).setText(item.get("total_records"));
            }
            View spinner = row.findViewById(R.id.progressBar_row);
            // The tag includes the position, such as progress_bar_3, so the spinner can be found
            // by tag. It is hidden on every bind because rows are reused.
            spinner.setTag("progress_bar_" + position);
            spinner.setVisibility(View.GONE);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        // The position is read at tap time, so it follows moves made after
                        // binding; it is NO_POSITION (-1) while the row is being removed.
                        clickListener.onItemClick(view, holder.getAdapterPosition(), mode);
                    }
                }
            });
        }
        // Also runs for a footer row, so when the footer is last, binding it is what triggers the
        // request.
        if (position == getItemCount() - 1 && !loading_status && loadMoreListener != null) {
            // Raised before the call, so a rebind that happens inside ScrollMore cannot fire a
            // second request.
            loading_status = true;
            loadMoreListener.ScrollMore();
        }
    }
}
