package com.nortedex.usermanager.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortedex.usermanager.R;
import com.nortedex.usermanager.model.Views.ProfileSelectionView;
import com.nortedex.usermanager.model.permissions.PermissionsDispatch;
import com.nortedex.usermanager.model.usermanager.LocalF22User;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * The profile screen: a header with the user's picture, name and the app's collection of stat
 * cells, above the gender, age, weight and height rows of ProfileSelectionView. The values are
 * kept by LocalF22User. The picture comes from the camera or the gallery, each behind its runtime
 * permissions (PermissionsDispatch).
 */
public abstract class ProfileFragment extends Fragment implements OnWeightSetListener {

    /**
     * Tells the camera result from the gallery result in onActivityResult, so the two codes must
     * differ.
     */
    private static final int REQUEST_CAMERA_PICTURE = 201;
    private static final int REQUEST_GALLERY_PICTURE = 202;
    /**
     * A fixed name, so each camera photo overwrites the last. The same file is read back after the
     * capture.
     */
    private static final String CAMERA_FILE_NAME = "profile_camera_picture.jpg";
    /**
     * The stored picture is a centred square of this many pixels.
     */
    private static final int PICTURE_SIZE = 400;

    private ProfileSelectionView mProfileSelectionView;
    private ImageView mPictureView;

    /**
     * The selector drawn behind the touched profile row (0 keeps the list's default).
     */
    protected abstract int setBackgroundRes();

    /**
     * Shown while the user has no picture (0 shows nothing).
     */
    protected abstract int getPicPlaceholderResId();

    protected abstract void showNoInternetAlert();

    protected abstract void galleryDenied();

    protected abstract void cameraDenied();

    /**
     * Lets the app add its own views (e.g. a ProfileCollectionView) under the picture and name.
     */
    protected abstract void getCollectionContainer(FrameLayout viewToAddTo);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_fragment, container, false);

        mProfileSelectionView = UserManagerUtils.findView(view, R.id.profile_selection_view);
        mProfileSelectionView.setOnWeightSetListener(this);
        mProfileSelectionView.setProfileHelper(new ProfileSelectionView.ProfileHelper() {
            @Override
            public void alertNoInternet() {
                showNoInternetAlert();
            }
        });
        // 0 means no custom selector, so the list keeps its default.
        if (setBackgroundRes() != 0) {
            mProfileSelectionView.getListView().setSelector(setBackgroundRes());
        }

        // The header is the list's header view, so it scrolls with the rows.
        View header = mProfileSelectionView.getHeaderView();
        mPictureView = UserManagerUtils.findView(header, R.id.profile_header_image);
        // Shows the stored picture, or the placeholder, before anything is picked.
        showUserPicture();
        mPictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPictureSourceDialog();
            }
        });

        TextView nameView = UserManagerUtils.findView(header, R.id.profile_header_name);
        nameView.setTypeface(UserManagerUtils.getFont(getActivity(), "Semi_Bold", false));
        nameView.setText(LocalF22User.get().getUserName());

        FrameLayout collectionContainer = UserManagerUtils.findView(header, R.id.profile_header_collection_container);
        // The app adds its views here before setup() runs.
        getCollectionContainer(collectionContainer);

        mProfileSelectionView.setup();
        return view;
    }

    private void showUserPicture() {
        Bitmap picture = LocalF22User.get().getUserImage();
        if (picture != null) {
            mPictureView.setImageBitmap(picture);
        } else if (getPicPlaceholderResId() != 0) {
            mPictureView.setImageResource(getPicPlaceholderResId());
        }
    }

    private void showPictureSourceDialog() {
        String[] sources = {getString(R.string.profile_picture_camera), getString(R.string.profile_picture_gallery)};
        new AlertDialog.Builder(getActivity()).setItems(sources, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 is the camera, following the order of the sources array.
                if (which == 0) {
                    PermissionsDispatch.showCameraWithCheck(ProfileFragment.this);
                } else {
                    PermissionsDispatch.showGalleryWithCheck(ProfileFragment.this);
                }
            }
        }).show();
    }

    /**
     * Runs once the camera and storage permissions are granted. The photo is written to a file in
     * the cache folder, shared with the camera app through the app's FileProvider.
     */
    public void showCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // When no app can take the picture, nothing is started and nothing is reported.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            // The authority must match the FileProvider the app declares, and the cache folder
            // must be one of its paths. Otherwise getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", getCameraFile());
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // Lets the camera app write into the file behind this URI.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CAMERA_PICTURE);
        }
    }

    /**
     * Runs once the storage permission is granted.
     */
    public void showGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_GALLERY_PICTURE);
    }

    public void onCameraDenied() {
        cameraDenied();
    }

    public void onGalleryDenied() {
        galleryDenied();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionsDispatch gets this fragment so it can call back showCamera, showGallery or
        // the denied handlers.
        PermissionsDispatch.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick leaves the current picture as it is.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        Bitmap picture = null;
        if (requestCode == REQUEST_CAMERA_PICTURE) {
            File file = getCameraFile();
            // With EXTRA_OUTPUT set, the photo is read back from the file rather than from data.
            // Only camera photos are turned by their EXIF tag; gallery pictures are used as
            // decoded.
            picture = rotateByExif(decodePicture(Uri.fromFile(file)), file.getPath());
        } else if (requestCode == REQUEST_GALLERY_PICTURE && data != null && data.getData() != null) {
            picture = decodePicture(data.getData());
        }
        if (picture != null) {
            // Stored first, then shown.
            LocalF22User.get().setUserImage(picture);
            mPictureView.setImageBitmap(picture);
        }
    }

    /**
     * The same path is used for the capture and for reading it back.
     */
    private File getCameraFile() {
        return new File(getActivity().getCacheDir(), CAMERA_FILE_NAME);
    }

    /**
     * Decodes the picture at a size near PICTURE_SIZE and crops its centred square; null when it
     * cannot be read.
     */
    private Bitmap decodePicture(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the size, without allocating pixels.
            options.inJustDecodeBounds = true;
            InputStream stream = getActivity().getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(stream, null, options);
            stream.close();

            int sampleSize = 1;
            int shortSide = Math.min(options.outWidth, options.outHeight);
            // Doubles the sample size while the short side stays at least PICTURE_SIZE. A
            // 3000x4000 photo gives 2, then 4 (750x1000), and stops because 3000/8 = 375. A short
            // side under 800, or an unreadable size (-1), keeps 1.
            while (shortSide / (sampleSize * 2) >= PICTURE_SIZE) {
                sampleSize *= 2;
            }
            // Fresh options turn off inJustDecodeBounds. The stream is reopened because the first
            // pass consumed it.
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            stream = getActivity().getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
            stream.close();
            if (bitmap == null) {
                return null;
            }
            // Scales and centre-crops to 400x400, and recycles the decoded bitmap.
            return ThumbnailUtils.extractThumbnail(bitmap, PICTURE_SIZE, PICTURE_SIZE, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Camera apps often store the photo sideways with an orientation tag; this turns it upright.
     */
    private Bitmap rotateByExif(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return null;
        }
        int degrees = 0;
        try {
            // A missing tag reads as normal, so the bitmap is returned unturned.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degrees = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degrees = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degrees = 270;
            }
        } catch (IOException e) {
            // Unreadable EXIF data leaves the picture unturned.
            e.printStackTrace();
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Returns a new bitmap and leaves the input as it is. The crop is square, so a turn of 90
        // or 270 degrees keeps it 400x400.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
