/*
 * Binds news items to card rows, with hidden items turned into zero-height spacers.
 * getItemViewType maps visibility and position 0 onto four types, and onCreateViewHolder inflates
 * a card or builds a spacer with margins from the card margin dimension. onBindViewHolder then
 * writes the item's name, date and photo into visible cards. Unlike the event card adapter, no
 * favorite state is involved.
 */
package me.garrevio.apc.widgets.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import me.garrevio.apc.R;
import me.garrevio.apc.ui.activities.MainActivity;
import me.garrevio.apc.widgets.holders.NewsViewHolder;
import me.garrevio.apc.widgets.view.News;

public class NewsCardAdapter extends RecyclerView.Adapter<NewsViewHolder> {
    /**
     * Source of the card margin, context for spacer views, and passed to each holder.
     */
    private MainActivity activity;

    private List<News> newsList;

    public NewsCardAdapter(MainActivity activity, List<News> newsList) {
        this.activity = activity;
        this.newsList = newsList;
    }

    @NonNull
    @Override
    public NewsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 cards get the margin on all four sides; type 3 drops the top, leaving spacing to
        // the bottom margin of the card above.
        int margin = activity.getResources().getDimensionPixelSize(R.dimen.card_margin);

        View itemView;
        switch (viewType) {
            case 1:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_card_news, parent, false);
                ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).setMargins(margin, margin, margin, margin);
                return new NewsViewHolder(itemView, activity, true);
            case 2:
                itemView = new View(activity);
                // Zero height and full width, so only the top margin set next takes up space, and
                // a hidden first item still leaves one margin above the first card.
                itemView.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
                ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).setMargins(0, margin, 0, 0);
                return new NewsViewHolder(itemView, activity, false);
            case 3:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_card_news, parent, false);
                ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).setMargins(margin, 0, margin, margin);
                return new NewsViewHolder(itemView, activity, true);
            case 4:
                itemView = new View(activity);
                itemView.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
                // Zero height with no margins, so a hidden item past position 0 takes up no room
                // at all.
                return new NewsViewHolder(itemView, activity, false);
            default:
                itemView = LayoutInflater.from(parent.getContext()).inflate(0, parent, false);
                return new NewsViewHolder(itemView, activity, false);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull NewsViewHolder holder, int position) {
        News news = newsList.get(position);
        // Spacer holders wrap a plain View, so binding stops before any setter.
        if (!news.isVisible()) {
            return;
        }
        holder.setNews(news);
        holder.setName(news.getName());
        holder.setDate(news.getDate());
        holder.setPhoto(news.getPhoto());
    }

    @Override
    public int getItemCount() {
        return newsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A visible item gets type 1 or 3 and a hidden one a spacer. Every later visible position
        // shares type 3, so recycled holders keep the zero top margin.
        if (!newsList.get(position).isVisible()) return position == 0 ? 2 : 4;
        if (position == 0) {
            return 1;
        } else {
            return 3;
        }
    }
}
