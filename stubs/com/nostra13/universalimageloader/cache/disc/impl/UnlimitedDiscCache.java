/*
 * Stand-in for Universal Image Loader's old class name UnlimitedDiscCache (renamed UnlimitedDiskCache
 * in 1.9.x); hands on to the served class.
 */
package com.nostra13.universalimageloader.cache.disc.impl;

import java.io.File;

public class UnlimitedDiscCache extends UnlimitedDiskCache {

    public UnlimitedDiscCache(File cacheDir) {
        super(cacheDir);
    }
}
