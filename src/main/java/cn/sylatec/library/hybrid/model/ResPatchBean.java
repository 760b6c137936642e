package cn.sylatec.library.hybrid.model;

/**
 * The patch answer: status is the server's own code, 200 when result names a package.
 */
public class ResPatchBean {
    public int status;
    public ResPatchResultBean result;
}
