/*
 * Turns a Retrofit response body into T by reading all of it as UTF-8 and parsing it with fastjson
 * against the Type given at construction.
 */
package cordova.plugin.bakaan.tmsfmap.nets;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;

import retrofit2.Converter;

/**
 * 描述：封装retrofit2的转数对象的形类
 */
public class FastJsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Type type;

    public FastJsonResponseBodyConverter(Type type) {
        this.type = type;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        BufferedSource bufferedSource = Okio.buffer(value.source());
        String target;
        try {
            target = bufferedSource.readUtf8();
        } finally {
            // Closing the source releases the response body, also when readUtf8 throws.
            bufferedSource.close();
        }
        // Only when the text ends in CRLF are all CRLF pairs removed, even ones inside the JSON.
        // For example, "{\"a\":1}\r\n" becomes "{\"a\":1}".
        if (target.endsWith("\r\n")) {
            target = target.replace("\r\n", "");
        }
        return JSON.parseObject(target, type);
    }
}
