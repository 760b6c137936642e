/*
 * Supplies a list of MagazineOverview entries to an AdapterView and shows each entry's year in a
 * one-text row. getView inflates the row layout only when no recycled view is passed in. It then
 * caches the row's TextView in a holder stored as the view's tag, so reused rows skip
 * findViewById. The list is held by reference, not copied.
 */
package cn.sylatec.waike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sylatec.waike.R;
import cn.sylatec.waike.model.MagazineOverview;

import java.util.List;

public class MagazineYearAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<MagazineOverview> overviews;

    public MagazineYearAdapter(Context context, List<MagazineOverview> overviews) {
        inflater = LayoutInflater.from(context);
        this.overviews = overviews;
    }

    public MagazineOverview getOverview(int position) {
        return overviews.get(position);
    }

    @Override
    public int getCount() {
        return overviews.size();
    }

    @Override
    public Object getItem(int position) {
        return getOverview(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an entry's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MagazineYearHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.magzine_year_list_item, parent, false);

            holder = new MagazineYearHolder();
            holder.yearText = (TextView) convertView.findViewById(R.id.magzine_year_list_item_text);

            convertView.setTag(holder);

        } else {
            holder = (MagazineYearHolder) convertView.getTag();
        }

        MagazineOverview overview = getOverview(position);

        // A null entry skips binding, so the row keeps whatever text it already had.
        if (overview != null) {
            holder.yearText.setText(overview.year);
        }

        return convertView;
    }

    private static class MagazineYearHolder {

        TextView yearText;

    }

}
