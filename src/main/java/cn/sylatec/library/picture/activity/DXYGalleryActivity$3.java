package cn.sylatec.library.picture.activity;

/**
 * Keeps only the DXYGalleryActivity passed to its constructor.
 */
class DXYGalleryActivity$3 {

  final DXYGalleryActivity galleryActivity;

  DXYGalleryActivity$3(DXYGalleryActivity DXYGalleryActivity) {
    this.galleryActivity = DXYGalleryActivity;
  }
}
