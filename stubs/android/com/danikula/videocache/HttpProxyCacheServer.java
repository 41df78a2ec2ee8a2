// Stand-in for the video caching proxy com.danikula.videocache.HttpProxyCacheServer (library
// not served): it caches nothing and hands back the URL itself, which the player opens directly.
package com.danikula.videocache;

import android.content.Context;
import android.util.Log;

public class HttpProxyCacheServer {

    private HttpProxyCacheServer() {
    }

    public String getProxyUrl(String url) {
        return url;
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder maxCacheSize(long maxSize) {
            Log.d("HttpProxyCacheServer", "no cache kept (asked for " + maxSize + " bytes)");
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer();
        }
    }
}
