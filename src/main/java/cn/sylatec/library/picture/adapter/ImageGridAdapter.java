/*
 * Backs a grid of image thumbnails and tracks which ones the user picked. getView binds each
 * ImageItem to a recycled cell, and placeholders show a fixed drawable with no checkbox.
 * toggleSelection flips an item's flag, updates that cell's checkbox through its ViewHolder tag
 * and keeps selectedItems in step. Item flags and this list must therefore be changed together.
 */
package cn.sylatec.library.picture.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.sylatec.library.picture.PictureRes;
import cn.sylatec.library.picture.model.ImageItem;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter extends BaseAdapter {

  private LayoutInflater inflater;
  private Context context;
  private List<ImageItem> items;
  /**
   * Live list handed out by getSelectedItems, so callers see and can alter the same list.
   */
  private ArrayList<ImageItem> selectedItems = new ArrayList<>();

  public ImageGridAdapter(Context context, List<ImageItem> list) {
    this.context = context;
    inflater = LayoutInflater.from(this.context);
    this.items = list;
  }

  /**
   * view must be a cell returned by getView, since its tag is read as a ViewHolder. Returns +1
   * when the item becomes selected and -1 when it is cleared, so a caller can add the result to a
   * running count.
   */
  public int toggleSelection(View view, int position) {
    ImageItem item = items.get(position);
    item.selected = !item.selected;
    ViewHolder holder = (ViewHolder) view.getTag();
    holder.checkBox.setSelected(item.selected);
    if (item.selected) {
      selectedItems.add(item);
      return 1;
    } else {
      // Matches by path rather than by object and removes only the first match. break ends the
      // loop right after removing, so the iterator never advances over a changed list. An item
      // with an empty path is never removed.
      for (ImageItem selectedItem : selectedItems) {
        if (!TextUtils.isEmpty(selectedItem.path) && selectedItem.path.equals(item.path)) {
          selectedItems.remove(selectedItem);
          break;
        }
      }
      return -1;
    }
  }

  public ImageItem getItemAt(int position) {
    return items.get(position);
  }

  public ArrayList<ImageItem> getSelectedItems() {
    return selectedItems;
  }

  /**
   * Adds without setting the item's flag or checking for a duplicate.
   */
  public void addSelectedItem(ImageItem item) {
    selectedItems.add(item);
  }

  @Override
  public int getCount() {
    return items == null ? 0 : items.size();
  }

  @Override
  public Object getItem(int position) {
    return getItemAt(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    if (convertView == null) {
      convertView = inflater.inflate(PictureRes.Layout.dxy_gallery_gridview_item, parent, false);
      holder = new ViewHolder();
      holder.thumbnail = (ImageView) convertView.findViewById(PictureRes.Id.imgQueue);
      holder.checkBox = (ImageView) convertView.findViewById(PictureRes.Id.image_select_checkbox);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    ImageItem item = getItemAt(position);
    // Scale type and checkbox visibility are set in both branches because a recycled cell keeps
    // the previous item's settings.
    if (item.isPlaceholder) {
      holder.thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
      holder.checkBox.setVisibility(View.GONE);
      holder.thumbnail.setImageResource(PictureRes.Drawable.dxy_gallery_photo);
    } else {
      holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
      holder.checkBox.setVisibility(View.VISIBLE);
      Glide.with(context)
          .load(item.path)
          .into(holder.thumbnail);
      holder.checkBox.setSelected(item.selected);
    }
    return convertView;
  }

  private static class ViewHolder {

    ImageView thumbnail;
    ImageView checkBox;
  }
}
