package cn.sylatec.library.jsbridge.model;

/**
 * 页面调用 imgSelectUpload 时传入的参数
 */
public class UploadImageBean {
    public int maxNum;
    public int type;
    public double quality;
    public int width;
    public int height;
    public int callbackCode;
}
