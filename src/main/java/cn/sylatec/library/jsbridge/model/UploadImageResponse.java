package cn.sylatec.library.jsbridge.model;

/**
 * 图片上传的返回：上传后的文件 id
 */
public class UploadImageResponse {
    public long id;
}
