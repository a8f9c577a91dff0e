/*
 * Supplies images for Html-rendered text: getDrawable returns an empty placeholder at once and
 * starts an AsyncTask that loads the image through Picasso. When the load finishes, the bitmap is
 * scaled to at most four fifths of the screen width, placed inside the placeholder and given its
 * bounds. The TextView's text is then set again so it redraws with the image. The placeholder
 * object is the only state shared between the returned value and the task.
 */
package me.garrevio.apc.util;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class PicassoImageGetter implements Html.ImageGetter {

    private final TextView textView;
    private final Picasso picasso;
    /**
     * Used on the UI thread for the screen width and to build the BitmapDrawable.
     */
    private Resources resources;

    public PicassoImageGetter(TextView target, Resources resources, Picasso picasso) {
        this.textView = target;
        this.resources = resources;
        this.picasso = picasso;
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public Drawable getDrawable(final String source) {
        // This object goes back to Html straight away and draws nothing until the task sets its
        // inner drawable.
        final BitmapDrawablePlaceHolder result = new BitmapDrawablePlaceHolder();

        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                try {
                    // Picasso's get blocks until the image is ready, which is why it runs in
                    // doInBackground. Any failure gives a null bitmap.
                    return picasso.load(source).get();
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                try {

                    // The width is read in pixels from the current display metrics each time an
                    // image arrives.
                    int width = resources.getDisplayMetrics().widthPixels; //screen width;

                    BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
                    float imageWidth = drawable.getIntrinsicWidth();
                    float imageHeight = drawable.getIntrinsicHeight();

                    float aspectRatio = imageWidth / imageHeight;

                    // Scale wide images down to 4/5 of the screen width, keeping the aspect ratio
                    if (drawable.getIntrinsicWidth() > width / 5 * 4) {
                        // Integer division happens before multiplying, so a 1080-pixel screen
                        // gives 1080/5*4 = 864. A 1200x600 image, with aspect ratio 2, becomes
                        // 864x432, and an image 864 pixels wide or narrower keeps its own size.
                        imageWidth = width / 5 * 4;
                        imageHeight = imageWidth / aspectRatio;
                    }

                    drawable.setBounds(0, 0, (int) imageWidth, (int) imageHeight);
                    result.setDrawable(drawable);
                    // The placeholder gets the same bounds as the inner drawable, so the text
                    // layout reserves space for the loaded image.
                    result.setBounds(0, 0, (int) imageWidth, (int) imageHeight);

                    //Re-set the text to force the TextView to redraw itself so that the
                    //image shows up
                    textView.setText(textView.getText());
                } catch (Exception e){
                    // Any exception during scaling or redraw is printed, and the placeholder is
                    // left as it was.
                    e.printStackTrace();
                }
            }
        }.execute();

        return result;
    }

    /**
     * Draws the wrapped drawable when one is set and nothing before that, so its bounds alone set
     * the size the text layout uses.
     */
    static class BitmapDrawablePlaceHolder extends BitmapDrawable {
        protected Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }

        public void setDrawable(Drawable drawable) {
            this.drawable = drawable;
        }
    }
}
