/*
 * Tells CacheManager whether disk caching is on and which directory to use.
 */
package com.daltedex.tark.funfeed.sdk;

import java.io.File;

public interface CacheDirProvider {

    public boolean isCacheEnabled();

    public File getCacheDir();

}
