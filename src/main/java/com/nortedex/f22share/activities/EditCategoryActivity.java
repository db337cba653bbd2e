/*
 * Lets the user customize a share image for one category received in the launch intent. The
 * category renders each bitmap shown in the main image, and a bottom bar switches a container
 * between a horizontal list of background elements, a list of stats options, and an editable text
 * row. Each selection or text edit is pushed into the category, which returns a fresh bitmap. For
 * categories that take a user photo, the screen first requests camera permission, then offers
 * gallery or camera, and builds its layouts only once a photo arrives in onActivityResult. The
 * right toolbar action hands the category to the share view, adding the selected element and stats
 * IDs.
 */
package com.nortedex.f22share.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.nortedex.f22share.ImageUtils;
import com.nortedex.f22share.Permissions;
import com.nortedex.f22share.R;
import com.nortedex.f22share.Utils;
import com.nortedex.f22share.callbacks.OnElementsReadyListener;
import com.nortedex.f22share.callbacks.OnImageReadyListener;
import com.nortedex.f22share.callbacks.OnViewHolderClickListener;
import com.nortedex.f22share.categories.AbstractCategory;
import com.nortedex.f22share.categories.IDelayable;
import com.nortedex.f22share.categories.IElement;
import com.nortedex.f22share.categories.IImageable;
import com.nortedex.f22share.categories.IStatsable;
import com.nortedex.f22share.categories.ITextable;
import com.nortedex.f22share.categories.Location;
import com.nortedex.f22share.categories.PhotoFilter;
import com.nortedex.f22share.model.Element;
import com.nortedex.f22share.viewholders.ElementItemViewHolder;
import com.nortedex.f22share.viewholders.StatsViewHolder;
import com.nortedex.f22share.views.BottomBar;
import com.nortedex.f22share.views.ShareTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * One instance serves as the click listener for the toolbar actions, pencil icon and camera icon,
 * and also receives bottom-bar clicks, view-holder clicks, permission outcomes and late bitmaps.
 */
public class EditCategoryActivity extends BaseActivity implements View.OnClickListener, OnImageReadyListener, BottomBar.OnItemClickCallback, OnViewHolderClickListener, Permissions.PermissionCheckCallback {

    /**
     * The VIEW_TYPE values tell setBottomView which view to place in the container;
     * VIEW_TYPE_STATS (103) is also compared against the item type that onViewHolderClick
     * receives.
     */
    private static final int VIEW_TYPE_BACKGROUND = 101;

    private static final int VIEW_TYPE_STATS = 103;
    private static final int VIEW_TYPE_TEXT = 104;
    /**
     * A new instance is created each time the text dialog opens, and the dialog's OK handler reads
     * it.
     */
    private EditText etUserText;

    /**
     * Read from the launch intent and used for every rendered bitmap; the capability interfaces it
     * implements decide which bottom views and actions appear.
     */
    private AbstractCategory mAbstractCategory;

    private FrameLayout container;
    /**
     * Current caption, seeded from the app's params or the category default and replaced when the
     * text dialog is confirmed.
     */
    private String userText;

    private BottomBar bottomBar;

    /**
     * Both indices persist across tab switches, because addScrollView rebuilds the list and
     * scrolls back to them.
     */
    private int lastSelectedBackgroundIndex; //initial selected index of backgrounds
    private int lastSelectedStatsIndex; //initial selected index of stats
    /**
     * Replaced each time a list view is built, so only the most recently built list is refreshed
     * on resume or after a click.
     */
    private RecyclerViewAdapter recyclerViewAdapter;
    private ImageView mainImage;
    /**
     * Once a first bottom view is chosen, later checks in initLayoutsWithCategory leave it in
     * place; the elements callback still sets the background list whenever it runs.
     */
    private boolean defaultViewSet = false;
    private Element[] mElements;
    /**
     * Stays true until buildLayouts first runs; until then, cancelling the photo dialog or a
     * non-OK activity result closes the screen.
     */
    private boolean finishActivity = true;
    private FrameLayout cameraIcon;
    /**
     * Path of the file handed to the camera app, read back when request 102 returns.
     */
    private String photoPath;
    /**
     * Glide signature passed to element thumbnails; a new random key is set whenever a user photo
     * is applied, so thumbnails cached under the old key are not reused.
     */
    private RequestOptions fileSignature = RequestOptions.signatureOf(new ObjectKey(UUID.randomUUID().toString()));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_category);

        initToolbar(true, true);

        container = Utils.findView(this, R.id.f22share_edit_category_container);
        mainImage = Utils.findView(this, R.id.f22share_edit_category_main_image);
        cameraIcon = Utils.findView(this, R.id.f22share_edit_category_camera_icon);
        bottomBar = (BottomBar) Utils.findView(this, R.id.f22share_edit_category_bottom_bar);


        // The category arrives as a Parcelable under this extra key.
        if (getIntent() != null)
            mAbstractCategory = getIntent().getParcelableExtra("com.nortedex.f22share.EXTRA_CATEGORY");

        // Photo-based categories defer all layout work until permission is handled and a photo is
        // returned; other categories build at once.
        if (mAbstractCategory instanceof IImageable) {
            Permissions.requestCameraPermission(this, this);
        } else {
            buildLayouts();
        }


    }

    @Override
    protected void onResume() {
        // Rebinding refreshes the selection highlight, which is read from the last-selected
        // indices.
        super.onResume();
        if (recyclerViewAdapter != null)
            recyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * Runs once for plain categories and again after each accepted user photo, re-rendering the
     * canvas and reselecting the bottom view each time.
     */
    private void buildLayouts() {
        // Clearing the flag marks the first build done, so later cancels no longer close the
        // screen.
        if (finishActivity)
            finishActivity = false;

        ProgressBar progressBar = Utils.findView(this, R.id.f22share_edit_category_progressBar);
        progressBar.setVisibility(View.VISIBLE);

        bottomBar.setClickCallback(this);
        // The bar stays locked until elements are delivered, or is unlocked right away for
        // categories without elements.
        bottomBar.lockView(true);

        mainImage.setImageBitmap(mAbstractCategory.setCanvas(this));

        if (mAbstractCategory instanceof ITextable) {
            userText = mAbstractCategory.getParamsObject().getTextFromApp();
            // A null or empty app text falls back to the category's default text.
            if (TextUtils.isEmpty(userText))
                userText = ((ITextable) mAbstractCategory).getDefaultText(this);
        }
        if (mAbstractCategory instanceof IImageable) {
            setCameraIcon();
        }

        initLayoutsWithCategory();
        bottomBar.setCategory(mAbstractCategory);
    }

    private void setCameraIcon() {
        cameraIcon.setVisibility(View.VISIBLE);
        cameraIcon.setOnClickListener(this);
    }

    /**
     * Picks the first bottom view by priority: background elements, then stats (only with more
     * than one option), then text.
     */
    private void initLayoutsWithCategory() {
        if (mAbstractCategory instanceof IElement) {
            ((IElement) mAbstractCategory).getElementsAsync(new OnElementsReadyListener() {
                @Override
                public void onElementsReady(Element[] elements) {
                    bottomBar.lockView(false);
                    // With null elements an alert is shown that finishes the screen on OK or
                    // dismiss; meanwhile mElements becomes null, so the list built next has no
                    // adapter.
                    if (elements == null) {
                        showNoFlickrPicturesAlert();
                    }

                    mElements = elements;
                    setBottomView(VIEW_TYPE_BACKGROUND);
                    defaultViewSet = true;
                }
            });
        } else {
            bottomBar.lockView(false);
        }

        // A single stats option offers no choice, so with one option the text view is chosen
        // instead, if the category is ITextable.
        if (mAbstractCategory instanceof IStatsable && !defaultViewSet && ((IStatsable) mAbstractCategory).getStatsOptions() != null && ((IStatsable) mAbstractCategory).getStatsOptions().length > 1) {
            setBottomView(VIEW_TYPE_STATS);
            defaultViewSet = true;
        }

        if (mAbstractCategory instanceof ITextable && !defaultViewSet) {
            setBottomView(VIEW_TYPE_TEXT);
            defaultViewSet = true;
        }

        // Delayable categories deliver bitmaps produced later through onImageReady.
        if (mAbstractCategory instanceof IDelayable)
            ((IDelayable) mAbstractCategory).setOnImageReadyListener(this);
    }


    @Override
    public void onImageReady(Bitmap bitmap) {
        mainImage.setImageBitmap(bitmap);
    }

    /**
     * Clears the container and adds the view for the given type; an unknown type leaves the
     * container empty.
     */
    private void setBottomView(int type) {
        resetContainer();

        View viewToAdd = null;

        switch (type) {
            case VIEW_TYPE_BACKGROUND:
                viewToAdd = addScrollView(1);
                break;
            case VIEW_TYPE_STATS:
                viewToAdd = addScrollView(2);
                break;
            case VIEW_TYPE_TEXT:
                viewToAdd = addUserTextView();
                break;
            default:
                break;
        }

        if (viewToAdd != null)
            container.addView(viewToAdd);
    }

    private void resetContainer() {
        container.removeAllViewsInLayout();
    }


    /**
     * adapterType 1 binds elements and 2 binds stats options; when neither condition holds, an
     * empty RecyclerView is still returned and recyclerViewAdapter keeps its previous value.
     */
    private RecyclerView addScrollView(int adapterType) {
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutParams(getParams_2());
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        if (adapterType == 1 && mElements != null) {
            recyclerViewAdapter = new RecyclerViewAdapter(this, mElements);
            recyclerView.setAdapter(recyclerViewAdapter);
            // Scrolling to the stored index keeps the highlighted item visible after switching
            // tabs.
            recyclerView.getLayoutManager().scrollToPosition(lastSelectedBackgroundIndex);
        } else if (adapterType == 2 && mAbstractCategory instanceof IStatsable) {
            recyclerViewAdapter = new RecyclerViewAdapter(this, (IStatsable) mAbstractCategory);
            recyclerView.setAdapter(recyclerViewAdapter);
            recyclerView.getLayoutManager().scrollToPosition(lastSelectedStatsIndex);
        }
        return recyclerView;
    }

    private View addUserTextView() {

        // With a null parent, layout params on the layout's root are not applied, and addView then
        // gives the view the container's default params.
        View view = LayoutInflater.from(this).inflate(R.layout.edit_user_text_layout, null);

        TextView userTv = Utils.findView(view, R.id.scrollView_item_text_tv);
        userTv.setText(userText);

        ImageView pencilIcon = Utils.findView(view, R.id.scrollView_item_text_iv_pencil);
        pencilIcon.setOnClickListener(this);

        return view;
    }

    /**
     * Centers a wrap-content view with half the bottom-bar padding above and below; for example,
     * 16px padding gives 8px margins.
     */
    private FrameLayout.LayoutParams getParams_2() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        params.topMargin = getResources().getDimensionPixelSize(R.dimen.bottom_bar_item_default_padding) / 2;
        params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.bottom_bar_item_default_padding) / 2;
        return params;
    }

    @Override
    String getScreenTitle() {
        return getString(R.string.sharekit_toolbar_title_edit);
    }

    @Override
    void setLeftAction(ShareTextView leftAction) {
        // The left action returns to the styles screen by finishing this one.
        leftAction.setText(getString(R.string.sharekit_toolbar_title_share_styles));
        leftAction.setOnClickListener(this);
    }

    @Override
    void setRightAction(ShareTextView rightAction) {
        rightAction.setText(getString(R.string.sharekit_toolbar_share));
        rightAction.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The view IDs are distinct, so at most one branch runs per click.
        if (view.getId() == R.id.share_toolbar_left_action) {
            finish();
        }

        // The image is generated here only to check that it is non-null; a null result makes the
        // share tap do nothing.
        if (view.getId() == R.id.share_toolbar_right_action && mAbstractCategory.generateImage() != null) {
            openShareView(mAbstractCategory);
        }

        if (view.getId() == R.id.scrollView_item_text_iv_pencil) {
            showUserTextDialog();
        }

        if (view.getId() == R.id.f22share_edit_category_camera_icon) {
            showPhotoSelectionAlert();
        }

    }

    @Override
    protected void onOpenShareViewIntentIsReady(Intent intent) {
        if (mAbstractCategory instanceof IElement) {
            intent.putExtra("com.nortedex.f22share.EXTRA_ELEMENT_ID", ((IElement) mAbstractCategory).getSelectedElementID());
        }

        if (mAbstractCategory instanceof IStatsable) {
            intent.putExtra("com.nortedex.f22share.EXTRA_STAT_ID", ((IStatsable) mAbstractCategory).getSelectedStatsID());
        }
    }

    @Override
    public void itemCLicked(int itemType) {
        switch (itemType) {
            case 1001:
                setBottomView(VIEW_TYPE_BACKGROUND);

                break;
            case 1002:
                setBottomView(VIEW_TYPE_STATS);

                break;
            case 1003:
                setBottomView(VIEW_TYPE_TEXT);

                break;

            default:
                break;
        }

    }

    @Override
    public void onViewHolderClick(int itemType, int adapterPosition) {
        // 102: element item clicked, 103: stats item clicked
        if (itemType == 102) {
            lastSelectedBackgroundIndex = adapterPosition;
            recyclerViewAdapter.notifyDataSetChanged();
            if (mAbstractCategory instanceof IElement) {
                mainImage.setImageBitmap(((IElement) mAbstractCategory).setElement(mElements[adapterPosition].getElementID()));
            }
        } else if (itemType == VIEW_TYPE_STATS) {
            lastSelectedStatsIndex = adapterPosition;
            recyclerViewAdapter.notifyDataSetChanged();

            if (mAbstractCategory instanceof IStatsable && ((IStatsable) mAbstractCategory).getStatsOptions() != null) {
                // The stat is read by position from the same options array the adapter binds.
                final int stat = ((IStatsable) mAbstractCategory).getStatsOptions()[adapterPosition];
                mainImage.setImageBitmap(((IStatsable) mAbstractCategory).setStats(stat));
            }
        }
    }


    /**
     * One adapter class with two modes: the constructor fixes type, view holders report clicks to
     * the activity, and the highlight comes from the activity's last-selected indices.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter {
        static final int TYPE_ELEMENT = 1;
        static final int TYPE_STATS = 2;
        private Context context;
        private Element[] elements;
        private IStatsable category;
        int type;

        RecyclerViewAdapter(Context context, Element[] elements) {
            this.context = context;
            this.elements = elements;
            type = TYPE_ELEMENT;
        }

        RecyclerViewAdapter(Context context, @NonNull IStatsable category) {
            this.context = context;
            this.category = category;
            type = TYPE_STATS;

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            if (type == TYPE_STATS) {
                View v = LayoutInflater.from(context)
                        .inflate(R.layout.viewholder_item_stats, parent, false);
                holder = new StatsViewHolder(v, EditCategoryActivity.this);
            } else {
                View v = LayoutInflater.from(context)
                        .inflate(R.layout.viewholder_item_element, parent, false);
                holder = new ElementItemViewHolder(v, EditCategoryActivity.this);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            if (type == TYPE_STATS) {
                // The item at the stored stats index is drawn as selected.
                final int statType = category.getStatsOptions()[position];
                ((StatsViewHolder) holder).reset(position == lastSelectedStatsIndex, statType);
            } else if (type == TYPE_ELEMENT) {
                // Thumbnails load with the current fileSignature, so they reload after a new user
                // photo.
                final String pathThumbnail = elements[position].getPathToThumbnail();
                ((ElementItemViewHolder) holder).reset(position == lastSelectedBackgroundIndex, pathThumbnail, fileSignature);
            }
        }

        @Override
        public int getItemCount() {
            // The count is read from the category's options or the element array; any other mode
            // reports no items.
            if (type == TYPE_STATS) {
                return category.getStatsOptions().length;
            } else if (type == TYPE_ELEMENT) {
                return elements.length;
            }
            return 0;
        }

    }

    /**
     * Opens a single-line dialog prefilled with the caption and limited to the category's
     * character limit; for example, with a limit of 30, characters past the 30th are rejected.
     */
    private void showUserTextDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        etUserText = new EditText(this);
        etUserText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        etUserText.setSingleLine();
        etUserText.setGravity(Gravity.CENTER);
        // Appending puts the cursor after the text, and select-on-focus selects all of it, so
        // typing replaces it.
        etUserText.append(userText);
        etUserText.setSelectAllOnFocus(true);

        etUserText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(((ITextable) mAbstractCategory).getTextableCharLimit())});

        alert.setView(etUserText);

        alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                InputMethodManager imm = (InputMethodManager) EditCategoryActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                // The keyboard is hidden before the screen redraws.
                imm.hideSoftInputFromWindow(etUserText.getWindowToken(), 0);

                // Empty input restores the category's default text rather than keeping an empty
                // caption.
                userText = TextUtils.isEmpty(etUserText.getText().toString()) ? userText = ((ITextable) mAbstractCategory).getDefaultText(EditCategoryActivity.this) : etUserText.getText().toString();
                // The text row is rebuilt to show the new caption before the category re-renders.
                setBottomView(VIEW_TYPE_TEXT);

                if (mAbstractCategory instanceof ITextable) {
                    ((ITextable) mAbstractCategory).setText(userText);
                    mainImage.setImageBitmap(mAbstractCategory.generateImage());
                }
            }
        });

        // A null listener makes Cancel just dismiss the dialog.
        alert.setNegativeButton(getString(R.string.sharekit_toolbar_cancel),null);

        AlertDialog alertDialog = alert.create();
        // The keyboard opens together with the dialog.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alertDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Location categories have their listeners cleared when the screen goes away, and the
        // image cache library is reset.
        if (mAbstractCategory instanceof Location)
            ((Location) mAbstractCategory).clearListeners();
        Utils.resetImagesCacheLibrary(this);
    }

    @Override
    public void permissionGranted() {
        // Permission granted leads straight to the gallery-or-camera choice.
        showPhotoSelectionAlert();
    }

    @Override
    public void permissionDenied() {
        showCameraDeniedAlert();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Grant results are forwarded to Permissions, which reports back through permissionGranted
        // or permissionDenied.
        Permissions.requestPermissionsResult(requestCode, grantResults, this);
    }

    private void showCameraDeniedAlert() {
        // Both OK and dismiss finish the screen, so any way of closing this alert ends it.
        new AlertDialog.Builder(this).setTitle(getString(R.string.camera_permission_alert_title)).setMessage(getString(R.string.camera_permission_alert_msg)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        }).show();
    }

    private void showNoFlickrPicturesAlert() {
        // Shown when no elements were delivered; like the camera alert, every way of closing it
        // finishes the screen.
        new AlertDialog.Builder(this).setTitle(getString(R.string.no_flickr_alert_title)).setMessage(getString(R.string.no_flickr_alert_msg)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        }).show();
    }

    static {
        // Loaded once when the class is initialized, before any instance exists; if the library is
        // missing, the class fails to load.
        System.loadLibrary("NativeImageProcessor");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101: gallery pick, 102: camera capture
        if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
            Uri selectedImage = data.getData();
            String[] filePath = {MediaStore.Images.Media.DATA};
            // The file path comes from the MediaStore DATA column; a null cursor, a missing column
            // or an empty result leaves the path empty.
            Cursor cursor = getContentResolver().query(selectedImage, filePath, null, null, null);
            String picturePath = "";
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndex(filePath[0]);
                if (cursor.moveToFirst() && columnIndex >= 0)
                    picturePath = cursor.getString(columnIndex);
                cursor.close();
            }

            // An empty path or a failed resize ignores the result without finishing, even before
            // the first build.
            if (!TextUtils.isEmpty(picturePath) && mAbstractCategory instanceof IImageable) {
                Bitmap userPhoto = ImageUtils.getResizedBitmap(picturePath);

                if (userPhoto != null) {
                    if (mAbstractCategory instanceof IImageable) {
                        fileSignature = RequestOptions.signatureOf(new ObjectKey(UUID.randomUUID().toString()));
                        ((IImageable) mAbstractCategory).setImage(this, userPhoto.copy(Bitmap.Config.ARGB_8888, false));
                        mainImage.setImageBitmap(mAbstractCategory.setCanvas(this));
                        if (mAbstractCategory instanceof PhotoFilter)
                            ((PhotoFilter) mAbstractCategory).applyAndSaveFilters(this, userPhoto);
                    }
                    buildLayouts();
                }
            }


        } else if (requestCode == 102 && resultCode == RESULT_OK) {
            // Uses the path stored by openCamera, since the camera writes to the file named in
            // EXTRA_OUTPUT.
            if (photoPath != null) {
                final Bitmap userPhoto = ImageUtils.getResizedBitmap(photoPath);

                if (userPhoto != null) {
                    if (mAbstractCategory instanceof IImageable) {
                        fileSignature = RequestOptions.signatureOf(new ObjectKey(UUID.randomUUID().toString()));
                        ((IImageable) mAbstractCategory).setImage(this, userPhoto.copy(Bitmap.Config.ARGB_8888, false));
                        mainImage.setImageBitmap(mAbstractCategory.setCanvas(this));
                        if (mAbstractCategory instanceof PhotoFilter)
                            ((PhotoFilter) mAbstractCategory).applyAndSaveFilters(this, userPhoto);
                    }
                    buildLayouts();
                }
            }
        } else if (finishActivity)
            finish();
    }

    private void openPhotoGallery() {
        Intent picFromGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 101 marks a gallery pick in onActivityResult.
        startActivityForResult(picFromGallery, 101);
    }

    private void openCamera() {
        Intent picFromCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app can take pictures, nothing starts and no result arrives.
        if (picFromCamera.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // If file creation failed, no output extra is set, photoPath keeps any earlier value,
            // and the camera is still launched.
            if (photoFile != null) {
                photoPath = photoFile.getPath();
                picFromCamera.putExtra(MediaStore.EXTRA_OUTPUT, getUri(photoFile));
            }

            startActivityForResult(picFromCamera, 102);
        }

    }


    private Uri getUri(File file) {
        // From Android N on, a FileProvider content URI is used, because exposing a file URI to
        // another app throws there.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? getUriApi24(file.getPath()) : getUriApi23(file);
    }

    private Uri getUriApi24(String photoPath) {
        // The provider authority is the package name plus ".fileprovider"; an empty path gives a
        // null URI.
        return TextUtils.isEmpty(photoPath) ? null : FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(photoPath));
    }

    private Uri getUriApi23(File file) {
        return Uri.fromFile(file);
    }


    private File createImageFile() throws IOException {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? createImageFileApi24() : createImageFileApi23();
    }

    /**
     * Creates a new uniquely named file in the external storage root, with prefix "userPicture"
     * and suffix ".jpg", for each capture.
     */
    private File createImageFileApi24() throws IOException {
        String imageFileName = "userPicture";
        File storageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        return File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
    }

    /**
     * Reuses one fixed name in the app's files directory: the old file is deleted, then recreated
     * empty through openFileOutput with world-writeable mode before its File is returned.
     */
    private File createImageFileApi23() throws IOException {
        String imageFileName = "userPicture";
        File file = new File(getFilesDir(), imageFileName);
        file.delete();
        FileOutputStream stream = openFileOutput(imageFileName, Context.MODE_WORLD_WRITEABLE);
        stream.close();
        return new File(getFilesDir(), imageFileName);
    }

    private void showPhotoSelectionAlert() {
        // Item index 0 is the gallery and index 1 is the camera, matching the switch below.
        String[] action = {
                getResources().getString(R.string.edit_category_gallery),
                getResources().getString(R.string.edit_category_camera)};
        Dialog dialog = new AlertDialog.Builder(this).setItems(action, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(@NonNull DialogInterface dialog, int which) {
                switch (which) {
                    case 0: // gallery
                        openPhotoGallery();
                        break;
                    case 1: // camera
                        openCamera();
                        break;
                    default:
                        break;
                }
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling closes the screen only before the first build.
                if (finishActivity)
                    EditCategoryActivity.this.finish();
            }
        }).create();
        dialog.setTitle(getResources().getString(R.string.add_picture_from));
        // Touching outside does not cancel the dialog, so only back triggers the cancel listener.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }


}
