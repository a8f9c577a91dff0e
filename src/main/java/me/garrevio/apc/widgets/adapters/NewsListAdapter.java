/*
 * Binds news items to list-style rows, turning hidden items into zero-height spacers. The view
 * type encodes visibility and whether the position is 0. onCreateViewHolder uses it to choose
 * between an inflated row and a spacer and to set margins from the list margin dimension, and
 * onBindViewHolder writes the name, the date and the photo as a logo.
 */
package me.garrevio.apc.widgets.adapters;

import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import me.garrevio.apc.R;
import me.garrevio.apc.widgets.holders.NewsViewHolder;
import me.garrevio.apc.widgets.view.News;

/**
 * News list in which every visible item is a full row. The first row gets a larger top gap.
 */
public class NewsListAdapter extends RecyclerView.Adapter<NewsViewHolder> {
    private AppCompatActivity activity;

    private List<News> newsList;

    public NewsListAdapter(AppCompatActivity activity, List<News> newsList) {
        this.activity = activity;
        this.newsList = newsList;
    }

    @NonNull
    @Override
    public NewsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows use twice this value left and right and one unit below.
        int margin = activity.getResources().getDimensionPixelSize(R.dimen.list_margin);

        View itemView;
        switch (viewType) {
            case 1:
                // The first row gets a doubled top gap. If list_margin were 8 px, a visible first
                // row would sit 16 px down, but a hidden first item's spacer gives only 8 px above
                // the next row, which has no top margin.
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_list_news, parent, false);
                ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).setMargins(
                        margin * 2, margin * 2, margin * 2, margin);
                return new NewsViewHolder(itemView, activity, true);
            case 2:
                itemView = new View(activity);
                itemView.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
                ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).setMargins(0, margin, 0, 0);
                return new NewsViewHolder(itemView, activity, false);
            case 3:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_list_news, parent, false);
                ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).setMargins(margin * 2, 0, margin * 2, margin);
                return new NewsViewHolder(itemView, activity, true);
            case 4:
                itemView = new View(activity);
                // No margins, so a hidden later item adds no space between its neighbours.
                itemView.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
                return new NewsViewHolder(itemView, activity, false);
            default:
                itemView = LayoutInflater.from(parent.getContext()).inflate(0, parent, false);
                return new NewsViewHolder(itemView, activity, false);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull NewsViewHolder holder, int position) {
        News news = newsList.get(position);
        // Hidden items hold spacer holders, so no setter runs for them.
        if (!news.isVisible()) {
            return;
        }
        holder.setNews(news);
        holder.setName(news.getName());
        holder.setDate(news.getDate());
        holder.setLogo(news.getPhoto());
    }

    @Override
    public int getItemCount() {
        return newsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, [visible, hidden, visible] gives 1, 4, 3.
        if (!newsList.get(position).isVisible()) return position == 0 ? 2 : 4;
        if (position == 0) {
            return 1;
        } else {
            return 3;
        }
    }
}
