/*
 * Throws a NullPointerException without a message for null input, and otherwise returns the
 * argument unchanged.
 */
package multitype;

public final class Preconditions {
  
  public static <T> T requireNonNull(T reference) {
    if (reference == null) {
      throw new NullPointerException();
    }
    return reference;
  }
}
