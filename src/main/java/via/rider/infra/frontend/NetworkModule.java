/*
 * The application builds a module with Builder and passes it to ViaInfra.start. start then creates
 * the object mapper, one OkHttp client and the Retrofit proxies, and publishes the module as
 * current. get serves that module to BaseRequest and APIManager, which read its mapper, client,
 * callback executor and middlewares. The builder's lists are copied into unmodifiable lists, so
 * changing the builder after build has no effect. The getters for the mapper, client, executor and
 * proxies return null until start has run.
 */
package via.rider.infra.frontend;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;
import via.rider.infra.ViaInfra;

/**
 * The network part of the infrastructure. Built once by the application with the server's base
 * URL and the Retrofit interfaces of the server ({@code viaApiClass}) and of Google's web services
 * ({@code googleApiClass}); {@link #start(Context)} creates one OkHttp client (timeouts,
 * interceptors, logging) and the two Retrofit instances with a shared Jackson mapper, and makes
 * this module the one that {@link BaseRequest}s use. Answers are delivered on the main thread.
 */
public final class NetworkModule implements ViaInfra.Module {

    /**
     * Set only at the end of start, after every field is filled; the volatile write makes those
     * fields visible to any thread that reads current through get.
     */
    private static volatile NetworkModule current;

    private final String baseUrl;
    private final String googleBaseUrl;
    private final Class<?> viaApiClass;
    private final Class<?> googleApiClass;
    private final long timeoutInMillis;
    private final List<NetworkResponseMiddleware> middlewares;
    private final List<Interceptor> interceptors;
    @Nullable
    private final LoggingInterceptorConfig loggingConfig;
    private final List<SimpleModule> simpleModules;

    /**
     * These five stay null until start runs and are replaced if start runs again.
     */
    private ObjectMapper objectMapper;
    private OkHttpClient okHttpClient;
    private Object viaApi;
    private Object googleApi;
    private Executor callbackExecutor;

    private NetworkModule(Builder b) {
        // Both URLs get a trailing slash because Retrofit requires a base URL ending in "/", e.g.
        // ".../api" becomes ".../api/".
        this.baseUrl = withSlash(b.baseUrl);
        this.googleBaseUrl = withSlash(b.googleBaseUrl != null ? b.googleBaseUrl : b.baseUrl);
        this.viaApiClass = b.viaApiClass;
        this.googleApiClass = b.googleApiClass;
        this.timeoutInMillis = b.timeoutInMillis;
        this.middlewares = Collections.unmodifiableList(new ArrayList<>(b.middlewares));
        this.interceptors = Collections.unmodifiableList(new ArrayList<>(b.interceptors));
        this.loggingConfig = b.loggingConfig;
        this.simpleModules = Collections.unmodifiableList(new ArrayList<>(b.simpleModules));
    }

    private static String withSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }

    @Override
    public synchronized void start(Context context) {
        // Unknown JSON fields are ignored, so a server answer with new fields still parses; the
        // registered modules add the app's own (de)serializers.
        ObjectMapper mapper = new ObjectMapper()
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        for (SimpleModule module : simpleModules) {
            mapper.registerModule(module);
        }
        OkHttpClient.Builder client = new OkHttpClient.Builder()
                .connectTimeout(timeoutInMillis, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutInMillis, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutInMillis, TimeUnit.MILLISECONDS);
        // Interceptors run in the order added, and the logging one comes last, so it logs the
        // request as the earlier interceptors left it.
        for (Interceptor interceptor : interceptors) {
            client.addInterceptor(interceptor);
        }
        if (loggingConfig != null && loggingConfig.isEnabled()) {
            client.addInterceptor(new NetworkLoggingInterceptor(loggingConfig));
        }
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Posting each callback to a main-looper Handler is what makes Retrofit answers arrive on
        // the main thread.
        Executor executor = mainHandler::post;
        OkHttpClient http = client.build();
        JacksonConverterFactory converter = JacksonConverterFactory.create(mapper);
        // Both Retrofit instances share one OkHttp client and converter, so the Google calls get
        // the same timeouts, interceptors and logging as the server calls.
        this.viaApi = new Retrofit.Builder().baseUrl(baseUrl).client(http)
                .addConverterFactory(converter).callbackExecutor(executor).build().create(viaApiClass);
        // Without a Google interface no second instance is built, and getGoogleApi throws.
        this.googleApi = googleApiClass == null ? null
                : new Retrofit.Builder().baseUrl(googleBaseUrl).client(http)
                .addConverterFactory(converter).callbackExecutor(executor).build().create(googleApiClass);
        this.objectMapper = mapper;
        this.okHttpClient = http;
        this.callbackExecutor = executor;
        current = this;
    }

    /** The started module; fails if the application has not started one. */
    @NonNull
    public static NetworkModule get() {
        NetworkModule module = current;
        if (module == null) {
            throw new IllegalStateException("NetworkModule not started: call ViaInfra.start(context, module) first");
        }
        return module;
    }

    /**
     * The cast is unchecked: T comes from the call site, and asking for the wrong interface fails
     * only where the result is used.
     */
    @SuppressWarnings("unchecked")
    public <T> T getViaApi() {
        return (T) viaApi;
    }

    @SuppressWarnings("unchecked")
    public <T> T getGoogleApi() {
        if (googleApi == null) throw new IllegalStateException("no Google API interface was given");
        return (T) googleApi;
    }

    public ObjectMapper getObjectMapper() {
        return objectMapper;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Package-private; BaseRequest and APIManager read it.
     */
    Executor getCallbackExecutor() {
        return callbackExecutor;
    }

    List<NetworkResponseMiddleware> getMiddlewares() {
        return middlewares;
    }

    public static final class Builder {
        private final String baseUrl;
        private final Class<?> viaApiClass;
        private final Class<?> googleApiClass;
        // unless set, Google's web services are reached at the server's base URL (the setting the app passes in)
        private String googleBaseUrl;
        /**
         * Applied to the connect, read and write timeouts alike; in OkHttp a value of 0 means no
         * timeout.
         */
        private long timeoutInMillis = via.rider.infra.InfraConsts.DEFAULT_TIMEOUT_IN_MILLIS;
        private final List<NetworkResponseMiddleware> middlewares = new ArrayList<>();
        private final List<Interceptor> interceptors = new ArrayList<>();
        private LoggingInterceptorConfig loggingConfig;
        private final List<SimpleModule> simpleModules = new ArrayList<>();

        public Builder(@NonNull String baseUrl, @NonNull Class<?> viaApiClass, @Nullable Class<?> googleApiClass) {
            // A null or empty baseUrl fails here, before build; the API classes are not checked.
            if (baseUrl == null || baseUrl.isEmpty()) throw new IllegalArgumentException("baseUrl is empty");
            this.baseUrl = baseUrl;
            this.viaApiClass = viaApiClass;
            this.googleApiClass = googleApiClass;
        }

        public Builder withGoogleBaseUrl(@NonNull String googleBaseUrl) {
            this.googleBaseUrl = googleBaseUrl;
            return this;
        }

        public Builder withDefaultTimeoutInMillis(long timeoutInMillis) {
            this.timeoutInMillis = timeoutInMillis;
            return this;
        }

        /**
         * Middlewares are called in the order they are added.
         */
        public Builder withNetworkResponseMiddleware(@NonNull NetworkResponseMiddleware middleware) {
            this.middlewares.add(middleware);
            return this;
        }

        /**
         * Interceptors go into the client in this order, ahead of the logging interceptor.
         */
        public Builder withInterceptor(@NonNull Interceptor interceptor) {
            this.interceptors.add(interceptor);
            return this;
        }

        public Builder withLoggingInterceptorConfig(@Nullable LoggingInterceptorConfig config) {
            this.loggingConfig = config;
            return this;
        }

        public Builder withSimpleModule(@NonNull SimpleModule module) {
            this.simpleModules.add(module);
            return this;
        }

        public NetworkModule build() {
            return new NetworkModule(this);
        }
    }
}
