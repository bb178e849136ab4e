/*
 * Retrofit converter factory that hands both response and request body conversion to one shared
 * Gson: for each type Retrofit asks about, it looks up the Gson adapter and wraps it in
 * ProtoGsonResponseBodyConvert or ProtroGsonRequestBodyConverter.
 */
package cn.com.galnevan.ydpt.home.convert;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class ProtoGsonConverterFactory extends Converter.Factory {

    /**
     * Uses a default-configured Gson.
     */
    public static ProtoGsonConverterFactory create() {
        return create(new Gson());
    }

    /**
     * Create an instance using {@code gson} for conversion.
     */
    @SuppressWarnings("ConstantConditions") // Guarding public API nullability.
    public static ProtoGsonConverterFactory create(Gson gson) {
        // Rejects null at construction, so the failure appears at setup rather than when the first
        // body is converted.
        if (gson == null) throw new NullPointerException("gson == null");
        return new ProtoGsonConverterFactory(gson);
    }

    private final Gson gson;

    private ProtoGsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                            Retrofit retrofit) {
        // The annotations and the Retrofit instance are ignored; only the declared type picks the
        // adapter.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new ProtoGsonResponseBodyConvert<>(gson, adapter);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new ProtroGsonRequestBodyConverter<>(gson, adapter);
    }
}
