/*
 * An OkHttp interceptor that checks each request for a urlname header. If the header is present,
 * it removes it and swaps the URL's scheme, host and port for those of UrlConstants' server URL,
 * keeping path and query. Requests without the header are forwarded unchanged.
 */
package com.quatenex.networkchecker.net;

import com.quatenex.networkchecker.common.UrlConstants;

import java.io.IOException;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 带有 urlname 头的请求改用服务器地址的协议、主机和端口
 */
public class BaseUrlInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl httpUrl = request.url();
        Request.Builder builder = request.newBuilder();
        // Only the first urlname value is read. The switch has only a default branch, so every
        // value leads to the same server.
        List<String> urlName = request.headers("urlname");
        if (urlName != null && urlName.size() > 0) {
            builder.removeHeader("urlname");
            String header = urlName.get(0);
            switch (header){
                default:
                    // HttpUrl.parse returns null for a string that is not a valid http or https
                    // URL, so the configured server URL must be well formed.
                    HttpUrl serverUrlType = HttpUrl.parse(UrlConstants.Companion.getSERVER_URL() + "/");
                    httpUrl = httpUrl.newBuilder()
                            .scheme(serverUrlType.scheme())
                            .host(serverUrlType.host())
                            .port(serverUrlType.port())
                            .build();
                    break;
            }
            // The header removal on builder only takes effect because the request is rebuilt from
            // that builder here.
            request = builder.url(httpUrl).build();
            return chain.proceed(request);
        } else {
            return chain.proceed(request);
        }
    }
}
