package cn.com.dalretix.forland.News;

import android.content.Context;

import cn.com.dalretix.forland.Model.NewsBean;

import java.util.ArrayList;

/**
 * NewsAdapter's rows with no cap on the count (NewsAdapter shows at most 3). The list is held by
 * reference, so NewsListActivity fills it and calls notifyDataSetChanged.
 */
public class NewsListAdapter extends NewsAdapter {

	public NewsListAdapter(Context ctx, ArrayList<NewsBean> list) {
		super(ctx, list);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
