/*
 * Adapts a sorted list of IndexModel to expert rows and lets a letter index jump to a section. A
 * row shows its letter header only when it is the first row whose sortLetter begins with that
 * character. This assumes that rows sharing a letter sit next to each other.
 */
package cn.sylatec.waike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sylatec.waike.R;
import cn.sylatec.waike.model.IndexModel;

import java.util.List;

/**
 * Expert rows in index order; the first row of each letter shows the letter as a section header.
 */
public class ExpertIndexAdapter extends BaseAdapter {

    private List<IndexModel> indexModels;
    private LayoutInflater inflater;

    public ExpertIndexAdapter(Context context, List<IndexModel> indexModels) {
        this.indexModels = indexModels;
        inflater = LayoutInflater.from(context);
    }

    /**
     * The first row whose sort letter starts with the letter, or -1 when there is none.
     */
    public int positionForLetter(char letter) {
        // This is a linear scan from the top, and getView calls it for every row. Every sortLetter
        // must be non-empty, since charAt(0) is read for each row.
        for (int i = 0; i < indexModels.size(); i++) {
            if (indexModels.get(i).sortLetter.charAt(0) == letter) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return indexModels.size();
    }

    @Override
    public Object getItem(int position) {
        return indexModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.expert_list_item, parent, false);
        }
        TextView letterText = (TextView) convertView.findViewById(R.id.expert_list_item_letter);
        TextView nameText = (TextView) convertView.findViewById(R.id.expert_list_item_name);
        IndexModel model = indexModels.get(position);
        letterText.setText(model.sortLetter);
        // Example: with rows A1, A2, B1, row 1 looks up 'A', gets 0 and hides its header. Row 2
        // looks up 'B', gets 2 and shows its header.
        letterText.setVisibility(position == positionForLetter(model.sortLetter.charAt(0)) ? View.VISIBLE : View.GONE);
        nameText.setText(model.name);
        return convertView;
    }
}
