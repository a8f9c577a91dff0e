/*
 * Shows a list of Photo objects as a grid of square, rounded thumbnails in a RecyclerView and
 * opens PhotosActivity when one is tapped. onCreateViewHolder builds each cell in code as a
 * FrameLayout holding a SquareImageView with the id R.id.square, and the ViewHolder later finds
 * the image by that id to load the URL from Photo.getSmall through Glide. On a tap, the whole list
 * is turned into a JSON string by JSONConverter and sent with the tapped position, so the next
 * screen can rebuild the same list.
 */
package uz.geekpro.gallery.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

import org.json.JSONArray;

import uz.geekpro.gallery.PhotosActivity;
import uz.geekpro.gallery.R;
import uz.geekpro.gallery.util.JSONConverter;
import uz.geekpro.gallery.util.Photo;
import uz.geekpro.gallery.view.SquareImageView;

public class PhotosAdapter extends RecyclerView.Adapter<PhotosAdapter.ViewHolder> {

    private List<Photo> photos;
    private Context context;

    public PhotosAdapter(Context context, List<Photo> photos) {
        this.context = context;
        this.photos = photos;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same cell layout, so the single view type 0 is enough.
        return 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        FrameLayout frameLayout = new FrameLayout(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // setMargins takes pixels, so this 8-pixel gap does not scale with screen density.
        layoutParams.setMargins(8, 8, 8, 8);

        SquareImageView image = new SquareImageView(context);
        image.setLayoutParams(layoutParams);

        // setPhoto looks the image up by this id; without it the lookup returns null and no
        // thumbnail is loaded.
        image.setId(R.id.square);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                image.setBackgroundResource(R.drawable.ripple_photo);
            } else {
                image.setBackgroundResource(R.drawable.ic_photo_logo_placeholder);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setCornerRadius(6f);
        frameLayout.addView(image);

        return new ViewHolder(frameLayout);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setPhoto(photos.get(position));
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Photo photo;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        public void setPhoto(Photo photo) {
            this.photo = photo;
            setPhoto();
        }

        public void setPhoto() {
            SquareImageView image = itemView.findViewById(R.id.square);
            // Leaves the cell unloaded when it holds no view with R.id.square.
            if (image == null) return;

            Glide.with(context)
                    .load(photo.getSmall())
                    .centerCrop()
                    .error(R.drawable.ic_photo_logo_placeholder)
                    .placeholder(R.drawable.ic_photo_logo_placeholder)
                    .into(image);
        }

        @Override
        public void onClick(View v) {
            JSONArray array = new JSONArray();
            JSONConverter.photosListToJSONArray(photos, array);
            Intent intent = new Intent(context, PhotosActivity.class);
            intent.putExtra("data", array.toString());
            // getAdapterPosition gives the item's current position in the adapter, which matches
            // the tapped photo's index in the serialized array.
            intent.putExtra("position", getAdapterPosition());
            context.startActivity(intent);
        }
    }
}
