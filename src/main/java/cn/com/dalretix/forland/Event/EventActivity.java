/*
 * Hosts two list fragments in the R.id.detial container, with two tab buttons above them. onCreate
 * looks up the views, creates both fragments and adds only the one chosen by the "event" extra.
 * Tab clicks repaint the tab labels and underlines, then show or add the chosen fragment and hide
 * the other. Each fragment stays added after its first display and keeps its loaded list.
 */
package cn.com.dalretix.forland.Event;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dalretix.forland.R;

public class EventActivity extends FragmentActivity {
    private ImageView back;
    private TextView title;
    private TextView tw;
    private TextView twl;
    private RelativeLayout PicBtn;
    private RelativeLayout SpxxBtn;
    /**
     * Created once per onCreate; isAdded on these instances tells the click handler whether to add
     * or only show.
     */
    private cuxiaoFragment fragment;
    private SeriveEventFragment seriveEventFragment;
    private TextView sp;
    private TextView spl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_event);
        Findbyid();
        fragment=new cuxiaoFragment();
        seriveEventFragment=new SeriveEventFragment();
        Intent  intent=getIntent();
        String  type=intent.getStringExtra("event");
        // Only the exact string "cuxiao" selects the promotion fragment. A missing extra (null) or
        // any other value goes to the else branch, whose colours mark the second tab as selected
        // from the start.
        if ("cuxiao".equals(type)){
            getSupportFragmentManager().beginTransaction().add(R.id.detial,fragment).commit();
        }else {
            // Colour resources are read as strings and parsed, so they must hold a form
            // Color.parseColor accepts.
            sp.setTextColor(Color.parseColor(getString(R.color.titlered)));
            spl.setBackgroundColor(Color.parseColor(getString(R.color.titlered)));
            tw.setTextColor(Color.parseColor(getString(R.color.fontgray)));
            twl.setBackgroundColor(Color.parseColor("#ffffff"));
            getSupportFragmentManager().beginTransaction().add(R.id.detial,seriveEventFragment).commit();
        }
    }
    private void Findbyid(){
        back= (ImageView) findViewById(R.id.backimage);
        back.setOnClickListener(new myclick());
        title= (TextView) findViewById(R.id.title);
        title.setText("活动资讯");
        PicBtn= (RelativeLayout) findViewById(R.id.twxq);
        SpxxBtn= (RelativeLayout) findViewById(R.id.spsx);
        PicBtn.setOnClickListener(new myclick());
        SpxxBtn.setOnClickListener(new myclick());


        tw= (TextView) findViewById(R.id.text_twxq);
        twl= (TextView) findViewById(R.id.line_twxq);
        sp= (TextView) findViewById(R.id.text_spsx);
        spl= (TextView) findViewById(R.id.line_spsx);
    }
    /**
     * One listener class serves the back image and both tabs, with a new instance per view; ids
     * outside the three cases are ignored.
     */
    private class myclick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.backimage:
                    finish();
                    break;
                case  R.id.twxq:
                    // The selected tab gets a red label and a red underline, and the other tab
                    // gets a gray label and a white underline.
                    tw.setTextColor(Color.parseColor(getString(R.color.titlered)));
                    twl.setBackgroundColor(Color.parseColor(getString(R.color.titlered)));
                    sp.setTextColor(Color.parseColor(getString(R.color.fontgray)));
                    spl.setBackgroundColor(Color.parseColor("#ffffff"));
                    // A fragment is added only on its first display, since the fragment manager
                    // rejects adding an instance that is already added.
                    if (fragment.isAdded()){
                        getSupportFragmentManager().beginTransaction().show(fragment).commit();
                    }else {
                        getSupportFragmentManager().beginTransaction().add(R.id.detial,fragment).commit();
                    }
                    // Hiding is skipped when the other fragment was never added, because the
                    // container holds nothing to hide.
                    if (seriveEventFragment.isAdded()){
                        getSupportFragmentManager().beginTransaction().hide(seriveEventFragment).commit();
                    }
                    break;
                case R.id.spsx:
                    sp.setTextColor(Color.parseColor(getString(R.color.titlered)));
                    spl.setBackgroundColor(Color.parseColor(getString(R.color.titlered)));
                    tw.setTextColor(Color.parseColor(getString(R.color.fontgray)));
                    twl.setBackgroundColor(Color.parseColor("#ffffff"));
                    if (seriveEventFragment.isAdded()){
                        getSupportFragmentManager().beginTransaction().show(seriveEventFragment).commit();
                    }else {
                        getSupportFragmentManager().beginTransaction().add(R.id.detial,seriveEventFragment).commit();
                    }
                    if (fragment.isAdded()){
                        getSupportFragmentManager().beginTransaction().hide(fragment).commit();
                    }
                    break;
            }
        }
    }
}
