/*
 * Lets the user pick a crack image from a horizontal preview list and stores the chosen position,
 * link and status-bar option in BrokenScreenPrefs. It launches CrackedTouchActivity only when the
 * chosen image can be decoded from the ImageLoader disk cache. onCreate stops any running
 * CrackScreenService, then binds views, sizes them, prepares the rating view and loads ads before
 * it wires up the list and controls. On API 23+ the start button goes through startCrackScreen,
 * which may first open the overlay permission screen; onActivityResult with request 121 then
 * repeats the cache check. Back presses show a rating/exit dialog until request 101 has marked the
 * app as rated.
 */
package com.valvivo.broken_screen_prank;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valvivo.broken_screen_prank.adapter.PreviewAdapter;
import com.valvivo.broken_screen_prank.adapter.SpacingItemDecoration;
import com.valvivo.broken_screen_prank.model.ImageLinkItem;
import com.valvivo.broken_screen_prank.view.AppRatingView;
import com.valvivo.broken_screen_prank.service.CrackScreenService;
import com.valvivo.broken_screen_prank.util.AssetReader;
import com.valvivo.broken_screen_prank.util.BrokenScreenPrefs;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    RecyclerView listPreview;
    CheckBox statusCheckBox;
    Button startButton;
    LinearLayout mainView;
    LinearLayout adContainer;
    PreviewAdapter adapter;
    int previewHeight;
    /**
     * Static, so the dialog is shared by every instance; the three rateUsView listeners dismiss
     * whatever dialog it holds at the time of the click.
     */
    static AlertDialog exitDialog;
    AppRatingView rateUsView;
    com.facebook.ads.AdView facebookAdView;
    com.facebook.ads.InterstitialAd facebookInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        loadInterstitialAd();

        // Ends any CrackScreenService run started earlier from CrackedTouchActivity, so reopening
        // the picker does not leave it running.
        stopService(new Intent(MainActivity.this,CrackScreenService.class));

        bindViews();
        // Must follow bindViews because it resizes adContainer, mainView, statusCheckBox and
        // startButton. It must also precede the adapter construction, which reads the
        // previewHeight computed here.
        computeLayoutSizes();
        setupRateUsView();
        loadBannerAd();

        // Restored before the listener below is attached, so this initial set does not write the
        // preference back.
        statusCheckBox.setChecked(BrokenScreenPrefs.isShowInStatusBar(MainActivity.this));

        // Each click saves both the position, which PreviewAdapter reads back to restore the check
        // mark on the next launch, and the image link, which is the key used to find the cached
        // file when starting.
        adapter = new PreviewAdapter(this, previewHeight, new PreviewAdapter.OnPreviewClickListener() {
            @Override
            public void onPreviewClick(int position, ImageLinkItem item, View view) {
                BrokenScreenPrefs.setPreviewItem(MainActivity.this,position);
                BrokenScreenPrefs.setPreviewLink(MainActivity.this,item.getImageLink());
            }
        },loadBrokenScreenItems());

        // The list scrolls sideways; fixed size is fine because the list height is set from
        // previewHeight rather than from its content.
        listPreview.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
        listPreview.setHasFixedSize(true);
        listPreview.setAdapter(adapter);
        // 16 px with type 0 applies the horizontal rule: every card gets 16 px left, top and
        // bottom, and the last card also gets 16 px on the right.
        listPreview.addItemDecoration(new SpacingItemDecoration(16,0));

        statusCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                BrokenScreenPrefs.setShowInStatusBar(MainActivity.this,isChecked);
            }
        });

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Settings.canDrawOverlays only exists from API 23, so older devices skip the
                    // permission step and go straight to the cache check.
                    if (Build.VERSION.SDK_INT >= 23) {
                        startCrackScreen();
                    } else {
                        // The image is decoded only to prove that the selected link has a readable
                        // file in the disk cache. If no file is found, decoding gives null or
                        // throws (caught below), and the toast asks the user to pick another item.
                        File imageFile = ImageLoader.getInstance().getDiskCache().get(BrokenScreenPrefs.getPreviewLink(MainActivity.this));
                        Bitmap tempBitmap = null;
                        try {
                            tempBitmap = BitmapFactory.decodeFile(imageFile.getPath());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (tempBitmap == null) {
                            Toast.makeText(MainActivity.this, "This item not loaded, try another one.", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The bitmap was only a probe, so its memory is released at once.
                        tempBitmap.recycle();
                        startActivity(new Intent(MainActivity.this, CrackedTouchActivity.class));
                        // Finishing removes the picker from the back stack; the next time it
                        // opens, onCreate stops the service again.
                        finish();
                    }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if(facebookAdView!=null){
            facebookAdView.destroy();
            facebookAdView = null;
        }

        if(facebookInterstitialAd!=null){
            facebookInterstitialAd.destroy();
            facebookInterstitialAd = null;
        }
        super.onDestroy();
    }

    /**
     * Parses the asset broken_screen.json as an array of ImageLinkItem. Any failure returns null,
     * which PreviewAdapter.getItemCount treats as an empty list. The list returned by
     * Arrays.asList has a fixed size.
     */
    List<ImageLinkItem> loadBrokenScreenItems(){
        String json = AssetReader.readAsset(MainActivity.this, "broken_screen.json");
        List<ImageLinkItem> imageLinkItems = null;
        try {
            imageLinkItems = Arrays.asList(new GsonBuilder().create().fromJson(json,ImageLinkItem[].class));
        }catch (Exception e){
            return null;
        }
        return imageLinkItems;
    }

    void bindViews(){
        mainView = (LinearLayout)findViewById(R.id.mainView);
        listPreview = (RecyclerView)findViewById(R.id.listPreview);
        statusCheckBox = (CheckBox)findViewById(R.id.checkboxStatus);
        startButton = (Button)findViewById(R.id.btnStart);
        adContainer = (LinearLayout)findViewById(R.id.adView);

        // setTextSize without a unit is in sp; each font is loaded from the assets on every call.
        statusCheckBox.setTextSize(13);
        statusCheckBox.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/roboto_regular.ttf"));
        startButton.setTextSize(17);
        startButton.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/roboto_bold.ttf"));
        TextView title = (TextView)findViewById(R.id.labelTitle);
        title.setTextSize(29);
        title.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/patua_one.ttf"));

        ViewGroup.MarginLayoutParams titleParams = (ViewGroup.MarginLayoutParams)title.getLayoutParams();
        // The margin is set in raw pixels, not dp, so its visual size varies with screen density.
        titleParams.bottomMargin = 34;
    }

    /**
     * Builds the rating view once per activity. Every button first dismisses the shared dialog;
     * rate then opens the store listing, exit finishes the activity, and cancel only closes the
     * dialog.
     */
    void setupRateUsView(){
        rateUsView = new AppRatingView(this);

        rateUsView.setRateUsClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(exitDialog!=null && exitDialog.isShowing()){
                    exitDialog.dismiss();
                }
                openStoreListing();
            }
        });
        rateUsView.setCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(exitDialog!=null && exitDialog.isShowing()){
                    exitDialog.dismiss();
                }
            }
        });
        rateUsView.setExitClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(exitDialog!=null && exitDialog.isShowing()){
                    exitDialog.dismiss();
                }
                finish();
            }
        });
    }

    void computeLayoutSizes(){
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // Reads the platform's status_bar_height dimension by name; if the resource id is not
        // found, the height stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        if(resourceId > 0)
        {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        int adHeight = AdSize.SMART_BANNER.getHeightInPixels(this);
        // The space left after the status bar and the banner. Example: with 1920 px screen height,
        // a 63 px status bar and a 90 px banner, mainHeight = 1767 and previewHeight = 883.
        int mainHeight = displaymetrics.heightPixels-statusBarHeight-adHeight;

        // The banner container gets exactly the SMART_BANNER height that loadBannerAd later fills.
        adContainer.getLayoutParams().height = adHeight;
        mainView.getLayoutParams().height = mainHeight;

        previewHeight = (int) (mainHeight*0.5f);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)statusCheckBox.getLayoutParams();
        // Both margins are raw pixels, the same as the title margin.
        params.topMargin = 17;
        params = (ViewGroup.MarginLayoutParams)startButton.getLayoutParams();
        params.topMargin = 17;
    }

    /**
     * Tries the market: scheme first; if no app can handle it, the web listing is opened instead.
     * Both use request code 101, so onActivityResult marks the app rated either way.
     */
    void openStoreListing(){
        try {
            startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())), 101);
        } catch (ActivityNotFoundException e) {
            startActivityForResult(new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())), 101);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 101 sets the rated flag whatever resultCode comes back, so merely opening the
        // listing counts as rating.
        if(requestCode==101){
            BrokenScreenPrefs.setRated(this);
        }else if(requestCode==121){
            // Request 121 returns from the overlay settings screen. The permission is checked
            // again because the user may have left without granting it; if granted, this runs the
            // same cache check as startCrackScreen.
            if (Settings.canDrawOverlays(this)) {
                File imageFile = ImageLoader.getInstance().getDiskCache().get(BrokenScreenPrefs.getPreviewLink(this));
                Bitmap tempBitmap = null;
                try {
                    tempBitmap = BitmapFactory.decodeFile(imageFile.getPath());
                }catch (Exception e){
                    e.printStackTrace();
                }
                if(tempBitmap==null){
                    Toast.makeText(MainActivity.this,"This item not loaded, try another one.",Toast.LENGTH_LONG).show();
                    return;
                }
                tempBitmap.recycle();
                startActivity(new Intent(MainActivity.this,CrackedTouchActivity.class));
                finish();
            }else{
                Toast.makeText(this,"set permission manually",Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Not cancelable, so only the rating view's buttons close the dialog. rateUsView is reused on
     * every call, so it is detached from its previous parent first; a view that still has a parent
     * cannot be added to a new one.
     */
    void showExitDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);

        if(rateUsView.getParent()!=null){
            ((ViewGroup)rateUsView.getParent()).removeView(rateUsView);
        }
        builder.setView(rateUsView);

        exitDialog = builder.create();
        exitDialog.show();
    }

    private void loadBannerAd(){
        // Clears the container so a repeated call does not stack banners; the SMART_BANNER size
        // matches the height reserved in computeLayoutSizes.
        adContainer.removeAllViews();
        AdView mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId(getResources().getString(R.string.admob_banner));
        adContainer.addView(mAdView);

        AdRequest.Builder adRequest = new AdRequest.Builder();

        // Two device ids from string resources are registered as test devices, so those devices
        // receive test ads.
        adRequest.addTestDevice(getResources().getString(R.string.rifat_device_lava));
        adRequest.addTestDevice(getResources().getString(R.string.rifat_device_samsung));

        mAdView.loadAd(adRequest.build());
    }

    /**
     * The interstitial is shown from onAdLoaded, so it appears as soon as loading finishes. The
     * local variable is captured by the listener and is not kept in a field.
     */
    private void loadInterstitialAd(){
        InterstitialAd mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial));

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (mInterstitialAd != null) {
                    mInterstitialAd.show();
                }
            }
        });

        AdRequest.Builder adRequest = new AdRequest.Builder();
        adRequest.addTestDevice(getResources().getString(R.string.rifat_device_lava));
        adRequest.addTestDevice(getResources().getString(R.string.rifat_device_samsung));

        mInterstitialAd.loadAd(adRequest.build());
    }

    /**
     * Without overlay permission, opens the system permission screen with request 121, and
     * onActivityResult continues from there. With permission, it runs the same decode-and-recycle
     * check as the pre-23 branch in onCreate.
     */
    @TargetApi(23)
    public void startCrackScreen(){
        if (!Settings.canDrawOverlays(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 121);
        } else {
            File imageFile = ImageLoader.getInstance().getDiskCache().get(BrokenScreenPrefs.getPreviewLink(this));
            Bitmap tempBitmap = null;
            try {
                tempBitmap = BitmapFactory.decodeFile(imageFile.getPath());
            }catch (Exception e){
                e.printStackTrace();
            }
            if(tempBitmap==null){
                Toast.makeText(MainActivity.this,"This item not loaded, try another one.",Toast.LENGTH_LONG).show();
                return;
            }
            tempBitmap.recycle();
            startActivity(new Intent(MainActivity.this,CrackedTouchActivity.class));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit dialog until BrokenScreenPrefs reports rated; after that it behaves
        // normally.
        if(!BrokenScreenPrefs.isRated(this)){
            showExitDialog();
        }else{
            super.onBackPressed();
        }
    }
}
