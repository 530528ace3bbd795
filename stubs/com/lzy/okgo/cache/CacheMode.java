/* Stand-in for the OkGo download client (com.lzy.okgo), which is not served. */
package com.lzy.okgo.cache;

public enum CacheMode {
    NO_CACHE
}
