/*
 * Shows search results in an AdapterView using one of two custom row widgets, chosen by the type
 * string given at construction. A "magazine" type uses MagazineItemView, and any other type uses
 * NewsItemView. The type is fixed for the adapter's life and getItemViewType is not overridden. So
 * every recycled view already has the right layout, and its holder has just the one field for that
 * layout set. Each row is bound by passing its SearchBean straight to the widget.
 */
package cn.sylatec.waike.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.sylatec.waike.R;
import cn.sylatec.waike.model.SearchBean;
import cn.sylatec.waike.widget.MagazineItemView;
import cn.sylatec.waike.widget.NewsItemView;

import java.util.List;

public class SearchAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<SearchBean> beans;
    private String type;

    public SearchAdapter(Context context, List<SearchBean> beans, String type) {
        inflater = LayoutInflater.from(context);
        this.beans = beans;
        this.type = type;
    }

    public SearchBean getBean(int position) {
        return beans.get(position);
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the view shows no rows instead of failing.
        if (beans == null) {
            return 0;
        }
        return beans.size();
    }

    @Override
    public Object getItem(int position) {
        return getBean(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchHolder holder;

        if (convertView == null) {
            holder = new SearchHolder();

            if (TextUtils.equals("magazine", type)) {
                convertView = inflater.inflate(R.layout.adapter_search_item_magazine, parent, false);
                // The inflated root is the widget itself, so the layout's root element must be a
                // MagazineItemView or this cast fails.
                holder.magazineView = (MagazineItemView) convertView;
            } else {
                convertView = inflater.inflate(R.layout.adapter_search_item_news, parent, false);
                holder.newsView = (NewsItemView) convertView;
            }

            convertView.setTag(holder);

        } else {
            holder = (SearchHolder) convertView.getTag();
        }

        SearchBean bean = getBean(position);

        if (TextUtils.equals("magazine", type)) {
            holder.magazineView.bind(bean);
        } else {
            // Videos share the news layout and are flagged as video items
            holder.newsView.bind(TextUtils.equals("video", type), bean);
        }

        return convertView;
    }

    private static class SearchHolder {

        NewsItemView newsView;
        MagazineItemView magazineView;

    }

}
