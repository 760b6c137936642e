package cn.sylatec.library.picture.activity;

/**
 * Keeps only the DXYGalleryActivity passed to its constructor.
 */
class DXYGalleryActivity$2 {

  final DXYGalleryActivity galleryActivity;

  DXYGalleryActivity$2(DXYGalleryActivity DXYGalleryActivity) {
    this.galleryActivity = DXYGalleryActivity;
  }
}
