package core.schoox.utils;

import java.io.IOException;

import core.pelviria.utils.AppUtils;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Logs each request that goes on the network, with its status.
 */
public class NetworkInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        AppUtils.logDebug(chain.request().method() + " " + chain.request().url() + " -> " + response.code());
        return response;
    }
}
