/*
 * Lists TagBean entries in an AdapterView, each row showing the tag name, a formatted article
 * count and a thumbnail image. A row view is inflated only when none is recycled, and its three
 * child views are cached in a holder stored as the view's tag. The adapter keeps the Context to
 * format the count string and to hand to ImageUtils with each image URL.
 */
package cn.sylatec.waike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sylatec.waike.R;
import cn.sylatec.waike.model.TagBean;
import cn.sylatec.waike.util.ImageUtils;

import java.util.List;

public class TagAdapter extends BaseAdapter {

    private Context context;
    private List<TagBean> tags;
    private LayoutInflater inflater;

    public TagAdapter(Context context, List<TagBean> tags) {
        this.context = context;
        this.tags = tags;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Returns the list entry at position; this is the adapter's own method, unrelated to
     * View.getTag.
     */
    public TagBean getTag(int position) {
        return tags.get(position);
    }

    @Override
    public int getCount() {
        if (tags == null) {
            return 0;
        }

        return tags.size();
    }

    @Override
    public Object getItem(int position) {
        return getTag(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TagHolder holder;

        if (convertView == null) {
            holder = new TagHolder();

            convertView = inflater.inflate(R.layout.topics_list_item, parent, false);
            holder.titleText = (TextView) convertView.findViewById(R.id.topics_list_item_title);
            holder.totalText = (TextView) convertView.findViewById(R.id.topics_list_item_total);
            holder.imageView = (ImageView) convertView.findViewById(R.id.topics_list_item_image);

            convertView.setTag(holder);

        } else {
            holder = (TagHolder) convertView.getTag();
        }

        TagBean bean = getTag(position);

        if(bean != null){
            holder.titleText.setText(bean.tagName);
            // The count is formatted into the article_count string resource, so a numOfArticle of
            // 12 fills that resource's placeholder with 12.
            holder.totalText.setText(context.getString(R.string.article_count, bean.numOfArticle));
            // Called on every bind, including reused rows, with the current tag's imgUrl and the
            // row's own ImageView.
            ImageUtils.loadThumbnail(context, bean.imgUrl, holder.imageView);
        }

        return convertView;
    }

    private static class TagHolder{

        TextView titleText;
        TextView totalText;
        ImageView imageView;

    }

}
