/*
 * Turns a list of contactsClass objects into ListView rows by writing each item's staff and phone
 * into the txt_staff and txt_phone views of the given row layout.
 */
package acm.bit.com.bitcontactsapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class ListviewAdapter extends ArrayAdapter<contactsClass> {
    private Context mContext;
    private int mLayout;

    /**
     * The layoutResourceId layout must contain txt_staff and txt_phone, because getView looks both
     * up on every row.
     */
    public ListviewAdapter(Context ctx, int layoutResourceId, List<contactsClass> objects) {
        super(ctx, layoutResourceId, objects);
        mContext = ctx;
        mLayout = layoutResourceId;
    }

// One row of the contacts list: staff name and phone
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row that the ListView passes in, and inflates only when there is
        // none.
        View row = convertView;
        if (row == null) {
            // Passing parent with false gives the row its parent's layout params without attaching
            // it, because the ListView attaches the row itself.
            row = LayoutInflater.from(mContext).inflate(mLayout, parent, false);
        }
        ((TextView) row.findViewById(R.id.txt_staff)).setText(getItem(position).getStaff());
        ((TextView) row.findViewById(R.id.txt_phone)).setText(getItem(position).getPhone());
        return row;
    }
}
