/*
 * Links every item, whatever its position, to index 0.
 */
package multitype;

final class DefaultLinker<T> implements Linker<T> {
  @Override public int link(int position, T data) {
    return 0;
  }
}
