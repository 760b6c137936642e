/*
 * Shows MagazineDetail entries as rows whose inflated root is a MagazineItemView, and setMagazine
 * does all the field binding. The row position also serves as the id.
 */
package cn.sylatec.waike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.sylatec.waike.R;
import cn.sylatec.waike.model.MagazineDetail;
import cn.sylatec.waike.widget.MagazineItemView;

import java.util.ArrayList;

/**
 * List adapter of journal articles. It keeps the caller's list, so the caller changes it and then
 * notifies.
 */
public class MagazineDetailAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<MagazineDetail> magazines;

    public MagazineDetailAdapter(Context context, ArrayList<MagazineDetail> magazines) {
        inflater = LayoutInflater.from(context);
        this.magazines = magazines;
    }

    @Override
    public int getCount() {
        return magazines.size();
    }

    @Override
    public Object getItem(int position) {
        return magazines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // There is only one row layout, so any recycled view can be reused. The cast below needs
        // the root of adapter_search_item_magazine to be a MagazineItemView, or it throws
        // ClassCastException.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_search_item_magazine, parent, false);
        }
        ((MagazineItemView) convertView).setMagazine(magazines.get(position));
        return convertView;
    }
}
