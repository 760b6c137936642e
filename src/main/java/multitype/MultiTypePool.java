/*
 * Keeps classes, binders and linkers in three parallel lists where one index addresses one
 * registration, so every add and remove touches all three together. register appends without
 * checking for duplicates, so a class can hold several entries, and unregister removes all of
 * them. indexOf returns an exact match first, else the first registered supertype in registration
 * order: with Object registered before String, String maps to 1 and Integer to 0. The index
 * getters throw IndexOutOfBoundsException for a bad index.
 */
package multitype;

import java.util.ArrayList;
import java.util.List;

/**
 * A universal type pool implement:
 */
public class MultiTypePool implements TypePool {

  /**
   * the array list of class type.
   */
  private final List<Class<?>> classes;

  /**
   * the array list of the ItemViewBinder object.
   */
  private final List<ItemViewBinder<?, ?>> binders;

  /**
   * the array list of the Linker object.
   */
  private final List<Linker<?>> linkers;

  public MultiTypePool() {
    this.classes = new ArrayList<>();
    this.binders = new ArrayList<>();
    this.linkers = new ArrayList<>();
  }

  @SuppressWarnings("unchecked") @Override public ItemViewBinder<?, ?> getItemBinder(int index) {
    return binders.get(index);
  }

  @Override public <T> void register(Class<? extends T> clazz,
      ItemViewBinder<T, ?> binder, Linker<T> linker) {
    Preconditions.requireNonNull(clazz);
    Preconditions.requireNonNull(binder);
    Preconditions.requireNonNull(linker);
    classes.add(clazz);
    binders.add(binder);
    linkers.add(linker);
  }

  @Override public boolean unregister(Class<?> clazz) {
    Preconditions.requireNonNull(clazz);
    boolean unregistered = false;
    int index;
    while ((index = classes.indexOf(clazz)) != -1) {
      classes.remove(index);
      binders.remove(index);
      linkers.remove(index);
      unregistered = true;
    }
    return unregistered;
  }

  @Override public int indexOf(Class<?> clazz) {
    Preconditions.requireNonNull(clazz);
    // 首先找到class，直接返回，找不到重新查询
    int index = classes.indexOf(clazz);
    if (index != -1) return index;
    // 向上查找，直到找到viewType
    for (int i = 0; i < classes.size(); i++) {
      if (classes.get(i).isAssignableFrom(clazz)) {
        return i;
      }
    }
    return -1;
  }

  @Override public Linker<?> getLinker(int index) {
    return linkers.get(index);
  }
}
