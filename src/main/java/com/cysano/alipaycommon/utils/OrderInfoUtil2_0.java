/*
 * Assembles the parameters of an app payment request and renders them as text. buildOrderParamMap
 * fills a map, buildOrderParam turns it into URL-encoded pairs for sending, and getSign signs the
 * same map with an RSA private key. The signed values match the sent ones only when one map goes
 * to both.
 */
package com.cysano.alipaycommon.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Builds the order string of an app payment and signs it.
 */
public class OrderInfoUtil2_0 {

    /**
     * The out_trade_no inside biz_content is new on each call, so two maps built from equal
     * arguments still differ. Amount and subject go into the JSON text as given.
     */
    public static Map<String, String> buildOrderParamMap(String appId, boolean rsa2, String amount, String timestamp, String subject) {
        Map<String, String> keyValues = new HashMap<>();
        keyValues.put("app_id", appId);
        keyValues.put("biz_content", "{\"timeout_express\":\"30m\",\"product_code\":\"QUICK_MSECURITY_PAY\",\"total_amount\":\""
                + amount + "\",\"subject\":\"" + subject + "\",\"out_trade_no\":\"" + getOutTradeNo() + "\"}");
        keyValues.put("charset", "utf-8");
        keyValues.put("method", "alipay.trade.app.pay");
        // rsa2 picks this sign_type label here and the matching digest in sign, so the same flag
        // must go to both.
        keyValues.put("sign_type", rsa2 ? "RSA2" : "RSA");
        keyValues.put("timestamp", timestamp);
        keyValues.put("version", "1.0");
        return keyValues;
    }

    /**
     * The pairs joined as key=URL-encoded value with &amp;.
     */
    public static String buildOrderParam(Map<String, String> map) {
        List<String> pairs = new ArrayList<>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Keys are not encoded, and the pairs follow the HashMap's iteration order, not a
            // sorted one.
            pairs.add(entry.getKey() + "=" + encode(entry.getValue()));
        }
        return join(pairs);
    }

    /**
     * "sign=" and the URL-encoded signature of the sorted pairs; the signature is empty when the
     * key is empty.
     */
    public static String getSign(Map<String, String> map, String privateKey, boolean rsa2) {
        List<String> keys = new ArrayList<>(map.keySet());
        // Sorting gives the fixed order the signature covers: app_id, biz_content, charset,
        // method, sign_type, timestamp, version. Values are signed raw, not URL-encoded.
        Collections.sort(keys);
        List<String> pairs = new ArrayList<>();
        for (String key : keys) {
            pairs.add(key + "=" + map.get(key));
        }
        // Only the Base64 signature is URL-encoded here, since it can hold +, / and =.
        return "sign=" + encode(sign(join(pairs), privateKey, rsa2));
    }

    private static String sign(String content, String privateKey, boolean rsa2) {
        if (privateKey == null || privateKey.isEmpty()) {
            return "";
        }
        try {
            // The key text is Base64 of a PKCS#8-encoded RSA private key.
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
            // RSA2 signs with SHA-256, plain RSA with SHA-1.
            Signature signature = Signature.getInstance(rsa2 ? "SHA256withRSA" : "SHA1withRSA");
            signature.initSign(key);
            signature.update(content.getBytes("UTF-8"));
            // NO_WRAP keeps the signature on one line with no newlines.
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, such as a malformed key, yields an empty signature instead of an
            // exception.
            e.printStackTrace();
            return "";
        }
    }

    private static String join(List<String> pairs) {
        StringBuilder sb = new StringBuilder();
        for (String pair : pairs) {
            // The separator goes only between pairs, so an empty list gives an empty string.
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(pair);
        }
        return sb.toString();
    }

    private static String encode(String value) {
        try {
            // Null becomes empty text, and spaces become + because URLEncoder does form encoding.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    private static String getOutTradeNo() {
        // Current epoch milliseconds followed by a random 0 to 9999 with no padding, so the length
        // varies by up to three digits.
        return System.currentTimeMillis() + "" + new Random().nextInt(10000);
    }
}
