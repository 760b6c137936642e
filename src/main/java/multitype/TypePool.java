package multitype;

/**
 * A class type - ItemViewBinder binding interface.
 */
public interface TypePool {
  
  /**
   * index -> ItemViewBinder.
   *
   * @param index the index of the binder in the pool.
   * @return the ItemViewBinder.
   */
  ItemViewBinder<?, ?> getItemBinder(int index);
  
  /**
   * register a class together with its ItemViewBinder and Linker.
   *
   * @param clazz  a class whose objects are bound by the ItemViewBinder.
   * @param binder the mapping ItemViewBinder.
   * @param linker the mapping Linker.
   */
  <T> void register(Class<? extends T> clazz, ItemViewBinder<T, ?> binder,
      Linker<T> linker);
  
  /**
   * unregister all the bindings of a class.
   *
   * @param clazz the class whose bindings should be unregistered.
   * @return if {@code clazz} is unregistered, return true; otherwise false.
   */
  boolean unregister(Class<?> clazz);
  
  /**
   * find the index of the class, or of the first registered class it is assignable to.
   *
   * @param clazz the class to be mapped.
   * @return the index in the pool, or -1 if none matches.
   */
  int indexOf(Class<?> clazz);
  
  /**
   * find the Linker at the given index.
   *
   * @param index the index of the Linker in the pool.
   * @return the Linker.
   */
  Linker<?> getLinker(int index);
}
