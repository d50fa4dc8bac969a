/*
 * Shows a search form for used trucks, sends the chosen criteria to a server, and opens a result
 * list. Most fields cannot be typed into; clicking one opens a PopWind_Second (or
 * PopWind_Second_zcd) popup with a key such as "jg1", and the picked value comes back through
 * EventBus into onEventMainThread, which writes it into the matching field. Field texts are read
 * only when the footer is pressed: getUrl turns them into a JSON "where" filter, URL-encodes it
 * onto the API address, and starts getfcars. getfcars fetches with the stored token and parses the
 * reply into SecondCarBean items; a non-empty list is handed to SecondCarListActivity.
 */
package cn.com.dalretix.forland.SecondHandCar;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.dalretix.forland.CommonControl.HttpPostGet;
import cn.com.dalretix.forland.Model.EventBusVale;
import cn.com.dalretix.forland.Model.SecondCarBean;
import cn.com.dalretix.forland.Parser.SecondParser;
import cn.com.dalretix.forland.R;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Must stay registered with EventBus for as long as it exists; registration happens in onCreate
 * and is undone in onDestroy.
 */
public class SecondhandcarActivity extends Activity {
	private ImageView back;
	private RelativeLayout sub;
	private EditText cheliangpp;
	private EditText cheshexs;
	private EditText hxxs;
	private EditText hxcd;
	private EditText qdxs;
	private EditText zj;
	private EditText fdj;
	private EditText pfbz;
	private EditText zcd;
	private EditText cl;
	private EditText xsls;
	private EditText jg;
	private SharedPreferences UserToken;
	/**
	 * Read once in onCreate and sent with every search request by getfcars.
	 */
	private String Token;
	/**
	 * Written by getfcars on its background thread and read in onPostExecute; a new search
	 * replaces it.
	 */
	ArrayList<SecondCarBean> secondCarBean;
	/**
	 * Rebuilt from the base URL on each getUrl call before getfcars starts, so the background task
	 * always reads the address for the current search.
	 */
	String uriAPI;
	/**
	 * Each option array is a pick list for one popup; the value "不限" in it is treated by getUrl
	 * like an empty field and adds no filter.
	 */
	private String[] brands = new String[] { "时代", "江淮", "东风", "王牌", "南骏",
			"跃进", "黑豹", "五菱", "长安","其他","不限"
	};
	private String[] chesheng = new String[] { "单排", "排半", "双排","不限" };
	private String[] huoxiang = new String[] { "平板", "厢车", "仓栅","自卸","不限" };
	private String[] qudong = new String[] { "4×2", "6×2", "6×4","8×4","不限" };
	private String[] zhouju = new String[] { "2500-3000mm", "3000-3500mm","3500-4000mm", "4000-4500mm", "4500-5000mm" ,"5000mm以上","不限"};
	private String[] paifang = new String[] { "国V", "国IV", "国III","国II","国I","不限" };
	private String[] cheling = new String[] {"少于1年","1-2年","2-4年","4-6年","6-10年","10年以上","不限"};
	private String[] xinchenglishu = new String[] { "1万公里以下", "1-2万公里", "2-4万公里","4-6万公里","6-8万公里","8-10万公里","10万公里以上","不限" };
	private String[] price = new String[] { "2万元以内", "2-4万元", "4-6万元", "6-10万元", "10万元以上","不限"};
	/**
	 * Filled only by a "zcd1" event; getUrl sends Stringcity, not the zcd text, as the city
	 * filter.
	 */
	private String Stringprovince = null;
	private String Stringcity = null;
	private String Spingpai;
	private String Schexing;
	private String Shuoxiangxingshi;
	private String Shuoxiangchangdu;
	private String Squdongxingshi;
	private String Szhouju;
	private String Sfadongji;
	private String Spaifangbiaozhun;
	private String Szhucedi;
	private String Scheling;
	private String Sxingshilishu;
	private String Sjiage;
	private String brandsstring;
	/**
	 * Holds the most recently opened popup; each click builds a new one.
	 */
	private PopWind_Second wind_wheel;
	private PopWind_Second_zcd wind_wheel_zcd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_sconedcar);
		UserToken = getSharedPreferences("UserToken", MODE_PRIVATE);
		// With no saved token the default "Yes" is sent instead.
		Token = UserToken.getString("Token", "Yes");
		EventBus.getDefault().register(this);
		findbyid();
	}
	/**
	 * Each popup posts an event whose message is the key it was built with, so the key given in
	 * onClick decides which field gets the value. A value of "其他" changes the field's hint to "其他"
	 * and makes it focusable. onClick opens a popup only while the hint reads "不限", so after that
	 * the field takes typed text instead of opening the list again.
	 */
	public void onEventMainThread(EventBusVale event) {
		if("brands1".equals(event.getMsg())){
			cheliangpp.setText(event.getVlaue());
			if(event.getVlaue().equals("其他")){
				cheliangpp.setHint("其他");
				cheliangpp.setFocusableInTouchMode(true);
				cheliangpp.setFocusable(true);
				cheliangpp.requestFocus();
			}
		}
		if("csnx1".equals(event.getMsg())){
			cheshexs.setText(event.getVlaue());
			if(event.getVlaue().equals("其他")){
				cheshexs.setHint("其他");
				cheshexs.setFocusableInTouchMode(true);
				cheshexs.setFocusable(true);
				cheshexs.requestFocus();
			}
		}
		if("hxxs1".equals(event.getMsg())){
			hxxs.setText(event.getVlaue());
			if(event.getVlaue().equals("其他")){
				hxxs.setHint("其他");
				hxxs.setFocusableInTouchMode(true);
				hxxs.setFocusable(true);
				hxxs.requestFocus();
			}
		}
		if("qdxs1".equals(event.getMsg())){
			qdxs.setText(event.getVlaue());
			if(event.getVlaue().equals("其他")){
				qdxs.setHint("其他");
				qdxs.setFocusableInTouchMode(true);
				qdxs.setFocusable(true);
				qdxs.requestFocus();
			}
		}
		if("zj1".equals(event.getMsg())){
			zj.setText(event.getVlaue());
			if(event.getVlaue().equals("其他")){
				zj.setHint("其他");
				zj.setFocusableInTouchMode(true);
				zj.setFocusable(true);
				zj.requestFocus();
			}
		}
		if("pfbz1".equals(event.getMsg())){
			pfbz.setText(event.getVlaue());
			if(event.getVlaue().equals("其他")){
				pfbz.setHint("其他");
				pfbz.setFocusableInTouchMode(true);
				pfbz.setFocusable(true);
				pfbz.requestFocus();
			}
		}
		// The region popup sends province and city separately. When the two names are the same, it
		// is shown once rather than twice; otherwise they are joined with no separator.
		if("zcd1".equals(event.getMsg())){
			Stringprovince = event.getSheng();
			Stringcity = event.getshi();
			if(Stringcity.equals(Stringprovince)){
				zcd.setText(Stringcity);
			}else{
				zcd.setText(Stringprovince+Stringcity);
			}
			
			if(event.getVlaue().equals("其他")){
				zcd.setHint("其他");
				zcd.setFocusableInTouchMode(true);
				zcd.setFocusable(true);
				zcd.requestFocus();
			}
		}
		if("cl1".equals(event.getMsg())){
			cl.setText(event.getVlaue());
			if(event.getVlaue().equals("其他")){
				cl.setHint("其他");
				cl.setFocusableInTouchMode(true);
				cl.setFocusable(true);
				cl.requestFocus();
			}
		}
		if("xsls1".equals(event.getMsg())){
			xsls.setText(event.getVlaue());
			if(event.getVlaue().equals("其他")){
				xsls.setHint("其他");
				xsls.setFocusableInTouchMode(true);
				xsls.setFocusable(true);
				xsls.requestFocus();
			}
		}
		if("jg1".equals(event.getMsg())){
			jg.setText(event.getVlaue());
			if(event.getVlaue().equals("其他")){
				jg.setHint("其他");
				jg.setFocusableInTouchMode(true);
				jg.setFocusable(true);
				jg.requestFocus();
			}
		}
	}
	/**
	 * Pick-list fields are made unfocusable so that a touch raises the popup instead of the
	 * keyboard. hxcd and fdj get no listener and keep their focus, so they are plain text inputs.
	 */
	private void findbyid() {
		sub = (RelativeLayout)findViewById(R.id.footer);
		back = (ImageView)findViewById(R.id.backimage);
		back.setOnClickListener(new myclick());
		cheliangpp = (EditText)findViewById(R.id.clpp);
		cheliangpp.setOnClickListener(new myclick());
		cheliangpp.setFocusable(false);
		cheliangpp.setFocusableInTouchMode(false);
		cheshexs = (EditText)findViewById(R.id.csxx);
		cheshexs.setOnClickListener(new myclick());
		cheshexs.setFocusable(false);
		cheshexs.setFocusableInTouchMode(false);
		hxxs = (EditText)findViewById(R.id.hxxs);
		hxxs.setOnClickListener(new myclick());
		hxxs.setFocusable(false);
		hxxs.setFocusableInTouchMode(false);
		hxcd = (EditText)findViewById(R.id.hxcd);
		qdxs = (EditText)findViewById(R.id.qdxs);
		qdxs.setOnClickListener(new myclick());
		qdxs.setFocusable(false);
		qdxs.setFocusableInTouchMode(false);
		zj = (EditText)findViewById(R.id.zj);
		zj.setOnClickListener(new myclick());
		zj.setFocusable(false);
		zj.setFocusableInTouchMode(false);
		fdj = (EditText)findViewById(R.id.fdj);
		pfbz = (EditText)findViewById(R.id.pfbz);
		pfbz.setOnClickListener(new myclick());
		pfbz.setFocusable(false);
		pfbz.setFocusableInTouchMode(false);
		zcd = (EditText)findViewById(R.id.zcd);
		zcd.setOnClickListener(new myclick());
		zcd.setFocusable(false);
		zcd.setFocusableInTouchMode(false);
		cl = (EditText)findViewById(R.id.cl);
		cl.setFocusable(false);
		cl.setFocusableInTouchMode(false);
		cl.setOnClickListener(new myclick());
		xsls = (EditText)findViewById(R.id.xsls);
		xsls.setFocusable(false);
		xsls.setFocusableInTouchMode(false);
		xsls.setOnClickListener(new myclick());
		jg = (EditText)findViewById(R.id.jg);
		jg.setFocusable(false);
		jg.setFocusableInTouchMode(false);
		jg.setOnClickListener(new myclick());
		sub.setOnClickListener(new myclick());
	}
	/**
	 * Stateless; a new instance is attached to each view, and the switch routes by view id.
	 */
	private class myclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backimage:
				finish();
				break;
			// The footer layout acts as the search button.
			case R.id.footer:
				SecondhandcarActivity.this.getUrl();
				break;
			case R.id.csxx:
				// Shows the popup only while the hint is "不限"; once "其他" has been chosen the hint
				// changes and clicks fall through to normal typing.
				if(cheshexs.getHint().toString().equals("不限")){
					wind_wheel = new PopWind_Second(SecondhandcarActivity.this, chesheng,"csnx1"); 
					wind_wheel.showAsDropDown(cheshexs);
				}
				break;
			case R.id.hxxs:
				if(hxxs.getHint().toString().equals("不限")){
					wind_wheel = new PopWind_Second(SecondhandcarActivity.this, huoxiang,"hxxs1"); 
					wind_wheel.showAsDropDown(hxxs);
				}
				break;
			case R.id.qdxs:
				if(qdxs.getHint().toString().equals("不限")){
					wind_wheel = new PopWind_Second(SecondhandcarActivity.this, qudong,"qdxs1"); 
					wind_wheel.showAsDropDown(qdxs);
				}
				break;
			case R.id.zj:
				if(zj.getHint().toString().equals("不限")){
					wind_wheel = new PopWind_Second(SecondhandcarActivity.this, zhouju,"zj1"); 
					wind_wheel.showAsDropDown(zj);
				}
				break;
			case R.id.zcd:
				if(zcd.getHint().toString().equals("不限")){
					
					// The region popup gets no option array and reports province and city through
					// the event instead.
					wind_wheel_zcd = new PopWind_Second_zcd(SecondhandcarActivity.this,"zcd1"); 
					wind_wheel_zcd.showAsDropDown(zcd);
				}
				break;
			case R.id.xsls:
				if(xsls.getHint().toString().equals("不限")){
					wind_wheel = new PopWind_Second(SecondhandcarActivity.this, xinchenglishu,"xsls1"); 
					wind_wheel.showAsDropDown(xsls);
				}
				break;
			case R.id.jg:
				if(jg.getHint().toString().equals("不限")){
					wind_wheel = new PopWind_Second(SecondhandcarActivity.this, price,"jg1"); 
					wind_wheel.showAsDropDown(jg);
				}
				break;
			case R.id.clpp:
				if(cheliangpp.getHint().toString().equals("不限")){
					wind_wheel = new PopWind_Second(SecondhandcarActivity.this, brands,"brands1"); 
					wind_wheel.showAsDropDown(cheliangpp);
				}
				break;
			case R.id.pfbz:
				if(pfbz.getHint().toString().equals("不限")){
					wind_wheel = new PopWind_Second(SecondhandcarActivity.this, paifang,"pfbz1"); 
					wind_wheel.showAsDropDown(pfbz);
				}
				break;
			case R.id.cl:
				if(cl.getHint().toString().equals("不限")){
					wind_wheel = new PopWind_Second(SecondhandcarActivity.this, cheling,"cl1"); 
					wind_wheel.showAsDropDown(cl);
				}
				break;
			default:
				break;
			}
			
		}
		
	}
	// Escapes backslashes and quotes so user text stays inside a JSON string value
	private static String jsonEscape(String value) {
		// Null passes through unchanged, so the caller's concatenation writes the text null.
		if (value == null) {
			return null;
		}
		// Backslashes are doubled first; if quotes were escaped first, the backslash added before
		// each quote would be doubled again.
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}
	/**
	 * Every filter is appended as a ,"key":value pair after the fixed "status": 1 entry, so the
	 * leading comma is always valid. Example: brand 江淮 and price "2-4万元" give {"status":
	 * 1,"brand":"江淮","suggested_price":{"$gte":20000,"$lt":40000}}, which is URL-encoded and
	 * appended after where=.
	 */
	private void getUrl() {
		Spingpai = cheliangpp.getText().toString();
		Schexing = cheshexs.getText().toString();
		Shuoxiangxingshi = hxxs.getText().toString();
		Shuoxiangchangdu = hxcd.getText().toString();
		Squdongxingshi = qdxs.getText().toString();
		Szhouju = zj.getText().toString();
		Sfadongji = fdj.getText().toString();
		Spaifangbiaozhun = pfbz.getText().toString();
		Scheling = cl.getText().toString();
		Szhucedi = zcd.getText().toString();
		Sxingshilishu = xsls.getText().toString();
		Sjiage = jg.getText().toString();
		// Results are requested newest first through order=-created.
		uriAPI = getString(R.string.url) + "/api/app/mall/usedmotor_dealer_published_ext_get_all?order=-created&where=";
		String url = "{\"status\": 1";
		if(!Spingpai.equals("") && !Spingpai.equals("不限")){
			String pp = ",\"brand\":\""+jsonEscape(Spingpai)+"\"";
			url = url + pp;
		}
		if(!Schexing.equals("") && !Schexing.equals("不限")){
			// The cab type is stored as "carrier" (the model text is "vehicle").
			String pp = ",\"carrier\":\""+jsonEscape(Schexing)+"\"";
			url = url + pp;
		}
		if(!Shuoxiangxingshi.equals("") && !Shuoxiangxingshi.equals("不限")){
			String pp = ",\"van_type\":\""+jsonEscape(Shuoxiangxingshi)+"\"";
			url = url + pp;
		}
		
		if(!Shuoxiangchangdu.equals("") && !Shuoxiangchangdu.equals("不限")){
			String pp = ",\"van_length\":\""+jsonEscape(Shuoxiangchangdu)+"\"";
			url = url + pp;
		}
		if(!Squdongxingshi.equals("") && !Squdongxingshi.equals("不限")){
			String pp = ",\"drive_type\":\""+jsonEscape(Squdongxingshi)+"\"";
			url = url + pp;
		}
		if(!Sfadongji.equals("") && !Sfadongji.equals("不限")){
			String pp = ",\"engine\":\""+jsonEscape(Sfadongji)+"\"";
			url = url + pp;
		}
		if(!Szhouju.equals("") && !Szhouju.equals("不限")){
			String pp = ",\"wheelbase\":\""+jsonEscape(Szhouju)+"\"";
			url = url + pp;
		}
		if(!Spaifangbiaozhun.equals("") && !Spaifangbiaozhun.equals("不限")){
			String pp = ",\"emission_standard\":\""+jsonEscape(Spaifangbiaozhun)+"\"";
			url = url + pp;
		}
		// The check uses the displayed text, but the value sent is the city from the last "zcd1"
		// event. For example, a display of province plus city still sends only the city.
		if(!Szhucedi.equals("") && !Szhucedi.equals("不限")){
			String pp = ",\"city\":\""+jsonEscape(Stringcity)+"\"";
			url = url + pp;
		}
		// Age bands become register_date bounds in epoch seconds at local midnight, N years before
		// today. Example on 2024-6-15 with "1-2年": the lower bound is 2022-6-15 and the upper
		// bound is 2023-6-15, giving $gte 2022 and $lt 2023, so newer cars have larger timestamps.
		if(!Scheling.equals("") && !Scheling.equals("不限")){
			Calendar c = Calendar.getInstance(Locale.CHINA); 
			int year = c.get(Calendar.YEAR); 
			int month = c.get(Calendar.MONTH)+1; 
			int day = c.get(Calendar.DAY_OF_MONTH);
			// Subtracting whole years from Feb 29 would give a date that does not exist, and the
			// lenient SimpleDateFormat would roll it over to March 1. Clamping to the 28th keeps
			// every computed date in February.
			if(month == 2 && day == 29){day = 28;}
			Date date = null;
			Date date1 = null;
			// Month and day are not zero-padded, e.g. "2023-6-5". Lenient parsing still reads them
			// under the yyyy-MM-dd pattern.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
			if(Scheling.equals("少于1年")){
				String datasmall = ""+(year-1)+"-"+month+"-"+day;
				try {
					  date = sdf.parse(datasmall);
					 } catch (ParseException e) {
					  e.printStackTrace();
					 }
				long dateend = date.getTime()/1000;
				// "少于1年" is open-ended: anything registered after the date one year ago.
				String pp = ",\"register_date\":{\"$gt\":"+dateend+"}";
				url = url + pp;
			}else if(Scheling.equals("2-4年")){
				String data = ""+(year-2)+"-"+month+"-"+day;
				String data2 = ""+(year-4)+"-"+month+"-"+day;
				try {
					  date = sdf.parse(data);
					  date1 = sdf.parse(data2);
					 } catch (ParseException e) {
					  e.printStackTrace();
					 }
				long bigend = date.getTime()/1000;
				long smallend = date1.getTime()/1000;
				// The older date is the inclusive lower bound and the newer date the exclusive
				// upper bound, so adjacent bands share no second.
				String pp = ",\"register_date\":{\"$gte\":"+smallend+",\"$lt\":"+bigend+"}";
				url = url + pp;
			}else if(Scheling.equals("1-2年")){
				String data = ""+(year-1)+"-"+month+"-"+day;
				String data2 = ""+(year-2)+"-"+month+"-"+day;
				try {
					  date = sdf.parse(data);
					  date1 = sdf.parse(data2);
					 } catch (ParseException e) {
					  e.printStackTrace();
					 }
				long bigend = date.getTime()/1000;
				long smallend = date1.getTime()/1000;
				String pp = ",\"register_date\":{\"$gte\":"+smallend+",\"$lt\":"+bigend+"}";
				url = url + pp;
			}else if(Scheling.equals("4-6年")){
				String data = ""+(year-4)+"-"+month+"-"+day;
				String data2 = ""+(year-6)+"-"+month+"-"+day;
				try {
					  date = sdf.parse(data);
					  date1 = sdf.parse(data2);
					 } catch (ParseException e) {
					  e.printStackTrace();
					 }
				long bigend = date.getTime()/1000;
				long smallend = date1.getTime()/1000;
				String pp = ",\"register_date\":{\"$gte\":"+smallend+",\"$lt\":"+bigend+"}";
				url = url + pp;
			} else if(Scheling.equals("6-10年")){
				String data = ""+(year-6)+"-"+month+"-"+day;
				String data2 = ""+(year-10)+"-"+month+"-"+day;
				try {
					  date = sdf.parse(data);
					  date1 = sdf.parse(data2);
					 } catch (ParseException e) {
					  e.printStackTrace();
					 }
				long bigend = date.getTime()/1000;
				long smallend = date1.getTime()/1000;
				String pp = ",\"register_date\":{\"$gte\":"+smallend+",\"$lt\":"+bigend+"}";
				url = url + pp;
			}else if(Scheling.equals("10年以上")){
				String data = ""+(year-10)+"-"+month+"-"+day;
				try {
					 date = sdf.parse(data);
					 } catch (ParseException e) {
					  e.printStackTrace();
					 }
				long bigend = date.getTime()/1000;
				// "10年以上" is open-ended downward: anything registered on or before the date ten
				// years ago.
				String pp = ",\"register_date\":{\"$lte\":"+bigend+"}";
				url = url + pp;
			}
		}
		// Each mileage label maps to a fixed kilometre range, with a lower bound included and an
		// upper bound excluded. An unmatched label adds nothing.
		if(!Sxingshilishu.equals("") && !Sxingshilishu.equals("不限")){           //判断行驶历程
			if(Sxingshilishu.equals("1万公里以下")){
				String pp = ",\"traveled_distance\":{\"$lt\":10000}";
				url = url + pp;
			}else if(Sxingshilishu.equals("1-2万公里")){
				String pp = ",\"traveled_distance\":{\"$gte\":10000,\"$lt\":20000}";
				url = url + pp;
			}else if(Sxingshilishu.equals("2-4万公里")){
				String pp = ",\"traveled_distance\":{\"$gte\":20000,\"$lt\":40000}";
				url = url + pp;
			}else if(Sxingshilishu.equals("4-6万公里")){
				String pp = ",\"traveled_distance\":{\"$gte\":40000,\"$lt\":60000}";
				url = url + pp;
			}else if(Sxingshilishu.equals("6-8万公里")){
				String pp = ",\"traveled_distance\":{\"$gte\":60000,\"$lt\":80000}";
				url = url + pp;
			}else if(Sxingshilishu.equals("8-10万公里")){
				String pp = ",\"traveled_distance\":{\"$gte\":80000,\"$lt\":100000}";
				url = url + pp;
			}else if(Sxingshilishu.equals("10万公里以上")){
				String pp = ",\"traveled_distance\":{\"$gte\":100000}";
				url = url + pp;
			}
		}
		// Labels are in units of 10,000 yuan, so "2-4万元" becomes 20000 up to but not including
		// 40000. Text typed after choosing "其他" matches no label and adds no price filter.
		if(!Sjiage.equals("") && !Sjiage.equals("不限")){               //判断价格
			if(Sjiage.equals("2万元以内")){
				String pp = ",\"suggested_price\":{\"$lt\":20000}";
				url = url + pp;
			}else if(Sjiage.equals("2-4万元")){
				String pp = ",\"suggested_price\":{\"$gte\":20000,\"$lt\":40000}";
				url = url + pp;
			}else if(Sjiage.equals("4-6万元")){
				String pp = ",\"suggested_price\":{\"$gte\":40000,\"$lt\":60000}";
				url = url + pp;
			}else if(Sjiage.equals("6-10万元")){
				String pp = ",\"suggested_price\":{\"$gte\":60000,\"$lt\":100000}";
				url = url + pp;
			}else if(Sjiage.equals("10万元以上")){
				String pp = ",\"suggested_price\":{\"$gte\":100000}";
				url = url + pp;
			}
		}
		// Closes the object opened with "status"; the whole JSON is then encoded as one query
		// parameter.
		url = url +"}";
		try {
			url = URLEncoder.encode(url,"UTF-8");
			uriAPI  = uriAPI + url;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Runs on the shared thread pool instead of the serial executor, so a search is not held
		// back by other queued AsyncTasks.
		new getfcars().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}	
	private class getfcars extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Sends uriAPI as set by the getUrl call that started this task, together with the
			// stored token.
			InputStream inputStream = HttpPostGet.PostUser(uriAPI, Token);
			// When the stream is null, no list is kept, so an earlier search's results are not
			// shown again.
			secondCarBean = null;
			if (inputStream != null) {
				secondCarBean = SecondParser.getlist(inputStream);

			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// Null means no list has been parsed, and the failure is shown. An empty list shows a
			// "no match" toast. Otherwise the list goes to SecondCarListActivity as the
			// serializable extra "list".
			if (secondCarBean != null) {
				if(secondCarBean.size()==0){
					Toast.makeText(SecondhandcarActivity.this, "没有匹配的二手车", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent(SecondhandcarActivity.this,SecondCarListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("list", secondCarBean);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				
			} else {
				Toast.makeText(SecondhandcarActivity.this, "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
			}
		}	
	}
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate, so no events are delivered to a destroyed
		// activity.
		EventBus.getDefault().unregister(this);
	}
	
}
