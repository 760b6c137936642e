package cn.sylatec.library.picture.activity;

/**
 * Keeps only the DXYGalleryActivity passed to its constructor.
 */
class DXYGalleryActivity$6 {

  final DXYGalleryActivity galleryActivity;

  DXYGalleryActivity$6(DXYGalleryActivity DXYGalleryActivity) {
    this.galleryActivity = DXYGalleryActivity;
  }
}
