package cn.sylatec.library.hybrid.model;

/**
 * One entry of a portion package's config.json.
 */
public class FileConfigBean {
    /** the path relative to the resource directory */
    public String file;
    /** "add", "modify" or "delete" */
    public String type;
}
