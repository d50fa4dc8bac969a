/*
 * Shows one alliance member, whose id comes in the "ID" extra: its name, HTML introduction and
 * website link, its news list, a row of product cards and its listed promotions. onCreate shows a
 * loading dialog and then starts four Volley requests on one shared queue. Each response fills its
 * own part of the screen and sets one of the loaded flags, and the introduction sets a fifth flag
 * once its WebView page finishes. Whichever of these finishes last closes the dialog, while a
 * failure closes it at once through failed(). Tapping a news or promotion row opens
 * AlienceNewsDetailActivity with that item's HTML and title.
 */
package cn.com.dalretix.forland.allience;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dalretix.forland.CommonView.ScrollListView;
import cn.com.dalretix.forland.CommonView.SweetLoadDialog;
import cn.com.dalretix.forland.Model.AllienceBean;
import cn.com.dalretix.forland.Model.AllienceNewsBean;
import cn.com.dalretix.forland.Model.AllienceProductBean;
import cn.com.dalretix.forland.Model.AlliencePromotionBean;
import cn.com.dalretix.forland.R;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AllienceDetailActivity extends Activity {
    private ImageView back;
    private LinearLayout Liner;
    private LinearLayout show;
    private WebView web_detail;
    private SweetLoadDialog dialog;
    /**
     * Options for the enlarged product picture: cached in memory and on disk, and decoded as
     * RGB_565, which takes two bytes per pixel instead of four.
     */
    private DisplayImageOptions options;
    private LinearLayout Lin_detail;
    private RequestQueue mQueue;
    private TextView OfficialWebsite;
    /**
     * Filled from the detail response; the website view ignores taps while this is empty.
     */
    private String OfficialWebsiteUrl = "";
    private String detail = "";
    private LayoutInflater mInflater;
    private Boolean boolopen = false;
    /**
     * One flag per part of the page. Each completion handler sets its own flag and then dismisses
     * the loading dialog only when all five are true. Volley delivers responses on the main thread
     * and onPageFinished also runs there, so the flags are only touched from one thread.
     */
    private boolean detailLoaded = false, newsLoaded = false, productsLoaded = false, promotionsLoaded = false, webLoaded = false;
    private ScrollListView newsListView, cuXiaoListView;
    private AllienceNewsAdapter adapter;
    private AlliencePromotionAdapter cuXiaoAdapter;
    private Context context;
    private TextView title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allience_detail);
        String allienceId = getIntent().getStringExtra("ID");
        context = this;
        dialog = new SweetLoadDialog(context);
        // Shown before any request is queued; it stays up until all five loaded flags are set or
        // failed() runs.
        dialog.show();
        findById();
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // One queue serves all four requests, and the news error handler also reads this queue's
        // cache.
        mQueue = Volley.newRequestQueue(context);
        // The four requests run in parallel and may answer in any order, which is why completion
        // is tracked with flags rather than by sequence.
        getAllienceDetail(allienceId);
        getNews(allienceId);
        getProducts(allienceId);
        getCuoxiaoNews(allienceId);
    }

    /**
     * Looks up the views and wires the back, website and expand taps. It must run before any
     * request is queued, because the response handlers write into these fields.
     */
    private void findById() {
        back=(ImageView) this.findViewById(R.id.backimage);
        title = (TextView) findViewById(R.id.title);
        // Left blank until the detail response supplies the member's name.
        title.setText("");
        Liner=(LinearLayout)findViewById(R.id.linear);
        web_detail=(WebView)findViewById(R.id.web_detail);
        Lin_detail=(LinearLayout)findViewById(R.id.Lin_detail);
        mInflater = LayoutInflater.from(this);
        newsListView = (ScrollListView) findViewById(R.id.lv_news);
        cuXiaoListView = (ScrollListView) findViewById(R.id.lv_cuxiao);
        show=(LinearLayout)findViewById(R.id.show);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        OfficialWebsite=(TextView)findViewById(R.id.url);
        OfficialWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a non-empty URL is opened. Any exception while parsing it or starting the
                // viewer, such as no app handling the URI, is dropped, so the tap then does
                // nothing.
                if(OfficialWebsiteUrl!=null&&!OfficialWebsiteUrl.equals("")){
                    try{
                        Uri uri=Uri.parse(OfficialWebsiteUrl);
                        Intent it=new Intent(Intent.ACTION_VIEW,uri);
                        startActivity(it);
                    }catch(Exception e){

                    }
                }
            }
        });
        Lin_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps in full-width, content-height params so the introduction WebView grows to
                // fit its whole page. Hiding the tapped layout makes this a one-time expansion.
                LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                web_detail.setLayoutParams(params);
                Lin_detail.setVisibility(View.GONE);
            }
        });
    }
    /**
     * Fetches the member record from allience_get with the id in the query string and parses the
     * "allience" field into an AllienceBean. The name becomes the title, the introduction goes to
     * setWeb and the url goes to the website link. A JSON error or a Volley error goes to
     * failed().
     */
    public void getAllienceDetail(final String Id) {
        String url = context.getString(R.string.url) + "/api/app/mall/allience_get?id="+Id;
        Log.i("url",url);
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Gson gson = new Gson();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String data = jsonObject.getString("allience");
                            // A null bean leaves the title, introduction and link unset and
                            // detailLoaded false.
                            AllienceBean allienceBean = gson.fromJson(data, new TypeToken<AllienceBean>() {
                            }.getType());
                            if (allienceBean != null) {
                                title.setText(allienceBean.name);
                                // setWeb only starts the page load; webLoaded is set later, when
                                // the WebView reports that the page has finished.
                                setWeb(allienceBean.introduction);
                                OfficialWebsiteUrl = allienceBean.url;
                                detailLoaded = true;
                                if (detailLoaded && newsLoaded && productsLoaded && promotionsLoaded && webLoaded)
                                    dialog.dismiss();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            failed();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                failed();
            }
        });
        mQueue.add(request);
    }
    /**
     * Fetches the member's news through a where filter and binds them to newsListView. If the
     * request fails but the queue's cache holds an earlier response stored under the same URL,
     * that copy is parsed and bound the same way, so the list can still fill while offline. With
     * no cached copy, the failure goes to failed().
     */
    private void getNews(final String Id) {
        // With Id "7" this builds {"allience_id":7}, which URL-encodes to
        // %7B%22allience_id%22%3A7%7D. The id is inserted without quotes, so its text becomes the
        // JSON value as it stands.
        String where = "{\"allience_id\":" + Id + "}";
        // Every Java platform must support UTF-8, so the catch is not expected to run; if it did,
        // the unencoded JSON would stay in the URL.
        try {
            where = URLEncoder.encode(where, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Final so the error listener can use the same string to look up the cached response.
        final String url = getString(R.string.url) + "/api/app/mall/allience_news_get_all?where=" + where;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String data = jsonObject.getString("allience_news_slice");
                    Gson gson = new Gson();
                    ArrayList<AllienceNewsBean> list = new ArrayList<AllienceNewsBean>();
                    list = gson.fromJson(data, new TypeToken<List<AllienceNewsBean>>() {
                    }.getType());
                    adapter = new AllienceNewsAdapter(context, list);
                    newsListView.setAdapter(adapter);
                    // The click listener keeps this list so a tapped position maps to the bean the
                    // adapter shows at that index.
                    final List<AllienceNewsBean> finalList = list;
                    newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            AllienceNewsBean allienceNewsBean = finalList.get(position);
                            Intent intent = new Intent(context,
                                    AlienceNewsDetailActivity.class);
                            // The item's HTML body goes in "News" and its heading in "title", the
                            // two keys AlienceNewsDetailActivity reads.
                            intent.putExtra("News",allienceNewsBean.context);
                            intent.putExtra("title",allienceNewsBean.title);
                            startActivity(intent);
                        }
                    });
                    newsLoaded = true;
                    if (detailLoaded && newsLoaded && productsLoaded && promotionsLoaded && webLoaded)
                        dialog.dismiss();
                } catch (Exception e) {
                    // Any exception lands here, not just JSON errors, so a malformed payload also
                    // ends in failed().
                    Log.e("......", e.toString());
                    failed();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The cache is looked up by the request URL; new String(data) decodes the stored
                // bytes with the platform default charset.
                if (mQueue.getCache().get(url) != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(new String(mQueue.getCache().get(url).data));
                        String data = jsonObject.getString("allience_news_slice");
                        Gson gson = new Gson();
                        ArrayList<AllienceNewsBean> list = new ArrayList<AllienceNewsBean>();
                        list = gson.fromJson(data, new TypeToken<List<AllienceNewsBean>>() {
                        }.getType());
                        adapter = new AllienceNewsAdapter(context, list);
                        newsListView.setAdapter(adapter);
                        final List<AllienceNewsBean> finalList = list;
                        newsLoaded = true;
                        if (detailLoaded && newsLoaded && productsLoaded && promotionsLoaded && webLoaded)
                            dialog.dismiss();
                        newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                AllienceNewsBean allienceNewsBean = finalList.get(position);
                                Intent intent = new Intent(context,
                                        AlienceNewsDetailActivity.class);
                                intent.putExtra("News",allienceNewsBean.context);
                                intent.putExtra("title",allienceNewsBean.title);
                                startActivity(intent);
                            }
                        });
                    } catch (JSONException e) {
                        // A cached copy that cannot be parsed is only logged; failed() is not
                        // called on this path.
                        e.printStackTrace();
                    }
                } else {
                    failed();
                }
                // Logged on every error, whether or not the cache was used.
                Log.e("TAG", volleyError.getMessage(), volleyError);
            }
        });
        mQueue.add(stringRequest);
    }
    /**
     * Fetches the member's products with the same where filter. Unlike news and promotions, the
     * list is built by hand: one inflated item_addview per product is appended to Liner, showing
     * its first image and its description. Tapping a card opens an AlertDialog with that image at
     * full size. Request and parse errors go to failed(), and no cache fallback is tried.
     */
    private void getProducts(final String Id) {
        String where = "{\"allience_id\":" + Id + "}";
        try {
            where = URLEncoder.encode(where, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = getString(R.string.url) + "/api/app/mall/allience_product_get_all?where=" + where;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String data = jsonObject.getString("allience_products");
                    Gson gson = new Gson();
                    List<AllienceProductBean> list = new ArrayList<AllienceProductBean>();
                    list = gson.fromJson(data, new TypeToken<List<AllienceProductBean>>() {
                    }.getType());
                    // Views are only appended, never removed, so Liner holds one card per product
                    // in this response.
                    for (int j = 0; j < list.size(); j++) {
                        View view = mInflater.inflate(R.layout.item_addview,
                                null);
                        String urlimage = "";
                        // Only the first image is used. With a null or empty images list, the card
                        // keeps its layout's own image and finalUrlimage stays empty.
                        if (list.get(j).images != null && list.get(j).images.size() > 0) {
                            urlimage = list.get(j).images.get(0);
                            ImageView image = (ImageView) view.findViewById(R.id.image);
                            // Glide shows the loading drawable until the image arrives, and
                            // crossFade blends the two.
                            Glide.with(context).load(urlimage).crossFade().placeholder(R.drawable.loading).into(image);
                        }
                        TextView ts = (TextView) view.findViewById(R.id.title);
                        ts.setText(list.get(j).description);
                        Liner.addView(view);
                        //单击弹出dialog查看详细图片
                        final String finalUrlimage = urlimage;
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // This local dialog shadows the loading-dialog field, so dismiss()
                                // below closes the image popup, not the loading dialog.
                                final AlertDialog dialog = new AlertDialog.Builder(context).create();
                                ImageView imgView = new ImageView(context);
                                imgView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
                                // Loaded through Universal Image Loader with the options built in
                                // onCreate, so a picture opened a second time can come from its
                                // memory or disk cache.
                                ImageLoader.getInstance().displayImage(finalUrlimage, imgView,
                                        options);

                                dialog.setView(imgView);
                                dialog.show();
                                // Tapping the picture itself closes the popup.
                                imgView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });

                            }
                        });
                    }
                    productsLoaded = true;
                    if (detailLoaded && newsLoaded && productsLoaded && promotionsLoaded && webLoaded)
                        dialog.dismiss();
                } catch (Exception e) {
                    Log.e("......", e.toString());
                    failed();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("TAG", volleyError.getMessage(), volleyError);
                failed();
            }
        });
        mQueue.add(stringRequest);
    }
    /**
     * Fetches the member's promotions, keeps only those whose list flag is true, and binds them to
     * cuXiaoListView; the show layout is hidden when none remain. For example, three promotions
     * flagged true, false, true give a two-row list whose positions 0 and 1 map to the first and
     * third promotion.
     */
    private void getCuoxiaoNews(final String Id) {
        String where = "{\"allience_id\":" + Id + "}";
        try {
            where = URLEncoder.encode(where, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = getString(R.string.url) + "/api/app/mall/allience_promotion_get_all?where=" + where;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String data = jsonObject.getString("allience_promotions");
                    Gson gson = new Gson();
                    List<AlliencePromotionBean> lists = new ArrayList<AlliencePromotionBean>();
                    lists = gson.fromJson(data, new TypeToken<List<AlliencePromotionBean>>() {
                    }.getType());
                    final ArrayList<AlliencePromotionBean> endList = new ArrayList<AlliencePromotionBean>();
                    for (int i = 0; i < lists.size(); i++) {
                        if (lists.get(i).list)
                            endList.add(lists.get(i));
                    }
                    // An empty filtered list hides the whole promotions block, so no empty section
                    // is displayed.
                    if(endList.size()==0){
                        show.setVisibility(View.GONE);
                    }else{
                        show.setVisibility(View.VISIBLE);
                    }
                    cuXiaoAdapter = new AlliencePromotionAdapter(context, endList);
                    cuXiaoListView.setAdapter(cuXiaoAdapter);
                    cuXiaoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Indexes endList, the filtered list the adapter holds, not the full
                            // response.
                            AlliencePromotionBean alliencePromotionBean = endList.get(position);
                            Intent intent = new Intent(context,
                                    AlienceNewsDetailActivity.class);
                            intent.putExtra("News",alliencePromotionBean.context);
                            intent.putExtra("title",alliencePromotionBean.title);
                            startActivity(intent);
                        }
                    });
                    promotionsLoaded = true;
                    if (detailLoaded && newsLoaded && productsLoaded && promotionsLoaded && webLoaded)
                        dialog.dismiss();
                } catch (Exception e) {
                    Log.e("......", e.toString());
                    failed();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("TAG", volleyError.getMessage(), volleyError);
                failed();
            }
        });

        mQueue.add(stringRequest);
    }
    /**
     * A part that failed to load or parse will never be marked loaded, so the loading dialog is
     * closed here and the failure shown.
     */
    private void failed() {
        dialog.dismiss();
        Toast.makeText(context, "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
    }

    /**
     * Renders the introduction HTML in web_detail with the image.css link in front, the same way
     * the news detail screen does. The WebViewClient it installs is the only code that sets
     * webLoaded.
     */
    private void setWeb(String webdetail) {
        web_detail.getSettings().setUseWideViewPort(false);
        web_detail.getSettings().setJavaScriptEnabled(true);
        StringBuffer temp = new StringBuffer();
        temp.append("<link rel=\"stylesheet\" href=\"file:///android_asset/image.css\" type=\"text/css\" />").append(webdetail);
        web_detail.loadDataWithBaseURL(null, temp.toString(), "text/html", "UTF-8", null);
        // onPageFinished may fire after all four requests have completed; in that case this check
        // is the one that closes the loading dialog.
        web_detail.setWebViewClient(new WebViewClient(){
        	@Override
			public void onPageFinished(WebView view, String url) {
				webLoaded = true;
				if (detailLoaded && newsLoaded && productsLoaded && promotionsLoaded && webLoaded)
					dialog.dismiss();
			}
        });
        
    }

}
