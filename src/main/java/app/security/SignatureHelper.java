/*
 * Produces a colon-separated uppercase SHA-1 fingerprint of the app's first signing certificate.
 * getSignatureFingerprint fetches the package's signatures, computeSha1Fingerprint checks that the
 * bytes parse as an X.509 certificate and digests them, and toHexColon formats the digest.
 */
package app.security;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class SignatureHelper
{
    /**
     * Pads single-digit bytes with a leading zero and puts a colon between bytes but not after the
     * last one, so bytes 0x0A and 0xFF give "0A:FF".
     */
    final private String toHexColon(byte[] fprint)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < fprint.length; i++)
        {
            if (Integer.toHexString(0xFF & fprint[i]).length() == 1)
            {
                sb.append("0");
                sb.append(Integer.toHexString(0xFF & fprint[i]));
            }
            else
                sb.append(Integer.toHexString(0xFF & fprint[i]));
            if ((fprint.length - 1) != i)
                sb.append(":");
        }
        return sb.toString().toUpperCase();
    }

    private String computeSha1Fingerprint(byte[] raw)
    {
        if (raw == null)
            return null;
        ByteArrayInputStream is = new ByteArrayInputStream(raw);
        X509Certificate cert = null;
        try
        {
            final CertificateFactory cf = CertificateFactory.getInstance("X509");
            // Parsing serves as validation: bytes that are not a certificate raise
            // CertificateException, and the method returns null.
            cert = (X509Certificate) cf.generateCertificate(is);
            // Only the SHA digest becomes the result. A missing MD5 algorithm leaves it null, but
            // a failure at the later SHA256 step still returns the SHA-1 text already computed.
            String result = null;
            try
            {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                md5.update(raw);
                byte[] md5FingerPrint = md5.digest();
                md5.reset();

                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(raw);
                result = toHexColon(md.digest());
                md.reset();

                MessageDigest sha256 = MessageDigest.getInstance("SHA256");
                sha256.update(raw);
                byte[] sha256FingerPrint = sha256.digest();

            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
            return result;
        }
        catch (CertificateException e)
        {
            return null;
        }
    }

    public String getSignatureFingerprint(Context ctx) throws PackageManager.NameNotFoundException
    {
        PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),
                PackageManager.GET_SIGNATURES);
        // Returns null when the package record is missing or lists no signatures; otherwise only
        // the first signature is fingerprinted.
        if (packageInfo == null
                || packageInfo.signatures.length <= 0) return null;

        return computeSha1Fingerprint(packageInfo.signatures[0].toByteArray());
    }
}
