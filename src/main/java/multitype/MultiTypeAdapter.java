/*
 * Maps each item in a list to a view type through the type pool. Creating, binding, ids and the
 * holder lifecycle calls are then routed to the binder stored at that view type. register must be
 * called for every item class before the list is shown, since getItemViewType throws for an
 * unregistered class.
 */
package multitype;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

/**
 * A RecyclerView adapter that hands each item to the binder registered for its class.
 */
public class MultiTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Read on every call for the count and the items, so changes to this list need the adapter's
   * notify methods.
   */
  private final List<?> items;
  private final TypePool typePool = new MultiTypePool();

  public MultiTypeAdapter(List<?> items) {
    this.items = Preconditions.requireNonNull(items);
  }

  public <T> void register(Class<? extends T> clazz, ItemViewBinder<T, ?> binder) {
    typePool.register(clazz, binder, new DefaultLinker<T>());
    // Links the binder back to this adapter; a binder registered with two adapters keeps only the
    // last one.
    binder.adapter = this;
  }

  @Override public int getItemCount() {
    return items.size();
  }

  @SuppressWarnings("unchecked")
  @Override public int getItemViewType(int position) {
    Object item = items.get(position);
    int index = typePool.indexOf(item.getClass());
    if (index == -1) {
      throw new IllegalStateException("No binder registered for " + item.getClass().getName());
    }
    Linker<Object> linker = (Linker<Object>) typePool.getLinker(index);
    // The view type is the pool index plus the linker's offset. binderOf treats that number as a
    // pool index again, so the offset must land on a registered entry.
    return index + linker.link(position, item);
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return binderOf(viewType).onCreateViewHolder(LayoutInflater.from(parent.getContext()), parent);
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // Uses the type the holder was created with rather than recomputing it from the item.
    binderOf(holder.getItemViewType()).bindViewHolder(holder, items.get(position));
  }

  @Override public long getItemId(int position) {
    return binderOf(getItemViewType(position)).getItemId(items.get(position));
  }

  @Override public void onViewRecycled(RecyclerView.ViewHolder holder) {
    binderOf(holder.getItemViewType()).onViewRecycled(holder);
  }

  @Override public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
    return binderOf(holder.getItemViewType()).onFailedToRecycleView(holder);
  }

  @Override public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
    binderOf(holder.getItemViewType()).onViewAttachedToWindow(holder);
  }

  @Override public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
    binderOf(holder.getItemViewType()).onViewDetachedFromWindow(holder);
  }

  @SuppressWarnings("unchecked")
  private ItemViewBinder<Object, RecyclerView.ViewHolder> binderOf(int viewType) {
    return (ItemViewBinder<Object, RecyclerView.ViewHolder>) typePool.getItemBinder(viewType);
  }
}
