/*
 * Runs a four-tab "My services" screen in which each header tab shows one fragment inside
 * R.id.framelayout. onCreate builds all four fragment instances once and adds only the
 * driving-test one. The other fragments are added the first time their tab is clicked, then hidden
 * and shown after that, so each keeps its view and loaded data between switches. One click
 * listener handles every tab by view id: it recolors the tab labels and underlines, hides the
 * fragments that have been added, and shows or adds the chosen fragment. The back image closes the
 * screen.
 */
package cn.com.dalretix.forland.MyService;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dalretix.forland.R;

public class MyServiceActivity extends FragmentActivity {
    /**
     * The four clickable tab areas: shijia is R.id.Jss, baoxiu is R.id.fws, fabu is R.id.fws1 and
     * ask is R.id.ask. findbyid wires each to a myOnclickListener.
     */
    private RelativeLayout shijia;
    private RelativeLayout baoxiu;
    private RelativeLayout fabu;
    private RelativeLayout ask;

    /**
     * One instance per tab, created once in onCreate and reused while the activity lives, so
     * switching tabs hides and shows them rather than recreating them; fragment belongs to the Jss
     * tab.
     */
    private DrivingTestFragment fragment;
    private RepairFragment repairFragment;
    private UsedcarFragment usedcarFragment;
    private AskPriceFragment askPriceFragment;

    /**
     * Label and underline pairs per tab: textView_jjs and line_jjs for Jss, textView_fws and
     * line_fws for fws, textView_fws1 and line_fws1 for fws1, textView_ask and line_ask for ask.
     * Every tab change recolors all four pairs.
     */
    private TextView textView_fws;
    private TextView textView_jjs;
    private TextView textView_fws1;
    private TextView textView_ask;
    private TextView line_fws;
    private TextView line_jjs;
    private TextView line_fws1;
    private TextView line_ask;
    private ImageView back;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved fragments are not restored: the screen adds its own four below, as on first open.
        super.onCreate(null);
        // setContentView must come before findbyid, because findbyid looks its views up in this
        // layout.
        setContentView(R.layout.layout_myservice);
        findbyid();
        // All four fragments exist before any click can arrive, so the click handler can call
        // isAdded on each without null checks.
        fragment = new DrivingTestFragment();
        repairFragment = new RepairFragment();
        usedcarFragment = new UsedcarFragment();
        askPriceFragment = new AskPriceFragment();

        // Only the driving-test fragment goes into the container now, and the Jss case relies on
        // this by showing fragment without checking isAdded.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.framelayout, fragment).commit();

    }


    /**
     * Sets the title text ("My services"), binds the tab, label and underline views, and gives the
     * back image and each tab its own myOnclickListener; one class serves them all by switching on
     * the view id.
     */
    private void findbyid() {
        title = (TextView) findViewById(R.id.title);
        title.setText("我的服务");
        shijia = (RelativeLayout) findViewById(R.id.Jss);
        baoxiu = (RelativeLayout) findViewById(R.id.fws);
        fabu = (RelativeLayout) findViewById(R.id.fws1);
        back = (ImageView) findViewById(R.id.backimage);
        back.setOnClickListener(new myOnclickListener());
        shijia.setOnClickListener(new myOnclickListener());
        baoxiu.setOnClickListener(new myOnclickListener());
        fabu.setOnClickListener(new myOnclickListener());

        textView_fws = (TextView) findViewById(R.id.tetx_fws);
        textView_jjs = (TextView) findViewById(R.id.text_jss);
        line_fws = (TextView) findViewById(R.id.line_fws);
        line_jjs = (TextView) findViewById(R.id.line_jss);
        textView_fws1 = (TextView) findViewById(R.id.tetx_er);
        line_fws1 = (TextView) findViewById(R.id.line_fws1);

        textView_ask = (TextView) findViewById(R.id.tetx_ask);
        ask = (RelativeLayout) findViewById(R.id.ask);
        line_ask = (TextView) findViewById(R.id.line_ask);
        ask.setOnClickListener(new myOnclickListener());
    }

    /**
     * Each tab case first paints the chosen label and underline in titlered and sets the other
     * three to fontgray text with a white underline. It then hides every added fragment except the
     * target and shows or adds the target, committing each step as its own transaction.
     */
    private class myOnclickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.Jss:
                    textView_jjs.setTextColor(Color.parseColor(getString(R.color.titlered)));
                    line_jjs.setBackgroundColor(Color.parseColor(getString(R.color.titlered)));
                    textView_fws.setTextColor(Color.parseColor(getString(R.color.fontgray)));
                    line_fws.setBackgroundColor(Color.parseColor("#ffffff"));
                    textView_fws1.setTextColor(Color.parseColor(getString(R.color.fontgray)));
                    line_fws1.setBackgroundColor(Color.parseColor("#ffffff"));
                    textView_ask.setTextColor(Color.parseColor(getString(R.color.fontgray)));
                    line_ask.setBackgroundColor(Color.parseColor("#ffffff"));
                    // Only fragments already added are hidden; a tab that was never opened has
                    // nothing in the container to hide.
                    if (repairFragment.isAdded()) {
                        getSupportFragmentManager().beginTransaction().hide(repairFragment).commit();
                    }
                    if (usedcarFragment.isAdded()) {
                        getSupportFragmentManager().beginTransaction().hide(usedcarFragment).commit();
                    }
                    if (askPriceFragment.isAdded()) {
                        getSupportFragmentManager().beginTransaction().hide(askPriceFragment).commit();
                    }
                    // fragment was added in onCreate, so it is present to show here.
                    getSupportFragmentManager().beginTransaction().show(fragment).commit();
                    break;
                case R.id.ask:
                    textView_fws.setTextColor(Color.parseColor(getString(R.color.fontgray)));
                    line_fws.setBackgroundColor(Color.parseColor("#ffffff"));
                    textView_ask.setTextColor(Color.parseColor(getString(R.color.titlered)));
                    line_ask.setBackgroundColor(Color.parseColor(getString(R.color.titlered)));
                    textView_jjs.setTextColor(Color.parseColor(getString(R.color.fontgray)));
                    line_jjs.setBackgroundColor(Color.parseColor("#ffffff"));
                    textView_fws1.setTextColor(Color.parseColor(getString(R.color.fontgray)));
                    line_fws1.setBackgroundColor(Color.parseColor("#ffffff"));
                    if (fragment.isAdded()) {
                        getSupportFragmentManager().beginTransaction().hide(fragment).commit();
                    }
                    if (repairFragment.isAdded()) {
                        getSupportFragmentManager().beginTransaction().hide(repairFragment).commit();
                    }
                    if (usedcarFragment.isAdded()) {
                        getSupportFragmentManager().beginTransaction().hide(usedcarFragment).commit();
                    }
                    // The first click on this tab adds askPriceFragment to R.id.framelayout, which
                    // also makes it visible; later clicks find it added and only show it. For
                    // example, a first click on ask after only Jss was used hides fragment, skips
                    // repairFragment and usedcarFragment because neither is added, and adds
                    // askPriceFragment.
                    if (askPriceFragment.isAdded()) {
                        getSupportFragmentManager().beginTransaction().show(askPriceFragment).commit();

                    } else {
                        getSupportFragmentManager().beginTransaction()
                                .add(R.id.framelayout, askPriceFragment).commit();
                    }

                    break;
                // Repair tab: same pattern with repairFragment as the target; adding it on first
                // selection is what creates its view and starts its list load.
                case R.id.fws:
                    textView_fws.setTextColor(Color.parseColor(getString(R.color.titlered)));
                    line_fws.setBackgroundColor(Color.parseColor(getString(R.color.titlered)));
                    textView_jjs.setTextColor(Color.parseColor(getString(R.color.fontgray)));
                    line_jjs.setBackgroundColor(Color.parseColor("#ffffff"));
                    textView_fws1.setTextColor(Color.parseColor(getString(R.color.fontgray)));
                    line_fws1.setBackgroundColor(Color.parseColor("#ffffff"));
                    textView_ask.setTextColor(Color.parseColor(getString(R.color.fontgray)));
                    line_ask.setBackgroundColor(Color.parseColor("#ffffff"));
                    if (usedcarFragment.isAdded()) {
                        getSupportFragmentManager().beginTransaction().hide(usedcarFragment).commit();
                    }
                    if (fragment.isAdded()) {
                        getSupportFragmentManager().beginTransaction().hide(fragment).commit();
                    }
                    if (askPriceFragment.isAdded()) {
                        getSupportFragmentManager().beginTransaction().hide(askPriceFragment).commit();
                    }

                    if (repairFragment.isAdded()) {
                        getSupportFragmentManager().beginTransaction().show(repairFragment).commit();

                    } else {
                        getSupportFragmentManager().beginTransaction()
                                .add(R.id.framelayout, repairFragment).commit();
                    }
                    break;
                // Used-car tab: same pattern with usedcarFragment as the target.
                case R.id.fws1:
                    textView_fws.setTextColor(Color.parseColor(getString(R.color.fontgray)));
                    line_fws.setBackgroundColor(Color.parseColor("#ffffff"));
                    textView_fws1.setTextColor(Color.parseColor(getString(R.color.titlered)));
                    line_fws1.setBackgroundColor(Color.parseColor(getString(R.color.titlered)));
                    textView_jjs.setTextColor(Color.parseColor(getString(R.color.fontgray)));
                    line_jjs.setBackgroundColor(Color.parseColor("#ffffff"));
                    textView_ask.setTextColor(Color.parseColor(getString(R.color.fontgray)));
                    line_ask.setBackgroundColor(Color.parseColor("#ffffff"));
                    if (fragment.isAdded()) {
                        getSupportFragmentManager().beginTransaction().hide(fragment).commit();
                    }
                    if (repairFragment.isAdded()) {
                        getSupportFragmentManager().beginTransaction().hide(repairFragment).commit();
                    }
                    if (askPriceFragment.isAdded()) {
                        getSupportFragmentManager().beginTransaction().hide(askPriceFragment).commit();
                    }
                    if (usedcarFragment.isAdded()) {
                        getSupportFragmentManager().beginTransaction().show(usedcarFragment).commit();

                    } else {
                        getSupportFragmentManager().beginTransaction()
                                .add(R.id.framelayout, usedcarFragment).commit();
                    }
                    break;
                // The back image closes the activity; as the last case it needs no break.
                case R.id.backimage:
                    finish();
            }


        }
    }


}
