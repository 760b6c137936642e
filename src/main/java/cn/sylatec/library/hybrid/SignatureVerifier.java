/*
 * Checks a downloaded package against its signature file using the public key of the certificate
 * bundled in assets.
 */
package cn.sylatec.library.hybrid;

import android.content.Context;
import android.text.TextUtils;

import cn.sylatec.library.hybrid.resource.ResourceUtils;

import java.io.File;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import static cn.sylatec.library.hybrid.resource.ResourceUtils.getFileSha1;
import static cn.sylatec.library.hybrid.resource.ResourceUtils.readFileAsString;

/**
 * 使用hybrid.cer中的公钥校验资源包签名
 */
public class SignatureVerifier {
    /**
     * Any failure to open or parse the certificate is printed and turns into null, which
     * verifySignature treats as a failed check.
     */
    public static PublicKey loadPublicKey(Context context) {
        try {
            InputStream is = context.getAssets().open("hybrid.cer");

            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) cf.generateCertificate(is);
            is.close();

            return cert.getPublicKey();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The package's SHA-1 string and the signature file's text go to
     * ResourceUtils.verifySignature; an empty signature, an empty digest or a missing key returns
     * false before that call.
     */
    public static boolean verifySignature(Context context, File signFile, File patchFile) {
        String sign = readFileAsString(signFile);
        String patchFileSha1 = getFileSha1(patchFile);
        PublicKey publicKey = loadPublicKey(context);
        if (publicKey == null || TextUtils.isEmpty(sign) || TextUtils.isEmpty(patchFileSha1)) {
            return false;
        }
        return ResourceUtils.verifySignature(patchFileSha1, sign, publicKey);
    }
}
