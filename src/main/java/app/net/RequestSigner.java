/*
 * Signs a parameter map in place: signParams joins the q values, or the img values when q is
 * absent, and takes the time in seconds. computeSign then hashes appKey, the abbreviated text,
 * salt, time and secret with SHA-256 into lowercase hex, and the fields are written back into the
 * same map, which must be mutable.
 */
package app.net;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

/**
 * Computes the signature required by the upstream API provider.
 *
 * <pre>
 *     sign=sha256(appKey+truncatedQ+salt+curTime+secretKey)
 * </pre>
 */
public class RequestSigner {

    public static void signParams(String appKey, String secret, Map<String, String[]> params, String salt) throws NoSuchAlgorithmException {
        // Precondition: params holds q or img; with neither, q stays null and the loop below
        // throws NullPointerException.
        String[] q = params.get("q");
        if (q == null)  {
            q = params.get("img");
        }
        StringBuilder sb = new StringBuilder();
        for (String s : q) {
            sb.append(s);
        }

        // Unix time in whole seconds; the same string goes into the hash and into curtime.
        String curTime = String.valueOf(System.currentTimeMillis() / 1000);
        String sign = computeSign(appKey, secret, sb.toString(), salt, curTime);
        params.put("appKey", new String[]{appKey});
        params.put("salt", new String[]{salt});
        params.put("curtime", new String[]{curTime});
        params.put("signType", new String[]{"v3"});
        params.put("sign", new String[]{sign});
    }

    public static String computeSign(String appKey, String secret, String query, String salt, String curTime) throws NoSuchAlgorithmException {
        return sha256Hex(appKey + abbreviateQuery(query) + salt + curTime + secret);
    }

    /**
     * Returns an SHA-256 hex digest for the provided value.
     */
    private static String sha256Hex(String input) throws NoSuchAlgorithmException {
        byte[] data = input.getBytes();
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(data);
        byte[] digestBytes = digest.digest();

        StringBuilder result = new StringBuilder();
        for (byte b : digestBytes) {
            // b & 0xff makes the byte unsigned; a single digit is zero-padded, so 0x0A gives "0a"
            // and the result is always 64 characters.
            String hex = Integer.toHexString(b & 0xff);
            if (hex.length() == 1) result.append("0");
            result.append(hex);
        }

        return result.toString();
    }

    /**
     * Returns a truncated representation of the query (first 10 characters,
     * length number, last 10 characters). Too-short queries are returned as-is.
     */
    private static String abbreviateQuery(String query) {
        if (query == null) {
            return null;
        }

        int length = query.length();
        // Example: a 25-character query becomes its first 10 characters, then "25", then its last
        // 10; a query of 20 characters or fewer passes unchanged.
        return length <= 20
                ? query
                : query.substring(0, 10) + length + query.substring(length - 10, length);
    }
}
