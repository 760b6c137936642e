package cn.sylatec.library.picture.activity;

/**
 * Keeps only the DXYGalleryActivity passed to its constructor.
 */
class DXYGalleryActivity$4 {

  final DXYGalleryActivity galleryActivity;

  DXYGalleryActivity$4(DXYGalleryActivity DXYGalleryActivity) {
    this.galleryActivity = DXYGalleryActivity;
  }
}
