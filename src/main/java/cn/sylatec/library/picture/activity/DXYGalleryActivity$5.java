package cn.sylatec.library.picture.activity;

/**
 * Keeps only the DXYGalleryActivity passed to its constructor.
 */
class DXYGalleryActivity$5 {

  final DXYGalleryActivity galleryActivity;

  DXYGalleryActivity$5(DXYGalleryActivity DXYGalleryActivity) {
    this.galleryActivity = DXYGalleryActivity;
  }
}
