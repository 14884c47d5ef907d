package com.valvivo.broken_screen_prank.application;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;

import b.m.a_2;

import c.b.a.a.a.b.b_2;
import c.b.a.b.c_2;
import c.b.a.b.d_2;
import c.b.a.b.j.g;

import com.valvivo.broken_screen_prank.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MyApplication extends Application {
    static {
        // Set in a static initializer so it runs once, when the class loads, before any activity
        // inflates vector resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Builds the shared configuration handed to d_2.c(). Thread.NORM_PRIORITY - 2 is 5 - 2 = 3.
     */
    public static void initImageLoader(Context context) {
        c_2.b_2 optionsBuilder = new c_2.b_2();
        optionsBuilder.a(true);
        optionsBuilder.d(false);
        optionsBuilder.b(true);
        c_2 defaultOptions = optionsBuilder.a();
        c.b.a.b.e_2.b_2 builder = new c.b.a.b.e_2.b_2(context);
        builder.b(Thread.NORM_PRIORITY - 2);
        builder.b();
        builder.a(defaultOptions);
        builder.a(new b_2(context.getCacheDir()));
        builder.a(new c.b.a.a.a.c.c_2());
        // 60 * 1024 * 1024 evaluates to 62914560.
        builder.a(60 * 1024 * 1024);
        builder.a(g.LIFO);
        builder.c();
        d_2.c().a(builder.a());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Called after super.attachBaseContext, so the base context is already attached when this
        // instance is passed on.
        a_2.d(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs here because Android creates the Application before any service, so the messaging
        // service finds d_2.c() already configured.
        initImageLoader(this);

        try {
            // Logs the Base64 of each signing certificate's SHA digest at error level under the
            // tag "keyhash". Base64.DEFAULT appends a newline. Either exception is only printed,
            // and startup continues.
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e("keyhash", getString(R.string.app_name)+" ->"+ Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }
}
