/*
 * Shows one detail picture for a product whose id arrives under the "detail" argument.
 * onCreateView inflates the layout, reads the id, builds cached display options and starts
 * getfcars on the thread pool executor. getfcars fetches and parses the product in the background.
 * Back on the UI thread, it asks the image loader for the product's detail_img and puts the bitmap
 * into the image view. The options are built before the task starts, so they exist when
 * onPostExecute uses them.
 */
package cn.com.dalretix.forland.mall;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.dalretix.forland.CommonControl.HttpPostGet;
import cn.com.dalretix.forland.Model.ProductBean;
import cn.com.dalretix.forland.Parser.CarsParser;
import cn.com.dalretix.forland.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.InputStream;

/**
 * 车详情中的图片
 */

public class CarPicFragment extends Fragment {
    ImageView imageView;
    String imgUrl;
    private View rootView;
    private String productId;
    ProductBean carbean;
    Bitmap bitmap;
    DisplayImageOptions options;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.latout_carpicfragment, container, false);
        // The creator of the fragment must set the arguments; the "detail" key holds the product
        // id used in the request URL.
        productId = getArguments().getString("detail");
        imageView = (ImageView) rootView.findViewById(R.id.carPic);
        ImageLoader.getInstance().displayImage(imgUrl, imageView);
        // The options cache in memory and on disc and decode to RGB_565, which uses two bytes per
        // pixel instead of four.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        new getfcars().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return rootView;
    }

    /**
     * carbean is written in doInBackground and read in onPostExecute, which AsyncTask runs on the
     * UI thread after the background work ends.
     */
    private class getfcars extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            String uriAPI = getString(R.string.url) + "/api/app/mall/product_ext_get?id=" + productId;
            InputStream inputStream = HttpPostGet.PostMan(uriAPI);
            // When no stream comes back, carbean keeps its earlier value and the parse is skipped.
            if (inputStream != null) {
                carbean = CarsParser.getidcar(inputStream);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (carbean != null) {
                // loadImage is not bound to a view, so the listener puts the bitmap into imageView
                // itself once loading completes.
                ImageLoader.getInstance().loadImage(carbean.detail_img, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        imageView.setImageBitmap(loadedImage);
                    }
                });
            }
        }
    }

    /**
     * Downloads imgUrl straight into the bitmap field and shows it on the UI thread if the
     * download returned one.
     */
    private class getImage extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            bitmap = HttpPostGet.getHttpBitmap(imgUrl);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

}
