/*
 * Shows one product's detail picture. The fragment reads a ProductcenterproductsBean from its
 * arguments under "detail", and Glide loads that bean's detail_img into the image view.
 */
package cn.com.dalretix.forland.ProductShow;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.dalretix.forland.Model.ProductcenterproductsBean;
import cn.com.dalretix.forland.R;

import com.bumptech.glide.Glide;

/**
 * 图文详情：产品的详情图 detail_img
 */
public class PICFragment extends Fragment {

    private View rootview;
    private ImageView imageView;
    private ProductcenterproductsBean bean;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.layout_picfragment, container, false);
        // The creator must supply arguments that hold the bean under "detail" before the view is
        // created.
        bean = (ProductcenterproductsBean) this.getArguments().getSerializable("detail");
        imageView = (ImageView) rootview.findViewById(R.id.image);
        // Glide.with(this) ties the load to this fragment's lifecycle, and the loading drawable
        // shows until the picture arrives.
        Glide.with(this).load(bean.detail_img).crossFade().placeholder(R.drawable.loading).into(imageView);
        return rootview;
    }
}
