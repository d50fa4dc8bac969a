/*
 * Binds a list of RepairBean appointment records to ListView rows showing provider, plate,
 * vehicle, service type, status, order id and two times. Each row also has an action button whose
 * label and click behavior depend on the appointment status. Status 1 offers cancellation through
 * a confirm dialog that posts to the cancel endpoint with the x-token header. On a success reply
 * it posts UpdataEvent("updata1") on EventBus, which RepairFragment listens for to reload the
 * list. Statuses 2 and 3 open CommentForRepair with the row's bean.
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

import cn.com.dalretix.forland.Model.RepairBean;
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

public class RepairAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<RepairBean> list;
    private Context context;
    private String Token;
    /**
     * Status labels indexed by maintenance_appointment.status: 1 pending, 2 in progress, 3
     * completed, 4 cancelled, and index 0 is empty. A status outside 0 to 4 throws
     * ArrayIndexOutOfBoundsException in getView.
     */
    private String[] status = new String[]{"", "待处理", "处理中", "处理完成", "已取消"};

    /**
     * The list is kept by reference, so later changes to it show up after notifyDataSetChanged;
     * Token is sent as x-token when cancelling.
     */
    public RepairAdapter(Context context, ArrayList<RepairBean> list, String Token) {

        inflater = LayoutInflater.from(context);
        this.list = list;
        this.context = context;
        this.Token = Token;

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    /**
     * The row position serves as the id.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // bean is final so the click listener below captures this row's bean; each bind sets a new
        // listener, replacing the one a recycled row had.
        final RepairBean bean = list.get(i);
        // A row is inflated only when the ListView has none to recycle, so every field below is
        // set on each call to overwrite a recycled row's old data.
        if (view == null) {
            view = inflater.inflate(R.layout.listview_repair_item, null);
        }
        TextView fuwus = (TextView) view.findViewById(R.id.fuwus);
        fuwus.setText(bean.service_provider_name);
        TextView time = (TextView) view.findViewById(R.id.time);
        TextView chepai = (TextView) view.findViewById(R.id.chepai);
        TextView style = (TextView) view.findViewById(R.id.style);
        chepai.setText(bean.maintenance_appointment.plate_num);
        // Service type 1 is maintenance, 2 repair and 3 rescue.
        if (bean.maintenance_appointment.service_type == 1) {
            style.setText("保养");
        }
        if (bean.maintenance_appointment.service_type == 2) {
            style.setText("维修");
        }
        if (bean.maintenance_appointment.service_type == 3) {
            style.setText("救援");
        }
        TextView pj = (TextView) view.findViewById(R.id.pj);
        TextView chuli = (TextView) view.findViewById(R.id.chuli);
        chuli.setText(status[bean.maintenance_appointment.status]);
        TextView dingdan = (TextView) view.findViewById(R.id.dingdan);
        dingdan.setText(bean.maintenance_appointment.id + "");
        TextView chexing = (TextView) view.findViewById(R.id.chexing);
        TextView timeR = (TextView) view.findViewById(R.id.timeR);
        chexing.setText(bean.maintenance_appointment.vehicle);
        // date and created are seconds; the cast to long comes before the multiply, so 1500000000
        // seconds becomes 1500000000000 ms instead of overflowing int arithmetic.
        long utcz = (long) bean.maintenance_appointment.date * 1000;
        time.setText(getFormatedDateTime(utcz));
        long utca = (long) bean.maintenance_appointment.created * 1000;
        timeR.setText("" + getFormatedDateTime(utca));

        // Button per status: 1 cancel, 2 rate, 3 view rating, and 4 a visible "cancelled" label
        // that has no click action; any other status hides the button. Text and visibility are set
        // in every branch so a recycled row keeps no other row's state.
        if (bean.maintenance_appointment.status == 1) {
            pj.setText("取消");
            pj.setVisibility(View.VISIBLE);

        } else if (bean.maintenance_appointment.status == 2) {
            pj.setText("评价");
            pj.setVisibility(View.VISIBLE);
        } else if (bean.maintenance_appointment.status == 3) {
            pj.setText("查看评价");
            pj.setVisibility(View.VISIBLE);
        } else if (bean.maintenance_appointment.status == 4) {
            pj.setText("已取消");
            pj.setVisibility(View.VISIBLE);
        } else {
            pj.setText(">>>");
            pj.setVisibility(View.GONE);
        }

        pj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Status is read from the captured bean at click time, not at bind time.
                if (bean.maintenance_appointment.status == 1) {
                    // The cancel URL carries the appointment id as a query parameter and is built
                    // before the dialog so the confirm callback can use it.
                    final String uriAPI = context.getString(R.string.url) + "/api/app/mall/maintenance_appointment_cancel?id="
                            + bean.maintenance_appointment.id + "";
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
                                    }
                            )
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            // order_cancel returns before the request finishes, so
                                            // the dialog is dismissed here at once; the isShowing
                                            // check in the success callback allows for that.
                                            order_cancel(uriAPI, Token, sDialog);
                                            sDialog.dismiss();

                                        }
                                    }
                            )
                            .show();

                } else if (bean.maintenance_appointment.status == 2) {

                    // Both rating statuses pass the whole bean as a Serializable extra under
                    // "bean"; FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not
                    // an Activity.
                    Intent intent = new Intent(context, CommentForRepair.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bean", bean);
                    intent.putExtras(bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);

                } else if (bean.maintenance_appointment.status == 3) {
                    Intent intent = new Intent(context, CommentForRepair.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bean", bean);
                    intent.putExtras(bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);

                }
            }
        });


        return view;
    }

    /**
     * Formats epoch milliseconds as yyyy-MM-dd HH:mm in the device's default time zone. A new
     * SimpleDateFormat is made per call because instances are not thread-safe and this method is
     * static.
     */
    public static String getFormatedDateTime(long dateTime) {
        SimpleDateFormat localFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        localFormater.setTimeZone(TimeZone.getDefault());
        return localFormater.format(new Date(dateTime));
    }

    /**
     * Posts to the cancel URL with the token in the x-token header. Only a 200 reply whose
     * error.msg is "success" triggers the refresh. A missing error or msg field throws
     * JSONException, which is only printed, and onFailure does nothing beyond the superclass, so
     * the list stays as it was.
     */
    private void order_cancel(String url, String Token, final SweetAlertDialog dialog) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("x-token", Token);
        client.post(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (statusCode == 200) {
                    try {
                        if (response.getJSONObject("error").getString("msg").equals("success")) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }

                            // RepairFragment.onEventMainThread reloads the list when it receives
                            // this message.
                            EventBus.getDefault().post(new UpdataEvent("updata1"));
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
