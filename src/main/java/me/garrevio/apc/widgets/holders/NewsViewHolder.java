/*
 * Binds one news row of a RecyclerView. Setters write the name, date, logo and photo into the
 * row's child views when these exist, and setNews stores the model that a tap reads. A tap on the
 * main area opens NewsActivity with the item's id, name, date and photo as Intent extras. onClick
 * has a case only for the main area.
 */
package me.garrevio.apc.widgets.holders;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import me.garrevio.apc.R;
import me.garrevio.apc.ui.activities.NewsActivity;
import me.garrevio.apc.widgets.view.News;

public class NewsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Used as Glide's context and as the origin of the NewsActivity Intent.
     */
    private AppCompatActivity activity;
    /**
     * Set by setNews; while it is still null, a main-area tap throws inside the try and is only
     * logged.
     */
    private News news;

    /**
     * With isListener false the row takes no taps; with true, the main and favorite views must
     * exist, since the lookups are not null-checked.
     */
    public NewsViewHolder(View itemView, AppCompatActivity activity, boolean isListener) {
        super(itemView);
        this.activity = activity;
        if (!isListener) return;
        itemView.findViewById(R.id.main).setOnClickListener(this);
        itemView.findViewById(R.id.favorite).setOnClickListener(this);
    }

    public void setNews(News news) {
        this.news = news;
    }

    /**
     * Returns quietly when the layout has no name view, as the other setters do for their views.
     */
    public void setName(String name) {
        TextView tvName = (TextView) itemView.findViewById(R.id.name);
        if (tvName == null) return;
        tvName.setText(name);
    }

    public void setDate(String date) {
        TextView tvDate = (TextView) itemView.findViewById(R.id.date);
        if (tvDate == null) return;
        tvDate.setText(date);
    }

    /**
     * Glide shows the logo placeholder while the URL loads.
     */
    public void setLogo(String url) {
        RoundedImageView logo = (RoundedImageView) itemView.findViewById(R.id.logo);
        if (logo == null) return;

        Glide.with(activity)
                .load(url)
                .placeholder(R.drawable.ic_photo_logo_placeholder)
                .into(logo);
    }

    /**
     * The photo placeholder also serves as the error image, and centerCrop fills the view,
     * cropping the overflow.
     */
    public void setPhoto(String url) {
        ImageView photo = (ImageView) itemView.findViewById(R.id.photo);
        if (photo == null) return;

        Glide.with(activity)
                .load(url)
                .error(R.drawable.ic_placeholder_photo)
                .crossFade()
                .placeholder(R.drawable.ic_placeholder_photo)
                .centerCrop()
                .dontAnimate()
                .into(photo);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.main:
                try {
                    Intent intent = new Intent(activity, NewsActivity.class);
                    intent.putExtra("id", news.getId());
                    intent.putExtra("name", news.getName());
                    intent.putExtra("date", news.getDate());
                    intent.putExtra("photo", news.getPhoto());
                    activity.startActivity(intent);
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                }
                break;
        }
    }
}
