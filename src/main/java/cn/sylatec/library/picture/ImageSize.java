/*
 * Holds an image's width and height, given to the constructor width first.
 */
package cn.sylatec.library.picture;

public class ImageSize {
    private int height;
    private int width;

    public ImageSize(int width,int height){
        this.width = width;
        this.height = height;
    }
}
