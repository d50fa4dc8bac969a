/*
 * Inflates the screen whose sq button opens Micro_brokenAddUserActivity to start a new
 * application.
 */
package cn.com.dalretix.forland.Micro_broker;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.com.dalretix.forland.R;

public class MicroBrokenNoFragment extends Fragment{

    private View rootView;//缓存Fragment view
    private LinearLayout sq;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no host activity, returns the view from the last inflation, or null if there was
        // none.
        if (getActivity() == null) {
            return rootView;
        }
        // Otherwise a fresh view is inflated on every call, and rootView only caches the latest
        // one.
        rootView = inflater.inflate(R.layout.activity_micro_broken_no, container, false);
        //通过ID找到跳转到申请界面button,进行相关的跳转,
        sq = (LinearLayout) rootView.findViewById(R.id.sq);
        sq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without a result request, so the add screen sends nothing back here.
                Intent intent = new Intent(getActivity(),Micro_brokenAddUserActivity.class);
                startActivity(intent);
            }
        });
        return rootView;
    }
}
