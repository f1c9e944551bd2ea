/*
 * Runs a three-photo collage editor: it inflates one of eight frame layouts, copies the incoming
 * photos into three temporary working files and shows each file in a zoomable slot view. Picking a
 * new photo or saving a filter edit rewrites that slot's working file and reloads the view, and
 * request codes route gallery and activity results back to the right slot. One pair of horizontal
 * grids serves the background, overlay and sticker panels, which are chosen by tab cards whose
 * selected and unselected views are toggled together; a fourth tab opens a text editor whose
 * result becomes a sticker. Stickers are kept in a list so touches can focus them. The collage
 * layout is rendered to a JPEG from the save menu item or from the back-press dialog.
 */
package com.brivelio.photocollege.collage;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import afzkl.development.colorpickerview.dialog.ColorPickerDialogFragment;
import cn.finalteam.galleryfinal.model.PhotoInfo;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.toolsfinal.io.FileUtils;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdListener;
import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayGridView;
import com.brivelio.photocollege.AdHolder;
import com.brivelio.photocollege.AdManager;
import com.brivelio.photocollege.R;
import com.brivelio.photocollege.ShareActivitySingle;
import com.brivelio.photocollege.TextFormatActivity;
import com.brivelio.photocollege.adapter.CategoryAdapter;
import com.brivelio.photocollege.adapter.CategoryItem;
import com.brivelio.photocollege.adapter.CollageAssets;
import com.brivelio.photocollege.adapter.CollageOption;
import com.brivelio.photocollege.adapter.OptionAdapter;
import com.brivelio.photocollege.edit.FilterActivity;
import com.brivelio.photocollege.gallery.GalleryFeatureConfig;
import com.brivelio.photocollege.gallery.GalleryImageLoader;
import com.brivelio.photocollege.sticker.StickerView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.wasabeef.picasso.transformations.BlurTransformation;

/**
 * Implements the colour picker listener so that a colour chosen from the background panel arrives
 * in onColorSelected; onDialogDismissed does nothing.
 */
public class ThreeCollageFrame extends AppCompatActivity implements ColorPickerDialogFragment.ColorPickerDialogListener
{
    /**
     * Indexed by the "Position" intent extra, so valid positions are 0 to 7. Position 0 is also
     * treated as the layout with no background area, which hides backgroundLayout and switches
     * long-press to the shorter photo menu.
     */
    public Integer[] layoutIds = {R.layout.three_collage_frame1, R.layout.three_collage_frame2, R.layout.three_collage_frame3, R.layout.three_collage_frame4, R.layout.three_collage_frame5, R.layout.three_collage_frame6, R.layout.three_collage_frame7,R.layout.three_collage_frame8};
    /**
     * Read only by onBackPressed: while it is false, a back press shows the save-or-exit dialog.
     */
    Boolean isSaved = false;
    /**
     * Rebuilt before every gallery open and passed to GalleryFinal.init, so each open starts from
     * a fresh session built on the shared theme, loader and function config.
     */
    CoreConfig galleryFinalSession;
    ThemeConfig themeConfig;
    GalleryFeatureConfig galleryFeatureConfig;
    FunctionConfig functionConfig;
    /**
     * The background, overlay and sticker panels share categoryGrid and itemGrid. Each
     * show*Options call replaces both adapters and both click listeners, so item clicks act on
     * whichever panel was opened last.
     */
    private TwoWayGridView categoryGrid;
    private TwoWayGridView itemGrid;
    /**
     * The region that captureView renders when the collage is saved, both from the menu and from
     * the back-press dialog.
     */
    RelativeLayout fullImageLayout;
    /**
     * Placeholder shown in a slot that has no photo. Tapping it opens the gallery for that slot,
     * and it is hidden once a photo is loaded into the slot.
     */
    private ImageView mainSelect1;
    private ImageView mainSelect2;
    private ImageView mainSelect3;
    /**
     * The three photo slots, indexed 0 to 2 by rotateImage, the menus and ImageLoadTask. Each one
     * shows the working file at the same index of savedImagePaths.
     */
    SubsamplingScaleImageView mainImage1;
    SubsamplingScaleImageView mainImage2;
    SubsamplingScaleImageView mainImage3;
    /**
     * Bound twice, by bindViews and again in onCreate. It is given the default background
     * resource, and a tap on it clears sticker focus.
     */
    ImageView backgroundBlurLayer;
    RelativeLayout backgroundLayout;
    /**
     * Stickers and text stickers are added to stickerLayout. Its height also sets the vertical
     * offset that dispatchTouchEvent uses for hit testing.
     */
    FrameLayout stickerLayout;
    FrameLayout textLayout;
    private ImageView backButton;
    /**
     * Background of the collage. Bundled backgrounds, gallery photos, colour picks, blurred slot
     * photos and request-code-10 results all write to this one view.
     */
    private ImageView blurImage;
    /**
     * Overlay drawable, set from the overlay panel. Category 0 sets it to the "none" drawable.
     */
    private ImageView overlayImage;
    /**
     * Scratch references reused by the show*Options loops; each loop iteration assigns a fresh
     * object before adding it to its list.
     */
    CategoryItem frameItem, overlayItem, stickerItem;
    CollageOption frameOption, overlayOption, stickerOption;
    /**
     * Each tab has a selected view and an unselected view, and the handlers toggle the two
     * together. The back button finds the open panel from whichever cardSelect view is visible.
     * Tabs 1 to 3 open the background, overlay and sticker panels, and tab 4 opens the text
     * editor.
     */
    LinearLayout cardSelect1, cardSelect2, cardSelect3, cardSelect4;
    LinearLayout cardUnselect1, cardUnselect2, cardUnselect3, cardUnselect4;
    /**
     * Gear icons on the loading overlay. ImageLoadTask spins them in opposite directions while the
     * photos are copied and loaded.
     */
    ImageView bigGearView, smallGearView;

    /**
     * Set in onCreate from the Position extra. It decides between the five-option and the
     * four-option long-press menu.
     */
    Boolean hasBackground;
    Toolbar toolbar;

    /**
     * Shared by photoCallback and blurCallback. Each result clears and refills it, and only the
     * path of the first entry is used.
     */
    private List<PhotoInfo> selectedPhotos;
    /**
     * Gallery request codes for slots 1 to 3, set in onCreate before any gallery can open.
     * photoCallback compares the returned code with them to choose the slot to fill.
     */
    Integer requestCode1;
    Integer requestCode2;
    Integer requestCode3;
    /**
     * Reassigned on every category click to the clicked cell's IDText view; nothing else in the
     * class reads it.
     */
    TextView idText;
    /**
     * Separate instances loaded from the same jump resource, one per tab icon group, so each tab's
     * icons animate with their own Animation object.
     */
    Animation stickerAnimation, cardAnimation, backgroundAnimation, overlayAnimation;
    ImageView imageWithoutTextSticker, imageWithTextSticker, imageWithoutTextBackground, imageWithTextBackground, imageWithoutTextOverlay, imageWithTextOverlay;
    /**
     * Source paths from the "Path" extra. ImageLoadTask copies entry i into savedImagePaths[i], so
     * the array must hold at most three entries.
     */
    String [] initialPaths;
    /**
     * Full display height in pixels. dispatchTouchEvent uses it to map the touch Y coordinate into
     * the sticker layer's coordinates.
     */
    int screenHeight;
    /**
     * Backing lists for the grid adapters; each adapter is handed one of these lists. onPause,
     * onResume and the text-editor result all empty them.
     */
    private ArrayList<CategoryItem> frameItems = new ArrayList<>();
    private ArrayList<CollageOption> frameOptions = new ArrayList<>();
    private ArrayList<CategoryItem> overlayItems = new ArrayList<>();
    private ArrayList<CollageOption> overlayOptions = new ArrayList<>();
    private ArrayList<CategoryItem> stickerItems = new ArrayList<>();
    private ArrayList<CollageOption> stickerOptions = new ArrayList<>();

    /**
     * Last colour picked for the background. hasBackgroundColor is set with it, and blurCallback
     * resets that flag to false when a gallery photo replaces the colour.
     */
    int backGroundColor = 0;

    Boolean hasBackgroundColor = false;

    /**
     * Fixed working files for slots 0, 1 and 2 in a hidden folder on external storage. Every
     * initial load, gallery pick and filter edit reads or writes these paths, so a new photo in a
     * slot overwrites that slot's previous copy.
     */
    String [] savedImagePaths = {Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG1.jpeg",
            Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG2.jpeg",
            Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG3.jpeg"};

    /**
     * Banner ad, added to bannerAdLayout in onCreate and loaded only after the last initial photo
     * finishes loading.
     */
    private AdView bannerAd;
    LinearLayout bannerAdLayout;
    /**
     * This screen's own interstitial. It is loaded after the photos are ready and shown, if
     * loaded, on the exit and share paths of the back-press dialog.
     */
    private InterstitialAd interstitialAd;
    /**
     * Every sticker view that has been added, text stickers included. Delete listeners remove
     * entries, and both clearStickerFocus and the touch hit test walk this list.
     */
    List<StickerView> stickers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before content is set, so both calls come ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing Position extra falls back to layout 0. A value outside 0 to 7 throws
        // ArrayIndexOutOfBoundsException here, before any view exists.
        setContentView(layoutIds[intent.getIntExtra("Position", 0)]);

        toolbar = (Toolbar)findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Photo Collage");

        // The interstitial held statically by AdManager is shown as soon as it reports that it has
        // loaded, so it appears while this screen is opening.
        AdManager.loadInterstitialAd(getApplicationContext());
        AdManager.interstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                super.onAdLoaded();
                AdManager.interstitialAd.show();
            }
        });
        // bindViews must run before setListeners and before ImageLoadTask is constructed, because
        // both read the view fields it fills.
        bindViews();
        setListeners();

        AdSettings.addTestDevice("YOUR_TEST_DEVICE_ID");

        // Created here but loaded later, by loadInterstitialAd from the last slot's image
        // listener.
        interstitialAd = new InterstitialAd(getApplicationContext(), getResources().getString(R.string.ad_interstial));
        bannerAd = new AdView(getApplicationContext(), getResources().getString(R.string.ad_banner), AdSize.BANNER_HEIGHT_50);

        // The banner view is placed in its container now; no ad is requested until the photos are
        // ready.
        bannerAdLayout.addView(bannerAd);


        // Must be read before ImageLoadTask runs. Without a Path extra this is null, and the
        // task's loop over it would throw.
        initialPaths = getIntent().getStringArrayExtra("Path");

        backgroundBlurLayer = (ImageView) findViewById(R.id.BackgroundBlurLayer);

        backgroundBlurLayer.setImageResource(CollageAssets.defaultBackground);

        // Reads the real display metrics once. The stored height is later used by
        // dispatchTouchEvent.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;

        // Tapping the background unfocuses every sticker.
        backgroundBlurLayer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                clearStickerFocus();
            }
        });

        // Position 0 has no background area, so its background section is hidden.
        if(getIntent().getIntExtra("Position", 0) == 0)
        {
            backgroundLayout.setVisibility(View.GONE);
        }

        // hasBackground is false only for position 0. That drops the background entry from the
        // long-press menu for that layout.
        if (getIntent().getIntExtra("Position", 0) == 0)
        {
            hasBackground = false;
        }
        else
        {
            hasBackground = true;
        }

        // The task captures the slot view arrays when it is constructed, so it has to be created
        // after bindViews. It copies the photos off the main thread and then fills the slots.
        new ImageLoadTask().execute();

        // These values must differ from blurRequestCode and from the activity request codes 1 and
        // 10 to 13, because every callback branches on them.
        requestCode1 = 1000;
        requestCode2 = 2000;
        requestCode3 = 3000;

        // Starts empty; each gallery callback clears and refills it.
        selectedPhotos = new ArrayList<>();
        selectedPhotos.clear();

        // Every tab starts unselected; onResume repeats the same reset.
        cardSelect1.setVisibility(View.GONE);
        cardSelect2.setVisibility(View.GONE);
        cardSelect3.setVisibility(View.GONE);
        cardSelect4.setVisibility(View.GONE);

        // Theme passed to every gallery session. It is built once here and reused by each
        // CoreConfig built in the click handlers and menus.
        themeConfig = new ThemeConfig.Builder()
                .a(getApplicationContext().getResources().getDrawable(R.drawable.background_image))
                .b(getApplicationContext().getResources().getDrawable(R.drawable.background_image))
                .a(R.color.transpent)
                .d(R.color.transpent)
                .b(R.color.transpent)
                .a(R.color.white)
                .g(R.color.transpent)
                .c(Color.BLACK)
                .build();

        // Must be set before any gallery opens, since each CoreConfig built later receives this
        // loader.
        galleryImageLoader = new GalleryImageLoader();
        galleryFeatureConfig = new GalleryFeatureConfig(false,true);

        // Shared by every gallery session, both in CoreConfig and as the argument to
        // openGallerySingle.
        functionConfig = new FunctionConfig.Builder().d(true).a(true).b(true).c(true).h(true).f(false).e(false).g(false).build();

        // One jump animation instance per tab group: sticker, text card, background and overlay.
        stickerAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        cardAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        backgroundAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        overlayAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);

        // Tapping an empty slot opens a single-photo gallery for it. GalleryFinal is
        // re-initialised with a new session before each open, and the request code passed here
        // comes back to photoCallback to choose the slot.
        mainSelect1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                galleryFinalSession = new CoreConfig.Builder(getApplicationContext(),
                        galleryImageLoader, themeConfig)
                        .setFunctionConfig(functionConfig)
                        .setOnScrollListener(new GalleryFeatureConfig(false, true))
                        .build();
                GalleryFinal.init(galleryFinalSession);

                // requestCode1 sends the picked photo to slot 0 and its working file IMG1.jpeg.
                GalleryFinal.openGallerySingle(requestCode1, functionConfig, photoCallback);


            }
        });

        // Same flow for the second slot, answered under requestCode2.
        mainSelect2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                galleryFinalSession = new CoreConfig.Builder(getApplicationContext(),
                        galleryImageLoader, themeConfig)
                        .setFunctionConfig(functionConfig)
                        .setOnScrollListener(new GalleryFeatureConfig(false, true))
                        .build();
                GalleryFinal.init(galleryFinalSession);
                GalleryFinal.openGallerySingle(requestCode2, functionConfig, photoCallback);
            }
        });

        // Same flow for the third slot, answered under requestCode3.
        mainSelect3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                galleryFinalSession = new CoreConfig.Builder(getApplicationContext(),
                        galleryImageLoader, themeConfig)
                        .setFunctionConfig(functionConfig)
                        .setOnScrollListener(new GalleryFeatureConfig(false, true))
                        .build();
                GalleryFinal.init(galleryFinalSession);

                GalleryFinal.openGallerySingle(requestCode3, functionConfig, photoCallback);
            }
        });



        // One detector per slot, so each long-press handler knows its slot index. The menu shown
        // depends on hasBackground.
        GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public void onLongPress(MotionEvent e)
            {
                if(hasBackground)
                {
                    showFullPhotoMenu(0);
                }
                else
                {
                    showPhotoMenu(0);
                }
            }
        });
        GestureDetector gestureDetector1 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public void onLongPress(MotionEvent e)
            {
                if(hasBackground)
                {
                    showFullPhotoMenu(1);
                }
                else
                {
                    showPhotoMenu(1);
                }
            }
        });

        GestureDetector gestureDetector2 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public void onLongPress(MotionEvent e)
            {
                if(hasBackground)
                {
                    showFullPhotoMenu(2);
                }
                else
                {
                    showPhotoMenu(2);
                }
            }
        });

        // The detector's result is returned. When it is false, Android still runs the slot view's
        // own onTouchEvent, so the view's own gestures keep working alongside long-press.
        mainImage1.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                return gestureDetector.onTouchEvent(motionEvent);
            }
        });

        mainImage2.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                return gestureDetector1.onTouchEvent(motionEvent);
            }
        });

        mainImage3.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                return gestureDetector2.onTouchEvent(motionEvent);
            }
        });



        // Replaces the back-button listener installed by setListeners with one of the same
        // behaviour. The open panel is read from whichever cardSelect view is visible, and that
        // panel's category grid is rebuilt.
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The back button is only shown while the item grid is open, so one of these three
                // tabs is normally selected when it is pressed.
                if (cardSelect1.getVisibility() == View.VISIBLE)
                {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showFrameOptions();
                }
                else if (cardSelect2.getVisibility() == View.VISIBLE)
                {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showOverlayOptions();
                }
                else if (cardSelect3.getVisibility() == View.VISIBLE)
                {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showStickerOptions();
                }
            }
        });
    }

    /**
     * Turns one slot a quarter turn by adding 90 to its orientation and wrapping at 360; for
     * example, 270 becomes (270 + 90) % 360 = 0. photoIndex must be 0 to 2, and the working file
     * is left untouched.
     */
    private void rotateImage(int photoIndex)
    {
        SubsamplingScaleImageView []mainImages = {mainImage1, mainImage2, mainImage3};

        mainImages[photoIndex].setOrientation((mainImages[photoIndex].getOrientation() + 90) % 360);
    }

    /**
     * This method will find all the views by their IDs from the layout.
     */
    private void bindViews()
    {
        mainImage1 = (SubsamplingScaleImageView) findViewById(R.id.img_main1);
        mainImage2 = (SubsamplingScaleImageView) findViewById(R.id.img_main2);
        mainImage3 = (SubsamplingScaleImageView) findViewById(R.id.img_main3);

        blurImage = (ImageView) findViewById(R.id.img_blur);
        mainSelect1 = (ImageView) findViewById(R.id.img_main_select1);
        mainSelect2 = (ImageView) findViewById(R.id.img_main_select2);
        mainSelect3 = (ImageView) findViewById(R.id.img_main_select3);

        overlayImage = (ImageView) findViewById(R.id.Overlay);

        categoryGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTCatagory);
        itemGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTItem);
        backButton = (ImageView) findViewById(R.id.back);
        fullImageLayout = (RelativeLayout) findViewById(R.id.rlout_full_img);

        cardSelect1 = (LinearLayout) findViewById(R.id.card_view_select1);
        cardSelect2 = (LinearLayout) findViewById(R.id.card_view_select2);
        cardSelect3 = (LinearLayout) findViewById(R.id.card_view_select3);
        cardSelect4 = (LinearLayout) findViewById(R.id.card_view_select4);

        cardUnselect1 = (LinearLayout) findViewById(R.id.card_view_unselect1);
        cardUnselect2 = (LinearLayout) findViewById(R.id.card_view_unselect2);
        cardUnselect3 = (LinearLayout) findViewById(R.id.card_view_unselect3);
        cardUnselect4 = (LinearLayout) findViewById(R.id.card_view_unselect4);

        backgroundLayout = (RelativeLayout) findViewById(R.id.rlout_background);
        backgroundBlurLayer = (ImageView) findViewById(R.id.BackgroundBlurLayer);

        textLayout = (FrameLayout) findViewById(R.id.TextLayout);
        stickerLayout = (FrameLayout) findViewById(R.id.StickerLayout);

        // processLayout and the two gear views make up the loading overlay that ImageLoadTask
        // shows and hides.
        processLayout = (RelativeLayout) findViewById(R.id.processLout);

        bigGearView = (ImageView) findViewById(R.id.bigGear);
        smallGearView = (ImageView) findViewById(R.id.smallGear);

        // Container that receives the banner AdView in onCreate.
        bannerAdLayout = (LinearLayout) findViewById(R.id.BannerAd);

        // Icon views inside the tabs. The card click handlers play the jump animations on these.
        imageWithoutTextSticker = (ImageView) findViewById(R.id.ImageWithoutTextSticker);
        imageWithTextSticker = (ImageView) findViewById(R.id.ImageWithTextSticker);
        imageWithoutTextBackground = (ImageView) findViewById(R.id.ImageWithoutTextBackground);
        imageWithTextBackground = (ImageView) findViewById(R.id.ImageWithTextBackground);
        imageWithoutTextOverlay = (ImageView) findViewById(R.id.ImageWithoutTextOverlay);
        imageWithTextOverlay = (ImageView) findViewById(R.id.ImageWithTextOverlay);
    }

    /**
     * Wires up the tab cards. Clicking an unselected card opens its panel and forces every other
     * tab unselected. Clicking a selected card closes its panel by hiding both grids and the back
     * button.
     */
    private void setListeners()
    {
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (cardSelect1.getVisibility() == View.VISIBLE)
                {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showFrameOptions();
                }
                else if (cardSelect2.getVisibility() == View.VISIBLE)
                {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showOverlayOptions();
                }

                else if (cardSelect3.getVisibility() == View.VISIBLE)
                {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showStickerOptions();
                }
            }
        });

        // Closing the background tab: every unselected view is shown and both grids are hidden,
        // which leaves no panel open.
        cardSelect1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                imageWithoutTextBackground.startAnimation(backgroundAnimation);
                cardSelect1.setVisibility(View.GONE);
                cardUnselect1.setVisibility(View.VISIBLE);
                cardUnselect2.setVisibility(View.VISIBLE);
                cardUnselect3.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);
            }
        });
        // Closing the overlay tab, with the same end state as closing the background tab.
        cardSelect2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                imageWithoutTextOverlay.startAnimation(overlayAnimation);
                cardSelect2.setVisibility(View.GONE);
                cardUnselect2.setVisibility(View.VISIBLE);
                cardUnselect2.setVisibility(View.VISIBLE);
                cardUnselect3.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);
            }
        });
        // Closing the sticker tab, with the same end state.
        cardSelect3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                imageWithoutTextSticker.startAnimation(stickerAnimation);
                cardSelect3.setVisibility(View.GONE);
                cardUnselect3.setVisibility(View.VISIBLE);
                cardUnselect2.setVisibility(View.VISIBLE);
                cardUnselect3.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);
            }
        });

        // Opening the background tab. Any other tab that is currently selected gets its icon
        // animated before it is closed below.
        cardUnselect1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (cardSelect2.getVisibility() == View.VISIBLE)
                {
                    imageWithoutTextOverlay.startAnimation(overlayAnimation);
                }
                if (cardSelect3.getVisibility() == View.VISIBLE)
                {
                    imageWithoutTextSticker.startAnimation(stickerAnimation);
                }

                imageWithTextBackground.startAnimation(backgroundAnimation);
                cardUnselect1.setVisibility(View.GONE);
                cardSelect1.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                // Rebuilds the category grid and reinstalls both grid listeners for the background
                // panel.
                showFrameOptions();
                cardUnselect2.setVisibility(View.VISIBLE);
                cardUnselect3.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);
                cardSelect2.setVisibility(View.GONE);
                cardSelect3.setVisibility(View.GONE);
                cardSelect4.setVisibility(View.GONE);
                // Leaves no sticker focused while the panel is in use.
                clearStickerFocus();
            }
        });

        // Opening the overlay tab, by the same steps as the background tab.
        cardUnselect2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                imageWithoutTextOverlay.startAnimation(overlayAnimation);

                if (cardSelect1.getVisibility() == View.VISIBLE)
                {
                    imageWithoutTextBackground.startAnimation(backgroundAnimation);
                }
                if (cardSelect3.getVisibility() == View.VISIBLE)
                {
                    imageWithoutTextSticker.startAnimation(stickerAnimation);
                }

                imageWithTextOverlay.startAnimation(overlayAnimation);
                cardUnselect2.setVisibility(View.GONE);
                cardSelect2.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                // Installs the overlay listeners on the shared grids, replacing whatever panel was
                // there before.
                showOverlayOptions();
                cardUnselect1.setVisibility(View.VISIBLE);
                cardUnselect3.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);
                cardSelect1.setVisibility(View.GONE);
                cardSelect3.setVisibility(View.GONE);
                cardSelect4.setVisibility(View.GONE);
                clearStickerFocus();
            }
        });

        // Opening the sticker tab, by the same steps.
        cardUnselect3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                imageWithTextSticker.startAnimation(stickerAnimation);
                if (cardSelect1.getVisibility() == View.VISIBLE)
                {
                    imageWithoutTextBackground.startAnimation(backgroundAnimation);
                }
                if (cardSelect2.getVisibility() == View.VISIBLE)
                {
                    imageWithoutTextOverlay.startAnimation(overlayAnimation);
                }

                cardUnselect3.setVisibility(View.GONE);
                cardSelect3.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                // Installs the sticker listeners. From here on, item clicks add stickers instead
                // of changing the background or overlay.
                showStickerOptions();

                cardUnselect2.setVisibility(View.VISIBLE);
                cardUnselect1.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);
                cardSelect2.setVisibility(View.GONE);
                cardSelect1.setVisibility(View.GONE);
                cardSelect4.setVisibility(View.GONE);
                clearStickerFocus();
            }
        });

        // The text tab opens the editor only when its jump animation ends. The listener is set
        // right after startAnimation on the same Animation object, and every click replaces it.
        cardUnselect4.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                cardUnselect4.startAnimation(cardAnimation);
                cardAnimation.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        // If both grids are visible, the view falls back to the category grid
                        // before the editor opens.
                        if(itemGrid.getVisibility() == View.VISIBLE && categoryGrid.getVisibility() == View.VISIBLE)
                        {
                            itemGrid.setVisibility(View.GONE);
                            backButton.setVisibility(View.GONE);
                            categoryGrid.setVisibility(View.VISIBLE);
                        }
                        cardUnselect2.setVisibility(View.VISIBLE);
                        cardUnselect3.setVisibility(View.VISIBLE);
                        cardUnselect1.setVisibility(View.VISIBLE);
                        cardSelect2.setVisibility(View.GONE);
                        cardSelect3.setVisibility(View.GONE);
                        cardSelect1.setVisibility(View.GONE);
                        // Starts TextFormatActivity with request code 1; its bitmap result becomes
                        // a sticker in onActivityResult.
                        openTextFormat();
                        clearStickerFocus();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {

                    }
                });

            }
        });
    }


    /**
     * Loads this screen's interstitial. It is called from the last slot's image-loaded listener.
     */
    private void loadInterstitialAd()
    {
        interstitialAd.loadAd();
    }

    /**
     * Handles gallery results for the three slots. It decodes the picked file, re-encodes it as a
     * JPEG into that slot's working file, then reloads the slot view from the file. The slot is
     * chosen by comparing requestCode with requestCode1 to requestCode3; any other code does
     * nothing.
     */
    private GalleryFinal.OnHanlderResultCallback photoCallback = new GalleryFinal.OnHanlderResultCallback()
    {
        @Override
        public void onHanlderFailure(int requestCode, String errorMsg)
        {
            // Shows the library's error message as it is.
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> photoList)
        {
            // Shared by the three branches; each branch opens the stream and closes it again
            // before loading.
            FileOutputStream out = null;
            selectedPhotos.clear();
            selectedPhotos.addAll(photoList);

            // Only the first photo is used, since the gallery is opened in single-selection mode.
            String filePath = selectedPhotos.get(0).getPhotoPath();

            if(requestCode == requestCode1)
            {
                if (photoList != null)
                {
                    // Decodes the whole picked file into memory before it is written back out.
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);

                    String savedImagePath;

                    // The hidden working folder is created on first use. mkdir makes only this one
                    // level, so its parent directory has to exist.
                    String dir = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                    File folder = new File(dir);
                    if (!folder.exists())
                    {
                        folder.mkdir();
                    }

                    // The same path as savedImagePaths[0], which the view reloads from below.
                    savedImagePath = dir + File.separator + "IMG1.jpeg";
                    File file = new File(savedImagePath);

                    try
                    {
                        // If the stream cannot be opened, a toast is shown and the slot keeps its
                        // current image.
                        out = new FileOutputStream(file);
                    }
                    catch (FileNotFoundException e)
                    {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Could not copy the photo", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // A quality-100 JPEG re-encode, so the working copy is JPEG whatever format
                    // was picked.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

                    try
                    {
                        out.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }

                    // The slot switches from its placeholder to the image view before the new file
                    // is loaded.
                    mainSelect1.setVisibility(View.GONE);
                    mainImage1.setVisibility(View.VISIBLE);
                    // recycle() releases the view's current image before the same path is loaded
                    // again with new contents.
                    mainImage1.recycle();
                    mainImage1.setImage(ImageSource.uri(savedImagePaths[0]));
                }
            }

            else if(requestCode == requestCode2)
            {
                // Slot 2 branch: the same steps as slot 1, writing IMG2.jpeg.
                if (photoList != null)
                {
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);

                    String savedImagePath;

                    String dir = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                    File folder = new File(dir);
                    if (!folder.exists())
                    {
                        folder.mkdir();
                    }
                    savedImagePath = dir + File.separator + "IMG2.jpeg";

                    File file = new File(savedImagePath);

                    try
                    {
                        out = new FileOutputStream(file);
                    }
                    catch (FileNotFoundException e)
                    {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Could not copy the photo", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

                    try
                    {
                        out.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }

                    mainSelect2.setVisibility(View.GONE);
                    mainImage2.setVisibility(View.VISIBLE);

                    mainImage2.recycle();
                    mainImage2.setImage(ImageSource.uri(savedImagePaths[1]));
                }
            }
            else if(requestCode == requestCode3)
            {
                // Slot 3 branch: the same steps, writing IMG3.jpeg.
                if (photoList != null)
                {
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);

                    String savedImagePath;

                    String dir = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                    File folder = new File(dir);
                    if (!folder.exists())
                    {
                        folder.mkdir();
                    }
                    savedImagePath = dir + File.separator + "IMG3.jpeg";

                    File file = new File(savedImagePath);

                    try
                    {
                        out = new FileOutputStream(file);
                    }
                    catch (FileNotFoundException e)
                    {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Could not copy the photo", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

                    try
                    {
                        out.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }

                    mainSelect3.setVisibility(View.GONE);
                    mainImage3.setVisibility(View.VISIBLE);

                    mainImage3.recycle();
                    mainImage3.setImage(ImageSource.uri(savedImagePaths[2]));
                }
            }

        }
    };

    /**
     * Request code for picking a background photo. blurCallback acts only when the returned code
     * equals it.
     */
    private static int blurRequestCode = 150;

    /**
     * Renders fullImageLayout to a bitmap, writes it as a JPEG under PIPCollage on external
     * storage and asks the media scanner to index it. It then opens the share screen and finishes
     * this activity. Sticker focus is cleared first, so no sticker is in its focused state when
     * the layout is drawn.
     */
    private void saveCollage()
    {
        clearStickerFocus();

        try
        {
            Bitmap img = captureView(fullImageLayout);
            Date currentTime = new Date();
            // The file name is the date and time to the second, so two saves within one second
            // write to the same file.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            // The PIPCollage folder is not created here. If it is absent, the FileOutputStream
            // constructor throws FileNotFoundException, which is caught below and only logged.
            String pictureFile = Environment.getExternalStorageDirectory() + "/PIPCollage/" + sdf.format(currentTime) + ".jpeg";

            FileOutputStream outputStream = new FileOutputStream(pictureFile);

            // Full-quality JPEG, so any transparent area of the capture is stored as opaque
            // pixels.
            img.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

            outputStream.close();

            File file = new File(pictureFile);
            // The scan broadcast makes the new file visible to gallery apps without waiting for a
            // later scan.
            Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanFileIntent.setData(Uri.fromFile(file));
            sendBroadcast(scanFileIntent);

            Toast.makeText(getApplicationContext(), "Image Saved in " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();

            // The share screen receives the saved file's absolute path under the "ImagePath"
            // extra.
            Intent shareIntent = new Intent(getApplicationContext(), ShareActivitySingle.class);
            shareIntent.putExtra("ImagePath", pictureFile);
            startActivity(shareIntent);

            // finish() only schedules the activity to close, so the ad code below still runs.
            finish();

            // Shows the interstitial held by AdHolder, but only if it reports that it has loaded.
            if(AdHolder.interstitialAd.isLoaded() && AdHolder.interstitialAd != null)
            {
                AdHolder.interstitialAd.show();
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Fills the category grid with the background categories and installs click handlers on both
     * grids. Category 0 picks a gallery photo as the background, 1 opens the colour picker, and 2
     * and 3 list bundled backgrounds in the item grid. Clicking an item sets its resource on
     * blurImage.
     */
    private void showFrameOptions()
    {
        frameItems.clear();
        frameOptions.clear();

        // One category cell per icon. The id is the index as text, for example "2" for the third
        // cell.
        for(int i = 0; i < CollageAssets.backgroundCategoryIcons.length; i++)
        {
            frameItem = new CategoryItem();
            frameItem.setIcon(CollageAssets.backgroundCategoryIcons[i]);
            frameItem.setAvailable(true);
            frameItem.setId("" + i);
            frameItems.add(frameItem);
        }

        // A new adapter over the same list object on every call, replacing the overlay or sticker
        // categories.
        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), frameItems));

        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id)
            {
                idText = (TextView) view.findViewById(R.id.IDText);
                // Cleared on every category click, so positions 0 and 1 leave the item list empty.
                frameOptions.clear();

                // Position 0 sends its result to blurCallback under blurRequestCode, not to
                // photoCallback.
                if(position == 0)
                {
                    galleryFinalSession = new CoreConfig.Builder(getApplicationContext(),
                            galleryImageLoader, themeConfig)
                            .setFunctionConfig(functionConfig)
                            .setOnScrollListener(new GalleryFeatureConfig(false, true))
                            .build();
                    GalleryFinal.init(galleryFinalSession);
                    GalleryFinal.openGallerySingle(blurRequestCode, functionConfig, blurCallback);
                }
                else if(position == 1)
                {
                    // The chosen colour comes back through onColorSelected, because this activity
                    // implements the picker's listener interface.
                    ColorPickerDialogFragment colorPickerDialog = ColorPickerDialogFragment.newInstance(0, null, null, Color.BLACK, true);
                    colorPickerDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_AppCompat_Light_Dialog);

                    colorPickerDialog.show(getFragmentManager(), "d");

                    Log.e("1","1");
                }

                else if(position == 2)
                {
                    // The thumbnail and resource arrays are read with the same index, so each pair
                    // of arrays must have the same length.
                    for(int i = 0; i < CollageAssets.backgroundThumbnails1.length; i++)
                    {
                        frameOption = new CollageOption();
                        frameOption.setType("0");
                        frameOption.setAvailable(true);
                        frameOption.setThumbnail(CollageAssets.backgroundThumbnails1[i]);
                        frameOption.setResource(CollageAssets.backgroundResources1[i]);
                        frameOptions.add(frameOption);
                    }
                    // The category grid is swapped for the item grid, and the back button appears
                    // so the user can return.
                    categoryGrid.setVisibility(View.GONE);
                    itemGrid.setAdapter(new OptionAdapter(getApplicationContext(),frameOptions));
                    itemGrid.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                }

                else if(position == 3)
                {
                    // Second bundled set, tagged with type "1". The grid swap sits inside the
                    // loop, so an empty array leaves the category grid showing.
                    for(int i = 0; i < CollageAssets.backgroundThumbnails2.length; i++)
                    {
                        frameOption = new CollageOption();
                        frameOption.setType("1");
                        frameOption.setAvailable(true);
                        frameOption.setAvailable(true);
                        frameOption.setThumbnail(CollageAssets.backgroundThumbnails2[i]);
                        frameOption.setResource(CollageAssets.backgroundResources2[i]);
                        frameOptions.add(frameOption);


                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new OptionAdapter(getApplicationContext(),frameOptions));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);

                    }
                }
            }
        });



        // The position comes from the shared itemGrid, so it matches frameOptions only while the
        // background panel's adapter is installed. Opening another panel replaces this listener.
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id)
            {
                if(frameOptions.get(position).isAvailable())
                {
                    // Clears the previous drawable, including any photo Picasso loaded, before the
                    // bundled resource is set.
                    blurImage.setImageDrawable(null);
                    blurImage.setImageResource(frameOptions.get(position).getResource());
                }
            }
        });

    }

    /**
     * Created in onCreate and passed to every CoreConfig, so it must be set before the first
     * gallery opens.
     */
    ImageLoader galleryImageLoader;

    /**
     * Handles the background-photo gallery result. It loads the picked file straight into
     * blurImage through Picasso and clears hasBackgroundColor.
     */
    private GalleryFinal.OnHanlderResultCallback blurCallback = new GalleryFinal.OnHanlderResultCallback()
    {
        @Override
        public void onHanlderFailure(int requestCode, String errorMsg)
        {
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> photoList)
        {
            // Shares selectedPhotos with photoCallback, and like it reads only the first entry.
            selectedPhotos.clear();
            selectedPhotos.addAll(photoList);

            String filePath = selectedPhotos.get(0).getPhotoPath();

            if(requestCode == blurRequestCode)
            {
                if (photoList != null)
                {
                    // NO_CACHE skips the memory-cache lookup, so a file that has changed at the
                    // same path is read again instead of being served from memory.
                    Picasso.with(getApplicationContext()).load(new File(filePath)).memoryPolicy(MemoryPolicy.NO_CACHE).into(blurImage);
                    hasBackgroundColor = false;
                }
            }
        }
    };


    /**
     * Same two-grid flow for overlays. Category 0 sets the "none" drawable, categories 1 and 2
     * list bundled overlays, and clicking an item puts its resource on overlayImage.
     */
    private void showOverlayOptions()
    {
        overlayItems.clear();
        overlayOptions.clear();

        for(int i = 0; i < CollageAssets.overlayCategoryIcons.length; i++)
        {
            overlayItem = new CategoryItem();
            overlayItem.setIcon(CollageAssets.overlayCategoryIcons[i]);
            overlayItem.setAvailable(true);
            overlayItem.setId("" + i);
            overlayItems.add(overlayItem);
        }

        // Replaces whatever categories the shared grid was showing with the overlay icons.
        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), overlayItems));

        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id)
            {
                idText = (TextView) view.findViewById(R.id.IDText);
                overlayOptions.clear();

                // Position 0 clears the overlay without opening the item grid.
                if(position == 0)
                {
                    overlayImage.setImageResource(R.drawable.none);
                }
                else if(position == 1)
                {
                    for(int i = 0; i < CollageAssets.overlayThumbnails1.length; i++)
                    {
                        overlayOption = new CollageOption();
                        overlayOption.setType("0");
                        overlayOption.setAvailable(true);
                        overlayOption.setThumbnail(CollageAssets.overlayThumbnails1[i]);
                        overlayOption.setResource(CollageAssets.overlayResources1[i]);
                        overlayOptions.add(overlayOption);
                        // These grid updates sit inside the loop, so they run once per option and
                        // end in the same state as a single run after the loop. An empty array
                        // leaves the category grid showing.
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new OptionAdapter(getApplicationContext(),overlayOptions));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }

                else if(position == 2)
                {
                    for(int i = 0; i < CollageAssets.overlayThumbnails2.length; i++)
                    {
                        overlayOption = new CollageOption();
                        overlayOption.setType("1");
                        overlayOption.setAvailable(true);
                        overlayOption.setThumbnail(CollageAssets.overlayThumbnails2[i]);
                        overlayOption.setResource(CollageAssets.overlayResources2[i]);
                        overlayOptions.add(overlayOption);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new OptionAdapter(getApplicationContext(),overlayOptions));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Reinstalled on every call. The position indexes overlayOptions, which holds whichever
        // overlay category was clicked last.
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id)
            {
                if(overlayOptions.get(position).isAvailable())
                {
                    overlayImage.setImageResource(overlayOptions.get(position).getResource());
                }
            }
        });
    }

    /**
     * Lists the two sticker categories. Clicking an item adds a new StickerView showing the chosen
     * resource and registers it in stickers, so focus handling and deletion can find it.
     */
    private void showStickerOptions()
    {
        stickerItems.clear();
        stickerOptions.clear();

        for(int i = 0; i < CollageAssets.stickerCategoryIcons.length; i++)
        {
            stickerItem = new CategoryItem();
            stickerItem.setIcon(CollageAssets.stickerCategoryIcons[i]);
            stickerItem.setAvailable(true);
            stickerItem.setId("" + i);
            stickerItems.add(stickerItem);
        }

        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), stickerItems));

        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id)
            {
                idText = (TextView) view.findViewById(R.id.IDText);
                stickerOptions.clear();

                // Both branches fill stickerOptions the same way and differ only in the arrays
                // used and the type tag.
                if(position == 0)
                {

                    for(int i = 0; i < CollageAssets.stickerThumbnails1.length; i++)
                    {
                        stickerOption = new CollageOption();
                        stickerOption.setType("0");
                        stickerOption.setAvailable(true);
                        stickerOption.setThumbnail(CollageAssets.stickerThumbnails1[i]);
                        stickerOption.setResource(CollageAssets.stickerResources1[i]);
                        stickerOptions.add(stickerOption);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new OptionAdapter(getApplicationContext(),stickerOptions));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                        Log.e("1","1");
                    }
                }
                else if(position == 1)
                {
                    for(int i = 0; i < CollageAssets.stickerThumbnails2.length; i++)
                    {
                        stickerOption = new CollageOption();
                        stickerOption.setType("1");
                        stickerOption.setAvailable(true);
                        stickerOption.setThumbnail(CollageAssets.stickerThumbnails2[i]);
                        stickerOption.setResource(CollageAssets.stickerResources2[i]);
                        stickerOptions.add(stickerOption);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new OptionAdapter(getApplicationContext(),stickerOptions));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                        Log.e("2","2");
                    }
                }
            }
        });



        // Every click adds another sticker; selecting the same item twice gives two independent
        // stickers.
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id)
            {

                // Unfocuses the existing stickers before the new one is added.
                clearStickerFocus();
                StickerView sticker = new StickerView(getApplicationContext());
                // Match-parent size, so each sticker view spans the whole sticker layer, and the
                // sticker sits inside that view.
                RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                ll.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.StickerLayout);
                ll.addRule(RelativeLayout.ALIGN_TOP,R.id.StickerLayout);
                stickerLayout.addView(sticker,ll);
                // decodeResource creates a separate full-size bitmap for each sticker added.
                sticker.setWaterMark(BitmapFactory.decodeResource(getResources(), stickerOptions.get(position).getResource()));
                // Registering the sticker here is what lets dispatchTouchEvent and
                // clearStickerFocus reach it.
                stickers.add(sticker);

                sticker.setOnStickerDeleteListener(new StickerView.StickerDeleteListener()
                {
                    @Override
                    public void onDelete(StickerView stickerView)
                    {
                        // Removing it from the list stops the touch hit test and clearStickerFocus
                        // from reaching the deleted sticker.
                        if(stickers.contains(stickerView))
                        {
                            stickers.remove(stickerView);
                        }
                    }
                });

            }
        });
    }

    /**
     * Marks every tracked sticker non-focusable. Callers run it before saving, switching tabs and
     * adding stickers, and dispatchTouchEvent runs it before focusing a touched sticker.
     */
    private void clearStickerFocus()
    {
        for(StickerView view : stickers)
        {
            view.setFocusable(false);
        }
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size; at 1080 x 1920 that is 1080
     * * 1920 * 4 = 8,294,400 bytes. The view must already be laid out, because a zero width or
     * height makes createBitmap throw IllegalArgumentException. Wrapping the bitmap in a
     * BitmapDrawable and reading it back returns the same bitmap.
     */
    public Bitmap captureView(View view)
    {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        view.draw(canvas);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), returnedBitmap);
        return drawable.getBitmap();
    }

    /**
     * Request code 1 is how onActivityResult recognises the returned text bitmap and turns it into
     * a sticker.
     */
    public void openTextFormat()
    {
        Intent textIntent = new Intent(getApplicationContext(), TextFormatActivity.class);
        startActivityForResult(textIntent, 1);

        // Must follow startActivityForResult to apply the fade to this launch.
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    @Override
    public void onDialogDismissed(int i)
    {
    }

    /**
     * Clearing the drawable lets the new colour show, because an ImageView draws its drawable on
     * top of its background.
     */
    @Override
    public void onColorSelected(int i,int color)
    {
        blurImage.setImageDrawable(null);
        blurImage.setBackgroundColor(color);
        backGroundColor = color;
        hasBackgroundColor = true;
    }

    /**
     * Long-press menu for layouts that have a background area. The list order sets the which
     * values in the switch below (0 Edit, 1 Change, 2 background, 3 Delete, 4 Rotate), so adding
     * or reordering entries means renumbering the cases.
     */
    public void showFullPhotoMenu(final int photoIndex)
    {
        List<String> menuOptions = new ArrayList<>();
        menuOptions.add("Edit");
        menuOptions.add("Change");
        menuOptions.add("Set as dslerrrrr background");
        menuOptions.add("Delete");
        menuOptions.add("Rotate");
        // AlertDialog takes a CharSequence array, so the String list is converted to an array
        // once.
        CharSequence[] menuOptionsArray = menuOptions.toArray(new String[menuOptions.size()]);


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose Option");
        builder.setItems(menuOptionsArray, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    // The edit request codes are 11, 12 and 13 for slots 0, 1 and 2, and the
                    // working file's path is passed to the filter screen. onActivityResult copies
                    // the edited file back over the same working file.
                    case 0:
                        if(photoIndex == 0)
                        {
                            Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                            intent.putExtra("image", savedImagePaths[0]);
                            startActivityForResult(intent, 11);
                        }
                        else if(photoIndex == 1)
                        {
                            Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                            intent.putExtra("image", savedImagePaths[1]);
                            startActivityForResult(intent, 12);
                        }
                        else if(photoIndex == 2)
                        {
                            Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                            intent.putExtra("image", savedImagePaths[2]);
                            startActivityForResult(intent, 13);
                        }
                        break;


                    // Change reopens the gallery with that slot's request code, so photoCallback
                    // overwrites the slot's working file.
                    case 1:
                        if(photoIndex == 0)
                        {
                            galleryFinalSession = new CoreConfig.Builder(getApplicationContext(),
                                    galleryImageLoader, themeConfig)
                                    .setFunctionConfig(functionConfig)
                                    .setOnScrollListener(new GalleryFeatureConfig(false, true))
                                    .build();
                            GalleryFinal.init(galleryFinalSession);
                            GalleryFinal.openGallerySingle(requestCode1, functionConfig, photoCallback);
                        }
                        else if(photoIndex == 1)
                        {
                            galleryFinalSession = new CoreConfig.Builder(getApplicationContext(),
                                    galleryImageLoader, themeConfig)
                                    .setFunctionConfig(functionConfig)
                                    .setOnScrollListener(new GalleryFeatureConfig(false, true))
                                    .build();
                            GalleryFinal.init(galleryFinalSession);
                            GalleryFinal.openGallerySingle(requestCode2, functionConfig, photoCallback);
                        }
                        else if(photoIndex == 2)
                        {
                            galleryFinalSession = new CoreConfig.Builder(getApplicationContext(),
                                    galleryImageLoader, themeConfig)
                                    .setFunctionConfig(functionConfig)
                                    .setOnScrollListener(new GalleryFeatureConfig(false, true))
                                    .build();
                            GalleryFinal.init(galleryFinalSession);
                            GalleryFinal.openGallerySingle(requestCode3, functionConfig, photoCallback);
                        }
                        break;
                    case 2:
                        blurImage.setImageDrawable(null);
                        // Blurs the slot's working file into the background; the file itself is
                        // left unchanged. Unlike the other background choices, this does not
                        // change hasBackgroundColor.
                        Picasso.with(getApplicationContext()).load(new File(savedImagePaths[photoIndex])).transform(new BlurTransformation(getApplicationContext(),5,5)).memoryPolicy(MemoryPolicy.NO_CACHE).into(blurImage);
                        break;

                    // Delete only swaps the slot back to its placeholder. The working file stays
                    // on disk and is overwritten by the next pick.
                    case 3:
                        if(photoIndex == 0)
                        {
                            mainImage1.setVisibility(View.GONE);
                            mainSelect1.setVisibility(View.VISIBLE);
                        }
                        else if(photoIndex == 1)
                        {
                            mainImage2.setVisibility(View.GONE);
                            mainSelect2.setVisibility(View.VISIBLE);
                        }
                        else if(photoIndex == 2)
                        {
                            mainImage3.setVisibility(View.GONE);
                            mainSelect3.setVisibility(View.VISIBLE);
                        }

                        break;
                    case 4:
                        rotateImage(photoIndex);
                        break;

                }

            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The same menu without the background entry, so Delete and Rotate move to which values 2 and
     * 3.
     */
    public void showPhotoMenu(final int photoIndex)
    {
        List<String> menuOptions = new ArrayList<>();
        menuOptions.add("Edit");
        menuOptions.add("Change");
        menuOptions.add("Delete");
        menuOptions.add("Rotate");
        CharSequence[] menuOptionsArray = menuOptions.toArray(new String[menuOptions.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose Option");
        builder.setItems(menuOptionsArray, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    // Same edit routing as the full menu: request codes 11 to 13 for slots 0 to 2.
                    case 0:
                        if(photoIndex == 0)
                        {
                            Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                            intent.putExtra("image", savedImagePaths[0]);
                            startActivityForResult(intent, 11);
                        }
                        else if(photoIndex == 1)
                        {
                            Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                            intent.putExtra("image", savedImagePaths[1]);
                            startActivityForResult(intent, 12);
                        }
                        else if(photoIndex == 2)
                        {
                            Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                            intent.putExtra("image", savedImagePaths[2]);
                            startActivityForResult(intent, 13);
                        }
                        break;

                    case 1:
                        if(photoIndex == 0)
                        {
                            galleryFinalSession = new CoreConfig.Builder(getApplicationContext(),
                                    galleryImageLoader, themeConfig)
                                    .setFunctionConfig(functionConfig)
                                    .setOnScrollListener(new GalleryFeatureConfig(false, true))
                                    .build();
                            GalleryFinal.init(galleryFinalSession);
                            GalleryFinal.openGallerySingle(requestCode1, functionConfig, photoCallback);
                        }
                        else if(photoIndex == 1)
                        {
                            galleryFinalSession = new CoreConfig.Builder(getApplicationContext(),
                                    galleryImageLoader, themeConfig)
                                    .setFunctionConfig(functionConfig)
                                    .setOnScrollListener(new GalleryFeatureConfig(false, true))
                                    .build();
                            GalleryFinal.init(galleryFinalSession);
                            GalleryFinal.openGallerySingle(requestCode2, functionConfig, photoCallback);
                        }
                        else if(photoIndex == 2)
                        {
                            galleryFinalSession = new CoreConfig.Builder(getApplicationContext(),
                                    galleryImageLoader, themeConfig)
                                    .setFunctionConfig(functionConfig)
                                    .setOnScrollListener(new GalleryFeatureConfig(false, true))
                                    .build();
                            GalleryFinal.init(galleryFinalSession);
                            GalleryFinal.openGallerySingle(requestCode3, functionConfig, photoCallback);
                        }

                        break;
                    // Delete is case 2 here because this menu has no background entry.
                    case 2:
                        if(photoIndex == 0)
                        {
                            mainImage1.setVisibility(View.GONE);
                            mainSelect1.setVisibility(View.VISIBLE);
                        }
                        else if(photoIndex == 1)
                        {
                            mainImage2.setVisibility(View.GONE);
                            mainSelect2.setVisibility(View.VISIBLE);
                        }
                        else if(photoIndex == 2)
                        {
                            mainImage3.setVisibility(View.GONE);
                            mainSelect3.setVisibility(View.VISIBLE);
                        }

                        break;
                    case 3:
                        rotateImage(photoIndex);
                        break;
                }

            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Runs before any child sees the touch, so sticker focus is decided on each ACTION_DOWN, and
     * the event is then passed on unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            // Only the X coordinate is used as it is; the Y coordinate is shifted into the sticker
            // layer's frame on the next line.
            int curX = (int) ev.getX();
            // Shift the touch point by the sticker layout's offset from the screen centre
            int curY = (int) ev.getY() - ((screenHeight / 2 ) - (stickerLayout.getHeight() / 2));
            // Example: a screenHeight of 1920 and a stickerLayout height of 1080 give an offset of
            // 960 - 540 = 420, so a touch at y 1000 is tested at 580. Each sticker containing the
            // point is focused in turn and brought to the front, each one clearing the one before,
            // so the last match in list order stays focused.
            for (StickerView view : stickers)
            {
                if (view.getContentRect().contains(curX, curY))
                {
                    clearStickerFocus();
                    view.setFocusable(true);
                    view.bringToFront();
                }
            }
        }
        // The event always continues to normal dispatch, so the touched sticker also receives it.
        return super.dispatchTouchEvent(ev);
    }



    /**
     * Dispatches results by request code: 1 is the text editor's bitmap, 10 is a background image
     * URI, and 11 to 13 are filter edits for slots 0 to 2. Results that are not RESULT_OK are
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == RESULT_OK)
        {
            if(requestCode == 1)
            {
                if(resultCode == RESULT_OK)
                {
                    clearStickerFocus();
                    // The "Bitmap" extra must be present, because its length is read before
                    // decoding. decodeByteArray returns null for bytes it cannot decode, which
                    // skips adding a sticker.
                    byte[] byteArray = data.getByteArrayExtra("Bitmap");
                    Bitmap bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                    if (null != bmp)
                    {
                        StickerView view = new StickerView(getApplicationContext());
                        RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        ll.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.StickerLayout);
                        ll.addRule(RelativeLayout.ALIGN_TOP,R.id.StickerLayout);
                        // A text sticker is added and registered exactly like an image sticker, so
                        // it can be focused, moved to the front and deleted the same way.
                        stickerLayout.addView(view,ll);
                        view.setWaterMark(bmp);
                        stickers.add(view);
                        view.setOnStickerDeleteListener(new StickerView.StickerDeleteListener()
                        {
                            @Override
                            public void onDelete(StickerView stickerView)
                            {
                                if(stickers.contains(stickerView))
                                {
                                    stickers.remove(stickerView);
                                }
                            }
                        });
                    }

                    // After the text result every tab returns to unselected and the panels close,
                    // matching the reset in onPause and onResume.
                    cardUnselect1.setVisibility(View.VISIBLE);
                    cardUnselect2.setVisibility(View.VISIBLE);
                    cardUnselect3.setVisibility(View.VISIBLE);
                    cardUnselect4.setVisibility(View.VISIBLE);

                    frameOptions.clear();
                    frameItems.clear();

                    overlayOptions.clear();
                    overlayItems.clear();

                    stickerOptions.clear();
                    stickerItems.clear();

                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.GONE);

                }
            }
            else if (requestCode == 10)
            {
                if(resultCode == RESULT_OK)
                {
                    // Request code 10 sets the returned ImageUri directly as the background.
                    String selectedImage = data.getStringExtra("ImageUri");
                    Uri selectedImageUri = Uri.parse(selectedImage);
                    blurImage.setImageDrawable(null);
                    blurImage.setImageURI(selectedImageUri);
                }
            }
            else if (requestCode == 11)
            {
                if(resultCode == RESULT_OK)
                {
                    String selectedImage = data.getStringExtra("ImageUri");
                    Uri selectedImageUri = Uri.parse(selectedImage);
                    // Only the URI's path is used, so the filter screen must return a file URI;
                    // the file it names is copied over the slot's working file.
                    String imgPath = selectedImageUri.getPath();
                    File filePath = new File(imgPath);
                    File saveFilePath = new File(savedImagePaths[0]);

                    try
                    {
                        FileUtils.copy(filePath, saveFilePath);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        // If the copy fails, the slot reloads its unchanged working file.
                        Toast.makeText(getApplicationContext(), "Could not keep the edit", Toast.LENGTH_SHORT).show();
                    }

                    // Reloads slot 0 from its working path so the edited contents appear.
                    mainImage1.setImage(ImageSource.uri(savedImagePaths[0]));
                }
            }
            else if (requestCode == 12)
            {
                if(resultCode == RESULT_OK)
                {
                    String selectedImage = data.getStringExtra("ImageUri");
                    Uri selectedImageUri = Uri.parse(selectedImage);
                    String imgPath = selectedImageUri.getPath();
                    File filePath = new File(imgPath);
                    File saveFilePath = new File(savedImagePaths[1]);

                    try
                    {
                        FileUtils.copy(filePath, saveFilePath);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Could not keep the edit", Toast.LENGTH_SHORT).show();
                    }

                    // Reloads slot 1 from its working path.
                    mainImage2.setImage(ImageSource.uri(savedImagePaths[1]));
                }
            }
            else if (requestCode == 13)
            {
                if(resultCode == RESULT_OK)
                {
                    String selectedImage = data.getStringExtra("ImageUri");
                    Uri selectedImageUri = Uri.parse(selectedImage);
                    String imgPath = selectedImageUri.getPath();
                    File filePath = new File(imgPath);
                    File saveFilePath = new File(savedImagePaths[2]);

                    try
                    {
                        FileUtils.copy(filePath, saveFilePath);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Could not keep the edit", Toast.LENGTH_SHORT).show();
                    }

                    // Reloads slot 2 from its working path.
                    mainImage3.setImage(ImageSource.uri(savedImagePaths[2]));
                }
            }
        }
    }

    /**
     * Never calls super, so a back press leaves only through the dialog's finish() calls; when
     * isSaved is true the press does nothing.
     */
    @Override
    public void onBackPressed()
    {
        if(!isSaved)
        {
            // A warning dialog with "Save" as its confirm button and "Exit" as its cancel button.
            final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
            pDialog.setTitleText("Are you sure?");
            pDialog.setConfirmText("Save");
            pDialog.setContentText("Won't be able to recover this file!");
            pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
            {
                @Override
                public void onClick(final SweetAlertDialog sweetAlertDialog)
                {
                    try
                    {
                        clearStickerFocus();

                        // The same capture and file write as saveCollage. Here a file that cannot
                        // be opened shows a toast and returns, leaving the dialog open.
                        Bitmap img = captureView(fullImageLayout);

                        Date currentTime = new Date();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                        // Same timestamped name and folder as saveCollage, so that folder has to
                        // exist here too.
                        String pictureFile = Environment.getExternalStorageDirectory() + "/PIPCollage/" + sdf.format(currentTime) + ".jpeg";

                        FileOutputStream outputStream = null;
                        try
                        {
                            outputStream = new FileOutputStream(pictureFile);
                        }
                        catch (FileNotFoundException e)
                        {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Could not save the image", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        img.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

                        try
                        {
                            outputStream.close();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }

                        // Same media-scan broadcast as saveCollage, so the file appears in gallery
                        // apps.
                        File file = new File(pictureFile);
                        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        scanFileIntent.setData(Uri.fromFile(file));
                        sendBroadcast(scanFileIntent);

                        Toast.makeText(getApplicationContext(), "Image Saved in " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();

                        // Reuse the same dialog to offer sharing the saved image
                        sweetAlertDialog.setTitleText("Image Saved");
                        sweetAlertDialog.setContentText("Share Image?");
                        sweetAlertDialog.setConfirmText("Share");
                        // "Share" hands the saved path to the share screen, finishes this activity
                        // and then shows the interstitial if it has loaded.
                        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
                        {
                            @Override
                            public void onClick(SweetAlertDialog dialog)
                            {
                                sweetAlertDialog.cancel();

                                Intent shareIntent = new Intent(getApplicationContext(), ShareActivitySingle.class);
                                shareIntent.putExtra("ImagePath", pictureFile);
                                startActivity(shareIntent);
                                finish();

                                if(interstitialAd.isAdLoaded())
                                {
                                    interstitialAd.show();
                                }
                            }
                        });
                        sweetAlertDialog.setCancelText("Not now");
                        // "Not now" leaves without sharing, since the image is already saved.
                        sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener()
                        {
                            @Override
                            public void onClick(SweetAlertDialog dialog)
                            {
                                finish();
                                if(interstitialAd.isAdLoaded())
                                {
                                    interstitialAd.show();
                                }
                            }
                        });
                        // Redraws the same dialog as a success dialog using the texts and buttons
                        // set above.
                        sweetAlertDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);

                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
            });
            // "Exit" leaves without saving and shows the interstitial if it has loaded.
            pDialog.setCancelText("Exit").setCancelClickListener(new SweetAlertDialog.OnSweetClickListener()
            {
                @Override
                public void onClick(SweetAlertDialog dialog)
                {
                    finish();
                    if(interstitialAd.isAdLoaded())
                    {
                        interstitialAd.show();
                    }
                }
            }).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        //设置对应的xml布局文件
        getMenuInflater().inflate(R.menu.save, menu);
        // Returning true makes the inflated save menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        //处理菜单项的点击事件
        boolean result;
        switch (item.getItemId())
        {
            case R.id.save:
                saveCollage();
                // Returns false after saving, so the event is reported as not consumed; the
                // activity is already finishing inside saveCollage.
                result = false;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Resets the tabs to unselected, empties the option lists and hides both grids before
     * super.onPause, so the screen comes back with no panel open.
     */
    @Override
    protected void onPause()
    {
        Log.i("ON_PAUSE", "CALLED-------------------------");

        cardUnselect1.setVisibility(View.VISIBLE);
        cardUnselect2.setVisibility(View.VISIBLE);
        cardUnselect3.setVisibility(View.VISIBLE);
        cardUnselect4.setVisibility(View.VISIBLE);

        cardSelect1.setVisibility(View.GONE);
        cardSelect2.setVisibility(View.GONE);
        cardSelect3.setVisibility(View.GONE);
        cardSelect4.setVisibility(View.GONE);

        frameOptions.clear();
        frameItems.clear();

        overlayOptions.clear();
        overlayItems.clear();

        stickerOptions.clear();
        stickerItems.clear();

        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);

        super.onPause();

    }

    /**
     * Repeats the reset from onPause. This also runs on return from the gallery, filter and text
     * screens, after onActivityResult.
     */
    @Override
    protected void onResume()
    {
        cardUnselect1.setVisibility(View.VISIBLE);
        cardUnselect2.setVisibility(View.VISIBLE);
        cardUnselect3.setVisibility(View.VISIBLE);
        cardUnselect4.setVisibility(View.VISIBLE);

        cardSelect1.setVisibility(View.GONE);
        cardSelect2.setVisibility(View.GONE);
        cardSelect3.setVisibility(View.GONE);
        cardSelect4.setVisibility(View.GONE);

        frameOptions.clear();
        frameItems.clear();

        overlayOptions.clear();
        overlayItems.clear();

        stickerOptions.clear();
        stickerItems.clear();

        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);

        super.onResume();
    }


    /**
     * The loading overlay that ImageLoadTask shows and hides; it is declared here but bound in
     * bindViews.
     */
    RelativeLayout processLayout;
    /**
     * Copies the intent's photos into the working files off the main thread. It then loads them
     * into the slots and hides the loading overlay once the last one has loaded.
     */
    public class ImageLoadTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * Filled when the task is constructed, so the views must already be bound by then.
         */
        SubsamplingScaleImageView[] mainImages = {mainImage1, mainImage2, mainImage3};
        ImageView[] selectImages = {mainSelect1, mainSelect2, mainSelect3};

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // onPreExecute runs on the main thread, so the overlay is visible before the copying
            // starts.
            processLayout.setVisibility(View.VISIBLE);

            Animation bigGearAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_clockwise);
            Animation smallGearAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_anticlockwise);
            bigGearView.startAnimation(bigGearAnim);
            smallGearView.startAnimation(smallGearAnim);
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            // Copy the chosen photos into the temporary working files
            for(int i = 0; i < initialPaths.length; i++)
            {
                // Source i goes to working file i, so the order of the Path extra decides which
                // slot each photo lands in.
                String initialImagePath = initialPaths[i];
                File initialFile = new File(initialImagePath);

                String newImagePath = savedImagePaths[i];
                File newFile = new File(newImagePath);

                try
                {
                    // A failed copy is only logged. The slot still loads from its working path,
                    // which may hold an older copy or no file at all.
                    FileUtils.copy(initialFile, newFile);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);

            // Walks all three slots but fills only those that have a source path.
            for(int i = 0; i < selectImages.length; i++)
            {
                // Slots past the number of given paths keep their placeholder; for example, two
                // paths fill slots 0 and 1 and leave slot 2 empty.
                if(i < initialPaths.length)
                {
                    mainImages[i].setImage(ImageSource.uri(savedImagePaths[i]));
                    mainImages[i].setVisibility(View.VISIBLE);
                    selectImages[i].setVisibility(View.GONE);
                    // Only the last filled slot gets the listener, so the overlay hides when that
                    // image loads, whatever the state of the earlier slots. With no paths at all,
                    // no listener is attached and the overlay stays visible.
                    if (i == initialPaths.length - 1)
                    {
                        // The listener stays attached, so a later image load in this slot runs
                        // onImageLoaded again and requests the ads again.
                        mainImages[i].setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener()
                        {
                            @Override
                            public void onReady()
                            {

                            }

                            @Override
                            public void onPreviewLoadError(Exception e)
                            {

                            }

                            @Override
                            public void onImageLoaded()
                            {
                                // Stops both gear animations before hiding the overlay.
                                bigGearView.clearAnimation();
                                smallGearView.clearAnimation();
                                processLayout.setVisibility(View.GONE);

                                // The ads are requested only after the slot photos are ready.
                                bannerAd.loadAd();
                                loadInterstitialAd();
                            }

                            @Override
                            public void onImageLoadError(Exception e)
                            {
                                Toast.makeText(getApplicationContext(), "Could not load the photo", Toast.LENGTH_SHORT).show();
                                // The error path reuses the success handler, so the overlay is
                                // still dismissed and the ads still load.
                                onImageLoaded();
                            }

                            @Override
                            public void onTileLoadError(Exception e)
                            {

                            }
                        });
                    }
                }

            }

        }
    }
}
