/*
 * A list that holds items of any type for mixed content; the serialization warning is suppressed.
 */
package multitype;

import java.util.ArrayList;

@SuppressWarnings("serial") public class Items extends ArrayList<Object> {}
