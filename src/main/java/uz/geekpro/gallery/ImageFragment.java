/*
 * Shows one full-screen page of the photo viewer. The factory stores the photo's original URL in
 * the arguments, and onCreate reads it back and computes a target width. Once the view exists, a
 * background task downloads the bitmap through Glide, scales it to that width and puts it in the
 * zoomable view while a spinner shows. The task is cancelled on pause and rebuilt on resume from
 * the views held by the cancelled task.
 */
package uz.geekpro.gallery;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.concurrent.ExecutionException;

import uz.geekpro.gallery.util.Photo;
import uz.geekpro.gallery.util.ZoomImageView;

public class ImageFragment extends Fragment {

    private static final String URL = "url";
    private String url;
    /**
     * Target bitmap width in pixels, computed once in onCreate.
     */
    private int size;

    /**
     * The current load; it stays null until onViewCreated and is replaced in onResume after a
     * cancel.
     */
    private LoadImageTask task;

    /**
     * Keeps only getOriginal in the arguments, so a fragment the system recreates can read the URL
     * again.
     */
    public static Fragment newInstance(Photo photo) {
        ImageFragment fragment = new ImageFragment();
        Bundle bundle = new Bundle();
        bundle.putString(URL, photo.getOriginal());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getArguments().getString(URL);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Divides the shorter screen side by 0.55. On a 1080×1920 screen that is 1080 / .55 =
        // 1963.6, which truncates to 1963.
        size = (int) (Math.min(metrics.widthPixels, metrics.heightPixels) / .55);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_fuul_screen_photo, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ZoomImageView imageView = view.findViewById(R.id.imageView);
        ProgressWheel progressWheel = view.findViewById(R.id.progress);
        // The thread-pool executor lets several pages load at once instead of queuing on
        // AsyncTask's serial default.
        task = new LoadImageTask(imageView, progressWheel);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onPause() {
        super.onPause();
        // cancel(true) interrupts the worker, so a blocked Glide get ends with an exception caught
        // in doInBackground, and onCancelled runs instead of onPostExecute.
        if (task != null)
            task.cancel(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A load that onPause cancelled starts again.
        if (task != null && task.isCancelled()) {
            task = new LoadImageTask(task.imageView, task.progress);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {

        /**
         * Holds the views so onResume can build a replacement task without looking them up again.
         */
        private ZoomImageView imageView;
        private ProgressWheel progress;

        LoadImageTask(ZoomImageView imageView, ProgressWheel progress) {
            this.imageView = imageView;
            this.progress = progress;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            progress.setVisibility(View.GONE);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                // get() blocks this worker thread until Glide finishes or fails the request;
                // either failure is caught and gives null.
                return Glide.with(getActivity())
                        .load(url)
                        .asBitmap()
                        .into(-1, -1)
                        .get();
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // After a failed load the spinner is hidden and the view stays empty.
            progress.setVisibility(View.GONE);
            if (bitmap == null) return;
            try {
                // An OutOfMemoryError while scaling is caught, and the view stays empty.
                imageView.setImageBitmap(getScaledPhoto(bitmap, size));
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }

        /**
         * Keeps the aspect ratio and rounds the height up: an 800×600 photo scaled to width 1963
         * gets 1963 / 800 × 600 = 1472.25, so the height is 1473. Passing false turns off
         * filtering.
         */
        Bitmap getScaledPhoto(Bitmap photo, int newWidth) throws OutOfMemoryError {
            int newHeight = (int) Math.ceil((newWidth / (float) photo.getWidth()) * photo.getHeight());
            return Bitmap.createScaledBitmap(photo, newWidth, newHeight, false);
        }
    }
}
