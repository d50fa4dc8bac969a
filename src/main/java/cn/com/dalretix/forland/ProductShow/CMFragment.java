/*
 * Lists the attributes of the product passed under the "detail" argument by feeding its propsa
 * list to a propsAdapter inside a ScrollListView.
 */
package cn.com.dalretix.forland.ProductShow;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.dalretix.forland.CommonView.ScrollListView;
import cn.com.dalretix.forland.Model.Bind_propsBean;
import cn.com.dalretix.forland.Model.ProductcenterproductsBean;
import cn.com.dalretix.forland.R;

import java.util.ArrayList;

/**
 * 商品属性
 */
public class CMFragment extends Fragment{

    private View rootview;
    private propsAdapter adapter;
    private ScrollListView listView;
    private ArrayList<Bind_propsBean> beans;
    private ProductcenterproductsBean bean;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getActivity() != null) {
            rootview = inflater.inflate(R.layout.layout_commodityattributefagment, container, false);
        }
        // The host must set arguments holding a "detail" bean before this view is created, as
        // ProductDetailActivity does.
        bean = (ProductcenterproductsBean) this.getArguments().getSerializable("detail");
        // The empty-state view is hidden every time, whatever the attribute list holds.
        rootview.findViewById(R.id.nolist).setVisibility(View.GONE);
        listView = (ScrollListView) rootview.findViewById(R.id.listview);
        adapter = new propsAdapter(getActivity(),bean.propsa);
        listView.setAdapter(adapter);
        listView.setFocusable(false);
        return rootview;
    }
}
