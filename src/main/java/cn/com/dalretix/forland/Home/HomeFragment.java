/*
 * Builds the app's home screen: an auto-scrolling banner of car images taken from the host
 * activity's intent, a two-page ViewPager of shortcut cards, a news list and a weather label.
 * onCreateView wires these up in a fixed order. Every shortcut tile and both text links use one
 * click listener class, which dispatches on view id to other screens, EventBus posts, popups or a
 * background user lookup. News is refetched over Volley on each onResume. Weather is fetched at
 * creation and again when a location event arrives. Fields carry state shared between the click
 * handler, the AsyncTask and the network callbacks, such as the login token and the fetched user.
 */
package cn.com.dalretix.forland.Home;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dalretix.forland.CommonControl.HttpPostGet;
import cn.com.dalretix.forland.CommonControl.MD5;
import cn.com.dalretix.forland.CommonView.MyImgScroll;
import cn.com.dalretix.forland.CommonView.ScrollListView;
import cn.com.dalretix.forland.Event.EventActivity;
import cn.com.dalretix.forland.Micro_broker.MicroBrokenActivity;
import cn.com.dalretix.forland.Model.CarsBean;
import cn.com.dalretix.forland.Model.NewsBean;
import cn.com.dalretix.forland.Model.UserBean;
import cn.com.dalretix.forland.Model.WeatherBean;
import cn.com.dalretix.forland.Model.firstEvent;
import cn.com.dalretix.forland.News.NewsAdapter;
import cn.com.dalretix.forland.News.NewsDetailActivity;
import cn.com.dalretix.forland.News.NewsListActivity;
import cn.com.dalretix.forland.Parser.UserParser;
import cn.com.dalretix.forland.Personal.LoginActivity;
import cn.com.dalretix.forland.Personal.PhoneBangdingActivity;
import cn.com.dalretix.forland.ProductShow.ProductShowActivity;
import cn.com.dalretix.forland.R;
import cn.com.dalretix.forland.SecondHandCar.SecondActivity;
import cn.com.dalretix.forland.Service.FreeTestDriveActivity;
import cn.com.dalretix.forland.Service.OnekeywarrantyActivity;
import cn.com.dalretix.forland.allience.AllienceListActivity;
import cn.com.dalretix.forland.mall.CarDetailActivity;
import cn.com.dalretix.forland.weather.WeatherActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its EventBus registration lasts from onCreateView to onDestroyView, and EventBus delivers
 * firstEvent posts to onEventMainThread.
 */
public class HomeFragment extends Fragment {
    /**
     * Shortcut tiles found inside the two inflated cards by findbyViewId; each routes its clicks
     * through a myOnclickListener instance.
     */
    private RelativeLayout onekey,chan,news,shangcheng,peijian,weike,trydriving,online,secCar,fuwus,jinxiaos;
    private ScrollListView listView;
    private NewsAdapter newsAdapter;
    /**
     * News items behind the list: first the intent's "news" extra, then replaced on each
     * successful fetch in gettagjson. Item clicks index into this field, so it must stay in step
     * with the adapter currently set.
     */
    private ArrayList<NewsBean> arry;
    private View card2;
    private View rootView;
    /**
     * Holds the banner pages during initViewPager, then is rebound to the two card pages in
     * initCardViewPager.
     */
    private List<View> listViews;
    private MyImgScroll myPager;
    private int[] imageId;
    /**
     * Display options for every ImageLoader call here: memory and disk caching, the loading
     * drawable for empty, pending and failed images, and RGB_565 bitmaps.
     */
    DisplayImageOptions options;
    private SharedPreferences UserToken;
    /**
     * Login token, read from SharedPreferences on each login-guarded click; getUser reads this
     * field, so the zhihui branch sets it before starting the task.
     */
    private String Token;
    /**
     * User parsed by getUser on a background thread and read in onPostExecute on the main thread;
     * null when the request or the parsing yields nothing.
     */
    private UserBean bean;
    /**
     * Car entries from the intent's "pic" extra; at most the first five become banner pages.
     */
    private ArrayList<CarsBean> beans;
    private GuidePageAdapter vpAdapter;
    private ViewPager viewPager;
    private List<View> viewList;
    LinearLayout ovalLayout;
    private View card1;
    private TextView moreText;
    private RelativeLayout Rl_Allence;
    private RelativeLayout fuwu22;
    private View viewcard1;
    /**
     * Label that GetWeather's response fills with a temperature; clicking it opens the weather
     * screen.
     */
    private TextView weather;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching; the framework adds the returned view to container itself.
        rootView = inflater.inflate(R.layout.layout_homefragment, container,false);
        //注册事件
        EventBus.getDefault().register(this);
        // ImageLoader is a process-wide singleton, initialised here before initViewPager calls
        // displayImage on it.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
                .writeDebugLogs() // Remove for release app
                .build();
        ImageLoader.getInstance().init(config);
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .showImageForEmptyUri(R.drawable.loading)
                .showStubImage(R.drawable.loading)
                .showImageOnFail(R.drawable.loading)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Banner cars and the initial news come from the host activity's intent as serializable
        // extras, so either may be null if the activity was started without them.
        Intent intent = getActivity().getIntent();
        beans = (ArrayList<CarsBean>) intent.getSerializableExtra("pic");
        arry = (ArrayList<NewsBean>) intent.getSerializableExtra("news");
        // Order matters: initViewPager reads beans, listView must be found before setnews binds
        // it, and findbyid must set weather before GetWeather's response writes to it.
        initViewPager();
        initCardViewPager();
        listView = (ScrollListView) rootView.findViewById(R.id.NewListView);
        findbyid();
        setnews();
        GetWeather();
        return rootView;
    }


    /**
     * Both links get their own listener instance; the listener holds no state, so any instance
     * dispatches the same way by view id.
     */
    private void findbyid() {
        moreText= (TextView) rootView.findViewById(R.id.more);
        moreText.setOnClickListener(new myOnclickListener());
        weather= (TextView) rootView.findViewById(R.id.tv_tweather);
        weather.setOnClickListener(new myOnclickListener());
    }

    /**
     * Binds the intent-supplied news; gettagjson later rebuilds the adapter with fetched data.
     */
    private void setnews() {
        // 设置新闻界面适配器
        newsAdapter = new NewsAdapter(getActivity(), arry);
        listView.setAdapter(newsAdapter);
        listView.setFocusable(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The clicked position indexes arry, the same list the adapter was built from; the
                // detail screen gets that item's context and title as extras.
                NewsBean b = arry.get(i);
                Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
                intent.putExtra("News", b.context);
                intent.putExtra("title", b.title);
                startActivity(intent);
           }
       });
    }


    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        myPager = (MyImgScroll) rootView.findViewById(R.id.myImageScroll);
        imageId = new int[]{
                R.drawable.yiji,
                R.drawable.banner2,
                R.drawable.banner2
        };
        // 显示圆点的容器
        ovalLayout = (LinearLayout) rootView.findViewById(R.id.layout_vb);
        // 将要分页显示的View装入数组中
        listViews = new ArrayList<>();
        // With no cars the method returns before myPager.start, so the banner is never started and
        // gets no indicator dots.
        if (beans==null || beans.size()==0) {
            return;
        }
        // Fewer than six cars shows them all, six or more shows the first five. Example: 3 cars
        // give 3 pages, 8 cars give 5.
        if (beans.size()<6){
            for (int i = 0; i < beans.size(); i++) {
                ImageView mImageView = new ImageView(getActivity());
                String uri =beans.get(i).carProductBean.main_img;
                ImageLoader.getInstance().displayImage(uri, mImageView, options);
                mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // Captured per iteration so each page opens the detail screen for its own car.
                final CarsBean bean = beans.get(i);
                mImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent gintent = new Intent(getActivity(), CarDetailActivity.class);
                        Bundle bundle=new Bundle();
                        // The whole CarsBean goes into the "detail" extra, so CarsBean must remain
                        // Serializable.
                        bundle.putSerializable("detail",bean);
                        gintent.putExtras(bundle);
                        gintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivity().startActivity(gintent);
                    }
                });
                listViews.add(mImageView);
            }
        }
        else {
            // 最多显示5张
            for (int i=0;i<5;i++){
                ImageView mImageView = new ImageView(getActivity());
                mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                String uri =beans.get(i).carProductBean.main_img;
                ImageLoader.getInstance().displayImage(uri, mImageView, options);
                final CarsBean bean = beans.get(i);
                mImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent gintent=new Intent(getActivity(),CarDetailActivity.class);
                        Bundle bundle=new Bundle();
                        bundle.putSerializable("detail",bean);
                        gintent.putExtras(bundle);
                        gintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivity().startActivity(gintent);
                    }
                });
                listViews.add(mImageView);
            }
        }

        // Hands the pages to MyImgScroll with an interval of 3000, the dot container, and the
        // layout, view id and drawables for the focused and unfocused dots.
        myPager.start(getActivity(), listViews, 3000, ovalLayout,
                R.layout.main_ad_bottom_item, R.id.ad_item_v, R.drawable.page_indicator_focused,
                R.drawable.page_indicator);
    }
    /**
     * 初始化ViewPager下方图片显示
     */
    private void initCardViewPager() {
        viewPager =(ViewPager) rootView.findViewById(R.id.viewpager);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        listViews =  new ArrayList<>();
        // Cards are inflated with a null parent, so layout params of their root elements are not
        // resolved against a container.
        card1 = inflater.inflate(R.layout.layout_card1, null);
        card2=inflater.inflate(R.layout.layout_card2,null);


        listViews.add(card1);
        listViews.add(card2);

        // Must follow the inflation above, since findbyViewId looks up the tiles inside card1 and
        // card2.
        findbyViewId();
        /** Guide Adapter */
        vpAdapter = new GuidePageAdapter(listViews, getActivity());
        viewPager.setAdapter(vpAdapter);

        // image1 and image2 are the indicator dots for the two card pages, looked up in rootView
        // rather than in the cards.
        final ImageView image1 = (ImageView) rootView.findViewById(R.id.image1);
        final ImageView image2 = (ImageView) rootView.findViewById(R.id.image2);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only positions 0 and 1 exist; the selected page's dot gets the focused drawable
                // and the other dot the plain one.
                if(position == 0){
                    image2.setBackgroundResource(R.drawable.page_indicator);
                    image1.setBackgroundResource(R.drawable.page_indicator_focused);
                }
                else if (position == 1) {
                    image1.setBackgroundResource(R.drawable.page_indicator);
                    image2.setBackgroundResource(R.drawable.page_indicator_focused);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    //事件
    public void onEventMainThread(firstEvent event) {
        // EventBus calls this on the main thread for each posted firstEvent; only "Location" and
        // "Locationw" refresh the weather, and other messages, including the ones this fragment's
        // tiles post, are ignored here.
        if ("Location".equals(event.getMsg())||"Locationw".equals(event.getMsg())) {
            GetWeather();
        }
    }
    /**
     * Tiles are split across the cards: chan, news, try1, onekey, ers, online, weike and
     * shangcheng in card1; jinxiaos, wufus, fuwu22, peijian, zhihui and Rl_allience in card2.
     */
    private void findbyViewId() {
        chan=(RelativeLayout)card1.findViewById(R.id.chan);
        chan.setOnClickListener(new myOnclickListener());
        news=(RelativeLayout)card1.findViewById(R.id.news);
        news.setOnClickListener(new myOnclickListener());
        jinxiaos= (RelativeLayout) card2.findViewById(R.id.jinxiaos);
        fuwus= (RelativeLayout) card2.findViewById(R.id.wufus);
        jinxiaos.setOnClickListener(new myOnclickListener());
        fuwus.setOnClickListener(new myOnclickListener());
        trydriving=(RelativeLayout)card1.findViewById(R.id.try1);
        trydriving.setOnClickListener(new myOnclickListener());
        onekey=(RelativeLayout)card1.findViewById(R.id.onekey);
        onekey.setOnClickListener(new myOnclickListener());
        secCar=(RelativeLayout)card1.findViewById(R.id.ers);
        secCar.setOnClickListener(new myOnclickListener());
        fuwu22= (RelativeLayout) card2.findViewById(R.id.fuwu22);
        fuwu22.setOnClickListener(new myOnclickListener());
        online=(RelativeLayout)card1.findViewById(R.id.online);
        online.setOnClickListener(new myOnclickListener());
        peijian=(RelativeLayout)card2.findViewById(R.id.peijian);
        peijian.setOnClickListener(new myOnclickListener());
        weike=(RelativeLayout)card1.findViewById(R.id.weike);
        weike.setOnClickListener(new myOnclickListener());        shangcheng=(RelativeLayout)card1.findViewById(R.id.shangcheng);
        shangcheng.setOnClickListener(new myOnclickListener());
        zhihui= (RelativeLayout) card2.findViewById(R.id.zhihui);
        zhihui.setOnClickListener(new myOnclickListener());
        Rl_Allence= (RelativeLayout) card2.findViewById(R.id.Rl_allience);
        Rl_Allence.setOnClickListener(new myOnclickListener());
    }

    /**
     * Tile that starts getUser; disabled while that task runs.
     */
    private RelativeLayout zhihui;
    /**
     * Dispatches every click it receives by view id. Login-guarded tiles read the token first: an
     * empty token or "Yes" counts as logged out and opens LoginActivity with a bottom slide
     * animation instead of the target.
     */
    private class myOnclickListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            switch (arg0.getId()) {
                case R.id.more:
                    Intent intent=new Intent(getActivity(), NewsListActivity.class);
                    startActivity(intent);
                    break;
                case R.id.news:
                    Intent newsIntent=new Intent(getActivity(), NewsListActivity.class);
                    startActivity(newsIntent);
                    break;
                case R.id.chan:
                    Intent productIntent=new Intent(getActivity(), ProductShowActivity.class);
                    startActivity(productIntent);
                    break;
                case R.id.shangcheng:
                    // These tiles only post a firstEvent message on EventBus. The strings differ
                    // from the ids: jinxiaos posts "jingxiaos" and wufus posts "fuwus", so any
                    // receiver must match the posted strings.
                    EventBus.getDefault().post(new firstEvent("shangcheng"));
                    break;
                case R.id.weike:
                    UserToken = getActivity().getSharedPreferences("UserToken", Activity.MODE_PRIVATE);
                    // A missing key yields "Yes", which the check below treats the same as an
                    // empty token.
                    Token = UserToken.getString("Token", "Yes");
                    if (Token.equals("")||Token.equals("Yes")){//没有登录过
                        Intent loginIntent=new Intent(getActivity(), LoginActivity.class);
                        startActivity(loginIntent);
                        getActivity().overridePendingTransition(0,R.anim.push_bottom1_in);
                    }
                    else {
                        //已经登陆
                        Intent brokerIntent=new Intent(getActivity(),MicroBrokenActivity.class);
                        startActivity(brokerIntent);
                    }
                    break;
                case R.id.online:
                    showPopupWindow();
                    break;
                case R.id.try1:
                    UserToken = getActivity().getSharedPreferences("UserToken", Activity.MODE_PRIVATE);
                    Token = UserToken.getString("Token", "Yes");
                    if (Token.equals("")||Token.equals("Yes")){//没有登录过
                        Intent loginIntent=new Intent(getActivity(), LoginActivity.class);
                        startActivity(loginIntent);
                        getActivity().overridePendingTransition(0,R.anim.push_bottom1_in);
                    }
                    else {//已经登陆
                        Intent testDriveIntent=new Intent(getActivity(),FreeTestDriveActivity.class);
                        // The test-drive screen receives the literal string "null" for id and
                        // name, not a Java null.
                        testDriveIntent.putExtra("id","null");
                        testDriveIntent.putExtra("name","null");
                        startActivity(testDriveIntent);
                    }
                    break;
                case  R.id.onekey:
                    UserToken = getActivity().getSharedPreferences("UserToken", Activity.MODE_PRIVATE);
                    Token = UserToken.getString("Token", "Yes");
                    if (Token.equals("")||Token.equals("Yes")){//没有登录过
                        Intent loginIntent=new Intent(getActivity(), LoginActivity.class);
                        startActivity(loginIntent);
                        getActivity().overridePendingTransition(0,R.anim.push_bottom1_in);
                    }
                    else {//已经登陆
                        Intent warrantyIntent=new Intent(getActivity(),OnekeywarrantyActivity.class);
                        startActivity(warrantyIntent);
                    }
                    break;
                case  R.id.ers:
                    UserToken = getActivity().getSharedPreferences("UserToken", Activity.MODE_PRIVATE);
                    Token = UserToken.getString("Token", "Yes");
                    if (Token.equals("")||Token.equals("Yes")){//没有登录过
                        Intent loginIntent=new Intent(getActivity(), LoginActivity.class);
                        startActivity(loginIntent);
                        getActivity().overridePendingTransition(0,R.anim.push_bottom1_in);
                    }
                    else {//已经登陆
                        Intent usedCarIntent=new Intent(getActivity(), SecondActivity.class);
                        startActivity(usedCarIntent);
                    }
                    break;
                case R.id.jinxiaos:
                    EventBus.getDefault().post(new firstEvent("jingxiaos"));
                    break;
                case R.id.wufus:
                    EventBus.getDefault().post(new firstEvent("fuwus"));
                    break;
                case R.id.fuwu22:
                    Intent eventIntent=new Intent(getActivity(), EventActivity.class);
                    // The event screen is told which event to show through the "event" extra.
                    eventIntent.putExtra("event","cuxiao2");
                    startActivity(eventIntent);
                    break;
                case R.id.peijian:
                    showpeijian();
                    break;

                case R.id.zhihui:
                    UserToken = getActivity().getSharedPreferences("UserToken", Activity.MODE_PRIVATE);
                    Token = UserToken.getString("Token", "Yes");

                    if (Token.equals("") || Token.equals("Yes")) {//没有登录过
                        Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(loginIntent);
                        getActivity().overridePendingTransition(0, R.anim.push_bottom1_in);
                    } else {//已经登陆
                        // Disabled before the task starts so repeated taps cannot launch several
                        // lookups; onPostExecute re-enables it on every outcome.
                        zhihui.setEnabled(false);
                        // THREAD_POOL_EXECUTOR runs it in parallel with other AsyncTasks instead
                        // of on the serial default executor.
                        new getUser().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    break;

                case R.id.Rl_allience:
                    Intent allianceIntent = new Intent(getActivity(), AllienceListActivity.class);
                    startActivity(allianceIntent);
                    break;

                case R.id.tv_tweather:
                    Intent weatherIntent = new Intent(getActivity(), WeatherActivity.class);
                    startActivity(weatherIntent);
                    break;
            }
        }
    }

    /**
     * Fetches the current user with the saved Token off the main thread; back on the main thread
     * it opens the partner page for a user with a phone, or the phone-binding screen otherwise.
     */
    private class getUser extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            String uriAPI = getString(R.string.url) + "/api/app/user/user_get";
            InputStream is = HttpPostGet.PostUser(uriAPI, Token);
            // Cleared first so a previous lookup's user is never reused; a null stream leaves it
            // null, and onPostExecute then only re-enables the tile.
            bean=null;
            if (is!=null){
                bean = UserParser.getUser(is);
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            if (bean!=null){
                // A user with an empty phone is sent to PhoneBangdingActivity instead.
                if (!bean.phone.isEmpty()) {
                    String url;
                    // 以手机号后六位作为密码
                    if (!bean.name.isEmpty()){
                        url=setUrlforZhohui(bean.name,bean.phone.substring(bean.phone.length()-6,bean.phone.length()),bean.phone);
                    }
                    else {
                        url=setUrlforZhohui(bean.phone,bean.phone.substring(bean.phone.length() - 6, bean.phone.length()),bean.phone);
                    }
                    Intent intent=new Intent(getActivity(),WisdomCarActivity.class);
                    intent.putExtra("url",url);
                    startActivity(intent);
                }
                else {
                    Intent intent=new Intent(getActivity(),PhoneBangdingActivity.class);
                    startActivity(intent);
                }
            }
            zhihui.setEnabled(true);
        }
    }

    /**
     * Refetches the news and swaps the list's adapter. Each call builds a new RequestQueue, which
     * its callbacks stop after the single request completes.
     */
    private void gettagjson() {
        // The order and where parameters are already percent-encoded in the literal; items are
        // still filtered by published below.
        String url = getString(R.string.url)+"/api/app/mall/news_get_all?order=-priority&where=%7B%22published%22%3A%20true%7D";
        final RequestQueue mQueue = Volley.newRequestQueue(getActivity());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Stopped first so this per-call queue ends once its one response arrives.
                        mQueue.stop();
                        try {
                            JSONObject result = new JSONObject(response);
                            String pp = result.getString("news_slice");
                            Gson gson = new Gson();
                            // Filled aside, so a reply that fails to parse leaves the shown news.
                            ArrayList<NewsBean> list = new ArrayList<>();
                            List<NewsBean> gs = new ArrayList<>();
                            gs = gson.fromJson(pp, new TypeToken<List<NewsBean>>() {
                            }.getType());
                            for (int i = 0; i < gs.size(); i++) {
                                // Only items with published true are kept, e.g. 5 returned with 2
                                // unpublished leave 3.
                                if (gs.get(i).published==true){
                                    list.add(gs.get(i));
                                }
                            }
                            // The field is reassigned before the new listener is set, so item
                            // clicks index the same list the new adapter shows.
                            arry = list;
                            newsAdapter = new NewsAdapter(getActivity(), arry);
                            listView.setAdapter(newsAdapter);
                            listView.setFocusable(false);
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    NewsBean b = arry.get(i);
                                    Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
                                    intent.putExtra("News", b.context);
                                    intent.putExtra("title", b.title);
                                    startActivity(intent);
                                }
                            });
                            newsAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            Log.e("......", e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // 请求失败时使用缓存数据
                if (mQueue.getCache().get(url) != null) {
                    // The cached body is decoded with the platform default charset and goes
                    // through the same parse, filter and rebind steps as a live response; a parse
                    // failure only prints the trace.
                    try {
                        JSONObject result = new JSONObject(new String((mQueue.getCache().get(url).data)).toString());
                        String pp = result.getString("news_slice");
                        Gson gson = new Gson();
                        ArrayList<NewsBean> list = new ArrayList<>();
                        List<NewsBean> gs = new ArrayList<>();
                        gs = gson.fromJson(pp, new TypeToken<List<NewsBean>>() {}.getType());
                        for (int i = 0; i < gs.size(); i++) {
                            if (gs.get(i).published==true){
                                list.add(gs.get(i));
                            }
                        }
                        arry = list;
                        newsAdapter = new NewsAdapter(getActivity(), arry);
                        listView.setAdapter(newsAdapter);
                        listView.setFocusable(false);
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                NewsBean b = arry.get(i);
                                Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
                                intent.putExtra("News", b.context);
                                intent.putExtra("title", b.title);
                                startActivity(intent);
                            }
                        });
                        newsAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Stopped whether or not a cache entry was found.
                mQueue.stop();
                Log.e("TAG", error.getMessage(), error);
                }
            }
        );
        mQueue.add(stringRequest);
}

    @Override
    public void onResume() {
        super.onResume();
        // News is refetched each time the fragment resumes, so returning from another screen
        // refreshes the list.
        gettagjson();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the register in onCreateView, so a recreated view registers again without being
        // registered twice.
        EventBus.getDefault().unregister(this);
    }


    /**
     * Sets the host window's alpha, from 0 to 1; the popups pass 0.5 to dim the screen and restore
     * 1 when dismissed.
     */
    public void backgroundAlpha(float bgAlpha)
    {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getActivity().getWindow().setAttributes(lp);
    }
    /**
     * Shows a centered modal popup over a dimmed window. Confirming launches the launcher activity
     * of package com.tencent.mm if it is installed, or shows a toast otherwise; cancelling or any
     * other dismissal restores full alpha through the dismiss listener.
     */
    private void showPopupWindow() {
        View conentView = LayoutInflater.from(getActivity()).inflate(
                R.layout.layout_popwinonline, null);
        final PopupWindow popupWindow = new PopupWindow(conentView,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set because on older platforms a PopupWindow needs one for the
        // back key to dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.pop_conter);
        // online serves only as the anchor whose window the popup is placed in; Gravity.CENTER
        // with zero offsets centers it there.
        popupWindow.showAtLocation(online, Gravity.CENTER, 0, 0);
        backgroundAlpha(0.5f);
        TextView queding= (TextView) conentView.findViewById(R.id.queding);
        queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isWeixinAvilible(getActivity())){
                    Intent intent=new Intent();
                    //包名
                    ComponentName cmp=new ComponentName("com.tencent.mm","com.tencent.mm.ui.LauncherUI");
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(cmp);
                    // Dismissed before starting the other app, so the dismiss listener restores
                    // the alpha first.
                    if (popupWindow.isShowing()){
                        popupWindow.dismiss();
                    }
                    startActivityForResult(intent, 0);
                }
                else {
                    Toast.makeText(getActivity(), "未检测到微信", Toast.LENGTH_SHORT).show();
                }
            }
        });
        TextView quxiao= (TextView) conentView.findViewById(R.id.quxiao);
        quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
                // Guarded by isShowing, so this does nothing once the popup is already dismissed.
                if (popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
            }
        });
    }


    /**
     * Same popup pattern as showPopupWindow with another layout: confirming dismisses it and opens
     * the store link with ACTION_VIEW in whatever app handles it, and cancelling just dismisses.
     */
    private void showpeijian() {
        View conentView = LayoutInflater.from(getActivity()).inflate(
                R.layout.layout_popwindpeijian, null);
        final PopupWindow popupWindow = new PopupWindow(conentView,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.pop_conter);
        popupWindow.setOutsideTouchable(false);
        // Also anchored on online, so findbyViewId must have run before this.
        popupWindow.showAtLocation(online, Gravity.CENTER, 0, 0);
        backgroundAlpha(0.5f);
        popupWindow.setAnimationStyle(R.style.pop_conter);
        TextView queding= (TextView) conentView.findViewById(R.id.queding);
        queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://store.example");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                if (popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
                startActivity(it);
            }
        });
        TextView quxiao= (TextView) conentView.findViewById(R.id.quxiao);
        quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Scans the installed packages, queried with flags 0, in order; returns true on the first one
     * named com.tencent.mm, and false when none matches or the list is null.
     */
    public static boolean isWeixinAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds the partner login URL. Each value is URL-encoded twice, the password after MD5
     * hashing, e.g. "a b" becomes "a+b" and then "a%2Bb". If hashing or encoding throws, the trace
     * is printed and null is returned.
     */
    private String setUrlforZhohui(String name,String ps,String tel){
        String url = null;
        try {
            try {
                // The outer encodes, and both encodes of tel, use the single-argument overload,
                // which relies on the platform default charset.
                url = "http://partner.example/resources/weixin/regist_login.html" + "?aa=" + //从这里开始 文本框内 都用网址编码;
                        java.net.URLEncoder.encode(java.net.URLEncoder.encode(name, "utf-8")) + "&bb=" + java.net.URLEncoder.encode(java.net.URLEncoder.encode(MD5.getMD5(ps), "utf-8")) + "&cc=" + java.net.URLEncoder.encode(java.net.URLEncoder.encode(tel));
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Multiplies by screen density and adds 0.5 before the int cast truncates, rounding to the
     * nearest pixel: 10 dp at density 1.5 gives 15.5, cast to 15, and 5.5 dp at 3.0 gives 17.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Queries the weather for the saved city and shows the first result's temperature in the
     * weather label; on any failure the label keeps its current text.
     */
    private void GetWeather() {
        // Falls back to a default city when none is stored under "cityWeather" in the "Location"
        // preferences.
        String city =getActivity().getSharedPreferences("Location", Activity.MODE_PRIVATE).getString("cityWeather", "北京");
        try {
            // Encoded so non-ASCII city names are valid in the query string; if encoding fails,
            // the unencoded name is used.
            city = URLEncoder.encode(city, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final RequestQueue mQueue = Volley.newRequestQueue(getContext());
        final String url = "http://apicloud.mob.com/v1/weather/query?key=YOUR_API_KEY&city="+city;
        StringRequest request = new StringRequest(Request.Method.GET,url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // Stopped on both outcomes, since each call creates its own queue.
                        mQueue.stop();
                        Gson gson = new Gson();
                        try {
                            JSONObject result = new JSONObject(s);
                            String pp = result.getString("result");
                            List<WeatherBean> gs = new ArrayList<WeatherBean>();
                            // A malformed result array is ignored, which leaves the empty list, so
                            // nothing is shown.
                            try {
                                gs = gson.fromJson(pp, new TypeToken<List<WeatherBean>>() {
                                }.getType());
                            } catch (JsonSyntaxException e) {
                            }

                            // Gson returns null for a JSON null, hence the null check; only
                            // element 0 is used.
                            if (gs != null && gs.size() > 0) {
                                weather.setText(gs.get(0).temperature);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mQueue.stop();
                Log.i("error", volleyError.toString());
            }
        });
        mQueue.add(request);
    }
}
