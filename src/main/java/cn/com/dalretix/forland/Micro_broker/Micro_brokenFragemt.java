/*
 * Shows the broker home screen as a fragment: a bean passed in the arguments under "mk" decides
 * which action rows are visible and where the first row leads. Each row either opens another
 * screen or shares the bean's share_url to the WeChat timeline. onCreateView must run its steps in
 * this order: findbyid needs the inflated rootView, and GetView needs both the views and the bean.
 * The Token read from preferences is used only by the background task getUrlbean, which overwrites
 * the bean field when it runs.
 */
package cn.com.dalretix.forland.Micro_broker;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dalretix.forland.CommonControl.HttpPostGet;
import cn.com.dalretix.forland.CommonControl.Util;
import cn.com.dalretix.forland.Model.Micro_brokerBean;
import cn.com.dalretix.forland.Parser.Micro_brokerParser;
import cn.com.dalretix.forland.R;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.InputStream;

public class Micro_brokenFragemt extends Fragment {
    private View rootView;
    LinearLayout weiwei,guanli,share,yongjin,money;
    private LinearLayout more;
    private TextView title;
    private ImageView back;
    private SharedPreferences UserToken;
    private String Token;
    private Micro_brokerBean micro_brokerBean;
    private IWXAPI api;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without an attached activity nothing is inflated and null is returned, so the fragment
        // shows no view.
        if (getActivity() != null) {
            rootView = inflater.inflate(R.layout.activity_micro_broken, container, false);
             // The caller must supply an arguments Bundle holding a Serializable Micro_brokerBean
             // under "mk"; GetView and the click handler read its status without a null check.
             micro_brokerBean = (Micro_brokerBean) getArguments().getSerializable("mk");
            findbyid();
            api = WXAPIFactory.createWXAPI(getActivity(), getString(R.string.weike));
            UserToken = getActivity().getSharedPreferences("UserToken", Context.MODE_PRIVATE);
            // When no token has been stored, the string "Yes" is used in its place.
            Token = UserToken.getString("Token", "Yes");
            GetView();
        }
        return rootView;
    }

    private void GetView() {
        weiwei.setOnClickListener(new Myclick());
        share.setOnClickListener(new Myclick());
        guanli.setOnClickListener(new Myclick());
        yongjin.setOnClickListener(new Myclick());
        money.setOnClickListener(new Myclick());
        more.setOnClickListener(new Myclick());
        // Only status 2 shows the five management rows; any other status hides them and leaves
        // weiwei as the only visible row. INVISIBLE keeps their layout space, so the screen does
        // not reflow.
        if(micro_brokerBean.status==2)
        {
            share.setVisibility(View.VISIBLE);
            yongjin.setVisibility(View.VISIBLE);
            money.setVisibility(View.VISIBLE);
            more.setVisibility(View.VISIBLE);
            guanli.setVisibility(View.VISIBLE);
        }else
        {
            share.setVisibility(View.INVISIBLE);
            yongjin.setVisibility(View.INVISIBLE);
            money.setVisibility(View.INVISIBLE);
            more.setVisibility(View.INVISIBLE);
            guanli.setVisibility(View.INVISIBLE);
        }
    }

    private void findbyid() {
        weiwei = (LinearLayout) rootView.findViewById(R.id.weiwei);
        guanli=(LinearLayout)rootView.findViewById(R.id.guanli);
        share = (LinearLayout) rootView.findViewById(R.id.share);
        yongjin = (LinearLayout) rootView.findViewById(R.id.yongjin);
        money = (LinearLayout) rootView.findViewById(R.id.money);
        more = (LinearLayout) rootView.findViewById(R.id.more);
    }

    /**
     * Builds a web-page share: the page URL, a fixed title and the app logo as thumbnail bytes go
     * into one message. WXSceneTimeline sends it to the timeline rather than to a single chat.
     */
    private void getWXf(String url) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "欢迎进入时代商城选车购车";
         Bitmap image = BitmapFactory.decodeResource(getResources(), R.mipmap.logo);
        msg.thumbData=Util.bmpToByteArray(image, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id only needs to differ between requests; see buildTransaction.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }


    private class Myclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.weiwei:
                    // Status 1 or 4 opens MicroBrokenIngActivity; every other status, including 2,
                    // opens Micro_brokerUserActivity.
                    if(micro_brokerBean.status==1||micro_brokerBean.status==4)
                    {
                        startActivity(new Intent(getActivity(), MicroBrokenIngActivity.class));
                    }else
                    {
                        startActivity(new Intent(getActivity(), Micro_brokerUserActivity.class));
                    }
                    break;
                case R.id.guanli:
                    startActivity(new Intent(getActivity(), ShiJiaGuanliActivity.class));
                    break;
                case R.id.share:
                    // Shares the link carried by the bean that was passed in the arguments, not
                    // one fetched here.
                    getWXf(micro_brokerBean.share_url);
                    break;
                case R.id.yongjin:
                    startActivity(new Intent(getActivity(), Micro_brokenmoneyActivity.class));
                    break;
                case R.id.money:
                    startActivity(new Intent(getActivity(), Micro_brokenOrderActivity.class));
                        break;
                case R.id.more:
                    startActivity(new Intent(getActivity(), CommissionRateActivity.class));
                    break;
            }
        }
    }
    /**
     * Appends the current time in milliseconds to the type, e.g. "webpage" at 1234 ms gives
     * "webpage1234"; a null type yields just the digits.
     */
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
    /**
     * Posts the token to the micro_broker_get endpoint on a background thread and replaces
     * micro_brokerBean with the parsed result; a null stream leaves the old bean in place.
     * onPostExecute adds nothing beyond the base call.
     */
    private class getUrlbean extends AsyncTask<Void ,Void ,Void> {

        @Override
        protected Void doInBackground(Void... params) {
            String uriAPI = getString(R.string.url) + "/api/app/mall/micro_broker_get";
            InputStream inputStream = HttpPostGet.PostUser(uriAPI, Token);
            if (inputStream != null) {
                micro_brokerBean =  Micro_brokerParser.getbean(inputStream);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

        }
    }
}
