/*
 * Chooses an int for an item from the item and its position; DefaultLinker always gives 0.
 */
package multitype;

public interface Linker<T> {
  int link(int position, T data);
}
