/*
 * Feeds the department spinner from a deptClass list, drawing each row as a plain TextView that
 * shows the department code after a leading space. Count and items come straight from the list
 * passed in, so they always reflect its current contents. A new view is built on every call,
 * ignoring convertView.
 */
package acm.bit.com.bitcontactsapp;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class SpinnerAdapter extends ArrayAdapter<deptClass> {
    private Context mContext;
    private List<deptClass> mValues;

    public SpinnerAdapter(Context ctx,int txtViewResourceId, List<deptClass> objects) {
        super(ctx, txtViewResourceId, objects);
        mContext = ctx;
        mValues = objects;
    }

    @Override
    public int getCount(){
        return mValues.size();
    }

    @Override
    public deptClass getItem(int position){
        return mValues.get(position);
    }

    @Override
    public long getItemId(int position){
        // Ids are positions, not department ids; callers read the department id from the deptClass
        // item.
        return position;
    }
// View shown for the selected item in the closed spinner
    @Override
    public  View getView(int position, View convertView, ViewGroup parent) {
        TextView label = new TextView(mContext);
        label.setTextColor(Color.BLACK);
        label.setTextSize(18);
        label.setText(" " + mValues.get(position).getCode());
        // setHeight takes pixels, so the closed row is 50 px and drop-down rows are 70 px at any
        // screen density.
        label.setHeight(50);
        label.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        return label;
    }
// View shown for each entry in the opened drop-down list
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent){
        TextView label = new TextView(mContext);
        label.setTextColor(Color.BLACK);
        label.setTextSize(18);
        label.setText(" " + mValues.get(position).getCode());
        label.setHeight(70);
        label.setBackgroundColor(Color.parseColor("#BBDEFB"));
        label.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        return label;
    }
    }
