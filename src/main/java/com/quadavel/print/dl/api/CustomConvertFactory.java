/*
 * A Retrofit converter factory that uses one Gson for both directions. Request objects are written
 * as UTF-8 JSON bodies. Response bodies that start with '{' are first read as text: an
 * empty-string "data" is turned into null, and when the response flags it, the Base64 AES text in
 * "data" or "attachment" is decrypted and spliced back in as JSON. Other responses, and those that
 * need no change, are read by the type's adapter straight from the stream.
 */
package com.quadavel.print.dl.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.quadavel.universal.util.L;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 自定义转换器
 */
public class CustomConvertFactory extends Converter.Factory {

    /**
     * The single Gson instance. It supplies the adapters for both converters and parses the maps
     * used to find encrypted values.
     */
    Gson gson;

    public CustomConvertFactory(Gson _gson) {
        gson = _gson;
    }

    /**
     * Uses a Gson with default settings, including its default number handling.
     */
    public static CustomConvertFactory create() {
        return create(new Gson());
    }

    public static CustomConvertFactory create(Gson gson) {
        return new CustomConvertFactory(gson);
    }

    /**
     * The adapter is looked up once per type. This factory never returns null, so Gson handles
     * every type Retrofit passes to it.
     */
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                            Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonRespConverter<>(gson, adapter);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));

        return new GsonReqConverter<>(gson, adapter);
    }

    private final static class GsonReqConverter<T> implements Converter<T, RequestBody> {
        private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");
        private static final Charset UTF_8 = StandardCharsets.UTF_8;
        private final Gson gson;
        private final TypeAdapter<T> adapter;

        GsonReqConverter(Gson gson, TypeAdapter<T> adapter) {
            this.gson = gson;
            this.adapter = adapter;
        }

        @Override
        public RequestBody convert(T value) throws IOException {
            // The JSON is written into an in-memory okio Buffer through a UTF-8 writer.
            Buffer buffer = new Buffer();
            Writer writer = new OutputStreamWriter(buffer.outputStream(), UTF_8);
            JsonWriter jsonWriter = gson.newJsonWriter(writer);

            adapter.write(jsonWriter, value);
            // Closing the JsonWriter flushes the wrapped writer into the buffer. Without it,
            // readByteString could return a partial or empty body.
            jsonWriter.close();

            return RequestBody.create(MEDIA_TYPE, buffer.readByteString());
        }
    }

    private static final class GsonRespConverter<T> implements Converter<ResponseBody, T> {
        private final Gson gson;
        private final TypeAdapter<T> adapter;

        GsonRespConverter(Gson gson, TypeAdapter<T> adapter) {
            this.gson = gson;
            this.adapter = adapter;
        }

        @Override
        public T convert(ResponseBody value) throws IOException {
            // peek() reads ahead without consuming the response, so the streaming read at the end
            // still sees the full body. request() buffers at least 1 MiB, or the whole body if it
            // is shorter.
            BufferedSource source = value.source().peek();
            source.request(1024 * 1024);
            Buffer buffer = source.getBuffer();
            long size = buffer.size();
            // Only a body whose very first byte is '{' goes down the text path. An empty body, a
            // JSON array or leading whitespace goes straight to the streaming read.
            if (size > 0 && buffer.getByte(0) == '{') {
                // Reads the rest of the peek source, which is the whole body even if it is larger
                // than 1 MiB.
                String s = source.readString(StandardCharsets.UTF_8);
                // The match is on exact text with no spaces, and every occurrence is replaced,
                // nested ones included. For example {"code":0,"data":""} becomes
                // {"code":0,"data":null}. This path returns at once, so the decryption checks are
                // skipped.
                if (s.contains("\"data\":\"\"")) {
                    s = s.replace("\"data\":\"\"", "\"data\":null");
                    return adapter.fromJson(s);
                }
                boolean decrypted = false;
                // Parses the body into a map only to get the data string. replace() swaps the
                // quoted ciphertext for the plaintext with no quotes, so "data":"<cipher>" becomes
                // "data":{...} when the plaintext is JSON. If decryption fails, s is left
                // unchanged.
                if (s.contains("\"encryptData\":1")) {
                    LinkedTreeMap map = gson.fromJson(s, LinkedTreeMap.class);
                    if (map.get("data") != null) {
                        String data = map.get("data").toString();
                        try {
                            String plain = aesDecrypt(data);
                            s = s.replace("\"" + data + "\"", plain);
                            decrypted = true;
                        } catch (Exception e) {
                            L.wtf(e);
                        }
                    }
                }

                // Runs after the data step and parses the text again, so a response can have both
                // data and attachment decrypted.
                if (s.contains("\"encryptAttachment\":1")) {
                    LinkedTreeMap map = gson.fromJson(s, LinkedTreeMap.class);
                    if (map.get("attachment") != null) {
                        String data = map.get("attachment").toString();
                        try {
                            String plain = aesDecrypt(data);
                            s = s.replace("\"" + data + "\"", plain);
                            decrypted = true;
                        } catch (Exception e) {
                            L.wtf(e);
                        }
                    }

                }
                // Only a successful decryption reaches this branch. The text is passed to L.d in
                // 2048-character slices; for example, 5000 characters gives slices starting at 0,
                // 2048 and 4096.
                if (decrypted) {

                    if (!TextUtils.isEmpty(s)) {
                        int start = 0;
                        int length = s.length();
                        while (start < length) {
                            L.d("API", String.format(Locale.ENGLISH, "处理json:%n%s", s.substring(start, Math.min(start + 2048, length))));
                            start += 2048;
                        }
                        // 重新序列化json字符串
                        try {
                            // Round-trips the text through a map to rewrite it as compact JSON.
                            // With Gson's default handling, numbers come back as doubles, so 1
                            // becomes 1.0, which still reads into whole-number fields. If parsing
                            // fails, the spliced text is used as it is.
                            s = gson.toJson(gson.fromJson(s, LinkedTreeMap.class));
                        } catch (Exception ex) {
                            L.e(ex.getMessage());
                        }
                    }
                    return adapter.fromJson(s);
                }
            }

            // The streaming read uses the unconsumed original body. It requires the adapter to
            // consume the whole document and closes the body whatever the outcome.
            JsonReader json = gson.newJsonReader(value.charStream());
            T result = null;
            try {
                result = adapter.read(json);
                if (json.peek() != JsonToken.END_DOCUMENT) {
                    throw new JsonIOException(
                            "JSON document was not fully consumed.");
                }
                return result;
            } finally {
                value.close();
            }
        }
    }

    /**
     * Decodes the Base64 text, decrypts it with AES/ECB/PKCS5Padding and reads the bytes as UTF-8.
     * Bad Base64, the wrong block length or bad padding throws, and both callers catch that.
     */
    private static String aesDecrypt(String encrypted) throws Exception {
        // AES-128的密钥要求是16字节
        byte[] key = "YOUR_AES_KEY_16B".getBytes(StandardCharsets.UTF_8);
        SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
        // 创建Cipher实例
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // 初始化Cipher为解密模式
        cipher.init(Cipher.DECRYPT_MODE, secretKey);
        // 执行解密
        byte[] decodedBytes = Base64.getDecoder().decode(encrypted);
        // doFinal checks the padding, so the wrong key or damaged input throws here instead of
        // returning garbage.
        byte[] decryptedBytes = cipher.doFinal(decodedBytes);
        // 将解密后的字节转换为字符串
        return new String(decryptedBytes, StandardCharsets.UTF_8);
    }
}
