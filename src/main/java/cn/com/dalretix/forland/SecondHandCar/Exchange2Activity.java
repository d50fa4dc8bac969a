/*
 * Collects the details of the replacement vehicle for a used-vehicle exchange request, uploads the
 * request's pictures, then posts the whole request to the server. Most fields are read-only and
 * are filled from PopWind_Wheel popups, which post the chosen value on EventBus; onEventMainThread
 * copies it into the right field by its tag. On submit, the click handler checks the fields and
 * copies them into the shared exchangeBean. uploadFile then sends the pictures one per request,
 * and each callback starts the next. When every picture URL is back, publishExchange posts the
 * bean with the saved token and reports the server's message.
 */
package cn.com.dalretix.forland.SecondHandCar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dalretix.forland.CommonControl.HttpPostGet;
import cn.com.dalretix.forland.CommonControl.NetClass;
import cn.com.dalretix.forland.CommonView.pull.ScrollGridView;
import cn.com.dalretix.forland.Model.EventBusVale;
import cn.com.dalretix.forland.Model.exchangeBean;
import cn.com.dalretix.forland.R;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Exchange2Activity extends Activity {
    /**
     * Sent with the exchange post; read once in onCreate.
     */
    private String Token;
    private SharedPreferences UserToken;
    private EditText cheshexs, hxxs, hxcd,qdxs,zj,dunji;
    private ImageView zim;
    private RelativeLayout submit;
    private ScrollGridView gridView;
    private ReleaseSecondCarAdater adater;
    ProgressDialog uploadDialog;
    private String success = "";
    /**
     * Static, so one bean is shared by every instance of this activity; onCreate replaces it with
     * the one passed in the intent, and submit and the upload callbacks fill its fields and its
     * img list.
     */
    private static exchangeBean bean;
    private LinearLayout layout;

    /**
     * Choices offered by the popups; onClick pairs each array with an event tag, and the entry
     * picked comes back through onEventMainThread.
     */
    private String[] chesheng = new String[]{"单排", "排半", "双排"};
    private String[] huoxiang = new String[]{"平板", "厢车", "仓栅", "自卸"};
    private String[] dun = new String[]{"2吨及以下", "2-4吨", "4-6吨", "6-10吨", "10-15吨", "15吨及以上"};
    private String[] qudong = new String[]{"4×2", "6×2", "6×4", "8×4"};
    private String[] zhouju = new String[]{"2500-3000mm", "3000-3500mm", "3500-4000mm", "4000-4500mm", "4500-5000mm", "5000mm以上"};

    private ImageView back;
    private TextView text;
    /**
     * Snapshots of the field texts taken on submit; Stringwheelbase holds "aa" when the drive type
     * is not 4×2, so the non-empty check passes without a wheelbase.
     */
    private String Stringvehicle = null;
    private String Stringwheelbase = null;
    private String Stringvan_length;
    private String Stringwvan_type;
    private String Stringdrive_type;
    private String Sdunji;

    private PopWind_Wheel wind_wheel;
    private PopWind_wheel_zcd wind_wheel_zcd;

    /**
     * Index of the picture being uploaded; uploadFile reads picList[num] and each successful
     * upload adds one, so it also counts the uploads finished in the current attempt.
     */
    int num = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets onEventMainThread receive popup choices; onDestroy unregisters.
        EventBus.getDefault().register(this);
        NetClass.checkNetwork(this);
        setContentView(R.layout.activity_exchange2_activty);
        UserToken = getSharedPreferences("UserToken", MODE_PRIVATE);
        // Falls back to "Yes" when no token has been saved; the value is sent unchanged with the
        // exchange post.
        Token = UserToken.getString("Token", "Yes");
        // The caller must put an exchangeBean under "bean" whose pic list holds local file paths;
        // without it the next line throws NullPointerException.
        bean = (exchangeBean) getIntent().getSerializableExtra("bean");

        // Uploaded picture URLs collect here; submit replaces the list again before each attempt.
        bean.img = new ArrayList<>();
        FindById();

    }

    /**
     * Picker fields are made non-focusable, so a tap opens a popup instead of the keyboard; hxcd
     * is left editable for a typed van length.
     */
    private void FindById() {
        submit = (RelativeLayout) findViewById(R.id.footer);
        back = (ImageView) findViewById(R.id.backimage);
        submit.setOnClickListener(new Onclick());
        back.setOnClickListener(new Onclick());

        cheshexs = (EditText) findViewById(R.id.csxx);
        cheshexs.setOnClickListener(new Onclick());
        cheshexs.setFocusable(false);
        cheshexs.setFocusableInTouchMode(false);

        hxxs = (EditText) findViewById(R.id.hxxs);
        hxxs.setOnClickListener(new Onclick());
        hxxs.setFocusable(false);
        hxxs.setFocusableInTouchMode(false);

        // Stays editable; on submit its text must parse as an integer.
        hxcd = (EditText) findViewById(R.id.hxcd);


        qdxs = (EditText) findViewById(R.id.qdxs);
        qdxs.setOnClickListener(new Onclick());
        qdxs.setFocusable(false);
        qdxs.setFocusableInTouchMode(false);

        zj = (EditText) findViewById(R.id.zj);
        zj.setOnClickListener(new Onclick());
        zj.setFocusable(false);
        zj.setFocusableInTouchMode(false);

        dunji = (EditText) findViewById(R.id.dunji);
        dunji.setFocusable(false);
        dunji.setFocusableInTouchMode(false);
        dunji.setOnClickListener(new Onclick());

        // Wheelbase row and its image, shown only while the drive type is 4×2.
        layout = (LinearLayout) findViewById(R.id.zjj);

        zim = (ImageView) findViewById(R.id.zim);

    }

    /**
     * Runs on the main thread for each EventBusVale posted while this activity is registered; the
     * message tag says which field the value belongs to, and tags with no branch here are ignored.
     */
    public void onEventMainThread(EventBusVale bean) {
        if ("csnxww2".equals(bean.getMsg())) {
            cheshexs.setText(bean.getVlaue());
            // Choosing 其他 makes the field editable and focuses it so the user can type their own
            // value; the field keeps the text 其他 until they replace it.
            if (bean.getVlaue().equals("其他"))  {
                cheshexs.setHint("其他");
                cheshexs.setFocusableInTouchMode(true);
                cheshexs.setFocusable(true);
                cheshexs.requestFocus();
            }
        }

        if ("hxxsww2".equals(bean.getMsg())) {
            hxxs.setText(bean.getVlaue());
            if (bean.getVlaue().equals("其他"))  {
                hxxs.setHint("其他");
                hxxs.setFocusableInTouchMode(true);
                hxxs.setFocusable(true);
                hxxs.requestFocus();
            }
        }

        if ("qdxsww2".equals(bean.getMsg())) {
            qdxs.setText(bean.getVlaue());
            // Only 4×2 uses a wheelbase; for other drive types the row is hidden and submit does
            // not read zj.
            if (bean.getVlaue().equals("4×2")){
                layout.setVisibility(View.VISIBLE);
                zim.setVisibility(View.VISIBLE);
            }else {
                layout.setVisibility(View.GONE);
                zim.setVisibility(View.GONE);
            }
        }
        if ("zjww2".equals(bean.getMsg())) {
            zj.setText(bean.getVlaue());
            if (bean.getVlaue().equals("其他"))  {
                zj.setHint("其他");
                zj.setFocusableInTouchMode(true);
                zj.setFocusable(true);
                zj.requestFocus();
            }
        }
        if ("dunww".equals(bean.getMsg())) {
            dunji.setText(bean.getVlaue());
            if (bean.getVlaue().equals("其他"))  {
                dunji.setHint("其他");
                dunji.setFocusableInTouchMode(true);
                dunji.setFocusable(true);
                dunji.requestFocus();
            }
        }

    }


    /**
     * total is the picture count; onProgress rewrites the title as each file is sent.
     */
    private void showUploadProgressDialog(int total) {
        // A new dialog is built on each submit; the upload callbacks and publishExchange reach it
        // through the uploadDialog field.
        uploadDialog = new ProgressDialog(this);
        uploadDialog.setTitle("上传中,请等待.....(" + num + "/" + total + ")");
        uploadDialog.setProgress(0);
        uploadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        uploadDialog.setCanceledOnTouchOutside(false);
        uploadDialog.show();
    }





    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so a destroyed activity no longer receives
        // popup events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Handles every click on this screen by view id: back, submit and the five picker fields.
     */
    private class Onclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.backimage:
                    finish();
                    break;
                case R.id.footer:
                    // Texts are read fresh on each submit, so a value typed after choosing 其他 is
                    // the one that gets sent.
                    Stringvehicle = cheshexs.getText().toString();
                    Stringwvan_type = hxxs.getText().toString();
                    Stringvan_length = hxcd.getText().toString();
                    Stringdrive_type = qdxs.getText().toString();
                    Sdunji = dunji.getText().toString();
                    // Example: drive type 6×2 gives the wheelbase "aa", which passes the check
                    // below and is stored as an empty string.
                    if (Stringdrive_type.equals("4×2")) {
                        Stringwheelbase = zj.getText().toString();
                    }else {
                        Stringwheelbase="aa";
                    }
                    // All checks must pass before the upload starts; if any fails, including an
                    // empty picture list, control falls through to the incomplete-info toast.
                    if (bean.pic.size() != 0) {
                        if (!Stringwheelbase.equals("")) {
                            if (!Sdunji.equals("")) {
                                if (!Stringdrive_type.equals("")) {
                                    if (!Stringvehicle.equals("")) {
                                        if (!Stringvan_length.equals("")) {
                                            if (!Stringwvan_type.equals("")) {
                                                bean.new_carrier = Stringvehicle;
                                                bean.new_van_type = Stringwvan_type;
                                                // Van length must be plain decimal digits; other
                                                // text is refused with the incomplete-info toast.
                                                try {
                                                    bean.new_van_length = Integer.parseInt(Stringvan_length);
                                                } catch (NumberFormatException e) {
                                                    Toast.makeText(Exchange2Activity.this, "请完善信息", Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                                // Turns the marker back into an empty wheelbase for
                                                // the server.
                                                if (Stringwheelbase.equals("aa")) {
                                                    bean.new_wheelbase="";
                                                }else {
                                                    bean.new_wheelbase = Stringwheelbase;
                                                }

                                                bean.new_drive_type = Stringdrive_type;
                                                bean.new_tonnage = Sdunji;

                                                // The total shown is the number of pictures.
                                                showUploadProgressDialog(bean.pic.size());
                                                // Uploads start again from the first picture,
                                                // with no URLs from an earlier attempt; replies
                                                // to an earlier attempt's uploads are dropped.
                                                num = 0;
                                                bean.img = new ArrayList<>();
                                                try {
                                                    // Only the first upload starts here; the remaining
                                                    // uploads and the final post run from the upload
                                                    // callbacks.
                                                    uploadFile(bean.pic);
                                                } catch (Exception e1) {
                                                    e1.printStackTrace();
                                                }


                                                // Returning skips the incomplete-info toast below.
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    Toast.makeText(Exchange2Activity.this, "请完善信息", Toast.LENGTH_SHORT).show();

                    break;
                case R.id.csxx:
                    cheshexs.getHint().toString();
                    // Each tap builds a new popup with its own tag; the choice comes back through
                    // onEventMainThread, under "csnxww2" for this field.
                    wind_wheel = new PopWind_Wheel(Exchange2Activity.this, chesheng, "csnxww2");
                    wind_wheel.showAsDropDown(cheshexs);
                    break;
                case R.id.hxxs:
                    hxxs.getHint().toString();
                    wind_wheel = new PopWind_Wheel(Exchange2Activity.this, huoxiang, "hxxsww2");
                    wind_wheel.showAsDropDown(hxxs);


                    break;
                case R.id.qdxs:
                    qdxs.getHint().toString();
                    wind_wheel = new PopWind_Wheel(Exchange2Activity.this, qudong, "qdxsww2");
                    wind_wheel.showAsDropDown(qdxs);

                    break;
                case R.id.zj:
                    zj.getHint().toString();
                    wind_wheel = new PopWind_Wheel(Exchange2Activity.this, zhouju, "zjww2");
                    wind_wheel.showAsDropDown(zj);


                    break;
                case R.id.dunji:

                    // "dunww" is the tag that the tonnage branch of onEventMainThread matches.
                    wind_wheel = new PopWind_Wheel(Exchange2Activity.this, dun, "dunww");
                    wind_wheel.showAsDropDown(cheshexs);
                    break;
                default:
                    break;
            }
        }

        /**
         * Uploads picList[num] and, on success, starts the next upload from the callback, so
         * pictures go one at a time in list order. A missing or zero-length file ends the chain at
         * that picture without posting the listing. A failed upload closes the dialog and says so.
         */
        public void uploadFile(final ArrayList<String> picList) throws Exception {
            // num picks the picture, so it must be set before the call; submit resets it to 0.
            File file = new File(picList.get(num));
            if (!file.exists() || file.length() <= 0) {
                return;
            }
            // The URL list of the submit that started this upload.
            final ArrayList<String> img = bean.img;
            // Each picture gets its own client, with a 30-second timeout.
            final AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("image", file);
            client.setTimeout(30000);
            // The reply must be JSON holding the picture's address under "url"; otherwise
            // JSONException is caught and logged, and no further upload starts.
            client.post(getString(R.string.url) + "/api/app/mall/img_upload", params, new TextHttpResponseHandler() {

                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    // The chain stops here and the user has to submit again.
                    uploadDialog.dismiss();
                    Toast.makeText(Exchange2Activity.this, "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int i, Header[] headers, String response) {
                    try {
                        // A later submit has started over with a new list.
                        if (img != bean.img) {
                            return;
                        }
                        JSONObject baseJsonOBJ = new JSONObject(response);
                        String image = baseJsonOBJ.getString("url");
                        bean.img.add(image);
                        // Example with three pictures: after the second success img holds 2 URLs
                        // and num is 2, so the third upload starts; after the third, 3 equals 3
                        // and the exchange is posted.
                        num = num + 1;
                        if (bean.img.size() < picList.size()) {
                            uploadFile(bean.pic);
                        }
                        if (bean.img.size() == picList.size()) {
                            // On the serial executor, posts run one after another rather than in
                            // parallel.
                            new publishExchange().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);


                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finally {
                        // Runs after every reply on this picture's client, whether or not parsing
                        // worked.
                        client.cancelAllRequests(true);
                    }
                }

                @Override
                public void onProgress(int current, int max) {
                    super.onProgress(current, max);
                    // Example: 512 of 2048 bytes sent gives 25; the title shows num + 1 because
                    // num counts the pictures already finished.
                    int progress = (int) ((current * 1.0 / max) * 100);
                    Log.i("tag", progress + "－－－－" + num);
                    uploadDialog.setTitle("上传中,请等待......(" + (num + 1) + "/" + bean.pic.size() + ")");
                    uploadDialog.setProgress(progress);
                }

                @Override
                public void onRetry(int retryNo) {
                    super.onRetry(retryNo);
                }
            });
        }

        /**
         * Posts the filled bean off the main thread, then reports the outcome on the main thread.
         */
        private class publishExchange extends AsyncTask<Void, Void, Void> {

            @Override
            protected void onPostExecute(Void aVoid) {
                uploadDialog.dismiss();
                // Only the server message "success" counts as published; a null stream or an
                // unreadable reply leaves the field as it was, which shows the network error
                // toast.
                if (success.equals("success")) {
                    Toast.makeText(Exchange2Activity.this, "发布成功,请等待经销商与您联系", Toast.LENGTH_SHORT).show();
                    finish();
                    // Tells other EventBus listeners that the exchange is done, using the tag
                    // "finish".
                    EventBus.getDefault().post(new EventBusVale("finish", "", "", ""));
                } else {
                    Toast.makeText(Exchange2Activity.this, "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected Void doInBackground(Void... params) {

                String uriAPI = getString(R.string.url) + "/api/app/mall/usedmotor_exchange_add";

                // HttpPostGet.PostExchange sends the bean with the token; a null stream means
                // there is no reply to read.
                InputStream httpStream = HttpPostGet.PostExchange(uriAPI, Token, bean);
                if (httpStream != null) {

                    try {
                        InputStreamReader inputStreamReader = new InputStreamReader(httpStream, "utf-8");
                        BufferedReader reader = new BufferedReader(inputStreamReader);
                        StringBuilder strBuilder = new StringBuilder();
                        String line;
                        // The whole body is read before it is parsed.
                        while ((line = reader.readLine()) != null) {
                            strBuilder.append(line);
                        }
                        reader.close();
                        inputStreamReader.close();
                        JSONObject object = new JSONObject(strBuilder.toString());
                        // The server's status comes from error.msg; a missing error object or msg
                        // throws JSONException and leaves success unchanged.
                        JSONObject error = object.getJSONObject("error");
                        success = error.getString("msg");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return null;

            }
        }
    }

}
