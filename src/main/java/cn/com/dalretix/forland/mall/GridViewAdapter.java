/*
 * Shows one property group's values as buttons and reports a tap through the default EventBus.
 * setList swaps in the values, whether they can be tapped and the group index, then refreshes the
 * grid. getView draws every value gray and marks the position held in clickTemp in red. A tap
 * posts a ClickButton, then a Click carrying the entity, stores the position and refreshes so the
 * highlight moves. list starts null, so setList must be called before the grid asks for its count.
 */
package cn.com.dalretix.forland.mall;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dalretix.forland.Model.Sku_props_extBean;
import cn.com.dalretix.forland.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
* 参数适配器
*/

public class GridViewAdapter extends BaseAdapter {
    ArrayList<Sku_props_extBean.PropValuesEntity> list;
    private float scale;
    private LayoutInflater inflater;
    private Context context;
    /**
     * When false, every button is disabled and does not receive taps.
     */
    private boolean isclick = false;
    /**
     * index is the property group sent with every click event. clickTemp, the position shown as
     * chosen, starts at -1 and changes through setSeclection or a click.
     */
    private int index = 0, clickTemp = -1;

    public GridViewAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * clickTemp is not reset here, so a highlighted position carries over to a new list unless
     * setSeclection changes it.
     */
    public void setList(ArrayList<Sku_props_extBean.PropValuesEntity> list, boolean isclick, int index) {
        this.list = list;
        this.isclick = isclick;
        this.index = index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Sku_props_extBean.PropValuesEntity entity = list.get(position);
        // A fresh view is inflated on every call and convertView is ignored; the red highlight
        // comes back from clickTemp below.
        View view = inflater.inflate(R.layout.layout_button, null);
        final TextView textView = (TextView) view.findViewById(R.id.value);
        textView.setText(entity.value);
        // Both branches set the same gray look; only the enabled state differs between them.
        if (isclick == false) {
            textView.setEnabled(false);
            textView.setTextColor(context.getResources().getColor(R.color.fontgray));
            textView.setBackgroundResource(R.drawable.paddinggray);
        } else {
            textView.setEnabled(true);
            textView.setTextColor(context.getResources().getColor(R.color.fontgray));
            textView.setBackgroundResource(R.drawable.paddinggray);
        }
        // For example, after a tap on position 2, clickTemp is 2 and only that button is redrawn
        // in red.
        if (position == clickTemp) {
            textView.setTextColor(Color.parseColor("#ff0000"));
            textView.setBackgroundResource(R.drawable.paddingred);
        }
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ClickButton is posted before Click, so subscribers get the group index first and
                // then the chosen value.
                EventBus.getDefault().post(new EventCenter.ClickButton(index));
                EventBus.getDefault().post(new EventCenter.Click(entity, index));
                textView.setTextColor(Color.parseColor("#ff0000"));
                textView.setBackgroundResource(R.drawable.paddingred);
                // Redraws the group so only this value stays highlighted.
                clickTemp = position;
                notifyDataSetChanged();
            }
        });
        return view;
    }

    /**
     * This only stores the position, so the highlight shows on the next refresh, such as a setList
     * call.
     */
    public void setSeclection(int position) {
        clickTemp = position;
    }
}
