/*
 * Shows one sponsor logo. The factory stores the logo's file name in the arguments, and
 * onViewCreated turns it into an image URL and loads it with Glide into the logo view while a
 * progress wheel is shown. The wheel is hidden from the Glide listener once the image is ready.
 */
package me.garrevio.apc.ui.fragments.login;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pnikosis.materialishprogress.ProgressWheel;

import me.garrevio.apc.R;

public class SponsorLogoFragment extends Fragment {

    private ProgressWheel progress;
    /**
     * Argument key for the logo file name passed to newInstance.
     */
    public static final String LOGO = "logo";

    public static Fragment newInstance(String logo) {
        Fragment fragment = new SponsorLogoFragment();
        Bundle args = new Bundle();
        args.putString(LOGO, logo);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("SetTextI18n")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sponser_logo, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ImageView logo = (ImageView) view.findViewById(R.id.logo);
        progress = (ProgressWheel) view.findViewById(R.id.progress_bar);

        // The file name is appended to the sponsors upload path, and a missing argument falls back
        // to an empty name.
        String url = "http://backend.example/uploads/sponsors/300/" + getArguments().getString(LOGO, "");

        Glide.with(getActivity())
                .load(url)
                .listener(new RequestListener<String, GlideDrawable>() {
                    // Returning false lets Glide carry on with its normal failure handling; the
                    // progress wheel is left untouched here.
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Hides the wheel as soon as the image is available. Returning false still
                        // lets Glide set the image into the view.
                        progress.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(logo);
    }
}
