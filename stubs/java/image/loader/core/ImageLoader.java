// Stand-in for the image loader library (not served by the registries here): fetches the URL off the
// UI thread and sets the bitmap; when the fetch fails, the view keeps its placeholder.
package image.loader.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class ImageLoader {
    private String url;

    public static ImageLoader with(Context context) {
        return new ImageLoader();
    }

    public ImageLoader load(String url) {
        this.url = url;
        return this;
    }

    public void into(final ImageView view) {
        Log.i("ImageLoader", "load " + url);
        Thread fetch = new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap != null) {
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                view.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.w("ImageLoader", "keeps the placeholder: " + e);
                }
            }
        });
        fetch.setDaemon(true);
        fetch.start();
    }
}
