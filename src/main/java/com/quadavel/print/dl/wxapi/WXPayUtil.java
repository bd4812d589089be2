/*
 * Builds and sends an in-app WeChat Pay request. payWechat joins the app id, a timestamp in
 * seconds, an upper-cased MD5 nonce and the prepay id into one string, signs it with signSHA256
 * using the class's PKCS#8 RSA key, and passes the filled PayReq to the app-wide WeChat API.
 */
package com.quadavel.print.dl.wxapi;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.quadavel.print.dl.App;
import com.quadavel.print.dl.api.EncryptUtil;
import com.quadavel.universal.util.L;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Random;

public class WXPayUtil {

    // 微信商户秘钥签名
    private final static String privateKey = "YOUR_PRIVATE_KEY";


    private final static String testKey = "YOUR_TEST_KEY";
    private final static String ALGORITHM = "RSA";
    private final static String SIGN_ALGORITHMS = "SHA256WithRSA";

    /**
     * Decodes the Base64 PKCS#8 key into an RSA private key, signs the UTF-8 bytes of content with
     * SHA256WithRSA and returns the signature Base64-encoded; any exception is logged and yields
     * null.
     */
    public static String signSHA256(String content, String pkcs8Key) {
        try {
            PrivateKey key = KeyFactory.getInstance(ALGORITHM)
                    .generatePrivate(new PKCS8EncodedKeySpec(WXBase64.decode(pkcs8Key)));

            Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
            signature.initSign(key);
            signature.update(content.getBytes(StandardCharsets.UTF_8));

            return WXBase64.encode(signature.sign());

        } catch (Exception e) {
            L.wtf(e);
        }

        return null;
    }

    public static void payWechat(String merchantId, String prepayId) {

        String appId = "YOUR_WECHAT_APP_ID";

        // Seconds since the epoch; the same value goes into the signed string and into timeStamp.
        long timestamp = System.currentTimeMillis() / 1000L;

        Random random = new Random();
        byte[] randomNonceStr = String.valueOf(random.nextInt(10000)).getBytes();
        String nonceStr = EncryptUtil.getMD5MessageDigest(randomNonceStr);

        // Every field, the last one too, ends with a newline, and the nonce is upper-cased both
        // here and in the request so the two match.
        StringBuilder builder = new StringBuilder();
        builder.append(appId).append("\n");
        builder.append(timestamp).append("\n");
        builder.append(nonceStr.toUpperCase()).append("\n");
        builder.append(prepayId).append("\n");
        String sign = builder.toString();

        PayReq request = new PayReq();
        request.appId = appId;
        request.partnerId = merchantId;
        request.prepayId = prepayId;
        request.packageValue = "Sign=WXPay";
        request.nonceStr = nonceStr.toUpperCase();
        request.timeStamp = String.valueOf(timestamp);
        // If signing fails, sign is null and the request is still sent.
        request.sign = signSHA256(sign, privateKey);
        App.getInstance().getWechatApi().sendReq(request);


    }

}
