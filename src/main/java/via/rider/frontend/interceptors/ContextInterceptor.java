/*
 * OkHttp interceptor that adds the app's package, version, Android release and default locale to
 * each request as headers. Package and version are read once, when the interceptor is built, and
 * kept in final fields. Platform and locale are read again on every call, so a language change
 * reaches the very next request.
 */
package via.rider.frontend.interceptors;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds to every call the app's context as headers: package, version, platform and the rider's
 * current language.
 */
public class ContextInterceptor implements Interceptor {

    private final String packageName;
    private final String appVersion;

    public ContextInterceptor(@NonNull Context context) {
        this.packageName = context.getPackageName();
        String version = "";
        try {
            // Flags 0 asks for basic package info only; any failure, or a null versionName, leaves
            // the version empty.
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            if (info.versionName != null) version = info.versionName;
        } catch (Exception ignored) {
            // unknown version: sent empty
        }
        this.appVersion = version;
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        // header() replaces an existing header of the same name rather than adding a duplicate.
        Request request = chain.request().newBuilder()
                .header("X-App-Package", packageName)
                .header("X-App-Version", appVersion)
                .header("X-Platform", "android " + Build.VERSION.RELEASE)
                .header("Accept-Language", Locale.getDefault().toLanguageTag())
                .build();
        return chain.proceed(request);
    }
}
