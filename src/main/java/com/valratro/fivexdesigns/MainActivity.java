/*
 * Runs the main photo editing screen. A passed-in or picked image becomes the movable base image
 * inside a frame, and the user layers a background image or solid color, an outline drawn over the
 * frame, stickers, tattoos, text and magic brush strokes on top of it. Every change to the base
 * image goes through one PNG working file in the app's files directory: the new bitmap is written
 * there, its cached copies are evicted, and it is reloaded through the image loader. The crop,
 * eraser, text, picker and share screens are started for results, and onActivityResult dispatches
 * on the request code. hideAllViews keeps at most one of five slide-in panels open, and the
 * isEdited flag decides whether back asks to save.
 */
package com.valratro.fivexdesigns;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.magicBrushView.MagicBrushProvider;
import com.android.magicBrushView.MagicBrushView;
import com.android.multitouch.MultiTouchCallback;
import com.android.multitouch.MultiTouchListener;
import com.android.objects.MetaDataCategory;
import com.android.progressview.ProgressView;
import com.fivex.nature.photos.R;
import com.valratro.fivexdesigns.adapter.BrushListAdapter;
import com.valratro.fivexdesigns.adapter.ImageListAdapter;
import com.valratro.fivexdesigns.analytics.AnalyticsHelper;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.valratro.fivexdesigns.colorpicker.ColorPickerView;
import com.valratro.fivexdesigns.colorpicker.OnColorSelectedListener;
import com.valratro.fivexdesigns.colorpickerbuilder.ColorPickerClickListener;
import com.valratro.fivexdesigns.colorpickerbuilder.ColorPickerDialogBuilder;
import com.valratro.fivexdesigns.dialogs.BitmapEditDialog;
import com.valratro.fivexdesigns.dialogs.BitmapEditListener;
import com.valratro.fivexdesigns.dialogs.MessageHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.valratro.fivexdesigns.sticker.StickerView;
import com.valratro.fivexdesigns.utils.AppUtils;
import com.valratro.fivexdesigns.utils.BitmapLoader;
import com.valratro.fivexdesigns.utils.Constants;
import com.valratro.fivexdesigns.utils.Logger;
import com.valratro.fivexdesigns.utils.UriPathResolver;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    /**
     * Tag for every Logger.log call in this class. It takes the runtime class's simple name, so a
     * subclass would log under its own name.
     */
    private String logTag = getClass().getSimpleName();
    private MessageHelper messageHelper = new MessageHelper();
    /**
     * Shared ImageLoader used for every list thumbnail, outline, background, sticker and edited
     * base image. initImageLoader must set it before bindViews runs, because the adapters receive
     * it in their constructors.
     */
    ImageLoader imageLoader;
    private AlertDialog saveDialog;
    /**
     * Drawing surface for magic brush strokes. Its drawingDisabled flag is cleared only when a
     * brush is picked, and every panel change sets it again.
     */
    private MagicBrushView magicBrushView;
    private MagicBrushProvider brushResourceProvider;
    /**
     * Source path of the base image: the launch extra, later replaced by a picked file. Crop and
     * eraser receive this path, not the working file, and their results do not update it, so each
     * crop or erase starts from the last launched or picked image.
     */
    private String imagePath;
    private FrameLayout mainLayout;
    private ImageView foregroundView, backgroundView;
    /**
     * Bitmap most recently shown in foregroundView by setMainImage.
     */
    private Bitmap currentBitmap;

    private ImageView closeBackgroundButton, closeOutlineButton, closeTattoosButton, closeStickerButton, closeBrushButton, saveButton, brushUndoButton, brushDeleteButton;
    private LinearLayout backgroundButton, colorButton, outlineButton, changeImageButton, cropButton, eraserButton, flipButton, rotateButton, addTextButton,
            tattoosButton, stickerButton, magicBrushButton;

    /**
     * The five slide-in panels. hideAllViews and onBackPressed handle them as a group, so a new
     * panel has to be added to both to keep the one-open-panel rule.
     */
    private LinearLayout backgroundPanel, outlinePanel, tattoosPanel, stickerPanel, brushPanel;
    ProgressView progressView;
    /**
     * File resolved from the last picker result, read by loadPickedImage. It keeps its previous
     * value when a later pick cannot be resolved to a path.
     */
    File selectedFile;
    /**
     * Most recent tattoo edit dialog. It is kept so the tattoo color picker can push its chosen
     * color into the dialog that is open.
     */
    BitmapEditDialog cutoutDialog;
    private ImageListAdapter backgroundAdapter, outlineAdapter, tattoosAdapter, stickersAdapter;
    private BrushListAdapter brushAdapter;
    /**
     * Outline entries: bundled asset entries first, followed by any from cached metadata.
     */
    private ArrayList<String> borderList = new ArrayList<>();

    View.OnClickListener outlineClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == outlineButton) {
                handleUserAction();
                deselectSticker();
                // hideAllViews receives this panel itself, so it closes the other four and leaves
                // this one untouched. The check below then toggles it, so a second tap on the same
                // button closes the panel.
                hideAllViews(outlinePanel);
                if (outlinePanel.getVisibility() == View.VISIBLE) {
                    outlinePanel.setVisibility(View.GONE);
                } else {
                    outlinePanel.setVisibility(View.VISIBLE);
                }
            } else if (view == closeOutlineButton) {
                // The close icon only hides the panel. It changes no other state.
                if (outlinePanel.getVisibility() == View.VISIBLE) {
                    outlinePanel.setVisibility(View.GONE);
                }
            }
        }
    };

    private ArrayList<String> backgroundList = new ArrayList<>();
    View.OnClickListener backgroundClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == backgroundButton) {
                handleUserAction();
                deselectSticker();
                // Same toggle pattern as the outline button: close every other panel, then flip
                // this one.
                hideAllViews(backgroundPanel);
                if (backgroundPanel.getVisibility() == View.VISIBLE) {
                    backgroundPanel.setVisibility(View.GONE);
                } else {
                    backgroundPanel.setVisibility(View.VISIBLE);
                }
            } else if (view == closeBackgroundButton) {
                if (backgroundPanel.getVisibility() == View.VISIBLE) {
                    backgroundPanel.setVisibility(View.GONE);
                }
            }
        }
    };

    View.OnClickListener addTextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == addTextButton) {
                try {
                    // The screen is marked edited as soon as the text screen is opened, so
                    // cancelling the text screen still leaves isEdited set.
                    isEdited = true;
                    deselectSticker();
                    hideAllViews(null);
                    Intent intent = new Intent(getActivity(), TextActivity.class);
                    // The rendered text image comes back under request code 444 as the text_path
                    // extra, and onActivityResult adds it as a sticker.
                    launchActivityForResult(getActivity(), intent, 444);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    View.OnClickListener colorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == colorButton) {
                handleUserAction();
                deselectSticker();
                hideAllViews(null);
                // Only the dialog's OK button turns the chosen color into a background. Selecting
                // a color live changes nothing.
                showBackgroundColorDialog();
            }
        }
    };

    View.OnClickListener changeImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == changeImageButton) {
                try {
                    deselectSticker();
                    hideAllViews(null);
                    // The picker opens at once when the required permissions are already held.
                    // Otherwise it opens from onRequestPermissionsResult after the request is
                    // granted.
                    requestImageChange();
                } catch (Exception e) {
                    Logger.logError(e);
                }
            }
        }
    };

    View.OnClickListener cropClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == cropButton) {
                try {
                    deselectSticker();
                    hideAllViews(null);
                    Intent intent = new Intent(getActivity(), CropActivity.class);
                    // CropActivity receives the source path, not the working file. Its result
                    // returns as request 393 in the cropp_path extra.
                    intent.putExtra("image_uri", imagePath);
                    launchActivityForResult(getActivity(), intent, 393);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    View.OnClickListener eraserClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == eraserButton) {
                try {
                    deselectSticker();
                    hideAllViews(null);
                    Intent intent = new Intent(getActivity(), EraserActivity.class);
                    // The eraser result returns as request 888 in the erase_path extra and goes
                    // through the same working-file pipeline as a crop.
                    intent.putExtra("image_uri", imagePath);
                    launchActivityForResult(getActivity(), intent, 888);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    View.OnClickListener flipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == flipButton) {
                try {
                    handleUserAction();
                    deselectSticker();
                    hideAllViews(null);
                    isEdited = true;
                    // The bitmap is read straight from the view's drawable. Before any image is
                    // loaded the drawable is null, and the catch below absorbs the failure.
                    Bitmap mainBitmap = ((BitmapDrawable) foregroundView.getDrawable()).getBitmap();
                    // Type 2 mirrors left to right. The flip is baked into a new bitmap, unlike
                    // rotation, which only changes a view property.
                    foregroundView.setImageBitmap(flipBitmap(mainBitmap, 2));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    View.OnClickListener rotateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == rotateButton) {
                try {
                    handleUserAction();
                    deselectSticker();
                    hideAllViews(null);
                    isEdited = true;
                    // Adds 90 degrees to the view's rotation without wrapping. Four taps give 360,
                    // which draws the same as 0, while the stored value keeps growing. The bitmap
                    // itself is never rotated.
                    foregroundView.setRotation(foregroundView.getRotation() + 90);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Dirty flag, set by almost every edit and cleared only after SaveFilesTask writes a file.
     * onBackPressed shows the save dialog while it is true. setMainImage also sets it, so the flag
     * is already true once the launch image loads.
     */
    boolean isEdited = false;
    private ArrayList<String> tattooList = new ArrayList<>();
    View.OnClickListener tattoosClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == tattoosButton) {
                // Of the panel buttons, only this one sends an analytics event on each tap.
                AnalyticsHelper.sendEvent(getActivity(), "Google Play Store", "Dashboard", "Emojo");
                handleUserAction();
                deselectSticker();
                hideAllViews(tattoosPanel);
                if (tattoosPanel.getVisibility() == View.VISIBLE) {
                    tattoosPanel.setVisibility(View.GONE);
                } else {
                    tattoosPanel.setVisibility(View.VISIBLE);
                }
            } else if (view == closeTattoosButton) {
                if (tattoosPanel.getVisibility() == View.VISIBLE) {
                    tattoosPanel.setVisibility(View.GONE);
                }
            }
        }
    };
    private ArrayList<String> stickerList = new ArrayList<>();
    View.OnClickListener stickerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == stickerButton) {
                handleUserAction();
                deselectSticker();
                hideAllViews(stickerPanel);
                if (stickerPanel.getVisibility() == View.VISIBLE) {
                    stickerPanel.setVisibility(View.GONE);
                } else {
                    stickerPanel.setVisibility(View.VISIBLE);
                }
            } else if (view == closeStickerButton) {
                if (stickerPanel.getVisibility() == View.VISIBLE) {
                    stickerPanel.setVisibility(View.GONE);
                }
            }
        }
    };

    private ArrayList<String> brushList = new ArrayList<>();
    /**
     * Guards loadBrushes so the brush list is built only on the first panel open.
     */
    private boolean brushLoaded = false;
    View.OnClickListener magicBrushClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == magicBrushButton) {
                handleUserAction();
                deselectSticker();
                try {
                    // loadBrushes catches its own errors, so the flag is set after the first
                    // attempt whatever the outcome.
                    if (!brushLoaded) {
                        loadBrushes();
                        brushLoaded = true;
                    }
                } catch (Exception e) {
                    Logger.logError(e);
                }
                // hideAllViews also sets drawingDisabled, so opening the panel never enables
                // drawing by itself. A brush must be picked first.
                hideAllViews(brushPanel);
                if (brushPanel.getVisibility() == View.VISIBLE) {
                    brushPanel.setVisibility(View.GONE);
                } else {
                    brushPanel.setVisibility(View.VISIBLE);
                }
            } else if (view == brushDeleteButton) {
                isEdited = true;
                // Clearing and undoing count as edits even when no strokes exist.
                magicBrushView.clear();
            } else if (view == brushUndoButton) {
                isEdited = true;
                magicBrushView.undo();
            } else if (view == closeBrushButton) {
                // Closing the panel turns drawing off before hiding it, the same as onBackPressed
                // does for this panel.
                magicBrushView.drawingDisabled = true;
                if (brushPanel.getVisibility() == View.VISIBLE) {
                    brushPanel.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Acts on any view it is attached to without checking which one; only the rate image uses it.
     * Without a network it shows a message instead of calling AppUtils.rateApp. Any failure is
     * logged as a warning.
     */
    View.OnClickListener rateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                deselectSticker();
                hideAllViews(null);
                if (!AppUtils.isNetworkAvailable(getActivity())) {
                    messageHelper.show(getActivity(), getString(R.string.connection_not_available));
                } else {
                    AnalyticsHelper.sendEvent(getActivity(), "Google Play Store", "Dashboard", getString(R.string.btn_rate_us));
                    AppUtils.rateApp(getActivity());
                }
            } catch (Exception e) {
                Logger.logWarning(e);
            }
        }
    };

    View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == saveButton) {
                try {
                    deselectSticker();
                    hideAllViews(null);
                    AnalyticsHelper.sendEvent(getActivity(), "Google Play Store", "Dashboard", "Save");
                    // The selected sticker is taken out of edit mode and every panel is closed
                    // before the frame is handed to SaveFilesTask.
                    new SaveFilesTask().execute(mainLayout);
                } catch (Exception e) {
                    Logger.logError(e);
                }
            }
        }
    };

    /**
     * Output settings passed unchanged to AppUtils.saveImage by SaveFilesTask.
     */
    private int jpegQuality = 100;
    private String outputFormat = "png";
    /**
     * Base name for the saved image, fixed when the activity is created, with epoch seconds as the
     * suffix. For example, a clock reading of 1234567890123 ms gives the suffix 1234567890. Every
     * save in one session reuses the same name.
     */
    private String outputName = "Nature Wallpapers HD_" + (System.currentTimeMillis() / 1000L);

    private RelativeLayout stickerContainer;
    /**
     * Every sticker currently in stickerContainer. addSticker and the delete callback keep the
     * list in step with the container.
     */
    private ArrayList<View> stickerViews = new ArrayList<>();
    /**
     * The sticker in edit mode, or the last one that was. deselectSticker clears its edit mode but
     * keeps the reference, and onEdit switches away from it.
     */
    private StickerView selectedSticker;
    /**
     * Callbacks from the tattoo edit dialog. A finished bitmap becomes a sticker. A color request
     * opens the tattoo color picker, whose choice is pushed back into cutoutDialog.
     */
    BitmapEditListener cutoutListener = new BitmapEditListener() {

        @Override
        public void onBitmapReady(Bitmap bitmap) {
            addSticker(bitmap);
        }

        @Override
        public void onColorPickRequested() {
            showTattooColorDialog();
        }
    };

    /**
     * Starting and last picked color, shared by the background color dialog and the tattoo color
     * dialog, so a choice in one preselects it in the other.
     */
    private int pickedColor = 0x80FFA86F;
    /**
     * Attached to the base image through MultiTouchListener. A touch down counts as an edit and
     * takes the current sticker out of edit mode, so dragging the base image never leaves a
     * sticker selected. Up and move need no handling here.
     */
    MultiTouchCallback touchListener = new MultiTouchCallback() {
        @Override
        public void onTouchEvent(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                isEdited = true;
                deselectSticker();
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {

            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Fullscreen is requested before setContentView. A failure is only logged and the
            // screen still opens.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            Logger.logException(getActivity(), "MainActivity Init", e);
        }
        setContentView(R.layout.activity_main);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // The screen cannot run without the image_uri extra. Without it the activity finishes
        // before any view is bound, and the return keeps the loaders below from touching null
        // views.
        if (getIntent() == null || getIntent().getExtras() == null || !getIntent().getExtras().containsKey("image_uri")) {
            finish();
            return;
        }
        imagePath = getIntent().getExtras().getString("image_uri");
        Logger.log(logTag, "file_path::" + imagePath);


        AnalyticsHelper.sendScreen(getActivity(), "Dashboard");
        // initImageLoader must run before bindViews, because the adapters created there receive
        // imageLoader. bindViews must run before the four list loaders, which fill the adapters it
        // creates.
        initImageLoader();
        bindViews();
        loadTattoos();
        loadBorders();
        loadStickers();
        loadBackgrounds();
        // Online content is loaded here only when a network is available at launch. Otherwise only
        // hideRunnable, scheduled by result code 222, tries again.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            loadOnlineContent();
            showOnlineContent();
        }
    }

    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    private void bindViews() {
        // Looks up every view and wires each button to its listener, sets up the four image lists
        // and the brush list as horizontal RecyclerViews, and finally loads the launch image into
        // the base image view.
        ImageView rateImageView = (ImageView) findViewById(R.id.img_rate);
        rateImageView.setOnClickListener(rateClickListener);

        saveButton = (ImageView) findViewById(R.id.imagesave);
        saveButton.setOnClickListener(saveClickListener);

        addTextButton = (LinearLayout) findViewById(R.id.lay_main_add_text);
        addTextButton.setOnClickListener(addTextClickListener);

        tattoosButton = (LinearLayout) findViewById(R.id.lay_main_tatoos);
        tattoosButton.setOnClickListener(tattoosClickListener);
        closeTattoosButton = (ImageView) findViewById(R.id.img_close_tatoos);
        closeTattoosButton.setOnClickListener(tattoosClickListener);


        changeImageButton = (LinearLayout) findViewById(R.id.lay_main_change_image);
        changeImageButton.setOnClickListener(changeImageClickListener);
        cropButton = (LinearLayout) findViewById(R.id.lay_main_crop);
        cropButton.setOnClickListener(cropClickListener);
        eraserButton = (LinearLayout) findViewById(R.id.lay_main_eraser);
        eraserButton.setOnClickListener(eraserClickListener);
        flipButton = (LinearLayout) findViewById(R.id.lay_main_flip);
        flipButton.setOnClickListener(flipClickListener);
        rotateButton = (LinearLayout) findViewById(R.id.lay_main_rotate_image);
        rotateButton.setOnClickListener(rotateClickListener);


        // Tattoo layout
        tattoosPanel = (LinearLayout) findViewById(R.id.layout_tatoos);
        // Panels start hidden so that the first button tap opens them.
        tattoosPanel.setVisibility(View.GONE);

        RecyclerView tattooListView = (RecyclerView) findViewById(R.id.list_tatoos);
        LinearLayoutManager tattooLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        tattooListView.setLayoutManager(tattooLayoutManager);
        tattoosAdapter = new ImageListAdapter(getActivity(), imageLoader);
        tattooListView.setAdapter(tattoosAdapter);
        tattoosAdapter.setOnItemClickListener(new ImageListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // Adapter items carry their image path in the view tag. An empty or missing tag is
                // ignored.
                String data = (String) view.getTag();
                if (data != null && data.length() != 0) {
                    // false sends the loaded image to the tattoo edit dialog instead of placing it
                    // on the canvas directly.
                    loadSticker(data, false);
                }
            }
        });

        magicBrushButton = (LinearLayout) findViewById(R.id.lay_main_magic_brush);
        magicBrushButton.setOnClickListener(magicBrushClickListener);
        brushDeleteButton = (ImageView) findViewById(R.id.img_brush_delete);
        brushDeleteButton.setOnClickListener(magicBrushClickListener);
        brushUndoButton = (ImageView) findViewById(R.id.img_brush_undo);
        brushUndoButton.setOnClickListener(magicBrushClickListener);
        closeBrushButton = (ImageView) findViewById(R.id.img_close_brush);
        closeBrushButton.setOnClickListener(magicBrushClickListener);

        brushPanel = (LinearLayout) findViewById(R.id.layout_brush);
        brushPanel.setVisibility(View.GONE);

        RecyclerView brushListView = (RecyclerView) findViewById(R.id.list_brush);
        LinearLayoutManager brushLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        brushListView.setLayoutManager(brushLayoutManager);
        brushAdapter = new BrushListAdapter(getActivity(), imageLoader);
        brushListView.setAdapter(brushAdapter);
        brushAdapter.setOnBrushClickListener(new BrushListAdapter.OnBrushClickListener() {
            @Override
            public void onBrushClick(final int position, View view) {
                String data = (String) view.getTag();
                if (data != null && data.length() != 0) {
                    // The brush is applied half a second after the tap, through a Handler created
                    // on the thread handling the click.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isEdited = true;
                            // The brush comes from brushResourceProvider by adapter position; the
                            // tag only decides whether the call happens. Drawing is enabled only
                            // here.
                            magicBrushView.setMagicBrushRes(brushResourceProvider.getBrush(getActivity(), position));
                            magicBrushView.drawingDisabled = false;

                        }
                    }, 500);
                }
            }
        });

        //Magic Brush
        brushResourceProvider = new MagicBrushProvider(getActivity()).init(getActivity());
        // The provider is initialised before the view is looked up. Only brush clicks use it
        // later.
        magicBrushView = (MagicBrushView) findViewById(R.id.magic_brush_view);


        //Sticker
        stickerButton = (LinearLayout) findViewById(R.id.lay_main_sticker);
        stickerButton.setOnClickListener(stickerClickListener);
        closeStickerButton = (ImageView) findViewById(R.id.img_close_sticker);
        closeStickerButton.setOnClickListener(stickerClickListener);
        stickerPanel = (LinearLayout) findViewById(R.id.layout_sticker);
        stickerPanel.setVisibility(View.GONE);

        RecyclerView stickerListView = (RecyclerView) findViewById(R.id.list_sticker);
        LinearLayoutManager stickerLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        stickerListView.setLayoutManager(stickerLayoutManager);
        stickersAdapter = new ImageListAdapter(getActivity(), imageLoader);
        stickerListView.setAdapter(stickersAdapter);
        stickersAdapter.setOnItemClickListener(new ImageListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                String data = (String) view.getTag();
                if (data != null && data.length() != 0) {
                    // true adds the loaded image as a sticker immediately, with no edit dialog.
                    loadSticker(data, true);
                }
            }
        });


        // Outline
        outlineButton = (LinearLayout) findViewById(R.id.lay_main_outline);
        outlineButton.setOnClickListener(outlineClickListener);
        closeOutlineButton = (ImageView) findViewById(R.id.img_close_outline);
        closeOutlineButton.setOnClickListener(outlineClickListener);

        outlinePanel = (LinearLayout) findViewById(R.id.layout_outline);
        outlinePanel.setVisibility(View.GONE);
        RecyclerView outlineListView = (RecyclerView) findViewById(R.id.list_outline);
        LinearLayoutManager outlineLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        outlineListView.setLayoutManager(outlineLayoutManager);
        outlineAdapter = new ImageListAdapter(getActivity(), imageLoader);
        outlineListView.setAdapter(outlineAdapter);
        outlineAdapter.setOnItemClickListener(new ImageListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                String data = (String) view.getTag();
                if (data != null && data.length() != 0) {
                    // A chosen outline replaces the frame's foreground drawable. No other layer is
                    // affected.
                    loadOutlineImage(data);
                }
            }
        });


        // Background
        backgroundButton = (LinearLayout) findViewById(R.id.lay_main_bg_background);
        backgroundButton.setOnClickListener(backgroundClickListener);
        colorButton = (LinearLayout) findViewById(R.id.lay_main_bg_color);
        colorButton.setOnClickListener(colorClickListener);


        backgroundPanel = (LinearLayout) findViewById(R.id.layout_background);
        backgroundPanel.setVisibility(View.GONE);
        closeBackgroundButton = (ImageView) findViewById(R.id.img_close_background);
        closeBackgroundButton.setOnClickListener(backgroundClickListener);

        RecyclerView backgroundListView = (RecyclerView) findViewById(R.id.list_background);
        LinearLayoutManager backgroundLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        backgroundListView.setLayoutManager(backgroundLayoutManager);
        backgroundAdapter = new ImageListAdapter(getActivity(), imageLoader);
        backgroundListView.setAdapter(backgroundAdapter);
        backgroundAdapter.setOnItemClickListener(new ImageListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                String data = (String) view.getTag();
                if (data != null && data.length() != 0) {
                    // Background picks go to backgroundView, behind the base image.
                    loadBackgroundImage(data);
                }
            }
        });

        stickerContainer = (RelativeLayout) findViewById(R.id.mContentStickerView);
        // The container and the list both start empty, so stickerViews mirrors the container from
        // the first sticker on.
        stickerContainer.removeAllViews();
        stickerViews.clear();

        mainLayout = (FrameLayout) findViewById(R.id.frameMainLayout);
        foregroundView = (ImageView) findViewById(R.id.img_main_fg);
        backgroundView = (ImageView) findViewById(R.id.img_main_bg);

        try {
            // The launch image uses the same pipeline as crop, eraser and picker results. The old
            // working file is deleted, the source is decoded with BitmapLoader, the bitmap is
            // rewritten as foregroundFileName, and that file is loaded into the base image view.
            deleteSavedFile(foregroundFileName);
            Bitmap bitmap = BitmapLoader.getInstance().loadBitmap(getActivity(), imagePath, "png");
            if (bitmap != null) {
                // saveBitmap returns an absolute path, which is given the file scheme prefix so
                // the image loader accepts it.
                String tmpPath = "file:///" + saveBitmap(bitmap, foregroundFileName);
                loadEditedImage(tmpPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the ProgressView on first use and reuses it. Hiding before it exists does nothing,
     * and errors are only logged, so loader callbacks can call this in any order.
     */
    private void showProgress(boolean show) {
        try {
            if (show) {
                if (progressView == null) {
                    progressView = new ProgressView(getActivity());
                }
                progressView.setColor(R.color.loader);
                progressView.run();
            } else {
                if (progressView != null) {
                    progressView.dismiss();
                }
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Reads a whole asset into a UTF-8 string. On an IOException it returns null, which every list
     * loader here treats like an empty file.
     */
    public String loadAssetText(String assetPath) {
        String text = null;
        try {
            InputStream is = getActivity().getAssets().open(assetPath);
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            text = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return text;
    }

    /**
     * Builds the outline list from border.json, a JSON array of strings. When a network is up and
     * the meta_data preference is set, it appends the borders from that metadata. The JSONObject
     * pass only checks that the border key exists and is not null; Gson then reads the same text
     * as MetaDataCategory. Entries are appended without clearing, so the method relies on its
     * single call from onCreate.
     */
    private void loadBorders() {
        String response = loadAssetText("border.json");
        if (response != null && response.length() > 0) {
            Logger.log(logTag, "loadBorder response:" + response);
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            ArrayList<String> borderArrayList = new Gson().fromJson(response, type);
            if (borderArrayList != null && !borderArrayList.isEmpty()) {
                Logger.log(logTag, "borderArrayList:" + borderArrayList.size());
                borderList.addAll(borderArrayList);
            }
        }

        // Metadata entries are used only when a network is available at this moment, even though
        // they are read from a stored preference.
        if (AppUtils.isNetworkAvailable(getActivity()) && AppUtils.getPreference(getActivity(), "meta_data", "").length() != 0) {
            String metaData = AppUtils.getPreference(getActivity(), "meta_data", "");
            Logger.log(logTag, "meta_data:" + metaData);
            try {
                JSONObject metaDataJson = new JSONObject(metaData);
                if (!metaDataJson.isNull("border")) {
                    Type type = new TypeToken<MetaDataCategory>() {
                    }.getType();
                    MetaDataCategory category = new Gson().fromJson(metaData, type);
                    if (category != null && category.bordersDatas != null && !category.bordersDatas.isEmpty()) {
                        Logger.log(logTag, "borderArrayList:" + category.bordersDatas.size());
                        borderList.addAll(category.bordersDatas);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The adapter receives the merged list: assets first, metadata after.
        outlineAdapter.setItems(borderList);
    }

    /**
     * Same two-source merge as loadBorders, but it clears the list first and gates the metadata
     * entries on the splash_bg key.
     */
    private void loadBackgrounds() {
        backgroundList.clear();
        String response = loadAssetText("background.json");
        if (response != null && response.length() > 0) {
            Logger.log(logTag, "loadBackgrounds response:" + response);
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            ArrayList<String> backgroundArrayList = new Gson().fromJson(response, type);
            if (backgroundArrayList != null && !backgroundArrayList.isEmpty()) {
                Logger.log(logTag, "backgroundArrayList:" + backgroundArrayList.size());
                backgroundList.addAll(backgroundArrayList);
            }
        }

        if (AppUtils.isNetworkAvailable(getActivity()) && AppUtils.getPreference(getActivity(), "meta_data", "").length() != 0) {
            String metaData = AppUtils.getPreference(getActivity(), "meta_data", "");
            Logger.log(logTag, "meta_data:" + metaData);
            try {
                JSONObject metaDataJson = new JSONObject(metaData);
                if (!metaDataJson.isNull("splash_bg")) {
                    Type type = new TypeToken<MetaDataCategory>() {
                    }.getType();
                    MetaDataCategory category = new Gson().fromJson(metaData, type);
                    if (category != null && category.backgroundsDatas != null && !category.backgroundsDatas.isEmpty()) {
                        Logger.log(logTag, "backgroundArrayList:" + category.backgroundsDatas.size());
                        backgroundList.addAll(category.backgroundsDatas);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        backgroundAdapter.setItems(backgroundList);
    }

    /**
     * Evicts the path from the memory and disk caches before loading, so the image is decoded
     * fresh. The progress view is shown when loading starts and hidden on every outcome.
     */
    private void loadOutlineImage(String file_path) {
        Logger.log(logTag, "file_path:" + file_path);
        MemoryCacheUtils.removeFromCache(file_path, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache(file_path, imageLoader.getDiskCache());
        imageLoader.loadImage(file_path, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Logger.log(logTag, "onLoadingStarted");
                showProgress(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Logger.log(logTag, "onLoadingFailed");
                showProgress(false);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Logger.log(logTag, "Image Loaded");
                showProgress(false);
                // Only a successful load changes the frame. Failures and cancellations just hide
                // the progress view.
                setForegroundBitmap(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Logger.log(logTag, "onLoadingCancelled");
                showProgress(false);
            }
        });

    }

    /**
     * Despite its name, this does not touch foregroundView. The image becomes the FrameLayout's
     * foreground drawable, which FrameLayout draws over all of its children.
     */
    private void setForegroundBitmap(Bitmap loadedImage) {
        if (loadedImage != null) {
            try {
                isEdited = true;
                BitmapDrawable drawable = new BitmapDrawable(getResources(), loadedImage);
                mainLayout.setForeground(drawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showBackgroundColorDialog() {
        try {
            // Background color chooser: a circle wheel with density 6, starting at pickedColor.
            ColorPickerDialogBuilder builder = ColorPickerDialogBuilder.with(getActivity()).setTitle(R.string.title_choose_color).initialColor(pickedColor);
            builder.wheelType(ColorPickerView.WheelType.CIRCLE).density(6);
            builder.setOnColorSelectedListener(new OnColorSelectedListener() {
                @Override
                public void onColorSelected(int color) {

                }
            });
            builder.setPositiveButton(R.string.btn_ok, new ColorPickerClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                    dialog.dismiss();
                    pickedColor = selectedColor;
                    Logger.log("check", "in textcolor text" + pickedColor);
                    try {
                        // The color is turned into an image file by AppUtils.createColorImage and
                        // loaded as a background image, so a solid color follows the same path as
                        // any picked background.
                        String tmpPath = AppUtils.createColorImage(pickedColor);
                        loadBackgroundImage(tmpPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.build().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same cache eviction and progress handling as loadOutlineImage. The result goes to
     * backgroundView through setBackgroundBitmap.
     */
    private void loadBackgroundImage(String file_path) {
        Logger.log(logTag, "file_path:" + file_path);
        MemoryCacheUtils.removeFromCache(file_path, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache(file_path, imageLoader.getDiskCache());
        imageLoader.loadImage(file_path, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Logger.log(logTag, "onLoadingStarted");
                showProgress(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Logger.log(logTag, "onLoadingFailed");
                showProgress(false);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Logger.log(logTag, "Image Loaded");
                showProgress(false);
                setBackgroundBitmap(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Logger.log(logTag, "onLoadingCancelled");
                showProgress(false);
            }
        });

    }

    private void setBackgroundBitmap(Bitmap loadedImage) {
        if (loadedImage != null) {
            try {
                isEdited = true;
                backgroundView.setImageBitmap(loadedImage);
            } catch (Exception e) {
                e.printStackTrace();
                // A failure to show the background is reported with a short toast, and the
                // previous background stays.
                Toast.makeText(getActivity(), R.string.msg_fail_to_load_image, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns a mirrored copy of src. Type 1 flips top to bottom by scaling y by -1, and type 2
     * flips left to right by scaling x by -1. Any other type returns null without touching src.
     * For a 100 by 50 bitmap, both flips return a new 100 by 50 bitmap, smoothed by the filter
     * flag.
     */
    public Bitmap flipBitmap(Bitmap src, int type) {
        Matrix matrix = new Matrix();
        if (type == 1) {
            matrix.preScale(1.0f, -1.0f);
        } else if (type == 2) {
            matrix.preScale(-1.0f, 1.0f);
        } else {
            return null;
        }
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * Closes and forgets the save dialog if one exists, so showSaveDialog always builds a fresh
     * one and never stacks two. Errors are only logged.
     */
    private void dismissSaveDialog() {
        try {
            if (saveDialog != null) {
                if (saveDialog.isShowing()) {
                    saveDialog.dismiss();
                }
                saveDialog.cancel();
                saveDialog = null;
            }
        } catch (Exception e) {
            Logger.logWarning(e);
        }
    }


    /**
     * The picker opens only after permission; otherwise the request's answer arrives in
     * onRequestPermissionsResult.
     */
    private void requestImageChange() {
        if (hasRequiredPermissions()) {
            openImagePicker();
        } else {
            requestRequiredPermissions(Constants.PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the picker request is handled. If the permissions are still missing, nothing
        // happens and no message is shown.
        if (requestCode == Constants.PERMISSION_REQUEST_CODE) {
            if (hasRequiredPermissions()) {
                openImagePicker();
            }
        }
    }


    /**
     * Offers save or discard when leaving with unsaved edits. Save runs the same SaveFilesTask as
     * the save button; discard finishes the activity without writing anything.
     */
    public void showSaveDialog() {
        try {
            dismissSaveDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getDialogContext(getActivity()));
            builder.setTitle(R.string.save_changes);
            builder.setMessage(R.string.save_changes_msg);
            builder.setCancelable(true);
            // Save button is clicked
            builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        AnalyticsHelper.sendEvent(getActivity(), "Google Play Store", "Dashboard", getString(R.string.save));
                        new SaveFilesTask().execute(mainLayout);

                    } catch (Exception e) {
                        Logger.logError(e);
                    }
                }
            });

            // Discard button is clicked
            builder.setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        AnalyticsHelper.sendEvent(getActivity(), "Google Play Store", "Dashboard", getString(R.string.discard));
                        getActivity().finish();
                    } catch (Exception e) {
                        Logger.logError(e);
                    }
                }
            });
            saveDialog = builder.create();
            saveDialog.show();
            // Button colors are set after show, because an AlertDialog only has its buttons once
            // it is shown; getButton called earlier returns null.
            saveDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.bg_theme_system));
            saveDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.txt_light_gray));
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes panels one at a time in a fixed order: outline, sticker, tattoos,
        // background, brush. Only when none is open does it ask to save, or leave with
        // RESULT_CANCELED when nothing was edited. Since hideAllViews keeps at most one panel
        // open, one press closes it.
        if (outlinePanel.getVisibility() == View.VISIBLE) {
            outlinePanel.setVisibility(View.GONE);
        } else if (stickerPanel.getVisibility() == View.VISIBLE) {
            stickerPanel.setVisibility(View.GONE);
        } else if (tattoosPanel.getVisibility() == View.VISIBLE) {
            tattoosPanel.setVisibility(View.GONE);
        } else if (backgroundPanel.getVisibility() == View.VISIBLE) {
            backgroundPanel.setVisibility(View.GONE);
        } else if (brushPanel.getVisibility() == View.VISIBLE) {
            brushPanel.setVisibility(View.GONE);
            // Closing the brush panel also stops drawing, matching the close icon.
            magicBrushView.drawingDisabled = true;
        } else if (isEdited) {
            deselectSticker();
            showSaveDialog();
        } else {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    /**
     * Same merge as loadBorders, using tattoos.json and the tattoos key. There is no clearing, and
     * it is called once from onCreate.
     */
    private void loadTattoos() {
        String response = loadAssetText("tattoos.json");
        if (response != null && response.length() > 0) {
            Logger.log(logTag, "loadTattoos response:" + response);
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            ArrayList<String> tattoosArrayList = new Gson().fromJson(response, type);
            if (tattoosArrayList != null && !tattoosArrayList.isEmpty()) {
                Logger.log(logTag, "tattoosArrayList:" + tattoosArrayList.size());
                tattooList.addAll(tattoosArrayList);
            }
        }

        if (AppUtils.isNetworkAvailable(getActivity()) && AppUtils.getPreference(getActivity(), "meta_data", "").length() != 0) {
            String metaData = AppUtils.getPreference(getActivity(), "meta_data", "");
            Logger.log(logTag, "meta_data:" + metaData);
            try {
                JSONObject metaDataJson = new JSONObject(metaData);
                if (!metaDataJson.isNull("tattoos")) {
                    Type type = new TypeToken<MetaDataCategory>() {
                    }.getType();
                    MetaDataCategory category = new Gson().fromJson(metaData, type);
                    if (category != null && category.tattoosDatas != null && !category.tattoosDatas.isEmpty()) {
                        Logger.log(logTag, "tattoosArrayList:" + category.tattoosDatas.size());
                        tattooList.addAll(category.tattoosDatas);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        tattoosAdapter.setItems(tattooList);
    }


    /**
     * Same merge as loadBorders, using stickers.json and the stickers key, appended after any
     * entries already in stickerList.
     */
    private void loadStickers() {
        String response = loadAssetText("stickers.json");
        if (response != null && response.length() > 0) {
            Logger.log(logTag, "loadstickers response:" + response);
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            ArrayList<String> stickersArrayList = new Gson().fromJson(response, type);
            if (stickersArrayList != null && !stickersArrayList.isEmpty()) {
                Logger.log(logTag, "stickersArrayList:" + stickersArrayList.size());
                stickerList.addAll(stickersArrayList);
            }
        }

        if (AppUtils.isNetworkAvailable(getActivity()) && AppUtils.getPreference(getActivity(), "meta_data", "").length() != 0) {
            String metaData = AppUtils.getPreference(getActivity(), "meta_data", "");
            Logger.log(logTag, "meta_data:" + metaData);
            try {
                JSONObject metaDataJson = new JSONObject(metaData);
                if (!metaDataJson.isNull("stickers")) {
                    Type type = new TypeToken<MetaDataCategory>() {
                    }.getType();
                    MetaDataCategory category = new Gson().fromJson(metaData, type);
                    if (category != null && category.stickersDatas != null && !category.stickersDatas.isEmpty()) {
                        Logger.log(logTag, "stickersArrayList:" + category.stickersDatas.size());
                        stickerList.addAll(category.stickersDatas);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        stickersAdapter.setItems(stickerList);
    }

    /**
     * Fills the brush list with twenty fixed asset entries: the eight brush_w_ images followed by
     * brush_a through brush_l. It clears first, so a repeat call does not duplicate them.
     */
    private void loadBrushes() {
        try {
            brushList.clear();
            brushList.add("assets://MagicBrush/brush_w_a.png");
            brushList.add("assets://MagicBrush/brush_w_b.png");
            brushList.add("assets://MagicBrush/brush_w_c.png");
            brushList.add("assets://MagicBrush/brush_w_d.png");
            brushList.add("assets://MagicBrush/brush_w_e.png");
            brushList.add("assets://MagicBrush/brush_w_f.png");
            brushList.add("assets://MagicBrush/brush_w_g.png");
            brushList.add("assets://MagicBrush/brush_w_h.png");
            brushList.add("assets://MagicBrush/brush_a.png");
            brushList.add("assets://MagicBrush/brush_b.png");
            brushList.add("assets://MagicBrush/brush_c.png");
            brushList.add("assets://MagicBrush/brush_d.png");
            brushList.add("assets://MagicBrush/brush_e.png");
            brushList.add("assets://MagicBrush/brush_f.png");
            brushList.add("assets://MagicBrush/brush_g.png");
            brushList.add("assets://MagicBrush/brush_h.png");
            brushList.add("assets://MagicBrush/brush_i.png");
            brushList.add("assets://MagicBrush/brush_j.png");
            brushList.add("assets://MagicBrush/brush_k.png");
            brushList.add("assets://MagicBrush/brush_l.png");
            brushAdapter.setItems(brushList);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }


    /**
     * Closes every panel except the one passed in, and always disables magic brush drawing.
     * Passing a panel lets the caller toggle that panel afterwards. Passing null, or any view that
     * is not a panel, closes all five. For example, hideAllViews(stickerPanel) with outline open
     * hides outline and leaves the sticker panel as it was.
     */
    public void hideAllViews(View button) {
        if (button != null) {
            magicBrushView.drawingDisabled = true;
            if (button != outlinePanel) {
                if (outlinePanel.getVisibility() == View.VISIBLE) {
                    outlinePanel.setVisibility(View.GONE);
                }
            }
            if (button != stickerPanel) {
                if (stickerPanel.getVisibility() == View.VISIBLE) {
                    stickerPanel.setVisibility(View.GONE);
                }
            }
            if (button != tattoosPanel) {
                if (tattoosPanel.getVisibility() == View.VISIBLE) {
                    tattoosPanel.setVisibility(View.GONE);
                }
            }
            if (button != backgroundPanel) {
                if (backgroundPanel.getVisibility() == View.VISIBLE) {
                    backgroundPanel.setVisibility(View.GONE);
                }
            }
            if (button != brushPanel) {
                if (brushPanel.getVisibility() == View.VISIBLE) {
                    brushPanel.setVisibility(View.GONE);
                }
            }
        } else {
            magicBrushView.drawingDisabled = true;
            if (outlinePanel.getVisibility() == View.VISIBLE) {
                outlinePanel.setVisibility(View.GONE);
            }
            if (stickerPanel.getVisibility() == View.VISIBLE) {
                stickerPanel.setVisibility(View.GONE);
            }
            if (tattoosPanel.getVisibility() == View.VISIBLE) {
                tattoosPanel.setVisibility(View.GONE);
            }
            if (backgroundPanel.getVisibility() == View.VISIBLE) {
                backgroundPanel.setVisibility(View.GONE);
            }
            if (brushPanel.getVisibility() == View.VISIBLE) {
                brushPanel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Wraps the bitmap in a new StickerView that fills the container and is centred in it,
     * registers it in stickerViews and puts it in edit mode. A null bitmap is ignored.
     */
    public void addSticker(Bitmap loadedImage) {
        if (loadedImage != null) {
            try {
                isEdited = true;
                final StickerView sticker = new StickerView(this);
                sticker.setBitmap(loadedImage);
                sticker.setOperationListener(new StickerView.OperationListener() {
                    @Override
                    public void onDeleteClick() {
                        // Delete removes the sticker from both the list and the container, keeping
                        // them in step. selectedSticker may still refer to it afterwards.
                        stickerViews.remove(sticker);
                        stickerContainer.removeView(sticker);
                    }

                    @Override
                    public void onEdit(StickerView stickerView) {
                        // Switches edit mode from the previous sticker to the touched one. This
                        // uses selectedSticker, which addSticker sets before returning.
                        selectedSticker.setInEdit(false);
                        selectedSticker = stickerView;
                        isEdited = true;
                        selectedSticker.setInEdit(true);
                    }
                });
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                stickerContainer.addView(sticker, params);
                stickerViews.add(sticker);
                selectSticker(sticker);
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
    }

    /**
     * Takes the previous sticker out of edit mode before making v the selected one, so only one
     * sticker is in edit mode at a time.
     */
    private void selectSticker(StickerView v) {
        try {
            if (selectedSticker != null) {
                selectedSticker.setInEdit(false);
            }
            selectedSticker = v;
            selectedSticker.setInEdit(true);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Leaves selectedSticker set, so a later onEdit or selectSticker can still switch away from
     * it.
     */
    public void deselectSticker() {
        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }
    }


    /**
     * Loads an image through the image loader without cache eviction. isForeground true places it
     * directly as a sticker; false opens the tattoo edit dialog first. Both the sticker and tattoo
     * lists go through here.
     */
    public void loadSticker(String file_path, final boolean isForeground) {
        Logger.log(logTag, "sticker_path:" + file_path);
        imageLoader.loadImage(file_path, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                showProgress(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                showProgress(false);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                showProgress(false);
                // A completed load with no bitmap only hides the progress view.
                if (loadedImage != null)
                {
                    Logger.log(logTag, " photoImg.getHeight():" + loadedImage.getHeight());
                    Logger.log(logTag, "photoImg.getWidth():" + loadedImage.getWidth());

                    if (isForeground)
                    {
                        addSticker(loadedImage);
                    }
                    else
                    {
                        openCutoutDialog(loadedImage);
                    }
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                showProgress(false);
            }
        });
    }


    /**
     * Tattoo color chooser: a flower wheel with density 12, starting at the shared pickedColor.
     */
    private void showTattooColorDialog() {
        try {
            ColorPickerDialogBuilder builder = ColorPickerDialogBuilder.with(getActivity()).setTitle(R.string.title_choose_color).initialColor(pickedColor);
            builder.wheelType(ColorPickerView.WheelType.FLOWER).density(12);
            builder.setOnColorSelectedListener(new OnColorSelectedListener() {
                @Override
                public void onColorSelected(int color) {

                }
            });
            builder.setPositiveButton(R.string.btn_ok, new ColorPickerClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                    dialog.dismiss();
                    pickedColor = selectedColor;
                    // The chosen color is stored even when no cutout dialog exists, and then
                    // preselects the next color dialog.
                    if (cutoutDialog != null) {
                        cutoutDialog.setColor(selectedColor);
                    }
                }
            });
            builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.build().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces cutoutDialog with a new non-cancelable BitmapEditDialog for bmp. Its result arrives
     * through cutoutListener.
     */
    public void openCutoutDialog(Bitmap bmp) {
        try {
            cutoutDialog = new BitmapEditDialog(this, bmp, cutoutListener);
            cutoutDialog.setCancelable(false);
            cutoutDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The working file always has the same path, so both caches are purged first; otherwise the
     * loader could return the previous edit instead of the new file. Loading shows and hides the
     * progress view like the other loaders.
     */
    private void loadEditedImage(String file_path) {
        Logger.log(logTag, "file_path:" + file_path);
        MemoryCacheUtils.removeFromCache(file_path, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache(file_path, imageLoader.getDiskCache());
        imageLoader.loadImage(file_path, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Logger.log(logTag, "onLoadingStarted");
                showProgress(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Logger.log(logTag, "onLoadingFailed");
                showProgress(false);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Logger.log(logTag, "Image Loaded");
                showProgress(false);
                setMainImage(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Logger.log(logTag, "onLoadingCancelled");
                showProgress(false);
            }
        });
    }



    /**
     * Shows the bitmap in foregroundView and attaches a new MultiTouchListener on each call,
     * replacing the previous one. It marks the screen edited even for the launch image.
     */
    private void setMainImage(Bitmap loadedImage) {
        if (loadedImage != null)
        {
                isEdited = true;
                currentBitmap = loadedImage;
                foregroundView.setImageBitmap(currentBitmap);
                foregroundView.setOnTouchListener(new MultiTouchListener(touchListener));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resCode, Intent data) {
        super.onActivityResult(requestCode, resCode, data);
        // Every result first hides the progress view. This covers openImagePicker, which shows it
        // before the picker opens, including when the pick is cancelled.
        showProgress(false);
        // Request codes: 444 is text, 292 the picker, 393 crop, 888 eraser and 666 share. 108 and
        // 222 are handled without reading any data.
        if (requestCode == 444) {
            if (resCode == Activity.RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("text_path")) {
                String imgTextPath = data.getStringExtra("text_path");
                if (imgTextPath != null && imgTextPath.length() != 0) {
                    try {
                        Bitmap textBitmap = BitmapFactory.decodeFile(imgTextPath);
                        if (textBitmap != null) {
                            Logger.log(logTag, "decodeFile getHeight is " + textBitmap.getHeight());
                            Logger.log(logTag, "decodeFile getHeight is " + textBitmap.getWidth());
                            isEdited = true;
                            // A decoded text image is added like any other sticker and selected at
                            // once.
                            addSticker(textBitmap);
                        }
                    } catch (Exception e) {
                        Logger.logError(e);
                    }
                }
            }
        } else if (requestCode == 108) {
            handleUserAction();


        } else if (requestCode == 292) {
            if (resCode == Activity.RESULT_OK) {
                if (data != null && data.getData() != null) {
                    Uri tmp_fileUri = data.getData();
                    Logger.log(logTag, "tmp_fileUri : " + tmp_fileUri.getPath());
                    // The content URI is resolved to a file path. If that fails, selectedFile
                    // keeps its previous value.
                    String selectedImagePath = UriPathResolver.getPath(getActivity(), tmp_fileUri);
                    if (selectedImagePath != null && selectedImagePath.length() != 0) {
                        Logger.log(logTag, "selectedImagePath : " + selectedImagePath);
                        selectedFile = new File(selectedImagePath);
                        Logger.log(logTag, "fileUri : " + selectedFile.getAbsolutePath());
                    }
                }
                // Runs for every OK pick result, even one without data. loadPickedImage then works
                // with whatever selectedFile holds.
                loadPickedImage();
            }
        } else if (requestCode == 393) {
            if (resCode == RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("cropp_path")) {
                String croppath = data.getStringExtra("cropp_path");
                if (croppath != null && croppath.length() != 0) {
                    Logger.log(logTag, "cropp_path::" + croppath);
                    try {
                        // Crop results follow the same delete, decode, rewrite and reload pipeline
                        // as the launch image.
                        deleteSavedFile(foregroundFileName);
                        Bitmap bitmap = BitmapLoader.getInstance().loadBitmap(getActivity(), croppath, "png");
                        if (bitmap != null) {
                            String tmpPath = "file:///" + saveBitmap(bitmap, foregroundFileName);
                            loadEditedImage(tmpPath);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        } else if (requestCode == 888) {
            if (resCode == RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("erase_path")) {
                String erasePath = data.getStringExtra("erase_path");
                if (erasePath != null && erasePath.length() != 0) {
                    Logger.log(logTag, "erase_path::" + erasePath);
                    try {
                        deleteSavedFile(foregroundFileName);
                        Bitmap bitmap = BitmapLoader.getInstance().loadBitmap(getActivity(), erasePath, "png");
                        if (bitmap != null) {
                            String tmpPath = "file:///" + saveBitmap(bitmap, foregroundFileName);
                            loadEditedImage(tmpPath);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        } else if (requestCode == 666) {
            if (resCode == Activity.RESULT_OK) {
                // The share screen returning OK closes this editor as well.
                finish();
            }

        } else if (requestCode == 222) {
            // Removes any pending run first, so only one hideRunnable is queued, one second out.
            handler.removeCallbacks(hideRunnable);
            handler.postDelayed(hideRunnable, 1000);

        }
    }

    /**
     * Reloads online content when a network is available. It first removes its own pending
     * callbacks, so a queued duplicate does not run again.
     */
    Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {

            handler.removeCallbacks(hideRunnable);
            if (AppUtils.isNetworkAvailable(getActivity())) {
                loadOnlineContent();
                showOnlineContent();
            }

        }
    };


    @Override
    public void onDestroy() {
        // Pending runs are removed before destruction, so hideRunnable cannot fire once the
        // activity is gone.
        handler.removeCallbacks(hideRunnable);
        super.onDestroy();
    }


    /**
     * Shows the progress view, then starts the system content picker for any image type under
     * request 292. onActivityResult dismisses the progress view.
     */
    public void openImagePicker() {
        try {
            showProgress(true);
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // setFlags replaces any flags on the intent rather than adding to them.
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivityForResult(intent, 292);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Switches the source to the picked file, so later crops and erasures start from it, and
     * rebuilds the working file from it. If no file was resolved, or it no longer exists, a
     * message is shown and the current image stays.
     */
    public void loadPickedImage() {
        if (selectedFile != null && selectedFile.exists()) {
            imagePath = selectedFile.getAbsolutePath();
            Logger.log(logTag, "file_path::" + imagePath);

            try {
                deleteSavedFile(foregroundFileName);
                Bitmap bitmap = BitmapLoader.getInstance().loadBitmap(getActivity(), imagePath, "png");
                if (bitmap != null) {
                    String tmpPath = "file:///" + saveBitmap(bitmap, foregroundFileName);
                    loadEditedImage(tmpPath);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            messageHelper.show(getActivity(), getString(R.string.msg_picture_not_exist_in_memory_card));
        }
    }

    /**
     * Name of the single working file in getFilesDir that holds the current base image. Each
     * change to the base image deletes and rewrites it.
     */
    public String foregroundFileName = "forground.png";

    /**
     * Deletes the named file in the app's files directory if it exists. The result of delete is
     * not checked, and errors are only printed.
     */
    private void deleteSavedFile(String fileName) {
        try {
            File f = new File(getFilesDir(), fileName);
            if (f.exists()) {
                f.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the bitmap as PNG to the named file under getFilesDir; the quality argument is
     * ignored for PNG. try-with-resources closes the stream. It then notifies AppUtils and returns
     * the absolute path.
     */
    private String saveBitmap(Bitmap bitmap, String name) {
        File f = new File(getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        AppUtils.notifyFileSaved(getActivity(), f);
        Logger.log(logTag, "save_path:" + f.getAbsolutePath());
        return f.getAbsolutePath();
    }


    /**
     * Saves the composed frame. The layout passed to execute is captured and written with the
     * output settings, and on success the share screen opens for the saved file under request 666.
     * onPreExecute and onPostExecute run on the main thread and show and hide the progress view
     * around the work.
     */
    private class SaveFilesTask extends AsyncTask<FrameLayout, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        @Override
        protected String doInBackground(FrameLayout... layouts) {
            String file_path = null;
            try {
                // Only the first layout passed to execute is used.
                Bitmap mainBitmap = AppUtils.captureView(layouts[0]);
                if (mainBitmap != null) {
                    file_path = AppUtils.saveImage(getActivity(), mainBitmap, outputName, jpegQuality, outputFormat);
                }
            } catch (Exception e) {
                Logger.logException(getActivity(), "SaveFilesTask", e);
            }
            // Null means the capture or the write failed, and onPostExecute shows the failure
            // toast.
            return file_path;
        }

        @Override
        protected void onPostExecute(String file_path) {
            super.onPostExecute(file_path);
            try {
                showProgress(false);
                if (file_path != null && file_path.length() != 0) {
                    // A successful save clears the dirty flag, so back no longer asks to save
                    // until the next edit.
                    isEdited = false;
                    Intent intent = new Intent(getActivity(), ShareActivity.class);
                    intent.putExtra("image_uri", file_path);
                    intent.putExtra("from_main", true);
                    launchActivityForResult(getActivity(), intent, 666);
                } else {
                    // An empty or missing path is treated as a failed save, and the editor stays
                    // open.
                    Toast.makeText(getActivity(), R.string.msg_failed_to_save_image, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(getActivity(), R.string.msg_failed_to_save_image, Toast.LENGTH_SHORT).show();
                Logger.logError(e);
            }
        }
    }
}
