package multitype;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

/**
 * The item view binder class.
 *
 * @param <T>  the item type.
 * @param <VH> the view holder type.
 */
public abstract class ItemViewBinder<T, VH extends RecyclerView.ViewHolder> {
  
  MultiTypeAdapter adapter;
  
  /**
   * Creates the view holder for an item.
   *
   * @param inflater the LayoutInflater for inflating your view.
   * @param parent   the parent view for inflating your view.
   * @return your view holder.
   */
  protected abstract VH onCreateViewHolder(LayoutInflater inflater, ViewGroup parent);
  
  /**
   * Binds the item to the view holder created by onCreateViewHolder(LayoutInflater inflater,
   * ViewGroup parent).
   *
   * @param holder the view holder that was created by onCreateViewHolder(LayoutInflater inflater,
   *               ViewGroup parent).
   * @param item   the item data for this ViewHolder.
   */
  protected abstract void bindViewHolder(VH holder, T item);
  
  /**
   * By default the payloads are ignored and this does a full bind through the two-argument method.
   */
  protected void bindViewHolder(VH holder, T item, List<Object> payloads) {
    bindViewHolder(holder, item);
  }
  
  /**
   * An item has no stable id unless this is overridden.
   */
  protected long getItemId(T item) {
    return RecyclerView.NO_ID;
  }
  
  /**
   * Returning false tells RecyclerView the holder is not to be reused after a failed recycle.
   */
  protected boolean onFailedToRecycleView(VH holder) {
    return false;
  }
  
  protected void onViewAttachedToWindow(VH holder) {
  }
  
  protected void onViewDetachedFromWindow(VH holder) {
  }
  
  protected void onViewRecycled(VH holder) {
  }
}
