/*
 * getApi returns one cached Retrofit proxy per interface, built from the base URL, OkHttp client,
 * object mapper and callback executor of the module NetworkModule.get returns. The cache remembers
 * which module it was built for and is emptied when a different module object has been started, so
 * proxies from two modules never mix. Calls are synchronized on the shared instance, so two
 * threads never build the same proxy twice.
 */
package via.rider.infra.frontend;

import androidx.annotation.NonNull;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Retrofit interfaces on the started network module's client and base URL, for calls whose
 * answers are plain text (a payment page's XML reply) as well as JSON: a String answer is read as
 * it is, anything else as JSON.
 */
public final class APIManager {

    private static final APIManager INSTANCE = new APIManager();

    private final Map<Class<?>, Object> apis = new HashMap<>();
    private NetworkModule builtFor;

    public static APIManager getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T getApi(Class<T> apiClass) {
        NetworkModule module = NetworkModule.get();
        // Compared by identity: a newly started module object drops every proxy built on the
        // previous one.
        if (module != builtFor) {
            apis.clear();
            builtFor = module;
        }
        Object api = apis.get(apiClass);
        if (api == null) {
            // The plain-text factory is added first because Retrofit asks converter factories in
            // order; for a String answer it wins, and every other type falls through to Jackson.
            api = new Retrofit.Builder()
                    .baseUrl(module.getBaseUrl())
                    .client(module.getOkHttpClient())
                    .addConverterFactory(new PlainTextConverterFactory())
                    .addConverterFactory(JacksonConverterFactory.create(module.getObjectMapper()))
                    .callbackExecutor(module.getCallbackExecutor())
                    .build()
                    .create(apiClass);
            apis.put(apiClass, api);
        }
        return (T) api;
    }

    /** Reads a String answer as its text. */
    private static final class PlainTextConverterFactory extends Converter.Factory {
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(@NonNull Type type, @NonNull Annotation[] annotations,
                                                                @NonNull Retrofit retrofit) {
            return type == String.class ? (Converter<ResponseBody, String>) ResponseBody::string : null;
        }
    }
}
