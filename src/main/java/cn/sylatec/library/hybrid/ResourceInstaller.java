/*
 * Installs downloaded resource packages into the resource directory, either by wiping it and
 * unzipping a complete package or by restoring the bundled assets and then applying a partial
 * package. A partial package is unzipped to a temporary directory, and its config.json is parsed
 * into entries. Each entry goes through applyFileConfig, which copies or deletes one file after
 * checking that both of its paths stay inside their directories. The temporary directory is
 * cleared after a partial install whether or not unzipping succeeded.
 */
package cn.sylatec.library.hybrid;

import android.content.Context;

import cn.sylatec.library.hybrid.model.FileConfigBean;
import cn.sylatec.library.hybrid.resource.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import static cn.sylatec.library.hybrid.resource.ResourceUtils.clearResourceDir;
import static cn.sylatec.library.hybrid.resource.ResourceUtils.clearTmpDir;
import static cn.sylatec.library.hybrid.resource.ResourceUtils.copyAssets;
import static cn.sylatec.library.hybrid.resource.ResourceUtils.copyFile;
import static cn.sylatec.library.hybrid.resource.ResourceUtils.getResourceDir;
import static cn.sylatec.library.hybrid.resource.ResourceUtils.getTmpDir;
import static cn.sylatec.library.hybrid.resource.ResourceUtils.parseConfigList;

public class ResourceInstaller {

    private static final String PATCH_TYPE_ADD = "add";
    private static final String PATCH_TYPE_MODIFY = "modify";
    private static final String PATCH_TYPE_DELETE = "delete";

    private static final String CONFIG_JSON = "config.json";

    /**
     * Entries whose type is not add, modify or delete are ignored, and add and modify both
     * overwrite the target with the unzipped copy from the temporary directory.
     */
    public static void applyFileConfig(Context context, FileConfigBean fileConfig) {
        String targetFilePath = getResourceDir(context) + File.separator + fileConfig.file;
        String tmpFilePath = getTmpDir(context) + File.separator + fileConfig.file;
        // A file name such as "../x" resolves outside the directory, so the whole entry is skipped
        // without copying or deleting anything.
        if (!isInsideDir(String.valueOf(getResourceDir(context)), new File(targetFilePath))
                || !isInsideDir(String.valueOf(getTmpDir(context)), new File(tmpFilePath))) {
            return;
        }
        switch (fileConfig.type) {
            case PATCH_TYPE_ADD:
            case PATCH_TYPE_MODIFY:
                copyFile(tmpFilePath, targetFilePath);
                break;
            case PATCH_TYPE_DELETE:
                File file = new File(targetFilePath);
                file.delete();
                break;
            default:
                break;
        }
    }

    /**
     * The separator appended to the base path stops a sibling such as "res2" from matching the
     * base "res", and a canonical path that cannot be computed counts as outside.
     */
    private static boolean isInsideDir(String baseDir, File file) {
        try {
            String basePath = new File(baseDir).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The result is only the unzip outcome, and the resource directory is already empty if
     * unzipping fails.
     */
    public static boolean installCompleteResource(Context context, File zipFile) {
        // 清空SDCard资源目录后解压完整资源包
        clearResourceDir(context);
        String targetDir = getResourceDir(context) + File.separator;
        ZipUtils zipUtils = new ZipUtils();
        return zipUtils.unzip(zipFile, targetDir);
    }

    public static boolean installPortionResource(Context context, File zipFile) {
        // 清空SDCard资源目录
        clearResourceDir(context);
        // 将Assets资源包迁移到SDCard
        copyAssets(context, "dxy_hybrid", getResourceDir(context) + File.separator);

        // 解压部分更新的资源包到临时目录
        String targetDir = getTmpDir(context) + File.separator;
        ZipUtils zipUtils = new ZipUtils();
        boolean unzipSuccessful = zipUtils.unzip(zipFile, targetDir);
        // The returned value reflects unzipping alone: a missing or empty config list, or entries
        // skipped by applyFileConfig, still yield true.
        if (unzipSuccessful) {
            // 解析配置文件并根据配置文件对资源包进行增量更新
            String configFilePath = targetDir + CONFIG_JSON;
            List<FileConfigBean> configBeanList = parseConfigList(new File(configFilePath));
            if (configBeanList != null && configBeanList.size() > 0) {
                for (FileConfigBean fileConfig : configBeanList) {
                    applyFileConfig(context, fileConfig);
                }
            }
        }

        // 清空临时资源目录
        clearTmpDir(context);
        return unzipSuccessful;
    }
}
