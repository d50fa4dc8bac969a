/*
 * Binds a list of test-drive appointments to rows showing the product, dealer, status text,
 * appointment time, creation time and one action label. The status number both indexes the status
 * text array and selects what the label does: status 1 asks for confirmation and posts a cancel
 * request, and statuses 2 and 4 open CommentForDrivingActivity with the row's bean. A successful
 * cancel posts UpdataEvent "updata", which the fragment uses to reload the list and build a fresh
 * adapter. Timestamps arrive in seconds and are scaled to milliseconds before formatting in the
 * device time zone.
 */
package cn.com.dalretix.forland.MyService;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dalretix.forland.Model.DrivingTestBean;
import cn.com.dalretix.forland.Model.UpdataEvent;
import cn.com.dalretix.forland.R;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class DrivingTestAdapter extends BaseAdapter {
    private ArrayList<DrivingTestBean> list;
    private LayoutInflater inflater;
    private Context context;
    private String Token;
    /**
     * Slot 0 is empty so that status values 1 through 5 index their labels directly.
     */
    private String[]status = {"","申请中","经销商已确认","经销商已取消","总部已确认","总部已取消"};
    public DrivingTestAdapter(Context context,
                              ArrayList<DrivingTestBean> list, String Token) {
        // With a null context no field is set; list stays null, so getCount reports 0 and getView
        // is never reached.
        if (context != null) {
            this.inflater = LayoutInflater.from(context);
            this.list = list;
            this.context = context;
            this.Token = Token;
        }
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list rather than failing.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids are not stable across reloads.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final DrivingTestBean bean = list.get(position);
        // A recycled row is reused, so every view below is reset on each bind, and so is the click
        // listener.
        if (convertView == null){
            // Inflating with a null parent ignores the layout's root layout parameters.
            convertView = inflater.inflate(R.layout.listview_drivingtest_item,null);
        }
        TextView name = (TextView) convertView.findViewById(R.id.name);
        name.setText(bean.trial_appointment.product_name);
        TextView dealer = (TextView) convertView.findViewById(R.id.dealername);
        dealer.setText(bean.dealer_name);
        TextView time = (TextView) convertView.findViewById(R.id.time);
        TextView timec = (TextView) convertView.findViewById(R.id.crtime);
        TextView zhuangtai = (TextView) convertView.findViewById(R.id.zhuangtai);
        zhuangtai.setText(status[bean.trial_appointment.status]);
        TextView pj = (TextView) convertView.findViewById(R.id.pj);
        // Action label by status number: 1 cancel, 2 and 4 (confirmed) rate or view the rating,
        // 3 and 5 cancelled.
        if (bean.trial_appointment.status==1)
            pj.setText("取消");
        else if (bean.trial_appointment.status==2||bean.trial_appointment.status==4)
            pj.setText(bean.trial_appointment.rating_time==0 ? "评价" : "查看评价");
        else
            pj.setText("已取消");
        // The listener is recreated on each bind and captures the final bean for this position, so
        // a recycled row acts on its current item.
        pj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status 1 asks for confirmation before cancelling. Statuses 2 and 4 both open the
                // rating screen, which picks edit or read-only mode from rating_time, not from
                // status.
                if (bean.trial_appointment.status==1) {
                    // The URL is built before the dialog is shown, so the confirm callback
                    // captures it as a final local.
                    final String uriAPI = context.getString(R.string.url) + "/api/app/mall/trial_appointment_cancel?id=" +
                            bean.trial_appointment.id;
                    new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("确定取消吗？")
                            .setCancelText("取消")
                            .setConfirmText("确定")
                            .showCancelButton(true)
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismiss();
                                }
                            })
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    // order_cancel runs asynchronously. The dialog is dismissed
                                    // right after this call, so the success handler usually finds
                                    // it already closed.
                                    order_cancel(uriAPI, Token,sDialog);
                                    sDialog.dismiss();
                                }
                            })
                            .show();
                }else if (bean.trial_appointment.status==2){
                    Intent intent=new Intent(context, CommentForDrivingActivity.class);
                    Bundle bundle=new Bundle();
                    bundle.putSerializable("bean", bean);
                    intent.putExtras(bundle);
                    // The adapter holds a plain Context, which may not be an Activity, so the
                    // new-task flag lets startActivity work outside an activity stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else if (bean.trial_appointment.status==4){
                    Intent intent=new Intent(context, CommentForDrivingActivity.class);
                    Bundle bundle=new Bundle();
                    bundle.putSerializable("bean", bean);
                    intent.putExtras(bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });
        // The server sends seconds since the epoch, so 90 becomes 90000 ms before being passed to
        // Date.
        long utcz = bean.trial_appointment.date;
        utcz = utcz * 1000;
        time.setText("预约时间: "+getFormatedDateTime(utcz));
        long utca = bean.trial_appointment.created;
        utca = utca * 1000;
        // The empty-string prefix only turns the formatted result into the text to show.
        timec.setText(""+getFormatedDateTime(utca));
        return convertView;
    }

    /**
     * A new formatter is created on each call, and the time is rendered with minutes precision in
     * the device's default zone.
     */
    public static String getFormatedDateTime(long dateTime) {
        SimpleDateFormat sDateFormat    =   new    SimpleDateFormat("yyyy-MM-dd HH:mm");
        sDateFormat.setTimeZone(TimeZone.getDefault());
        return sDateFormat.format(new Date(dateTime));
    }

    /**
     * The cancel request carries no body parameters; the appointment id is in the URL and the
     * token is in x-token.
     */
    private void order_cancel(String uriAPI,String Token,final SweetAlertDialog dialog) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("x-token",Token);
        client.post(uriAPI,new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // The list refreshes only on HTTP 200 with error.msg "success". Missing keys fall
                // into the JSONException catch.
                if (statusCode==200){
                    try {
                        JSONObject object = response.getJSONObject("error");
                        if (object.getString("msg").equals("success")){
                            // The guard matters because the confirm handler has normally dismissed
                            // this dialog already.
                            if (dialog.isShowing()){
                                dialog.dismiss();
                            }
                            //订单取消后即更新列表
                            EventBus.getDefault().post(new UpdataEvent("updata"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }
}
