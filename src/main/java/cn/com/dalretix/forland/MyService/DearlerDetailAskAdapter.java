/*
 * Marks each dealer as chosen exactly when the enquiry's dealer_id contains its id, overwriting
 * any chioce flag already in the shared list. When selected is false or dealer_id is null, the
 * flags are left as they are.
 */
package cn.com.dalretix.forland.MyService;

import android.content.Context;

import cn.com.dalretix.forland.Model.DealerBean;
import cn.com.dalretix.forland.Model.ProductEnquiryBean;
import cn.com.dalretix.forland.ProductShow.DearlerAskAdapter;

import java.util.ArrayList;

/**
 * 询底价详情的经销商，行和勾选同 DearlerAskAdapter。selected 为 true 时，询价单 dealer_id 里的经销商
 * 一开始就是勾选的（页面已经把它们记下了，所以这里不再报告；预选不会触发监听）。
 */
public class DearlerDetailAskAdapter extends DearlerAskAdapter {

    public DearlerDetailAskAdapter(Context context, ArrayList<DealerBean> list, ProductEnquiryBean bean, boolean selected) {
        super(context, list);
        if (selected && bean.dealer_id != null) {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).chioce = bean.dealer_id.contains(list.get(i).id);
            }
        }
    }
}
