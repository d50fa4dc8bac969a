/*
 * Lets the user edit a trial record received in the "detail" extra. The form is filled from the
 * record, the user adds photos from the gallery or the camera, and submitting sends the edited
 * record to the server. Photo state lives in three lists: imagebean holds URLs already on the
 * server, PicList holds local paths of new photos, and aList holds grid bitmaps with the add image
 * last. On submit, new photos upload one at a time, each success starting the next. The returned
 * URLs and the kept server URLs then go into ImageList for the update task, while EventBus events
 * prune PicList or imagebean during editing.
 */
package cn.com.dalretix.forland.Micro_broker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dalretix.forland.CommonControl.Chinese;
import cn.com.dalretix.forland.CommonControl.HttpPostGet;
import cn.com.dalretix.forland.CommonControl.Time;
import cn.com.dalretix.forland.CommonView.pull.ScrollGridView;
import cn.com.dalretix.forland.Model.EventBusVale;
import cn.com.dalretix.forland.Model.micro_broker_trialBean;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MbDriveDetailChangeActivity extends Activity {
    /**
     * Record taken from the "detail" extra; onCreate reads it with no null check, so the extra is
     * required.
     */
    micro_broker_trialBean bean;
    private ScrollGridView gridView;
    private MbChangeImageAdapter adater;
    private RelativeLayout sub;
    private String picturePath = null;
    /**
     * Grid bitmaps for new photos, kept with the add-image bitmap as the last element so that the
     * final grid cell acts as the add button.
     */
    private ArrayList<Bitmap> aList;
    Bitmap bitmap;
    ProgressDialog uploadDialog;
    private SharedPreferences UserToken;
    Calendar calendar;
    EditText bianhao;
    private Date date;
    private String Token;
    /**
     * Today's date, captured once in onCreate, with the month zero-based as Calendar returns it;
     * the date listener compares picks against these.
     */
    int years, monthOfYears, dayOfMonths;
    /**
     * Copy of the record's licence photo URLs; removals change only this copy, and whatever
     * remains is sent again on submit.
     */
    ArrayList<String> imagebean = new ArrayList<String>();
    /**
     * Local file paths of photos added on this screen, uploaded in order by uploadFile.
     */
    private ArrayList<String> PicList;
    /**
     * URLs sent with the update: first the upload results, then the kept server URLs.
     */
    private ArrayList<String> ImageList;
    /**
     * Index into PicList of the photo now uploading; post resets it to 0.
     */
    int num = 0;
    TextView time;
    /**
     * Server message stored by the update task and compared with "success" in onPostExecute.
     */
    String success = null;
    private TextView title;
    private ImageView back;
    EditText name;
    EditText phone;
    String Sbianhao;
    String Sname;
    String Sphone;
    String Stime;
    TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mbadd_drive);
        Chinese.chinese(this);
        title = (TextView) findViewById(R.id.title);
        title.setText("修改微客试驾");
        EventBus.getDefault().register(this);
        UserToken = getSharedPreferences("UserToken",
                Context.MODE_PRIVATE);
        // Falls back to "Yes" when no token is stored; the value is passed as it is to the update
        // request.
        Token = UserToken.getString("Token", "Yes");
        back = (ImageView) findViewById(R.id.backimage);
        back.setOnClickListener(new Myclick());
        PicList = new ArrayList<>();
        ImageList = new ArrayList<>();
        calendar = Calendar.getInstance(Locale.CHINA);
        years = calendar.get(Calendar.YEAR);
        monthOfYears = calendar.get(Calendar.MONTH);
        dayOfMonths = calendar.get(Calendar.DAY_OF_MONTH);
        bean = (micro_broker_trialBean) getIntent().getSerializableExtra(
                "detail");
        for (int i = 0; i < bean.micro_broker_trial.user_drving_license_photo
                .size(); i++) {
            imagebean.add(bean.micro_broker_trial.user_drving_license_photo
                    .get(i));
        }
        // Order matters: getdata fills views that findbyid must find first, and initView needs
        // gridView.
        findbyid();
        getdata();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so a destroyed activity no longer receives
        // onEventMainThread events.
        EventBus.getDefault().unregister(this);
    }

    private void findbyid() {
        gridView = (ScrollGridView) findViewById(R.id.gridview);
        sub = (RelativeLayout) findViewById(R.id.footer);
        sub.setOnClickListener(new Myclick());
        phone = (EditText) findViewById(R.id.phone);
        bianhao = (EditText) findViewById(R.id.bianhao);
        name = (EditText) findViewById(R.id.name);
        time = (TextView) findViewById(R.id.time);
        time.setOnClickListener(new Myclick());
        textView = (TextView) findViewById(R.id.put);
        textView.setText("确定修改");
    }

    /**
     * Shared by the back icon, the submit footer and the date text, and dispatches on the view id.
     */
    private class Myclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.backimage:
                    finish();
                    break;
                case R.id.footer:
                    post();
                    break;
                case R.id.time:
                    // The picker opens on today's date each time, not on the date already shown in
                    // the field.
                    Calendar calendar = Calendar.getInstance(Locale.CHINA);
                    int year = calendar.get(Calendar.YEAR);
                    int monthOfYear = calendar.get(Calendar.MONTH);
                    int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                    DatePickerDialog dpd = new DatePickerDialog(
                            MbDriveDetailChangeActivity.this,
                            DatePickerDialog.THEME_HOLO_LIGHT, Datelistener,
                            year, monthOfYear, dayOfMonth);
                    if (dpd.isShowing()) {
                        dpd.dismiss();
                    } else
                        dpd.show();
                    break;
            }

        }
    }

    private DatePickerDialog.OnDateSetListener Datelistener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            String data;
            // monthOfYear is zero-based, so from index 9 on, the month already has two digits
            // after adding one: index 8 gives "09" and index 9 gives "10". Days below 10 get a
            // leading zero the same way.
            if (monthOfYear > 8) {
                if (dayOfMonth > 9)
                    data = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                else
                    data = year + "-" + (monthOfYear + 1) + "-0" + dayOfMonth;
            } else {
                if (dayOfMonth > 9)
                    data = year + "-0" + (monthOfYear + 1) + "-" + dayOfMonth;
                else
                    data = year + "-0" + (monthOfYear + 1) + "-0" + dayOfMonth;
            }
            // Both calls take a one-based month. The text changes only when today's value is at
            // least the chosen day's, so today and earlier days are accepted and later days bring
            // up a toast.
            long now = Time.GetTimedate(years, monthOfYears + 1, dayOfMonths);
            long more = Time.GetTimedate(year, monthOfYear + 1, dayOfMonth);
            if (now >= more) {
                time.setText(data);
                time.setEnabled(true);
            } else {
                Toast.makeText(MbDriveDetailChangeActivity.this, "不能选择未来的时间",
                        Toast.LENGTH_SHORT).show();
                time.setEnabled(true);
            }
        }
    };

    private void getdata() {
        bianhao.setText(bean.micro_broker_trial.user_drving_license);
        phone.setText(bean.micro_broker_trial.user_phone);
        name.setText(bean.micro_broker_trial.user_name);
        // The record stores seconds, and multiplying by 1000 gives the milliseconds Date expects,
        // so 86400 becomes 86400000.
        long utcz = Long.parseLong(bean.micro_broker_trial.date + "") * 1000;
        time.setText(getFormatedDateTime(utcz));
    }

    /**
     * Formats as yyyy-MM-dd in the device's default time zone; post parses the field text back
     * with the same pattern.
     */
    public static String getFormatedDateTime(long dateTime) {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        sDateFormat.setTimeZone(TimeZone.getDefault());
        return sDateFormat.format(new Date(dateTime));
    }

    private void initView() {
        // This single bitmap instance is the add tile; onResume finds it by identity to move it
        // back to the end.
        bitmap = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.addimage);
        aList = new ArrayList<Bitmap>();
        aList.add(bitmap);
        adater = new MbChangeImageAdapter(getApplicationContext(), imagebean, aList);
        gridView.setAdapter(adater);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Only the final cell opens the picker. With 2 server URLs and aList holding one
                // new photo plus the add image, the count is 4, so position 3 is the add tile;
                // other taps do nothing here.
                if (position == aList.size() + imagebean.size() - 1) {
                    new AlertDialog.Builder(MbDriveDetailChangeActivity.this)
                            .setItems(new String[]{"相册添加", "拍照添加"},
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            switch (which) {
                                                case 0:
                                                    Intent intent = new Intent();
                                                    intent.setAction(Intent.ACTION_PICK);
                                                    intent.setType("image/*");// 相片类型
                                                    // Request code 1 is the one onActivityResult checks
                                                    // for.
                                                    startActivityForResult(intent,
                                                            1);

                                                    break;
                                                case 1:
                                                    Intent captureIntent = new Intent();
                                                    captureIntent
                                                            .setAction(MediaStore.ACTION_IMAGE_CAPTURE);// 调用android自带的照相机
                                                    captureIntent
                                                            .addCategory(Intent.CATEGORY_DEFAULT);

                                                    // The file name comes from the current hour, minute
                                                    // and second, and the path is kept in picturePath so
                                                    // that onResume can decode the photo on return.
                                                    picturePath = "/mnt/sdcard/DCIM/pic"
                                                            + DateFormat
                                                            .format("kkmmss",
                                                                    new Date())
                                                            .toString() + ".jpg";

                                                    File file = new File(
                                                            picturePath);
                                                    Uri imageUri = Uri
                                                            .fromFile(file);
                                                    captureIntent.putExtra(
                                                            MediaStore.EXTRA_OUTPUT,
                                                            imageUri);

                                                    // Started without a result; onResume, which runs
                                                    // when this activity comes back, picks up the saved
                                                    // file.
                                                    startActivity(captureIntent);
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
        // Only gallery picks are handled here. The path from the media store's DATA column is left
        // in picturePath for onResume, which runs after this callback.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            if (data != null) {
                if (data != null) {
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(selectedImage,
                            filePathColumn, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            int columnIndex = cursor
                                    .getColumnIndex(filePathColumn[0]);
                            picturePath = cursor.getString(columnIndex);
                            cursor.close();
                        }
                    }

                }

            }
        }
    }

    /**
     * Reads the form fields into the S* fields and date, which the background update task reads
     * later. The upload index and URL list start afresh, as an earlier attempt may have failed.
     */
    private void post() {
        num = 0;
        ImageList.clear();
        Sbianhao = bianhao.getText().toString();
        Sname = name.getText().toString();
        Sphone = phone.getText().toString();
        Stime = time.getText().toString();
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd");
        date = null;
        // The dialog appears before any network work. It is closed either by the upload failure
        // handler or by the update task's onPostExecute.
        showUploadProgressDialog(num);
        try {
            date = sdf.parse(Stime);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        // With no new photos, the kept server URLs go straight into ImageList and the update runs
        // now. Otherwise uploads run first, and the last upload's success starts the update.
        if (PicList.size() == 0) {

            for (int as = 0; as < imagebean.size(); as++) {

                ImageList.add(imagebean.get(as));

            }

            // SERIAL_EXECUTOR runs update tasks one after another instead of in parallel.
            new updateTrial()
                    .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } else {

            try {
                uploadFile(PicList);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Uploads the photo at index num. On success it stores the URL, advances num and calls itself
     * for the next photo, so uploads run strictly in sequence. With two paths: index 0 returns a
     * URL (1 of 2) and index 1 is sent; its URL makes 2 of 2, the kept server URLs are appended
     * and the update task starts.
     */
    public void uploadFile(final ArrayList<String> picList) throws Exception {

        File file = new File(picList.get(num));
        // Only an existing, non-empty file is sent.
        if (file.exists() && file.length() > 0) {

            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("image", file);
            // A timeout of 50000 ms, which is 50 seconds.
            client.setTimeout(50000);
            client.post(getString(R.string.url) + "/api/app/mall/img_upload",
                    params, new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              String responseString, Throwable throwable) {
                            // Stops the chain; URLs already collected stay in ImageList until the
                            // next post clears them.
                            uploadDialog.dismiss();
                            Toast.makeText(MbDriveDetailChangeActivity.this, "网络连接失败,请检查网络",
                                    Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              String responseString) {
                            try {
                                JSONObject object = new JSONObject(
                                        responseString);
                                // The response body is read as JSON with a "url" field.
                                ImageList.add(object.getString("url"));
                                num++;
                                if (ImageList.size() < picList.size()) {
                                    uploadFile(PicList);
                                }

                                // Checked after the recursive call, which only starts an async
                                // request, so this branch runs once, in the callback for the final
                                // photo.
                                if (ImageList.size() == picList.size()) {

                                    for (int as = 0; as < imagebean.size(); as++) {

                                        ImageList.add(imagebean.get(as));

                                    }

                                    new updateTrial()
                                            .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onProgress(int bytesWritten, int totalSize) {
                            super.onProgress(bytesWritten, totalSize);
                            // Percentage of bytes sent: 512 of 2048 gives 25.
                            int count = (int) ((bytesWritten * 1.0 / totalSize) * 100);
                            Log.i("tag", count + "－－－－" + num);
                            // The title shows the one-based number of the photo being sent against
                            // the total, so (2/3) appears while index 1 uploads.
                            uploadDialog.setTitle("上传中,请等待......(" + (num + 1) + "/"
                                    + PicList.size() + ")");
                            uploadDialog.setProgress(count);
                        }

                        @Override
                        public void onRetry(int retryNo) {
                            super.onRetry(retryNo);
                        }

                    });
        }
    }

    private class updateTrial extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void result) {
            // Only the server message "success" closes the screen. Any other outcome closes the
            // progress dialog and leaves the form open with a message.
            uploadDialog.dismiss();
            if ("success".equals(success)) {
                Toast.makeText(MbDriveDetailChangeActivity.this, "修改成功",
                        Toast.LENGTH_SHORT).show();

                // Returns result code 3 to the caller before closing.
                setResult(3);
                finish();
            } else {
                Toast.makeText(MbDriveDetailChangeActivity.this, "网络连接失败,请检查网络",
                        Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // The record id goes in the query string, and the form values come from the S* fields
            // and date that post filled in.
            String uriAPI = getString(R.string.url) + "/api/app/mall/micro_broker_trial_update?id="
                    + bean.micro_broker_trial.id;
            // The date is sent in seconds, dividing the milliseconds by 1000.
            InputStream inputStream = HttpPostGet.PostSc(uriAPI, Token, Sname,
                    Sbianhao, ImageList, Sphone, date.getTime() / 1000);
            // A null stream skips parsing and leaves success as it was, which sends onPostExecute
            // to the failure message unless success already held "success".
            if (inputStream != null) {

                // 更新完毕, 解析返回 Code
                InputStreamReader isr;
                try {

                    isr = new InputStreamReader(inputStream, "utf-8");
                    BufferedReader br = new BufferedReader(isr);
                    StringBuilder builder = new StringBuilder();
                    String line = null;
                    while ((line = br.readLine()) != null) {
                        builder.append(line);
                    }
                    br.close();
                    isr.close();
                    // The reply is read as an object whose "error" object carries "msg"; that msg
                    // becomes success.
                    JSONObject object = new JSONObject(builder.toString());
                    JSONObject obj = object.getJSONObject("error");
                    success = obj.getString("msg");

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

    /**
     * Handles EventBus messages on the main thread: "bean1" removes a new-photo path and "list2"
     * removes a server URL, each at the index parsed from the value string.
     */
    public void onEventMainThread(EventBusVale event) {
        if ("bean1".equals(event.getMsg())) {
            int index = Integer.parseInt(event.getVlaue());
            PicList.remove(index);
        } else if ("list2".equals(event.getMsg())) {
            int index = Integer.parseInt(event.getVlaue());
            imagebean.remove(index);
        }
    }

    /**
     * Runs after both gallery and camera returns. When picturePath decodes to a bitmap, the path
     * joins PicList, the bitmap joins aList and the add image moves back to the end. The path is
     * then cleared so the same photo is not added twice, while a path that fails to decode stays
     * set and is tried again on the next resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(picturePath)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 4;// 图片宽高都为原来的四分之一
            Bitmap addbmp = BitmapFactory.decodeFile(picturePath, options);
            if (addbmp != null) {
                PicList.add(picturePath);
                aList.add(addbmp);
                aList.remove(bitmap);
                aList.add(bitmap);
                adater.setDate(aList);
                adater.notifyDataSetChanged();
                picturePath = null;
            }

        }
    }

    /**
     * Called from post with num, which is 0 there, so the first title reads (0/0) until onProgress
     * rewrites it.
     */
    private void showUploadProgressDialog(int images) {
        uploadDialog = new ProgressDialog(this);
        uploadDialog.setTitle("上传中,请等待.....(" + num + "/"
                + images + ")");
        uploadDialog.setProgress(0);
        uploadDialog
                .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        uploadDialog.setCanceledOnTouchOutside(false);
        uploadDialog.show();
    }

}
