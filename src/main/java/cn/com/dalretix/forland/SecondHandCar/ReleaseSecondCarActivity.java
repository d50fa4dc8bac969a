/*
 * Builds and submits a used-truck listing form: most choice fields are read-only boxes that open a
 * PopWind_Wheel popup, and the chosen value comes back through EventBus to onEventMainThread,
 * which fills the box. Pictures come from an image selector (mResults) or the camera
 * (picturePath), and onResume moves them into the grid bitmaps (aList) and the upload path list
 * (PicList). On submit, Onclick checks the fields, copies them into the static bean, shows a
 * progress dialog and calls uploadFile with num at 0. Each successful upload starts the next one,
 * and after the last it runs publishCar, which posts bean with the saved token and reads the
 * reply's error.msg.
 */
package cn.com.dalretix.forland.SecondHandCar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dalretix.forland.CommonControl.Chinese;
import cn.com.dalretix.forland.CommonControl.HttpPostGet;
import cn.com.dalretix.forland.CommonControl.NetClass;
import cn.com.dalretix.forland.CommonControl.Time;
import cn.com.dalretix.forland.CommonView.pull.ScrollGridView;
import cn.com.dalretix.forland.Model.EventBusVale;
import cn.com.dalretix.forland.Model.SecondCarPostBean;
import cn.com.dalretix.forland.R;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zfdang.multiple_images_selector.ImagesSelectorActivity;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *发布二手车信息界面
 */
public class ReleaseSecondCarActivity extends Activity {
    private ScrollGridView gridView;
    private ImageView back;
    private RelativeLayout submit;
    /**
     * Bitmaps shown by the grid. onResume removes the add-image tile, appends the new pictures,
     * then adds the tile back, so the tile stays last, and the grid click handler depends on that.
     */
    private ArrayList<Bitmap> aList;
    private ReleaseSecondCarAdater adater;
    private EditText remark, pingpai, cheshexs, hxxs, hxcd, clxh, zcd, fdj, VIN, jg, qdxs, zj, xsls, name, phone, Time_2;
    /**
     * File paths of the chosen pictures, in upload order. onResume appends to it, and a "list"
     * event removes an entry by position.
     */
    private ArrayList<String> PicList;
    private PopWind_Wheel wind_wheel;
    private PopWind_wheel_zcd wind_wheel_zcd;
    /**
     * The add-image tile decoded in initView. It is removed and re-added by identity in onResume.
     */
    Bitmap bitmap;
    private LinearLayout zhoujuL;
    private ImageView view;
    /**
     * Set when the camera is launched, then read and cleared in onResume. It stays null when no
     * photo is pending.
     */
    private String picturePath = null;
    /**
     * Option lists for the popups. Each popup is built with one array and a tag string, and the
     * tag matches a msg branch in onEventMainThread.
     */
    private String[] brands = {"时代", "江淮", "东风", "王牌", "南骏", "跃进", "黑豹", "五菱", "长安", "其他"};
    private String[] chesheng = {"单排", "排半", "双排"};
    private String[] huoxiang = {"平板", "厢车", "仓栅", "自卸"};
    private String[] qudong = {"4×2", "6×2", "6×4", "8×4"};
    private String[] zhouju = {"2500-3000mm", "3000-3500mm", "3500-4000mm", "4000-4500mm", "4500-5000mm", "5000mm以上"};
    private String[] paifang = {"国V", "国IV", "国III", "国II", "国I"};
    private String[] cheling = {"1年", "2年", "3-4年", "4-6年", "6-10年", "10年以上"};
    private String[] xinchenglishu = {"1万公里以下", "1-2万公里", "2-4万公里", "4-6万公里", "6-8万公里", "8-10万公里", "10万公里以上"};
    private String[] price = {"2万元以内", "2-4万元", "4-6万元", "6-10万元", "10万元以上"};
    private TextView text;
    private EditText cl;
    /**
     * Preferences file holding the login token. If no "Token" key is stored, Token becomes "Yes",
     * and that value is still sent with the publish request.
     */
    private SharedPreferences UserToken;
    private String Token;
    /**
     * Static, and replaced in each onCreate. uploadFile compares its img list by identity to tell
     * which submit a reply belongs to.
     */
    private static SecondCarPostBean bean;
    private static final int REQUEST_CODE = 123;
    /**
     * Copies of the form values taken on submit. Stringprovince and Stringcity are instead set by
     * the "zcd" event.
     */
    private String StringRemark = null;
    private String Stringbrand = null;
    private String Stringvehicle = null;
    private String Stringcarrier = null;
    private String Stringengine = null;
    private String Stringwheelbase = null;
    private String Stringwvan_type = null;
    private String Stringvan_length = null;
    private String Stringdrive_type = null;
    private String Stringprovince = null;
    private String Stringcity = null;
    private String Stringvin = null;
    private String Stringname = null;
    private String Stringphone = null;
    private String Stringregister_date = null;
    private String Stringtraveled_distance = null;
    private String Stringsuggested_price = null;
    /**
     * Index in PicList of the picture being uploaded. Submit resets it to 0, each successful
     * upload raises it by one, and the progress title shows num + 1.
     */
    int num = 0;
    private Date date;
    /**
     * Paths returned by the image selector, also passed back to it as the initial selection.
     * onResume replaces it with an empty list after adding the paths, so each selector session
     * starts with nothing selected.
     */
    private ArrayList<String> mResults = new ArrayList<String>();
    ProgressDialog uploadDialog;
    /**
     * Filled by publishCar from the reply's error.msg. Only the exact text "success" counts as a
     * published listing, and the initial "" counts as a failure.
     */
    private String success = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any popup can post a value, so results reach onEventMainThread.
        // onDestroy unregisters.
        EventBus.getDefault().register(ReleaseSecondCarActivity.this);
        setContentView(R.layout.layout_relase);
        Chinese.chinese(this);
        NetClass.checkNetwork(this);
        UserToken = this.getSharedPreferences("UserToken", MODE_PRIVATE);
        Token = UserToken.getString("Token", "Yes");
        // A fresh bean per screen. Its img list is created later, on each submit.
        bean = new SecondCarPostBean();
        PicList = new ArrayList<String>();
        // Today's date, taken once here. The month is zero-based as in Calendar. It seeds the date
        // picker and is the latest date Datelistener accepts.
        final Calendar c = Calendar.getInstance(Locale.CHINA);
        years = c.get(Calendar.YEAR);
        monthOfYears = c.get(Calendar.MONTH);
        dayOfMonths = c.get(Calendar.DAY_OF_MONTH);
        // FindById must run first, because initView uses gridView.
        FindById();
        initView();
    }

    /**
     * 初始化View
     */
    private void FindById() {
        gridView = (ScrollGridView) findViewById(R.id.gridview);
        submit = (RelativeLayout) findViewById(R.id.footer);
        back = (ImageView) findViewById(R.id.backimage);
        back.setOnClickListener(new Onclick());
        submit.setOnClickListener(new Onclick());
        remark = (EditText) findViewById(R.id.remark);
        pingpai = (EditText) findViewById(R.id.pingpai);
        // Choice fields are made non-focusable, so a tap runs Onclick and opens a popup instead of
        // the keyboard. onEventMainThread makes a field focusable again when 其他 is chosen, so the
        // user can type a value.
        pingpai.setFocusable(false);
        pingpai.setFocusableInTouchMode(false);
        pingpai.setOnClickListener(new Onclick());
        Time_2 = (EditText) findViewById(R.id.Time);
        Time_2.setFocusable(false);
        Time_2.setFocusableInTouchMode(false);
        Time_2.setOnClickListener(new Onclick());
        cheshexs = (EditText) findViewById(R.id.csxx);
        cheshexs.setOnClickListener(new Onclick());
        cheshexs.setFocusable(false);
        cheshexs.setFocusableInTouchMode(false);
        hxxs = (EditText) findViewById(R.id.hxxs);
        hxxs.setOnClickListener(new Onclick());
        hxxs.setFocusable(false);
        hxxs.setFocusableInTouchMode(false);
        hxcd = (EditText) findViewById(R.id.hxcd);
        qdxs = (EditText) findViewById(R.id.qdxs);
        qdxs.setOnClickListener(new Onclick());
        qdxs.setFocusable(false);
        qdxs.setFocusableInTouchMode(false);
        zj = (EditText) findViewById(R.id.zj);
        zj.setOnClickListener(new Onclick());
        zj.setFocusable(false);
        zj.setFocusableInTouchMode(false);
        clxh = (EditText) findViewById(R.id.clxh);
        fdj = (EditText) findViewById(R.id.fdj);
        zcd = (EditText) findViewById(R.id.zcd);
        zcd.setOnClickListener(new Onclick());
        zcd.setFocusable(false);
        zcd.setFocusableInTouchMode(false);
        xsls = (EditText) findViewById(R.id.xsls);
        jg = (EditText) findViewById(R.id.jg);
        VIN = (EditText) findViewById(R.id.VIN);
        zhoujuL = (LinearLayout) findViewById(R.id.zhouju);
        view = (ImageView) findViewById(R.id.qud);
        name = (EditText) findViewById(R.id.name);
        phone = (EditText) findViewById(R.id.phone);
    }

    /**
     * Handles values posted by the popups and by the grid adapter, picking a branch by
     * event.getMsg(). More than one branch never matches, since each compares a different literal.
     */
    public void onEventMainThread(EventBusVale event) {
        if ("list".equals(event.getMsg())) {
            // For "list", the value is the position as text, parsed with Integer.parseInt and used
            // to drop that entry from PicList.
            int position = Integer.parseInt(event.getVlaue());
            String removed = PicList.remove(position);
            Log.d("list", removed);
        }
        if ("brands".equals(event.getMsg())) {
            // For the brand, 其他 clears the box and changes its hint. Because Onclick opens the
            // brand popup only while the hint is the original one, later taps no longer open it,
            // and the box becomes plain text entry.
            if (event.getVlaue().equals("其他")) {
                pingpai.setText("");
                pingpai.setHint("其他");
                pingpai.setFocusableInTouchMode(true);
                pingpai.setFocusable(true);
                pingpai.requestFocus();
            } else {
                pingpai.setText(event.getVlaue());
            }
        }
        if ("csnx".equals(event.getMsg())) {
            // Unlike the brand box, these boxes keep the chosen text even when it is 其他. They only
            // change the hint and focus.
            cheshexs.setText(event.getVlaue());
            if (event.getVlaue().equals("其他")) {
                cheshexs.setHint("其他");
                cheshexs.setFocusableInTouchMode(true);
                cheshexs.setFocusable(true);
                cheshexs.requestFocus();
            }
        }
        if ("hxxs".equals(event.getMsg())) {
            hxxs.setText(event.getVlaue());
            if (event.getVlaue().equals("其他")) {
                hxxs.setHint("其他");
                hxxs.setFocusableInTouchMode(true);
                hxxs.setFocusable(true);
                hxxs.requestFocus();
            }
        }
        if ("qdxs".equals(event.getMsg())) {
            qdxs.setText(event.getVlaue());
            // Only 4×2 shows the wheelbase row (zhoujuL) and its icon. Submit reads zj only in the
            // same case.
            if (event.getVlaue().equals("4×2")) {
                zhoujuL.setVisibility(View.VISIBLE);
                view.setVisibility(View.VISIBLE);
            } else {
                zhoujuL.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
            }
        }
        if ("zj".equals(event.getMsg())) {
            zj.setText(event.getVlaue());
            if (event.getVlaue().equals("其他")) {
                zj.setHint("其他");
                zj.setFocusableInTouchMode(true);
                zj.setFocusable(true);
                zj.requestFocus();
            }
        }
        if ("zcd".equals(event.getMsg())) {
            // The event carries province and city separately, and both are kept for the bean. When
            // the two names are equal, one is shown. Otherwise they are joined, so province "A"
            // and city "B" show "AB".
            Stringprovince = event.getSheng();
            Stringcity = event.getshi();
            if (Stringcity.equals(Stringprovince)) {
                zcd.setText(Stringcity);
            } else {
                zcd.setText(Stringprovince + Stringcity);
            }
            if (event.getVlaue().equals("其他")) {
                zcd.setHint("其他");
                zcd.setFocusableInTouchMode(true);
                zcd.setFocusable(true);
                zcd.requestFocus();
            }
        }
        if ("cl".equals(event.getMsg())) {
            cl.setText(event.getVlaue());
            if (event.getVlaue().equals("其他")) {
                cl.setHint("其他");
                cl.setFocusableInTouchMode(true);
                cl.setFocusable(true);
                cl.requestFocus();
            }
        }
        if ("xsls".equals(event.getMsg())) {
            xsls.setText(event.getVlaue());
            if (event.getVlaue().equals("其他")) {
                xsls.setHint("其他");
                xsls.setFocusableInTouchMode(true);
                xsls.setFocusable(true);
                xsls.requestFocus();
            }
        }
        if ("jg".equals(event.getMsg())) {
            jg.setText(event.getVlaue());
            if (event.getVlaue().equals("其他")) {
                jg.setHint("其他");
                jg.setFocusableInTouchMode(true);
                jg.setFocusable(true);
                jg.requestFocus();
            }
        }
    }

    /**
     * 图片网格的初始化
     */
    private void initView() {
        // Decoded once. This same object is the tile that onResume finds and moves.
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.addimage);
        aList = new ArrayList<Bitmap>();
        aList.add(bitmap);
        adater = new ReleaseSecondCarAdater(getApplicationContext(), aList);
        gridView.setAdapter(adater);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the last tile, the add-image tile, opens the chooser. Taps on picture tiles
                // do nothing here.
                if (position == aList.size() - 1) {
                    new AlertDialog.Builder(ReleaseSecondCarActivity.this)
                            .setItems(new String[]{"相册添加", "拍照添加"}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The item order in setItems fixes the meaning of which: 0
                                    // opens the album selector and 1 opens the camera.
                                    switch (which) {
                                        case 0:
                                            //相册添加
                                            Intent intent = new Intent(ReleaseSecondCarActivity.this, ImagesSelectorActivity.class);
                                            // max number of images to be selected
                                            intent.putExtra("selector_max_image_number", 8);
                                            // min size of image which will be shown; to filter tiny images (mainly icons)
                                            intent.putExtra("selector_min_image_size", 1000);
                                            // show camera or not
                                            intent.putExtra("selector_show_camera", false);
                                            // pass current selected images as the initial value

                                            intent.putStringArrayListExtra("selector_initial_selected_list", mResults);
                                            // start the selector
                                            startActivityForResult(intent, REQUEST_CODE);
                                            break;
                                        case 1:
                                            //拍照
                                            Intent cameraIntent = new Intent();
                                            cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                                            cameraIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                            // The file name comes from the current time as kkmmss,
                                            // so a photo taken at 14:05:09 is saved as
                                            // pic140509.jpg. Two photos in the same second share a
                                            // path.
                                            picturePath = "/mnt/sdcard/DCIM/pic" + DateFormat.format("kkmmss", new Date()).toString() + ".jpg";
                                            File file = new File(picturePath);
                                            Uri uri = Uri.fromFile(file);
                                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                            // Started without a result code. onResume later
                                            // decodes picturePath, and if no file was written,
                                            // decodeFile returns null and nothing is added.
                                            startActivity(cameraIntent);
                                            break;
                                    }
                                }
                            }).show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK replaces mResults without checking requestCode. Here only the selector is
        // started for a result. This runs before onResume, which then shows the paths.
        if (resultCode == RESULT_OK) {
            // Get the result list of select image paths
            mResults = data.getStringArrayListExtra("selector_results");
        }
    }

    // 单个文件上传
    public void uploadFile(final ArrayList<String> picList) throws Exception {
        // Uploads the picture at index num. Each successful reply starts the next upload, so
        // pictures go up one at a time in list order. Before the first call, num must be 0 and
        // bean.img must be a new list. A file is sent only if it exists and is not empty;
        // otherwise no request starts and the chain stops here. A failed upload closes the dialog
        // and says so.
        File file = new File(picList.get(num));
        if (file.exists() && file.length() > 0) {
            // The url list of the submit that started this upload.
            final ArrayList<String> img = bean.img;
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("image", file);
            // Allows 30 seconds per upload request.
            client.setTimeout(30000);
            // Sends the file as the multipart field "image". The reply is expected to be JSON with
            // a "url" field.
            client.post(getString(R.string.url) + "/api/app/mall/img_upload", params, new TextHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // The partly filled bean.img and num are left as they are. The next submit
                    // resets both.
                    uploadDialog.dismiss();
                    Toast.makeText(ReleaseSecondCarActivity.this, "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {

                    try {
                        // A later submit has started over with a new list.
                        if (img != bean.img) {
                            return;
                        }
                        JSONObject object = new JSONObject(responseString);
                        //获取返回json中url的值
                        String imgUrl = object.getString("url");
                        bean.img.add(imgUrl);
                        // Raised before the size checks, so the chained call uploads the next
                        // index. With three pictures, the first reply gives size 1 < 3 and uploads
                        // index 1, and the third gives size 3 == 3 and runs publishCar.
                        num++;
                        if (bean.img.size() < picList.size()) {
                            try {
                                uploadFile(PicList);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (bean.img.size() == picList.size()) {
                            // SERIAL_EXECUTOR runs the posts one at a time, in order.
                            new publishCar().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Each uploadFile call makes its own client, so this cancels only this
                        // upload's client, even after the next upload has started.
                        client.cancelAllRequests(true);
                    }
                }

                //上传过程回调
                @Override
                public void onProgress(int bytesWritten, int totalSize) {
                    super.onProgress(bytesWritten, totalSize);
                    // Percent of bytes sent, for example 512 of 2048 gives 25.
                    int count = (int) ((bytesWritten * 1.0 / totalSize) * 100);
                    Log.i("tag", count + "－－－－" + num);
                    // The title counts from 1, because num is a zero-based index. While the second
                    // of three uploads runs, it reads (2/3).
                    uploadDialog.setTitle("上传中,请等待(" + (num + 1) + "/" + PicList.size() + ")");
                    uploadDialog.setProgress(count);
                }

                @Override
                public void onRetry(int retryNo) {
                    super.onRetry(retryNo);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The tile is removed first and re-added at the end, so new pictures go before it.
        aList.remove(bitmap);
        //添加更多
        if (mResults != null) {
            for (int i = 0; i < mResults.size(); i++) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 2 halves width and height, keeping a quarter of the pixels.
                // Camera photos use 4, keeping one sixteenth.
                options.inSampleSize = 2;
                Bitmap addbmp = BitmapFactory.decodeFile(mResults.get(i), options);
                aList.add(addbmp);
                PicList.add(mResults.get(i));
            }
        }
        if (!TextUtils.isEmpty(picturePath)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 4;
            Bitmap addbmp = BitmapFactory.decodeFile(picturePath, options);
            // A camera path is added only if it decodes, which skips a cancelled capture that
            // wrote no file.
            if (addbmp != null) {
                aList.add(addbmp);
                PicList.add(picturePath);
            }
        }
        aList.add(bitmap);
        adater.setDate(aList);
        adater.notifyDataSetChanged();
        // Clearing both inputs stops a later onResume from adding the same pictures again.
        mResults = new ArrayList<String>();
        picturePath = null;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 显示上传进度对话框
     * @param total 图片总数
     */
    private void showUploadProgressDialog(int total) {
        // A new dialog on each submit. It is dismissed on upload failure or in
        // publishCar.onPostExecute.
        uploadDialog = new ProgressDialog(this);
        uploadDialog.setTitle("上传中,请等待(" + num + "/" + total + ")");
        uploadDialog.setProgress(0);
        uploadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Taps outside the dialog do not close it while uploads run.
        uploadDialog.setCanceledOnTouchOutside(false);
        uploadDialog.show();
    }

    /**
     * Posts the filled bean off the main thread, then shows the outcome on the main thread.
     */
    private class publishCar extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPostExecute(Void aVoid) {
            uploadDialog.dismiss();
            // Any msg other than "success", or no readable reply, shows the network failure
            // message and keeps the form open.
            if (success.equals("success")) {
                Toast.makeText(ReleaseSecondCarActivity.this, "发布成功,请等待经销商与您联系", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(ReleaseSecondCarActivity.this, "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            String uriAPI = getString(R.string.url) + "/api/app/mall/usedmotor_user_published_add";
            // The form data and the uploaded image urls all travel in bean, together with Token. A
            // null stream leaves success unchanged.
            InputStream is = HttpPostGet.PostScondcard(uriAPI, Token, bean);
            if (is != null) {
                try {
                    // json是返回的json串
                    InputStreamReader in = new InputStreamReader(is, "utf-8");
                    BufferedReader bufferedReader = new BufferedReader(in);
                    StringBuilder reponseData = new StringBuilder();
                    String line = "";
                    // readLine drops the line breaks, which does not change the parsed JSON.
                    while ((line = bufferedReader.readLine()) != null) {
                        reponseData.append(line);
                    }
                    bufferedReader.close();
                    in.close();
                    JSONObject mainObj = new JSONObject(reponseData.toString());
                    //返回的数据部分拆解
                    JSONObject object_data = mainObj.getJSONObject("error");
                    success = object_data.getString("msg");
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

    private class Onclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String click;
            switch (v.getId()) {
                case R.id.backimage:
                    finish();
                    break;
                case R.id.footer:
                    // The submit path copies every box, checks the required fields, fills bean,
                    // and then starts the upload chain.
                    Stringbrand = pingpai.getText().toString();
                    StringRemark = remark.getText().toString();
                    Stringvehicle = clxh.getText().toString();
                    Stringengine = fdj.getText().toString();
                    Stringdrive_type = qdxs.getText().toString();
                    Stringtraveled_distance = xsls.getText().toString();
                    Stringsuggested_price = jg.getText().toString();
                    Stringwvan_type = hxxs.getText().toString();
                    Stringvan_length = hxcd.getText().toString();
                    Stringvin = VIN.getText().toString();
                    Stringcarrier = cheshexs.getText().toString();
                    Stringname = name.getText().toString();
                    Stringphone = phone.getText().toString();
                    Stringregister_date = Time_2.getText().toString();
                    // Wheelbase is read only for 4×2. Other drive types send the text "null",
                    // which also passes the empty check below.
                    if(Stringdrive_type.equals("4×2")){
                        Stringwheelbase = zj.getText().toString();
                    }else{
                        Stringwheelbase = "null";
                    }
                    // Remark and VIN are optional. At least one picture is needed, and a city must
                    // have come from the "zcd" popup.
                    if (Stringname.equals("") || Stringphone.equals("") || Stringcarrier.equals("") || Stringbrand.equals("")
                            || Stringvehicle.equals("") || Stringengine.equals("") || Stringwheelbase.equals("") || Stringvan_length.equals("")
                            || Stringwvan_type.equals("") || Stringregister_date.equals("") || Stringtraveled_distance.equals("") ||
                            Stringsuggested_price.equals("") || PicList.size() == 0 || TextUtils.isEmpty(Stringcity)) {
                        Toast.makeText(ReleaseSecondCarActivity.this, "请完善信息", Toast.LENGTH_SHORT).show();
                    } else {
                        // An empty VIN is accepted, but a given VIN must be exactly 17 characters,
                        // so 16 characters is refused.
                        if (Stringvin.length() > 0 && Stringvin.length() != 17) {
                            Toast.makeText(ReleaseSecondCarActivity.this, "请检查VIN是否正确", Toast.LENGTH_SHORT).show();
                        } else {
                            bean.brand = Stringbrand;
                            bean.vehicle = Stringvehicle;
                            bean.remark = StringRemark;
                            bean.vin = Stringvin;
                            bean.van_type = Stringwvan_type;
                            // Length, price and distance go through Integer.parseInt; anything but a
                            // whole number in int range is refused as incomplete.
                            try {
                                bean.van_length = Integer.parseInt(Stringvan_length);
                                bean.engine = Stringengine;
                                bean.wheelbase = Stringwheelbase;
                                bean.drive_type = Stringdrive_type;
                                bean.carrier = Stringcarrier;
                                bean.suggested_price = Integer.parseInt(Stringsuggested_price);
                                bean.traveled_distance = Integer.parseInt(Stringtraveled_distance);
                            } catch (NumberFormatException e) {
                                Toast.makeText(ReleaseSecondCarActivity.this, "请完善信息", Toast.LENGTH_SHORT).show();
                                // This break leaves the switch, so nothing is uploaded. Fields
                                // already copied into bean stay until the next submit overwrites
                                // them.
                                break;
                            }
                            bean.user_name = Stringname;
                            bean.user_info = Stringphone;
                            // Uses the yyyy-MM-dd pattern that Datelistener writes into Time_2.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            date = null;
                            try {
                                date = sdf.parse(Stringregister_date);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // Stored as seconds since the epoch, milliseconds divided by 1000.
                            bean.register_date = date.getTime() / 1000;
                            // A new list on each submit. Replies from an earlier chain then fail
                            // uploadFile's identity check and are ignored.
                            bean.img = new ArrayList<String>();
                            bean.province = Stringprovince;
                            bean.city = Stringcity;
                            showUploadProgressDialog(PicList.size());
                            // Resets the index before the first upload, so uploading starts at
                            // PicList index 0.
                            num = 0;
                            try {
                                uploadFile(PicList);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                case R.id.pingpai:
                    // The brand popup opens only while the hint is still the original text. Once
                    // 其他 has changed the hint, taps just edit the text.
                    click = pingpai.getHint().toString();
                    if (click.equals("车辆品牌,如奔驰宝马等")) {
                        wind_wheel = new PopWind_Wheel(ReleaseSecondCarActivity.this, brands, "brands");
                        wind_wheel.showAsDropDown(pingpai);
                    }
                    break;
                case R.id.csxx:
                    click = cheshexs.getHint().toString();
                    // The tag "csnx" matches the branch in onEventMainThread that fills cheshexs.
                    wind_wheel = new PopWind_Wheel(ReleaseSecondCarActivity.this, chesheng, "csnx");
                    wind_wheel.showAsDropDown(cheshexs);
                    break;
                case R.id.hxxs:
                    click = hxxs.getHint().toString();
                    wind_wheel = new PopWind_Wheel(ReleaseSecondCarActivity.this, huoxiang, "hxxs");
                    wind_wheel.showAsDropDown(hxxs);
                    break;
                case R.id.qdxs:
                    click = qdxs.getHint().toString();
                    wind_wheel = new PopWind_Wheel(ReleaseSecondCarActivity.this, qudong, "qdxs");
                    wind_wheel.showAsDropDown(qdxs);
                    break;
                case R.id.zj:
                    click = zj.getHint().toString();
                    wind_wheel = new PopWind_Wheel(ReleaseSecondCarActivity.this, zhouju, "zj");
                    wind_wheel.showAsDropDown(zj);
                    break;
                case R.id.zcd:
                    click = zcd.getHint().toString();
                    // This popup takes only the tag. Its event also carries the province and city
                    // that submit requires.
                    wind_wheel_zcd = new PopWind_wheel_zcd(ReleaseSecondCarActivity.this, "zcd");
                    wind_wheel_zcd.showAsDropDown(zcd);
                    break;
                case R.id.Time:
                    // Opens at today's date from onCreate, and Datelistener checks the picked
                    // date.
                    DatePickerDialog dpd = new DatePickerDialog(ReleaseSecondCarActivity.this, DatePickerDialog.THEME_HOLO_LIGHT, Datelistener, years, monthOfYears, dayOfMonths);
                    if (dpd.isShowing()) {
                        dpd.dismiss();
                    } else {
                        dpd.show();
                    }
                    break;
                case R.id.cl:
                    click = cl.getHint().toString();
                    // The cl popup opens only while its hint is still 不限.
                    if (click.equals("不限")) {
                        wind_wheel = new PopWind_Wheel(ReleaseSecondCarActivity.this, cheling, "cl");
                        wind_wheel.showAsDropDown(cl);
                    }
                    break;
            }

        }

        private DatePickerDialog.OnDateSetListener Datelistener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Pads the month (made one-based) and the day to two digits. For example,
                // monthOfYear 2 and dayOfMonth 5 give "-03-05", which matches the pattern submit
                // parses.
                String data;
                if (monthOfYear + 1 > 9) {
                    if (dayOfMonth > 9) {
                        data = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                    } else {
                        data = year + "-" + (monthOfYear + 1) + "-0" + dayOfMonth;
                    }
                } else {
                    if (dayOfMonth > 9) {
                        data = year + "-0" + (monthOfYear + 1) + "-" + dayOfMonth;
                    } else {
                        data = year + "-0" + (monthOfYear + 1) + "-0" + dayOfMonth;
                    }
                }
                // Both sides are built the same way, with the month made one-based, from today's
                // date and from the picked date. A later pick is refused, and Time_2 keeps its old
                // text.
                long now = Time.GetTimedate(years, monthOfYears + 1, dayOfMonths);
                long more = Time.GetTimedate(year, monthOfYear + 1, dayOfMonth);
                if (now < more) {
                    Toast.makeText(ReleaseSecondCarActivity.this, "不能选择未来的时间", Toast.LENGTH_SHORT).show();
                    Time_2.setEnabled(true);
                } else {
                    Time_2.setText(data);
                }
            }
        };
    }

    /**
     * Today's year, zero-based month and day, set in onCreate.
     */
    int years;
    int monthOfYears;
    int dayOfMonths;
}
