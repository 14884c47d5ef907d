/*
 * Sets up process-wide state at startup: AppCompat vector support in a static initializer,
 * multidex in attachBaseContext, then one Universal Image Loader configuration and a log of the
 * signing key hashes in onCreate. initImageLoader is public and static, so it takes any Context,
 * but here it runs once per process. Every later ImageLoader.getInstance().loadImage call depends
 * on that setup having run first.
 */
package com.valvivo.broken_screen_prank.application;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;

import androidx.multidex.MultiDex;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import com.valvivo.broken_screen_prank.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MyApplication extends Application {
    static {
        // Lets AppCompat load vector drawables from resources on platforms without native support;
        // a static block runs when the class loads, before any instance exists.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Builds the shared configuration handed to ImageLoader.getInstance().
     */
    public static void initImageLoader(Context context) {
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.resetViewBeforeLoading(false);
        optionsBuilder.cacheOnDisk(true);
        DisplayImageOptions defaultOptions = optionsBuilder.build();
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
        // Thread.NORM_PRIORITY is 5, so loader threads run at priority 3, below normal work.
        builder.threadPriority(Thread.NORM_PRIORITY - 2);
        builder.denyCacheImageMultipleSizesInMemory();
        builder.defaultDisplayImageOptions(defaultOptions);
        builder.diskCache(new UnlimitedDiskCache(context.getCacheDir()));
        builder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 60 * 1024 * 1024 is 62,914,560 bytes.
        builder.diskCacheSize(60 * 1024 * 1024);
        // LIFO serves the most recently queued load first.
        builder.tasksProcessingOrder(QueueProcessingType.LIFO);
        builder.writeDebugLogs();
        ImageLoader.getInstance().init(builder.build());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // The base context must be attached before MultiDex.install runs, and it runs before
        // onCreate so classes from secondary dex files can load there.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs here because Android creates the Application before any service, so the messaging
        // service finds ImageLoader.getInstance() already configured.
        initImageLoader(this);

        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // One digest per signing certificate; each is logged at error level under the tag
            // keyhash as Base64, which with DEFAULT flags ends in a newline.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e("keyhash", getString(R.string.app_name)+" ->"+ Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup or a missing digest algorithm only prints a stack trace, and startup
            // continues.
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }
}
