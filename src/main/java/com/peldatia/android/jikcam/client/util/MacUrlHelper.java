package com.peldatia.android.jikcam.client.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * 직캠에서 접속하는 url을 생성하는 클래스이다.<br>
 */

public class MacUrlHelper {

    /** Mac 맵 */
    static final Map<String, Mac> macMap = new HashMap<String, Mac>();

    /**
     * Mac을 생성한다
     * 
     * @param macKey macKey
     * @return Mac Mac
     * @throws NoSuchAlgorithmException NoSuchAlgorithmException
     * @throws InvalidKeyException InvalidKeyException
     */

    private static Mac makeMac(String macKey) throws NoSuchAlgorithmException, InvalidKeyException {
        // The bytes of the key string, in the platform default charset, form the HMAC-SHA1 key.
        SecretKeySpec macKeySpec = new SecretKeySpec(macKey.getBytes(), "HmacSHA1");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(macKeySpec);
        return mac;
    }

    /**
     * 메시지를 구한다. 
     * 
     * @param base baseUrl 
     * @param msgpad pad 메시지 
     * @return String 메시지
     */
    private static String getMessage(String base, String msgpad) {
        StringBuilder builder = new StringBuilder();
        // Only the first 255 characters of the URL are signed, then msgpad is appended. For
        // example, a 300-character URL contributes characters 0 to 254.
        int end = Math.min(255, base.length());
        builder.append(base.substring(0, end)).append(msgpad);
        return builder.toString();
    }

    /**
     * 암호화된 URL을 가져온다.
     * 
     * @param macKey Mac Key 
     * @param baseUrl 원래의 BaseUrl 
     * @return String 변경된  Mac된 URL
     * @throws UnsupportedEncodingException UnsupportedEncodingException
     * @throws InvalidKeyException InvalidKeyException
     * @throws NoSuchAlgorithmException NoSuchAlgorithmException
     */
    public static String getEncryptUrl(String macKey, String baseUrl) throws UnsupportedEncodingException,
            InvalidKeyException, NoSuchAlgorithmException {
        // Signs the same URL that is returned.
        return getEncryptUrl(macKey, baseUrl, baseUrl);
    }

    /**
     * 암호화된 URL을 가져온다.
     * 
     * @param macKey Mac Key 
     * @param baseUrl 원래의 BaseUrl 
     * @param pureUrl 서명할 메시지
     * @return String 변경된  Mac된 URL
     * @throws UnsupportedEncodingException UnsupportedEncodingException
     * @throws InvalidKeyException InvalidKeyException
     * @throws NoSuchAlgorithmException NoSuchAlgorithmException
     */
    public static String getEncryptUrl(String macKey, String baseUrl, String pureUrl)
            throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {
        // The current time in milliseconds is both signed and sent as msgpad, so each call yields
        // a different md.
        String msgpad = String.valueOf(Calendar.getInstance().getTimeInMillis());
        String md = getMessageDigest(macKey, pureUrl, msgpad);
        String encodedMd = URLEncoder.encode(md, "UTF-8");
        StringBuilder builder = new StringBuilder();
        builder.append(baseUrl);
        // Uses & when the URL already has a query string; otherwise starts one with ?.
        if (baseUrl.contains("?")) {
            builder.append("&");
        } else {
            builder.append("?");
        }
        builder.append("msgpad=").append(msgpad).append("&md=").append(encodedMd);
        return builder.toString();
    }

    /**
     * 메시지의 HMAC 다이제스트를 Base64로 가져온다.
     * 
     * @param macKey Mac Key 
     * @param baseUrl 원래의 BaseUrl 
     * @param msgpad msgpad
     * @return String Base64로 인코딩된 다이제스트
     * @throws UnsupportedEncodingException UnsupportedEncodingException
     * @throws InvalidKeyException InvalidKeyException
     * @throws NoSuchAlgorithmException NoSuchAlgorithmException
     */
    public static String getMessageDigest(String macKey, String baseUrl, String msgpad)
            throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {
        // One Mac per distinct key is built once and reused on later calls.
        Mac mac;
        synchronized (macMap) {
            mac = macMap.get(macKey);
            if (mac == null) {
                mac = makeMac(macKey);
                macMap.put(macKey, mac);
            }
        }
        String message = getMessage(baseUrl, msgpad);
        byte[] rawHmac;
        // A Mac keeps state between calls, so doFinal on the shared instance is serialized on that
        // instance.
        synchronized (mac) {
            rawHmac = mac.doFinal(message.getBytes());
        }
        return new String(Base64.encodeBase64(rawHmac), "UTF-8");
    }

}
