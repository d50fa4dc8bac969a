/*
 * Hosts two favorites tabs, cars and dealers, which share one fragment container. The "tag" extra
 * picks the first tab: "far" adds the car fragment, and any other value highlights the dealer tab
 * and adds the dealer fragment. Both fragments are created once per activity. Tab clicks hide the
 * other fragment and show the chosen one, adding it on first use, so a tab's fragment is reused
 * rather than rebuilt. Each switch also recolors both tab labels and underlines, with the chosen
 * tab in title red and the other in gray with a white underline.
 */
package cn.com.dalretix.forland.favorite;

import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dalretix.forland.Activity.NetState;
import cn.com.dalretix.forland.R;

public class FavoriteActivity extends FragmentActivity{
	private RelativeLayout RJJS;
	private RelativeLayout RFWS;
	private TextView textView_fws;
	private TextView textView_jjs;
	private TextView line_fws;
	private TextView line_jjs;
	private FavoriteCarFragment favoriteCarFragment;
	private FavoriteDealerFragment favoriteDealerFragment ;
	private ImageView back;
	private TextView title;
	private String tag;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_favorite);
		//检测WiFi
		NetState netState = new NetState();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(netState,intentFilter);
		// A direct call with a null intent so the network is checked once at startup as well as on
		// later changes.
		netState.onReceive(FavoriteActivity.this,null);
		// The extra has to be present, because tag.equals below throws on null.
		tag=getIntent().getStringExtra("tag");
		findbyid();
		  // Both fragments exist before any transaction, so the click handler can test isAdded on
		  // either one.
		  favoriteCarFragment=new FavoriteCarFragment();
		   favoriteDealerFragment=new FavoriteDealerFragment();
		if (tag.equals("far")){
			getSupportFragmentManager().beginTransaction().add(R.id.favoritefagment,favoriteCarFragment).commit();
		}else {
			// Each color resource is read as a string and parsed, so it has to be in a form
			// Color.parseColor accepts, such as "#RRGGBB".
			textView_fws.setTextColor(Color.parseColor(getString(R.color.titlered)));
			line_fws.setBackgroundColor(Color.parseColor(getString(R.color.titlered)));
			textView_jjs.setTextColor(Color.parseColor(getString(R.color.fontgray)));
			line_jjs.setBackgroundColor(Color.parseColor("#ffffff"));
			getSupportFragmentManager().beginTransaction().add(R.id.favoritefagment,favoriteDealerFragment).commit();

		}
	}
	private void findbyid(){
		title=(TextView)findViewById(R.id.title);
		title.setText("我的收藏");
		RJJS=(RelativeLayout)findViewById(R.id.Jss);
		RFWS=(RelativeLayout)findViewById(R.id.fws);
		textView_fws=(TextView)findViewById(R.id.tetx_fws);
		textView_jjs=(TextView)findViewById(R.id.text_jss);
		line_fws=(TextView)findViewById(R.id.line_fws);
		line_jjs=(TextView)findViewById(R.id.line_jss);
		RJJS.setOnClickListener(new myOnclickListener());
		RFWS.setOnClickListener(new myOnclickListener());
		back=(ImageView)findViewById(R.id.backimage);
		back.setOnClickListener(new myOnclickListener());
	}
	private class myOnclickListener implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			switch (view.getId()){
			case R.id.backimage :
				finish();
				break;
			case R.id.Jss:
				textView_jjs.setTextColor(Color.parseColor(getString(R.color.titlered)));
				line_jjs.setBackgroundColor(Color.parseColor(getString(R.color.titlered)));
				textView_fws.setTextColor(Color.parseColor(getString(R.color.fontgray)));
				line_fws.setBackgroundColor(Color.parseColor("#ffffff"));
				// The other tab is hidden only if it was ever added. Hide and show are committed
				// as separate transactions.
				if (favoriteDealerFragment.isAdded()){
					getSupportFragmentManager().beginTransaction().hide(favoriteDealerFragment).commit();
				}
				// isAdded separates the first visit, which adds the fragment to the container,
				// from later visits, which only show it again.
				if (favoriteCarFragment.isAdded()){
					getSupportFragmentManager().beginTransaction().show(favoriteCarFragment).commit();
				}else {
					getSupportFragmentManager().beginTransaction()
							.add(R.id.favoritefagment,favoriteCarFragment).commit();
				}
				break;
			case R.id.fws:
				textView_fws.setTextColor(Color.parseColor(getString(R.color.titlered)));
				line_fws.setBackgroundColor(Color.parseColor(getString(R.color.titlered)));
				textView_jjs.setTextColor(Color.parseColor(getString(R.color.fontgray)));
				line_jjs.setBackgroundColor(Color.parseColor("#ffffff"));
				// The dealer tab mirrors the car tab: hide cars if present, then show or add
				// dealers.
				if (favoriteCarFragment.isAdded()){
					getSupportFragmentManager().beginTransaction().hide(favoriteCarFragment).commit();
				}
				if (favoriteDealerFragment.isAdded()){
					getSupportFragmentManager().beginTransaction()
							.show(favoriteDealerFragment).commit();
				}else {
					getSupportFragmentManager().beginTransaction()
							.add(R.id.favoritefagment,favoriteDealerFragment).commit();
				}
				break;
			}
		}
	}
}
