package cn.sylatec.library.hybrid.resource;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import cn.sylatec.library.hybrid.model.FileConfigBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * The folders and file work of the hybrid resources: the downloaded package and its signature sit
 * in the hybrid folder, the installed pages in its resource folder.
 */
public class ResourceUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static File getHybridDir(Context context) {
        return new File(context.getFilesDir(), "hybrid");
    }

    public static File getResourceDir(Context context) {
        return new File(getHybridDir(context), "resource");
    }

    public static File getTmpDir(Context context) {
        return new File(getHybridDir(context), "tmp");
    }

    public static File getTestDir(Context context) {
        return new File(getHybridDir(context), "test");
    }

    public static File getResourceFile(Context context, String name) {
        File dir = getHybridDir(context);
        dir.mkdirs();
        return new File(dir, name);
    }

    public static void clearResourceDir(Context context) {
        deleteTree(getResourceDir(context));
    }

    public static void clearTmpDir(Context context) {
        deleteTree(getTmpDir(context));
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    /**
     * Copies the asset folder assetDir with its subfolders into targetDir, which ends with a
     * separator.
     */
    public static void copyAssets(Context context, String assetDir, String targetDir) {
        AssetManager assets = context.getAssets();
        try {
            for (String name : assets.list(assetDir)) {
                String asset = assetDir + "/" + name;
                String[] children = assets.list(asset);
                if (children != null && children.length > 0) {
                    copyAssets(context, asset, targetDir + name + File.separator);
                } else {
                    // a name may hold a sub-path, so the file's own folder is made
                    File file = new File(targetDir + name);
                    file.getParentFile().mkdirs();
                    copyStream(assets.open(asset), new FileOutputStream(file));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean copyFile(String source, String target) {
        try {
            new File(target).getParentFile().mkdirs();
            copyStream(new FileInputStream(source), new FileOutputStream(target));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Reads config.json, a JSON array of {file, type}. Returns null when it is missing or unreadable.
     */
    public static List<FileConfigBean> parseConfigList(File configFile) {
        try {
            InputStreamReader reader = new InputStreamReader(new FileInputStream(configFile), UTF_8);
            try {
                return new Gson().fromJson(reader, new TypeToken<List<FileConfigBean>>() {
                }.getType());
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean writeResponseToFile(ResponseBody body, File file) {
        try {
            copyStream(body.byteStream(), new FileOutputStream(file));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The SHA-1 of the file as lower-case hex, or null when it cannot be read.
     */
    public static String getFileSha1(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] bytes = readBytes(file);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest(bytes)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static String readFileAsString(File file) {
        try {
            return new String(readBytes(file), UTF_8).trim();
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] readBytes(File file) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copyStream(new FileInputStream(file), out);
        return out.toByteArray();
    }

    /**
     * sign is the Base64 of the SHA1withRSA signature over the package's SHA-1 hex text.
     */
    public static boolean verifySignature(String sha1, String sign, PublicKey publicKey) {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(publicKey);
            signature.update(sha1.getBytes(UTF_8));
            return signature.verify(Base64.decode(sign, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}
