/*
 * Holds one grid entry: either an image path with its selection flag, or a placeholder with no
 * path.
 */
package cn.sylatec.library.picture.model;

/**
 * 表示一张图片
 *
 */
public class ImageItem {

  public String path;
  public boolean selected = false;
  public boolean isPlaceholder = false;

  public ImageItem(String path, boolean selected) {
    this.path = path;
    this.selected = selected;
  }

  public ImageItem(boolean isPlaceholder) {
    this.isPlaceholder = isPlaceholder;
  }
}
