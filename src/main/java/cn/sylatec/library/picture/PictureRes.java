package cn.sylatec.library.picture;

import cn.sylatec.library.jsbridge.R;

/**
 * 图片选择器使用的资源 id
 */
public final class PictureRes {

    public static final class Layout {
        public static final int dxy_gallery_gridview_item = R.layout.dxy_gallery_gridview_item;
    }

    public static final class Id {
        public static final int imgQueue = R.id.imgQueue;
        public static final int image_select_checkbox = R.id.image_select_checkbox;
    }

    public static final class Drawable {
        public static final int dxy_gallery_photo = R.drawable.dxy_gallery_photo;
    }
}
