/*
 * Runs the editing screen for a two-photo collage. The incoming photo paths are copied in the
 * background to two fixed JPEG files in a hidden folder, and the zoomable photo views then load
 * from those copies. Replacing a photo, filter edits and blurred backgrounds all read or write the
 * same two files, so `tempImagePaths` is the state they share. A bottom bar of four tabs drives
 * one category grid and one option grid, and each tab rebinds both grids' click handlers to pick a
 * background, an overlay, a sticker or text. Stickers become `StickerView`s on the sticker layer
 * and are tracked in `stickerViews` so touches can focus them. Saving draws the whole collage into
 * a bitmap, writes a timestamped JPEG, asks the media scanner to index it and opens the share
 * screen.
 */
package com.brivelio.photocollege.collage;

import android.app.Activity;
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
import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.finalteam.galleryfinal.model.PhotoInfo;
import cn.finalteam.toolsfinal.io.FileUtils;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdListener;
import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayGridView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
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
 * Implements the color picker listener so that a color chosen from the background category comes
 * back through `onColorSelected` and replaces the background image with a solid fill.
 */
public class TwoCollageFrame extends AppCompatActivity implements ColorPickerDialogFragment.ColorPickerDialogListener {

    /**
     * Background picture behind the two photos. It can show a gallery photo, a preset resource or
     * a blurred copy of one collage photo, or be cleared so that the color set by
     * `onColorSelected` shows through.
     */
    private ImageView blurImage;
    private ImageView selectImage1;
    private ImageView selectImage2;
    private ImageView overlayImage;
    private ImageView backButton;
    /**
     * Request code for picking a background photo. `blurImageCallback` acts only on results that
     * carry this code. Because the field is static, every instance of the screen shares the value
     * 150.
     */
    private static int pickRequestCode = 150;
    /**
     * The gallery function and theme configs are built once in `onCreate`. `gallerySession` is
     * rebuilt from them and passed to `GalleryFinal.init` right before each gallery is opened.
     */
    FunctionConfig galleryConfig;
    ThemeConfig galleryThemeConfig;
    ImageLoader galleryImageLoader;
    CoreConfig gallerySession;
    SubsamplingScaleImageView mainImage1;
    SubsamplingScaleImageView mainImage2;
    /**
     * Source paths from the "Path" intent extra. `CopyImagesTask` copies entry i to
     * `tempImagePaths[i]`, and the number of entries decides how many photo slots start filled.
     */
    String[] pathsExtra;
    /**
     * Set to 1000 and 2000 in `onCreate`. `photoCallback` compares the returned request code with
     * these to decide whether the picked photo fills slot 0 or slot 1.
     */
    Integer requestCode1;
    Integer requestCode2;
    /**
     * `fullImageLayout` is the view that gets rendered when saving. `processLayout` is the
     * progress overlay shown while the photos are copied and loaded.
     */
    RelativeLayout fullImageLayout, backgroundLayout, processLayout;
    /**
     * Each tab index n has a selected card (`selectedLayoutN`) and an unselected card
     * (`unselectedLayoutN`). The click handlers show one card of the pair and hide the other to
     * mark the active tab.
     */
    LinearLayout selectedLayout1, selectedLayout2, selectedLayout3, selectedLayout4;
    LinearLayout unselectedLayout1, unselectedLayout2, unselectedLayout3, unselectedLayout4;
    FrameLayout textLayout, stickerLayout;
    CategoryItem frameCategoryItem, overlayCategoryItem, stickerCategoryItem;
    CollageOption frameOption, overlayOption, stickerOption;
    /**
     * Tapping `blurLayer` clears sticker focus. The two gear views spin on the progress overlay
     * until the last photo has loaded.
     */
    ImageView blurLayer, bigGearView, smallGearView;
    TextView selectedIdText;
    Toolbar toolbar;
    LinearLayout bannerAdLayout;
    ImageView stickerImageNoText, stickerImageWithText, backgroundImageNoText, backgroundImageWithText, overlayImageNoText, overlayImageWithText;
    /**
     * Each of these is loaded from the same jump animation resource in `onCreate`. The four tab
     * handlers reuse these shared instances rather than loading new ones.
     */
    Animation backgroundNoTextAnim, overlayNoTextAnim, stickerNoTextAnim, unselectedLayout4Anim, anim5, anim6;

    /**
     * Content layouts selected by the "Position" intent extra, which defaults to 0. For example,
     * Position 3 picks `two_collage_frame4`. Valid positions are 0 to 7, and `backgroundFlags`
     * must stay index-aligned with this array.
     */
    public Integer[] frameLayoutIds = {
            R.layout.two_collage_frame1,
            R.layout.two_collage_frame2,
            R.layout.two_collage_frame3,
            R.layout.two_collage_frame4,
            R.layout.two_collage_frame5,
            R.layout.two_collage_frame6,
            R.layout.two_collage_frame7,
            R.layout.two_collage_frame8,

    };

    /**
     * Holds the last color picked for the background. `hasCustomBackground` becomes true when a
     * color is picked and false when a gallery photo is used as the background.
     */
    int backgroundColor = 0;
    /**
     * Display height in pixels, read in `onCreate`. `dispatchTouchEvent` uses it to convert touch
     * coordinates into the sticker layer's coordinates.
     */
    int screenHeight;
    Boolean hasCustomBackground = false;
    /**
     * While `skipExitDialog` is false, a back press shows the save-or-exit dialog. When it is
     * true, a back press does nothing, because `onBackPressed` never calls super. `hasBackground`
     * picks which long-press menu a photo shows.
     */
    Boolean skipExitDialog = false, hasBackground;
    private TwoWayGridView categoryGrid, itemGrid;
    private AdView bannerAd;
    private InterstitialAd interstitialAd;
    /**
     * Each of the three tabs has a category list and an option list. Its load method rebuilds
     * both, and `onPause` and `onResume` clear them.
     */
    private ArrayList<CategoryItem> frameItems = new ArrayList<>();
    private ArrayList<CollageOption> frameSubItems = new ArrayList<>();

    private ArrayList<CategoryItem> overlayItems = new ArrayList<>();
    private ArrayList<CollageOption> overlaySubItems = new ArrayList<>();

    private ArrayList<CategoryItem> stickerItems = new ArrayList<>();
    private ArrayList<CollageOption> stickerSubItems = new ArrayList<>();

    /**
     * Working copies of the two collage photos in a hidden folder on external storage. Index 0 is
     * slot 1 and index 1 is slot 2. Gallery replacements and filter results overwrite these files,
     * and the photo views and the blur option read from them.
     */
    String tempImagePaths[] = {
            Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG1" + ".jpeg",
            Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG2" + ".jpeg"
    };

    /**
     * Parallel to `frameLayoutIds`. For example, Position 1 maps to false, so `backgroundLayout`
     * is hidden and the long-press menu leaves out the background option. Positions 3 to 7 map to
     * true.
     */
    Boolean backgroundFlags[] = {false, false, false, true, true, true, true, true};

    /**
     * Holds each `StickerView` added from the sticker grid or from the text editor result. The
     * delete listener removes a sticker from this list. `clearStickerFocus` and
     * `dispatchTouchEvent` walk it to move focus between stickers.
     */
    List<StickerView> stickerViews = new ArrayList<>();
    /**
     * Created in `onCreate`. Both gallery callbacks clear it, refill it with the latest result and
     * then read its first photo.
     */
    private List<PhotoInfo> selectedItems;
    /**
     * Handles a gallery pick that fills or replaces one collage photo. The picked file is decoded
     * and then re-encoded as a JPEG at quality 100 into the slot's temp file. Because of this, any
     * format `BitmapFactory` can read ends up as a JPEG at the path the views and other features
     * expect.
     */
    private GalleryFinal.OnHanlderResultCallback photoCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            // Shows the library's error text and leaves both photo slots unchanged.
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> photoList) {
            // Clearing before `addAll` makes `get(0)` the photo that was just picked and not one
            // left from an earlier pick.
            selectedItems.clear();
            selectedItems.addAll(photoList);
            String path = selectedItems.get(0).getPhotoPath();

            // The request code says which slot to fill: `requestCode1` fills slot 1 and
            // `requestCode2` fills slot 2. Results with any other code are ignored.
            if (requestCode == requestCode1) {
                if (photoList != null) {

                    Bitmap src = BitmapFactory.decodeFile(path);
                    FileOutputStream out = null;

                    // `mkdir` creates only the last folder, so the external storage root must
                    // already exist. The folder is created lazily here the first time a photo is
                    // picked.
                    String sdCardPath = Environment.getExternalStorageDirectory() + "/" +
                            ".pipcollagetemp";

                    File f = new File(sdCardPath);
                    if (!f.exists()) {
                        f.mkdir();
                    }

                    File sdCardFile = new File(sdCardPath + "/" + "IMG1" + ".jpeg");

                    // If the output file cannot be opened, a toast is shown and the method
                    // returns, so the slot keeps its current image.
                    try {
                        out = new FileOutputStream(sdCardFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Could not copy the photo", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    src.compress(Bitmap.CompressFormat.JPEG, 100, out);

                    // A failure to close is only logged, and the view still reloads from the temp
                    // path.
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Swaps the placeholder for the photo view. `recycle` resets the view's
                    // previous image state before the rewritten file is loaded from the unchanged
                    // path.
                    selectImage1.setVisibility(View.GONE);
                    mainImage1.setVisibility(View.VISIBLE);
                    mainImage1.recycle();
                    mainImage1.setImage(ImageSource.uri(tempImagePaths[0]));
                }
            } else if (requestCode == requestCode2) {

                // Same steps as slot 1, but the result is written to `IMG2` and shown in the
                // second photo view.
                Bitmap src = BitmapFactory.decodeFile(path);

                FileOutputStream out = null;

                String sdCardPath = Environment.getExternalStorageDirectory() + "/" +
                        ".pipcollagetemp";

                File f = new File(sdCardPath);
                if (!f.exists()) {
                    f.mkdir();
                }

                File sdCardFile = new File(sdCardPath + "/" + "IMG2" + ".jpeg");

                try {
                    out = new FileOutputStream(sdCardFile);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Could not copy the photo", Toast.LENGTH_SHORT).show();
                    return;
                }

                src.compress(Bitmap.CompressFormat.JPEG, 100, out);

                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                selectImage2.setVisibility(View.GONE);
                mainImage2.setVisibility(View.VISIBLE);
                mainImage2.recycle();
                mainImage2.setImage(ImageSource.uri(tempImagePaths[1]));
            }
        }
    };

    /**
     * Handles a gallery pick for the background (request code `pickRequestCode`). The photo is
     * loaded straight from its own path into `blurImage` without copying or blurring.
     */
    private GalleryFinal.OnHanlderResultCallback blurImageCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> photoList) {
            selectedItems.clear();
            selectedItems.addAll(photoList);
            String path = selectedItems.get(0).getPhotoPath();

            if (requestCode == pickRequestCode && photoList != null) {


                // `MemoryPolicy.NO_CACHE` makes Picasso skip its memory cache, so the file is read
                // from disk on each load.
                Picasso.with(getApplicationContext())
                        .load(new File(path))
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(blurImage);
                // Marks the background as an image rather than a solid color.
                hasCustomBackground = false;
            }
        }
    };

    /**
     * Turns slot `imageIndex` (0 or 1) clockwise by a quarter turn. The orientation is kept within
     * 0 to 359 by the modulo: for example, 0 becomes 90, and 270 becomes (270 + 90) % 360 = 0.
     */
    private void rotateImage(int imageIndex) {
        SubsamplingScaleImageView[] imageViews = {mainImage1, mainImage2};
        int orientation = (imageViews[imageIndex].getOrientation() + 90) % 360;
        imageViews[imageIndex].setOrientation(orientation);
    }

    /**
     * Attaches the back button and the eight tab cards. `bindViews` must run first, because every
     * listener here is set on a field that it assigns.
     */
    private void setupClickListeners() {
        // Leaves the option grid and returns to the category grid of whichever tab is selected.
        // Calling that tab's load method also rebinds both grids' click handlers. If no selected
        // card is visible, the click does nothing.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedLayout1.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    loadFrameCategories();
                } else if (selectedLayout2.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    loadOverlayCategories();
                } else if (selectedLayout3.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    loadStickerCategories();
                }
            }
        });

        // Tapping an already selected tab collapses it: the unselected cards come back and both
        // grids and the back button are hidden.
        selectedLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                backgroundImageNoText.startAnimation(backgroundNoTextAnim);

                selectedLayout1.setVisibility(View.GONE);
                unselectedLayout1.setVisibility(View.VISIBLE);
                unselectedLayout2.setVisibility(View.VISIBLE);
                unselectedLayout3.setVisibility(View.VISIBLE);
                unselectedLayout4.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);

            }
        });
        // Collapses the overlay tab in the same way as the background tab above.
        selectedLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                overlayImageNoText.startAnimation(overlayNoTextAnim);
                selectedLayout2.setVisibility(View.GONE);
                unselectedLayout2.setVisibility(View.VISIBLE);
                unselectedLayout2.setVisibility(View.VISIBLE);
                unselectedLayout3.setVisibility(View.VISIBLE);
                unselectedLayout4.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);
            }
        });
        // Collapses the sticker tab in the same way.
        selectedLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stickerImageNoText.startAnimation(stickerNoTextAnim);
                selectedLayout3.setVisibility(View.GONE);
                unselectedLayout3.setVisibility(View.VISIBLE);
                unselectedLayout2.setVisibility(View.VISIBLE);
                unselectedLayout3.setVisibility(View.VISIBLE);
                unselectedLayout4.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);

            }
        });

        // Opens the background tab. The jump animation replays on the icons of any tab that was
        // selected, this tab becomes the selected one, and the category grid is filled with
        // background categories. The other tabs are reset to unselected and sticker focus is
        // cleared.
        unselectedLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedLayout2.getVisibility() == View.VISIBLE) {
                    overlayImageNoText.startAnimation(overlayNoTextAnim);
                }
                if (selectedLayout3.getVisibility() == View.VISIBLE) {
                    stickerImageNoText.startAnimation(stickerNoTextAnim);
                }
                backgroundImageWithText.startAnimation(backgroundNoTextAnim);
                unselectedLayout1.setVisibility(View.GONE);
                selectedLayout1.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                loadFrameCategories();
                unselectedLayout2.setVisibility(View.VISIBLE);
                unselectedLayout3.setVisibility(View.VISIBLE);
                unselectedLayout4.setVisibility(View.VISIBLE);
                selectedLayout2.setVisibility(View.GONE);
                selectedLayout3.setVisibility(View.GONE);
                selectedLayout4.setVisibility(View.GONE);
                clearStickerFocus();
            }
        });

        // Opens the overlay tab with the same steps, loading overlay categories into the shared
        // grids.
        unselectedLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayImageNoText.startAnimation(overlayNoTextAnim);
                if (selectedLayout1.getVisibility() == View.VISIBLE) {
                    backgroundImageNoText.startAnimation(backgroundNoTextAnim);
                }
                if (selectedLayout3.getVisibility() == View.VISIBLE) {
                    stickerImageNoText.startAnimation(stickerNoTextAnim);
                }
                overlayImageWithText.startAnimation(overlayNoTextAnim);

                unselectedLayout2.setVisibility(View.GONE);
                selectedLayout2.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                loadOverlayCategories();
                unselectedLayout1.setVisibility(View.VISIBLE);
                unselectedLayout3.setVisibility(View.VISIBLE);
                unselectedLayout4.setVisibility(View.VISIBLE);
                selectedLayout1.setVisibility(View.GONE);
                selectedLayout3.setVisibility(View.GONE);
                selectedLayout4.setVisibility(View.GONE);
                clearStickerFocus();
            }
        });


        // Opens the sticker tab with the same steps, loading sticker categories into the shared
        // grids.
        unselectedLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerImageWithText.startAnimation(stickerNoTextAnim);
                if (selectedLayout1.getVisibility() == View.VISIBLE) {
                    backgroundImageNoText.startAnimation(backgroundNoTextAnim);
                }
                if (selectedLayout2.getVisibility() == View.VISIBLE) {
                    overlayImageNoText.startAnimation(overlayNoTextAnim);
                }
                unselectedLayout3.setVisibility(View.GONE);
                selectedLayout3.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                loadStickerCategories();
                unselectedLayout2.setVisibility(View.VISIBLE);
                unselectedLayout1.setVisibility(View.VISIBLE);
                unselectedLayout4.setVisibility(View.VISIBLE);
                selectedLayout2.setVisibility(View.GONE);
                selectedLayout1.setVisibility(View.GONE);
                selectedLayout4.setVisibility(View.GONE);
                clearStickerFocus();
            }
        });

        // The text tab waits for its jump animation to finish, then resets the tabs and opens the
        // text editor. `unselectedLayout4Anim` is a shared instance, so each click replaces its
        // listener.
        unselectedLayout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unselectedLayout4.startAnimation(unselectedLayout4Anim);
                unselectedLayout4Anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // If both grids are showing, falls back to the category grid so the bar is
                        // in its list state when the editor returns.
                        if ((itemGrid.getVisibility() == View.VISIBLE) && (categoryGrid.getVisibility() == View.VISIBLE)) {
                            itemGrid.setVisibility(View.GONE);
                            backButton.setVisibility(View.GONE);
                            categoryGrid.setVisibility(View.VISIBLE);
                        }
                        unselectedLayout2.setVisibility(View.VISIBLE);
                        unselectedLayout3.setVisibility(View.VISIBLE);
                        unselectedLayout1.setVisibility(View.VISIBLE);
                        selectedLayout2.setVisibility(View.GONE);
                        selectedLayout3.setVisibility(View.GONE);
                        selectedLayout1.setVisibility(View.GONE);
                        // The editor's result comes back to `onActivityResult` with request code 1
                        // and is added as a sticker.
                        openTextEditor();
                        clearStickerFocus();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });
    }

    /**
     * Called from `onImageLoaded` of the last photo to load, so the interstitial starts loading
     * only after the collage is on screen.
     */
    private void loadInterstitialAd() {
        interstitialAd.loadAd();

    }

    /**
     * Must run after `setContentView`, because it looks up IDs in the layout chosen from
     * "Position". If the chosen layout lacks one of these IDs, that field is null and the first
     * use of it throws.
     */
    private void bindViews() {
        mainImage1 = (SubsamplingScaleImageView) findViewById(R.id.img_main1);
        mainImage2 = (SubsamplingScaleImageView) findViewById(R.id.img_main2);
        blurImage = (ImageView) findViewById(R.id.img_blur);
        selectImage1 = (ImageView) findViewById(R.id.img_main_select1);
        selectImage2 = (ImageView) findViewById(R.id.img_main_select2);
        overlayImage = (ImageView) findViewById(R.id.Overlay);
        categoryGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTCatagory);
        itemGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTItem);
        backButton = (ImageView) findViewById(R.id.back);
        fullImageLayout = (RelativeLayout) findViewById(R.id.rlout_full_img);

        selectedLayout1 = (LinearLayout) findViewById(R.id.card_view_select1);
        selectedLayout2 = (LinearLayout) findViewById(R.id.card_view_select2);
        selectedLayout3 = (LinearLayout) findViewById(R.id.card_view_select3);
        selectedLayout4 = (LinearLayout) findViewById(R.id.card_view_select4);

        unselectedLayout1 = (LinearLayout) findViewById(R.id.card_view_unselect1);
        unselectedLayout2 = (LinearLayout) findViewById(R.id.card_view_unselect2);
        unselectedLayout3 = (LinearLayout) findViewById(R.id.card_view_unselect3);
        unselectedLayout4 = (LinearLayout) findViewById(R.id.card_view_unselect4);
        backgroundLayout = (RelativeLayout) findViewById(R.id.rlout_background);
        blurLayer = (ImageView) findViewById(R.id.BackgroundBlurLayer);
        textLayout = (FrameLayout) findViewById(R.id.TextLayout);
        stickerLayout = (FrameLayout) findViewById(R.id.StickerLayout);
        processLayout = (RelativeLayout) findViewById(R.id.processLout);
        bigGearView = (ImageView) findViewById(R.id.bigGear);
        smallGearView = (ImageView) findViewById(R.id.smallGear);
        bannerAdLayout = (LinearLayout) findViewById(R.id.BannerAd);
        stickerImageNoText = (ImageView) findViewById(R.id.ImageWithoutTextSticker);
        stickerImageWithText = (ImageView) findViewById(R.id.ImageWithTextSticker);
        backgroundImageNoText = (ImageView) findViewById(R.id.ImageWithoutTextBackground);
        backgroundImageWithText = (ImageView) findViewById(R.id.ImageWithTextBackground);
        overlayImageNoText = (ImageView) findViewById(R.id.ImageWithoutTextOverlay);
        overlayImageWithText = (ImageView) findViewById(R.id.ImageWithTextOverlay);
    }

    /**
     * Saves from the toolbar's save item. Sticker focus is cleared first so that no sticker is in
     * its focused state when the layout is drawn.
     */
    private void saveCollage() {
        clearStickerFocus();

        try {
            // Draws `fullImageLayout` at its current on-screen size. The file name follows the
            // pattern yyyy-MM-dd_HH-mm-ss, so two saves in the same second write to the same path.
            Bitmap bitmap = captureView(fullImageLayout);
            Date dateobj = new Date();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");

            // The target is the PIPCollage folder on external storage; this method does not create
            // it. Any failure to open or write the file is caught below and only logged, and the
            // activity stays open.
            String saveLocation = Environment.getExternalStorageDirectory() + "/PIPCollage/" + df.format(dateobj) + ".jpeg";
            FileOutputStream out = new FileOutputStream(saveLocation);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

            out.close();
            File sdCardFile = new File(saveLocation);

            // The media scan broadcast lets gallery apps find the new file without waiting for a
            // full rescan.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(sdCardFile);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);

            Toast.makeText(getApplicationContext(), "Image Saved in " + sdCardFile.getAbsolutePath(), Toast.LENGTH_LONG).show();


            // Passes the saved path to the share screen under "ImagePath" and closes this editor.
            Intent shareIntent = new Intent(getApplicationContext(), ShareActivitySingle.class);
            shareIntent.putExtra("ImagePath", saveLocation);
            startActivity(shareIntent);

            finish();
            if (AdHolder.interstitialAd.isLoaded() && AdHolder.interstitialAd != null) {
                AdHolder.interstitialAd.show();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the shared category grid with background categories, one per icon in
     * `backgroundCategoryIcons`, using the index as the id. It then rebinds the click handlers of
     * both grids, so their later clicks act on backgrounds until another tab reloads them.
     */
    private void loadFrameCategories() {
        frameItems.clear();
        frameSubItems.clear();

        for (int i = 0; i < CollageAssets.backgroundCategoryIcons.length; i++) {
            frameCategoryItem = new CategoryItem();
            frameCategoryItem.setIcon(CollageAssets.backgroundCategoryIcons[i]);
            frameCategoryItem.setAvailable(true);
            frameCategoryItem.setId("" + i);
            frameItems.add(frameCategoryItem);
        }

        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), frameItems));
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View v, int position, long id) {
                selectedIdText = (TextView) v.findViewById(R.id.IDText);
                frameSubItems.clear();

                // Category positions are fixed: 0 opens the gallery for a background photo, 1
                // opens the color picker, and 2 and 3 list the two preset groups. Clicks on any
                // other position do nothing.
                if (position == 0) {

                    // `GalleryFinal.init` sets global library state, so the session is rebuilt and
                    // re-registered right before each gallery is opened.
                    gallerySession = new CoreConfig.Builder(getApplicationContext(), galleryImageLoader, galleryThemeConfig)
                            .setFunctionConfig(galleryConfig)
                            .setOnScrollListener(new GalleryFeatureConfig(false, true))
                            .build();
                    GalleryFinal.init(gallerySession);
                    GalleryFinal.openGallerySingle(pickRequestCode, galleryConfig, blurImageCallback);

                } else if (position == 1) {
                    // Dialog id 0 with black as the starting color. The chosen color arrives in
                    // `onColorSelected`.
                    ColorPickerDialogFragment dialog = ColorPickerDialogFragment.newInstance(0, null, null, Color.BLACK, true);
                    dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_AppCompat_Light_Dialog);
                    dialog.show(getFragmentManager(), "d");
                } else if (position == 2) {

                    // Builds the option list from two parallel arrays. `backgroundThumbnails1[i]`
                    // is what the grid shows, and `backgroundResources1[i]` is what gets applied,
                    // so both arrays must have the same length.
                    for (int i = 0; i < CollageAssets.backgroundThumbnails1.length; i++) {
                        frameOption = new CollageOption();
                        frameOption.setType("0");
                        frameOption.setAvailable(true);
                        frameOption.setThumbnail(CollageAssets.backgroundThumbnails1[i]);
                        frameOption.setResource(CollageAssets.backgroundResources1[i]);
                        frameSubItems.add(frameOption);
                    }

                    // Swaps the category grid for the option grid and shows the back button to
                    // return.
                    categoryGrid.setVisibility(View.GONE);
                    itemGrid.setAdapter(new OptionAdapter(getApplicationContext(), frameSubItems));
                    itemGrid.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                } else if (position == 3) {
                    // Second preset group. Here the adapter and grid are set inside the loop, so
                    // they are rebuilt once per element; the final result matches the single call
                    // above.
                    for (int i = 0; i < CollageAssets.backgroundThumbnails2.length; i++) {
                        frameOption = new CollageOption();
                        frameOption.setType("1");
                        frameOption.setAvailable(true);
                        frameOption.setThumbnail(CollageAssets.backgroundThumbnails2[i]);
                        frameOption.setResource(CollageAssets.backgroundResources2[i]);
                        frameSubItems.add(frameOption);

                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new OptionAdapter(getApplicationContext(), frameSubItems));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Applies the clicked preset to the background. The position indexes `frameSubItems`,
        // which must still hold the list that built the adapter. Any solid color set earlier stays
        // as the view's background, behind the new image.
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View v, int position, long id) {
                if (frameSubItems.get(position).isAvailable()) {
                    blurImage.setImageDrawable(null);
                    blurImage.setImageResource(frameSubItems.get(position).getResource());
                }
            }
        });
    }

    /**
     * Same pattern as `loadFrameCategories` for overlays. Category 0 replaces the overlay with the
     * `none` drawable, and categories 1 and 2 list the two overlay groups.
     */
    private void loadOverlayCategories() {
        overlayItems.clear();
        overlaySubItems.clear();

        for (int i = 0; i < CollageAssets.overlayCategoryIcons.length; i++) {
            overlayCategoryItem = new CategoryItem();
            overlayCategoryItem.setIcon(CollageAssets.overlayCategoryIcons[i]);
            overlayCategoryItem.setAvailable(true);
            overlayCategoryItem.setId("" + i);
            overlayItems.add(overlayCategoryItem);
        }

        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), overlayItems));
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View v, int position, long id) {
                selectedIdText = (TextView) v.findViewById(R.id.IDText);
                overlaySubItems.clear();

                // Choosing category 0 changes the overlay at once and does not open the option
                // grid.
                if (position == 0) {
                    overlayImage.setImageResource(R.drawable.none);
                } else if (position == 1) {
                    for (int i = 0; i < CollageAssets.overlayThumbnails1.length; i++) {
                        overlayOption = new CollageOption();
                        overlayOption.setType("0");
                        overlayOption.setAvailable(true);
                        overlayOption.setThumbnail(CollageAssets.overlayThumbnails1[i]);
                        overlayOption.setResource(CollageAssets.overlayResources1[i]);
                        overlaySubItems.add(overlayOption);

                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new OptionAdapter(getApplicationContext(), overlaySubItems));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                } else if (position == 2) {
                    for (int i = 0; i < CollageAssets.overlayThumbnails2.length; i++) {
                        overlayOption = new CollageOption();
                        overlayOption.setType("1");
                        overlayOption.setAvailable(true);
                        overlayOption.setAvailable(true);
                        overlayOption.setThumbnail(CollageAssets.overlayThumbnails2[i]);
                        overlayOption.setResource(CollageAssets.overlayResources2[i]);
                        overlaySubItems.add(overlayOption);

                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new OptionAdapter(getApplicationContext(), overlaySubItems));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Applies the clicked overlay resource to `overlayImage`, which sits above the photos in
        // the layout.
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View v, int position, long id) {
                if (overlaySubItems.get(position).isAvailable()) {
                    overlayImage.setImageResource(overlaySubItems.get(position).getResource());
                }
            }
        });
    }

    /**
     * Same pattern for stickers, with two categories at positions 0 and 1. An option click adds a
     * new sticker instead of replacing one, so picking the same item twice adds two stickers.
     */
    private void loadStickerCategories() {
        stickerItems.clear();
        stickerSubItems.clear();
        for (int i = 0; i < CollageAssets.stickerCategoryIcons.length; i++) {
            stickerCategoryItem = new CategoryItem();
            stickerCategoryItem.setIcon(CollageAssets.stickerCategoryIcons[i]);
            stickerCategoryItem.setAvailable(true);
            stickerCategoryItem.setId("" + i);
            stickerItems.add(stickerCategoryItem);
        }

        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), stickerItems));
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View v, int position, long id) {
                selectedIdText = (TextView) v.findViewById(R.id.IDText);
                stickerSubItems.clear();

                if (position == 0) {
                    for (int i = 0; i < CollageAssets.stickerThumbnails1.length; i++) {
                        stickerOption = new CollageOption();
                        stickerOption.setType("0");
                        stickerOption.setAvailable(true);
                        stickerOption.setThumbnail(CollageAssets.stickerThumbnails1[i]);
                        stickerOption.setResource(CollageAssets.stickerResources1[i]);
                        stickerSubItems.add(stickerOption);

                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new OptionAdapter(getApplicationContext(), stickerSubItems));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                        Log.e("1", "1");
                    }
                } else if (position == 1) {
                    for (int i = 0; i < CollageAssets.stickerThumbnails2.length; i++) {
                        stickerOption = new CollageOption();
                        stickerOption.setType("1");
                        stickerOption.setAvailable(true);
                        stickerOption.setThumbnail(CollageAssets.stickerThumbnails2[i]);
                        stickerOption.setResource(CollageAssets.stickerResources2[i]);
                        stickerSubItems.add(stickerOption);

                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new OptionAdapter(getApplicationContext(), stickerSubItems));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                        Log.e("2", "2");
                    }
                }
            }
        });

        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View v, int position, long id) {
                // Focus moves to the new sticker, so earlier ones are unfocused first.
                clearStickerFocus();
                StickerView stickerView = new StickerView(getApplicationContext());

                // The sticker view is sized to fill the sticker layer. The sticker bitmap is drawn
                // and moved inside that area.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.StickerLayout);
                lp.addRule(RelativeLayout.ALIGN_TOP, R.id.StickerLayout);

                stickerLayout.addView(stickerView, lp);
                // Decodes the sticker drawable at the resource's full decoded size on each click.
                stickerView.setWaterMark(BitmapFactory.decodeResource(getResources(), stickerSubItems.get(position).getResource()));

                // Registering the sticker lets touches focus it. The delete listener removes it
                // from the list when the sticker is deleted.
                stickerViews.add(stickerView);

                stickerView.setOnStickerDeleteListener(new StickerView.StickerDeleteListener() {
                    @Override
                    public void onDelete(StickerView view) {
                        if (stickerViews.contains(view)) {
                            stickerViews.remove(view);
                        }
                    }
                });
            }
        });
    }

    /**
     * Sets every registered sticker to not focusable. This runs before saving, before tab changes
     * and before a new sticker is added.
     */
    private void clearStickerFocus() {
        for (StickerView stickerView : stickerViews) {
            stickerView.setFocusable(false);
        }
    }

    /**
     * Allocates an ARGB_8888 bitmap at 4 bytes per pixel, so a 1080×1080 view needs 1080 × 1080 ×
     * 4 = 4,665,600 bytes. The view must already be laid out, because `createBitmap` rejects a
     * width or height of 0. The `BitmapDrawable` wrapper returns the same bitmap that was drawn
     * into.
     */
    public Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        view.draw(canvas);

        BitmapDrawable bmpDrawable = new BitmapDrawable(getResources(), bitmap);
        return bmpDrawable.getBitmap();
    }

    /**
     * Request code 1 routes the editor's returned bitmap to the sticker branch of
     * `onActivityResult`.
     */
    public void openTextEditor() {
        startActivityForResult(new Intent(getApplicationContext(), TextFormatActivity.class), 1);
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    /**
     * Nothing to restore when the color dialog closes without a color.
     */
    @Override
    public void onDialogDismissed(int dialogId) {
    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        // Clearing the drawable lets the new background color show through the image view.
        blurImage.setImageDrawable(null);
        blurImage.setBackgroundColor(color);
        backgroundColor = color;
        hasCustomBackground = true;
    }

    /**
     * Long-press menu for layouts that have a background area. Item indices map to the switch
     * cases: 0 Edit, 1 Change, 2 blur this photo as the background, 3 Delete, 4 Rotate. Inserting
     * or reordering entries requires changing the switch to match.
     */
    public void showPhotoOptionsWithBackground(final int photoIndex) {
        List<String> photoOptions = new ArrayList<String>();
        photoOptions.add("Edit");
        photoOptions.add("Change");
        photoOptions.add("Set as dslerrrrr background");
        photoOptions.add("Delete");
        photoOptions.add("Rotate");

        final CharSequence[] items = photoOptions.toArray(new String[photoOptions.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose Option");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0: {
                        // Request codes 10 and 11 tell `onActivityResult` which temp file and
                        // which view receive the filtered image. The filter screen gets the slot's
                        // temp path under "image".
                        if (photoIndex == 0) {
                            Intent filterIntent = new Intent(getApplicationContext(), FilterActivity.class);
                            filterIntent.putExtra("image", tempImagePaths[0]);
                            startActivityForResult(filterIntent, 10);
                        } else {
                            Intent filterIntent = new Intent(getApplicationContext(), FilterActivity.class);
                            filterIntent.putExtra("image", tempImagePaths[1]);
                            startActivityForResult(filterIntent, 11);
                        }
                        break;
                    }
                    case 1:
                        if (photoIndex == 0) {
                            // Reuses `photoCallback` with the slot's request code, so the picked
                            // photo overwrites that slot's temp file.
                            gallerySession = new CoreConfig.Builder(getApplicationContext(), galleryImageLoader, galleryThemeConfig)
                                    .setFunctionConfig(galleryConfig)
                                    .setOnScrollListener(new GalleryFeatureConfig(false, true))
                                    .build();
                            GalleryFinal.init(gallerySession);
                            GalleryFinal.openGallerySingle(requestCode1, galleryConfig, photoCallback);

                        } else {
                            gallerySession = new CoreConfig.Builder(getApplicationContext(), galleryImageLoader, galleryThemeConfig)
                                    .setFunctionConfig(galleryConfig)
                                    .setOnScrollListener(new GalleryFeatureConfig(false, true))
                                    .build();
                            GalleryFinal.init(gallerySession);
                            GalleryFinal.openGallerySingle(requestCode2, galleryConfig, photoCallback);
                        }
                        break;
                    case 2:
                        // Blurs the slot's temp file with radius 5 and sampling 5. `NO_CACHE`
                        // makes sure a temp file rewritten at the same path is read again instead
                        // of being served from memory.
                        blurImage.setImageDrawable(null);
                        Picasso.with(getApplicationContext())
                                .load(new File(tempImagePaths[photoIndex]))
                                .transform(new BlurTransformation(getApplicationContext(), 5, 5))
                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                .into(blurImage);
                        break;
                    // Delete only hides the photo view and brings back its placeholder; the temp
                    // file remains on disk.
                    case 3:
                        if (photoIndex == 0) {
                            mainImage1.setVisibility(View.GONE);
                            selectImage1.setVisibility(View.VISIBLE);
                        } else {
                            mainImage2.setVisibility(View.GONE);
                            selectImage2.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 4:
                        rotateImage(photoIndex);
                        break;
                }
            }
        });

        builder.create().show();
    }

    /**
     * Menu for layouts without a background area. There is no blur entry, so Delete is item 2 and
     * Rotate is item 3, one lower than in `showPhotoOptionsWithBackground`.
     */
    public void showPhotoOptions(final int photoIndex) {
        List<String> photoOptions = new ArrayList<String>();
        photoOptions.add("Edit");
        photoOptions.add("Change");
        photoOptions.add("Delete");
        photoOptions.add("Rotate");

        final CharSequence[] items = photoOptions.toArray(new String[photoOptions.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose Option");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0: {
                        // Uses the same request codes 10 and 11 as the other menu, so both menus
                        // share one result path.
                        if (photoIndex == 0) {
                            Intent filterIntent = new Intent(getApplicationContext(), FilterActivity.class);
                            filterIntent.putExtra("image", tempImagePaths[0]);
                            startActivityForResult(filterIntent, 10);
                        } else {
                            Intent filterIntent = new Intent(getApplicationContext(), FilterActivity.class);
                            filterIntent.putExtra("image", tempImagePaths[1]);
                            startActivityForResult(filterIntent, 11);
                        }
                        break;
                    }
                    case 1:
                        // Opens the gallery with the slot's request code, the same as tapping that
                        // slot's placeholder.
                        if (photoIndex == 0) {

                            gallerySession = new CoreConfig.Builder(getApplicationContext(), galleryImageLoader, galleryThemeConfig)
                                    .setFunctionConfig(galleryConfig)
                                    .setOnScrollListener(new GalleryFeatureConfig(false, true))
                                    .build();

                            GalleryFinal.init(gallerySession);
                            GalleryFinal.openGallerySingle(requestCode1, galleryConfig, photoCallback);

                        } else {

                            gallerySession = new CoreConfig.Builder(getApplicationContext(), galleryImageLoader, galleryThemeConfig)
                                    .setFunctionConfig(galleryConfig)
                                    .setOnScrollListener(new GalleryFeatureConfig(false, true))
                                    .build();

                            GalleryFinal.init(gallerySession);
                            GalleryFinal.openGallerySingle(requestCode2, galleryConfig, photoCallback);
                        }
                        break;
                    case 2:
                        if (photoIndex == 0) {
                            mainImage1.setVisibility(View.GONE);
                            selectImage1.setVisibility(View.VISIBLE);
                        } else {
                            mainImage2.setVisibility(View.GONE);
                            selectImage2.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 3:
                        rotateImage(photoIndex);
                        break;
                }
            }
        });

        builder.create().show();
    }

    /**
     * On each finger-down, checks the stickers before normal dispatch and then always passes the
     * event on to super, so children still get the touch. Example: with `screenHeight` 1920 and a
     * sticker layer 1080 tall, the offset is 960 − 540 = 420, so a touch at y 600 is tested at
     * 180. When several stickers contain the point, the last one in `stickerViews` ends up focused
     * and on top.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            // Shift the touch point into the vertically centred sticker layout
            int fragX = x;
            int fragY = y - (screenHeight / 2 - stickerLayout.getHeight() / 2);
            for (StickerView stickerView : stickerViews) {
                if (stickerView.getContentRect().contains(fragX, fragY)) {
                    clearStickerFocus();
                    stickerView.setFocusable(true);
                    stickerView.bringToFront();
                }
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, so a cancelled editor or filter leaves the collage
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == 1) {
                if (resultCode == Activity.RESULT_OK) {
                    clearStickerFocus();
                    // The text editor returns its rendered text as encoded image bytes under
                    // "Bitmap". If they cannot be decoded, no sticker is added, but the tab bar is
                    // still reset below.
                    byte[] b = data.getByteArrayExtra("Bitmap");
                    Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);

                    if (bitmap != null) {
                        StickerView stickerView = new StickerView(getApplicationContext());

                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.StickerLayout);
                        lp.addRule(RelativeLayout.ALIGN_TOP, R.id.StickerLayout);

                        stickerLayout.addView(stickerView, lp);
                        stickerView.setWaterMark(bitmap);

                        stickerViews.add(stickerView);

                        stickerView.setOnStickerDeleteListener(new StickerView.StickerDeleteListener() {
                            @Override
                            public void onDelete(StickerView view) {
                                if (stickerViews.contains(view)) {
                                    stickerViews.remove(view);
                                }
                            }
                        });
                    }

                    // Returns the bottom bar to its collapsed state with all four tabs unselected
                    // and the grids hidden.
                    unselectedLayout1.setVisibility(View.VISIBLE);
                    unselectedLayout2.setVisibility(View.VISIBLE);
                    unselectedLayout3.setVisibility(View.VISIBLE);
                    unselectedLayout4.setVisibility(View.VISIBLE);
                    frameSubItems.clear();
                    frameItems.clear();
                    overlaySubItems.clear();
                    overlayItems.clear();
                    stickerSubItems.clear();
                    stickerItems.clear();
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.GONE);
                }
            } else if (requestCode == 10) {
                if (resultCode == Activity.RESULT_OK) {
                    // The filter result is a URI string under "ImageUri". `getPath` turns it into
                    // the file path that is copied over slot 0's temp file.
                    Uri resultUri = Uri.parse(data.getStringExtra("ImageUri"));
                    String path = resultUri.getPath();

                    File src = new File(path);
                    String dstPath = tempImagePaths[0];
                    File dst = new File(dstPath);

                    try {
                        FileUtils.copy(src, dst);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // If the copy fails, a toast is shown, and the view reloads the unchanged
                        // temp file.
                        Toast.makeText(getApplicationContext(), "Could not keep the edit", Toast.LENGTH_SHORT).show();
                    }

                    mainImage1.setImage(ImageSource.uri(tempImagePaths[0]));
                }
            } else if (requestCode == 11) {
                if (resultCode == Activity.RESULT_OK) {
                    // Same as request 10, but for slot 1 and its temp file.
                    Uri resultUri = Uri.parse(data.getStringExtra("ImageUri"));
                    String path = resultUri.getPath();

                    File src = new File(path);
                    String dstPath = tempImagePaths[1];
                    File dst = new File(dstPath);

                    try {
                        FileUtils.copy(src, dst);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Could not keep the edit", Toast.LENGTH_SHORT).show();
                    }

                    mainImage2.setImage(ImageSource.uri(tempImagePaths[1]));
                }
            }
        }
    }

    /**
     * Because super is never called, the activity closes only through this dialog's buttons. Save
     * repeats the steps of `saveCollage` but keeps the dialog open: on success it becomes a
     * success dialog offering Share or Not now. Exit closes the screen without saving.
     */
    @Override
    public void onBackPressed() {
        if (!skipExitDialog) {
            new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Are you sure?")
                    .setContentText("Won't be able to recover this file!")
                    .setConfirmText("Save")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(final SweetAlertDialog sDialog) {
                            // Sticker focus is cleared before drawing so that the saved image
                            // shows no sticker in its focused state.
                            try {
                                clearStickerFocus();
                                Bitmap bitmap = captureView(fullImageLayout);
                                Date dateobj = new Date();
                                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");

                                final String saveLocation = Environment.getExternalStorageDirectory() + "/PIPCollage/" + df.format(dateobj) + ".jpeg";
                                FileOutputStream out = null;

                                try {
                                    out = new FileOutputStream(saveLocation);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                    Toast.makeText(getApplicationContext(), "Could not save the image", Toast.LENGTH_SHORT).show();
                                    // Returning here leaves the dialog open in its warning state,
                                    // so the user can try again or choose Exit.
                                    return;
                                }
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

                                try {
                                    out.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                File sdCardFile = new File(saveLocation);

                                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                Uri contentUri = Uri.fromFile(sdCardFile);
                                mediaScanIntent.setData(contentUri);
                                sendBroadcast(mediaScanIntent);

                                Toast.makeText(getApplicationContext(), "Image Saved in " + sdCardFile.getAbsolutePath(), Toast.LENGTH_LONG).show();

                                // The same dialog switches to a success message, and its buttons
                                // are rebound to share or close.
                                sDialog.setTitleText("Image Saved");
                                sDialog.setContentText("Share Image?");
                                sDialog.setConfirmText("Share");
                                sDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        // Cancels the dialog before starting the share screen and
                                        // closing this one.
                                        sDialog.cancel();
                                        Intent shareIntent = new Intent(getApplicationContext(), ShareActivitySingle.class);
                                        shareIntent.putExtra("ImagePath", saveLocation);
                                        startActivity(shareIntent);
                                        finish();
                                        if (interstitialAd.isAdLoaded()) {
                                            interstitialAd.show();
                                        }
                                    }
                                });

                                sDialog.setCancelText("Not now");
                                sDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        finish();
                                        if (interstitialAd.isAdLoaded()) {
                                            interstitialAd.show();
                                        }
                                    }
                                });

                                sDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setCancelText("Exit")
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            // Exit closes without saving, and the interstitial is shown if it has
                            // loaded.
                            finish();
                            if (interstitialAd.isAdLoaded()) {
                                interstitialAd.show();
                            }
                        }
                    })
                    .show();
        }
    }

    /**
     * Sets up the screen from the intent extras "Position" (which layout) and "Path" (which
     * photos), then starts copying the photos in the background.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The window feature and flags are set before `super.onCreate` and `setContentView`,
        // because a window feature has to be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(frameLayoutIds[getIntent().getIntExtra("Position", 0)]);
        hasBackground = backgroundFlags[getIntent().getIntExtra("Position", 0)];
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(Color.WHITE);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Photo Collage");
        // The shared interstitial from `AdManager` is shown as soon as it finishes loading.
        AdManager.loadInterstitialAd(getApplicationContext());
        AdManager.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                AdManager.interstitialAd.show();
            }
        });

        // Views are bound before listeners are attached and before any field below uses them.
        bindViews();
        setupClickListeners();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The full display height is read once here for the touch conversion in
        // `dispatchTouchEvent`.
        screenHeight = metrics.heightPixels;

        blurLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearStickerFocus();
            }
        });

        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
        // The banner is attached now but loads only when the last photo has loaded, through
        // `onImageLoaded`.
        interstitialAd = new InterstitialAd(getApplicationContext(), getResources().getString(R.string.ad_interstial));
        bannerAd = new AdView(getApplicationContext(), getResources().getString(R.string.ad_banner), AdSize.BANNER_HEIGHT_50);

        bannerAdLayout.addView(bannerAd);

        // Must be set before `CopyImagesTask` runs, because its background loop reads it.
        pathsExtra = getIntent().getStringArrayExtra("Path");
        blurLayer.setImageResource(CollageAssets.defaultBackground);

        // Layouts flagged false in `backgroundFlags` hide the background panel entirely.
        if (!backgroundFlags[getIntent().getIntExtra("Position", 0)]) {
            backgroundLayout.setVisibility(View.GONE);
        }

        // The gallery callbacks use this list, so it has to exist before any gallery can be
        // opened.
        selectedItems = new ArrayList<PhotoInfo>();
        selectedItems.clear();

        // The task's view arrays are filled when it is constructed here, which is why `bindViews`
        // has to come first.
        new CopyImagesTask().execute();

        // Assigned after the task starts but before any gallery can open, since galleries open
        // only from user taps.
        requestCode1 = 1000;
        requestCode2 = 2000;


        // All tabs start unselected; `onResume` applies the same state again.
        selectedLayout1.setVisibility(View.GONE);
        selectedLayout2.setVisibility(View.GONE);
        selectedLayout3.setVisibility(View.GONE);
        selectedLayout4.setVisibility(View.GONE);

        // These gallery theme and function configs are built once and reused for every gallery
        // session opened from this screen.
        galleryThemeConfig = new ThemeConfig.Builder()
                .a(getApplicationContext().getResources().getDrawable(R.drawable.background_image))
                .b(getApplicationContext().getResources().getDrawable(R.drawable.background_image))
                .a(R.color.transpent)
                .d(R.color.transpent)
                .b(R.color.transpent)
                .a(R.color.white)
                .g(R.color.transpent)
                .c(Color.BLACK)
                .build();
        galleryImageLoader = new GalleryImageLoader();
        galleryConfig = new FunctionConfig.Builder()
                .d(true)
                .a(true)
                .b(true)
                .c(true)
                .h(true)
                .f(false)
                .e(false)
                .g(false)
                .build();


        stickerNoTextAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        unselectedLayout4Anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        overlayNoTextAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        backgroundNoTextAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        anim5 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        anim6 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        // Tapping the first slot's placeholder picks its photo through `photoCallback` with
        // `requestCode1`.
        selectImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gallerySession = new CoreConfig.Builder(getApplicationContext(), galleryImageLoader, galleryThemeConfig)
                        .setFunctionConfig(galleryConfig)
                        .setOnScrollListener(new GalleryFeatureConfig(false, true))
                        .build();
                GalleryFinal.init(gallerySession);
                GalleryFinal.openGallerySingle(requestCode1, galleryConfig, photoCallback);
            }
        });

        // Tapping the second slot's placeholder picks its photo with `requestCode2`.
        selectImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gallerySession = new CoreConfig.Builder(getApplicationContext(), galleryImageLoader, galleryThemeConfig)
                        .setFunctionConfig(galleryConfig)
                        .setOnScrollListener(new GalleryFeatureConfig(false, true))
                        .build();
                GalleryFinal.init(gallerySession);
                GalleryFinal.openGallerySingle(requestCode2, galleryConfig, photoCallback);
            }
        });

        // A long press on a photo opens its options menu. `hasBackground` decides whether the menu
        // includes the blur-as-background entry.
        final GestureDetector gd1 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            public void onLongPress(MotionEvent e) {
                if (hasBackground) {
                    showPhotoOptionsWithBackground(0);
                } else {
                    showPhotoOptions(0);
                }
            }
        });

        final GestureDetector gd2 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            public void onLongPress(MotionEvent e) {
                if (hasBackground) {
                    showPhotoOptionsWithBackground(1);
                } else {
                    showPhotoOptions(1);
                }
            }
        });

        // When the gesture detector returns false, the touch is not consumed, so the photo view's
        // own pan and zoom handling still gets it.
        mainImage1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gd1.onTouchEvent(event);
            }
        });

        mainImage2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gd2.onTouchEvent(event);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }

    /**
     * The save item writes the collage through `saveCollage`, which then opens the share screen
     * and closes this one. Other items fall through to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.save:
                saveCollage();
                return false;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Resets the bottom bar to its collapsed state and empties all option lists before the screen
     * goes to the background. When the gallery, filter or text editor returns, no stale grid is
     * left open.
     */
    @Override
    protected void onPause() {
        Log.i("ON_PAUSE", "CALLED-------------------------");

        unselectedLayout1.setVisibility(View.VISIBLE);
        unselectedLayout2.setVisibility(View.VISIBLE);
        unselectedLayout3.setVisibility(View.VISIBLE);
        unselectedLayout4.setVisibility(View.VISIBLE);
        selectedLayout1.setVisibility(View.GONE);
        selectedLayout2.setVisibility(View.GONE);
        selectedLayout3.setVisibility(View.GONE);
        selectedLayout4.setVisibility(View.GONE);
        frameSubItems.clear();
        frameItems.clear();
        overlaySubItems.clear();
        overlayItems.clear();
        stickerSubItems.clear();
        stickerItems.clear();
        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);

        super.onPause();
    }

    /**
     * Applies the same collapsed state before the screen comes back to the foreground.
     */
    @Override
    protected void onResume() {

        unselectedLayout1.setVisibility(View.VISIBLE);
        unselectedLayout2.setVisibility(View.VISIBLE);
        unselectedLayout3.setVisibility(View.VISIBLE);
        unselectedLayout4.setVisibility(View.VISIBLE);
        selectedLayout1.setVisibility(View.GONE);
        selectedLayout2.setVisibility(View.GONE);
        selectedLayout3.setVisibility(View.GONE);
        selectedLayout4.setVisibility(View.GONE);
        frameSubItems.clear();
        frameItems.clear();
        overlaySubItems.clear();
        overlayItems.clear();
        stickerSubItems.clear();
        stickerItems.clear();
        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);


        super.onResume();
    }

    /**
     * Copies the incoming photos to their temp files and shows them. The progress overlay with
     * spinning gears is shown on the UI thread first, the files are copied off the main thread,
     * and the views are loaded back on the UI thread. The overlay is dismissed only when the last
     * photo reports it has loaded.
     */
    public class CopyImagesTask extends AsyncTask<Void, Void, Void> {

        /**
         * These arrays are filled when the task is constructed, so they pair slot i with
         * `mainImageN` and `selectImageN` as bound at that moment.
         */
        SubsamplingScaleImageView[] mainImageViews = {mainImage1, mainImage2};
        ImageView[] selectImageViews = {selectImage1, selectImage2};

        @Override
        protected Void doInBackground(Void... params) {
            // A copy failure is only logged. That slot then loads whatever file is already at its
            // temp path, and if there is none, the load error handler runs.
            for (int i = 0; i < pathsExtra.length; i++) {

                String srcPath = pathsExtra[i];
                File src = new File(srcPath);
                String dstPath = tempImagePaths[i];
                File dst = new File(dstPath);

                try {
                    FileUtils.copy(src, dst);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Slots with a source path load their temp file and hide their placeholder. For
            // example, with one path, slot 0 is loaded and slot 1 keeps its placeholder.
            for (int i = 0; i < selectImageViews.length; i++) {
                if (i < pathsExtra.length) {
                    mainImageViews[i].setImage(ImageSource.uri(tempImagePaths[i]));
                    mainImageViews[i].setVisibility(View.VISIBLE);
                    selectImageViews[i].setVisibility(View.GONE);

                    // Only the last loaded slot gets the event listener. For example, with two
                    // paths, slot 1's load removes the progress overlay and starts the ads.
                    if (i == pathsExtra.length - 1) {
                        mainImageViews[i].setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
                            @Override
                            public void onReady() {

                            }

                            @Override
                            public void onPreviewLoadError(Exception e) {

                            }

                            @Override
                            public void onImageLoaded() {
                                bigGearView.clearAnimation();
                                smallGearView.clearAnimation();
                                processLayout.setVisibility(View.GONE);
                                bannerAd.loadAd();
                                loadInterstitialAd();
                            }

                            @Override
                            public void onImageLoadError(Exception e) {
                                Toast.makeText(getApplicationContext(), "Could not load the photo", Toast.LENGTH_SHORT).show();
                                // A load error still goes through `onImageLoaded`, so the overlay
                                // is removed and the ads load even when a photo fails.
                                onImageLoaded();
                            }

                            @Override
                            public void onTileLoadError(Exception e) {

                            }
                        });
                    }
                }
            }
        }

        /**
         * Runs on the UI thread before the background copy, so the progress overlay covers the
         * editor while the files are being copied.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            processLayout.setVisibility(View.VISIBLE);
            Animation a1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_clockwise);
            Animation a2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_anticlockwise);
            bigGearView.startAnimation(a1);
            smallGearView.startAnimation(a2);
        }
    }
}
