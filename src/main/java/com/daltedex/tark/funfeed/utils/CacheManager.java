/*
 * Stores lists of cards, and reads back a cached notification image, in the directory the host's
 * CacheDirProvider names. Each FileName constant maps to one file there. saveCards writes a list
 * with Java serialization and loadCards reads it back, so every Card subtype stored must be
 * Serializable. When the provider is null or caching is off, saves do nothing, card loads return
 * an empty list and the bitmap load returns null. I/O and decode errors are swallowed, so a
 * missing or broken file reads as empty.
 */
package com.daltedex.tark.funfeed.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.daltedex.tark.funfeed.card.Card;
import com.daltedex.tark.funfeed.sdk.CacheDirProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CacheManager {

    public enum FileName {
        DAILY_NEWS_CACHE("daily_news_cache.obj"),
        CARD_LIST("feed_cache.obj"),
        NOTIFICATION_CARD("feed_notification_cache.obj"),
        NOTIFICATION_CARD_IMAGE("feed_notification_cache_bitmap.obj");

        private String fileName;

        FileName(String fileName) {
            this.fileName = fileName;
        }

        public String getFileName() {
            return fileName;
        }
    }

    /**
     * May be null; each public method checks it before touching disk.
     */
    private CacheDirProvider cacheDirProvider;

    public CacheManager(CacheDirProvider cacheDirProvider) {
        this.cacheDirProvider = cacheDirProvider;
    }

    /**
     * Replaces the whole file, because FileOutputStream truncates it on open. A write that fails
     * part way, such as a NotSerializableException, leaves a partial file that loadCards later
     * reads as an empty list.
     */
    public void saveCards(List<Card> cards, FileName file) {
        if (cacheDirProvider != null && cacheDirProvider.isCacheEnabled()) {
            File cacheDir = cacheDirProvider.getCacheDir();
            File cacheFile = new File(cacheDir, file.getFileName());
            FileOutputStream fos = null;
            ObjectOutputStream oos = null;
            try {
                if (!cacheFile.exists()) {
                    cacheFile.createNewFile();
                }
                fos = new FileOutputStream(cacheFile);
                oos = new ObjectOutputStream(fos);
                oos.writeObject(cards);
            } catch (IOException e) {
            } finally {
                // The object stream closes first so its buffered bytes are flushed into fos; fos
                // is then closed on its own in case the object stream was never built.
                if (oos != null) {
                    try {
                        oos.close();
                    } catch (IOException e) {
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    public List<Card> loadCards(FileName file) {
        List<Card> cards = new ArrayList<>();
        if (cacheDirProvider != null && cacheDirProvider.isCacheEnabled()) {
            File cacheDir = cacheDirProvider.getCacheDir();
            File cacheFile = new File(cacheDir, file.getFileName());
            if (cacheFile.exists()) {
                FileInputStream fis = null;
                ObjectInputStream ois = null;
                try {
                    fis = new FileInputStream(cacheFile);
                    ois = new ObjectInputStream(fis);
                    cards = (List<Card>) ois.readObject();
                } catch (Exception e) {

                } finally {
                    if (ois != null) {
                        try {
                            ois.close();
                        } catch (IOException e) {
                        }
                    }
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }
        return cards;
    }

    /**
     * Decodes the cached notification image, scaled down toward dstWidth by dstHeight. Two streams
     * open the same file because the first is used up reading the bounds and the second supplies
     * the pixels.
     */
    public Bitmap loadNotificationBitmap(int dstWidth, int dstHeight) {
        Bitmap staticImage = null;
        if (cacheDirProvider != null && cacheDirProvider.isCacheEnabled()) {
            File cacheDir = cacheDirProvider.getCacheDir();
            File bitmapCacheFile = new File(cacheDir, FileName.NOTIFICATION_CARD_IMAGE.getFileName());
            if (bitmapCacheFile.exists()) {
                InputStream iStream = null;
                InputStream is = null;
                try {
                    iStream = new FileInputStream(bitmapCacheFile);
                    is = new FileInputStream(bitmapCacheFile);
                    staticImage = decodeSampledBitmap(iStream, is, dstWidth, dstHeight);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (iStream != null) {
                        try {
                            iStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        }
        return staticImage;
    }

    /**
     * Two passes: st is read only for the image size, then is is decoded at the sample size chosen
     * from it. Both streams must start at the image's first byte.
     */
    static public Bitmap decodeSampledBitmap(InputStream st, InputStream is, int dstWidth, int dstHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Rect rect = new Rect();
        BitmapFactory.decodeStream(st, rect, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateSampleSize(options, dstWidth, dstHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeStream(is, rect, options);
    }

    public static int calculateSampleSize(BitmapFactory.Options options,
                                          int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        // Example: a 2000x1500 image asked for at 400x300 has halves 1000 and 750. At size 1 they
        // pass, so the size goes to 2; 500 and 375 pass, so it goes to 4; 250 and 187 fail, so 4
        // is returned and the decode is 500x375.
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image no larger than the request on either side keeps size 1 and decodes at full
        // size.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            /* Calculate the largest inSampleSize value that is a power of 2 and keeps both height
               and width larger than the requested height and width. */
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

}
