/*
 * Lists the issues of one year for the overview screen. Each row shows the issue number through a
 * format string, plus the issue date. update swaps in a new list together with its volume and year
 * and then redraws, so the getters always describe the rows on screen.
 */
package cn.sylatec.waike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sylatec.waike.R;
import cn.sylatec.waike.model.MagazineOverviewBean;

import java.util.List;

/**
 * List adapter of the issues of one year. It also keeps that year and its volume.
 */
public class MagazineOverviewAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<MagazineOverviewBean> books;
    private String volume;
    private String year;

    public MagazineOverviewAdapter(Context context, List<MagazineOverviewBean> books, String volume, String year) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.books = books;
        this.volume = volume;
        this.year = year;
    }

    /**
     * Keeps the list reference as given. If the caller later changes that list, it needs another
     * update or notify call.
     */
    public void update(List<MagazineOverviewBean> books, String volume, String year) {
        this.books = books;
        this.volume = volume;
        this.year = year;
        notifyDataSetChanged();
    }

    /**
     * Callers read the volume and year here to know which ones the shown issues belong to, because
     * the rows bind only each bean's issue and date.
     */
    public String getVolume() {
        return volume;
    }

    public String getYear() {
        return year;
    }

    @Override
    public int getCount() {
        return books.size();
    }

    @Override
    public Object getItem(int position) {
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.magazine_overview_item, parent, false);
        }
        MagazineOverviewBean bean = books.get(position);
        ((TextView) convertView.findViewById(R.id.magazine_overview_item_issue))
                .setText(context.getString(R.string.magazine_issue_number, bean.issue));
        ((TextView) convertView.findViewById(R.id.magazine_overview_item_date)).setText(bean.date);
        return convertView;
    }
}
