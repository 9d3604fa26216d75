/*
 * Screen for batch negation: the user picks several images through the system chooser, their names
 * are listed, and Apply inverts and saves each one. Picked images accumulate in _images across
 * picks until Clear replaces the list. Processing runs on a worker thread behind a loading dialog.
 * Each image is decoded, turned upright from its EXIF orientation, inverted with MatHelper and
 * saved under its display name, with results reported by toasts posted back to the UI thread.
 */
package com.mivatro.mivatro.imagenegative;

import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.opencv.core.Mat;

public class MultipleImagesActivity extends AppCompatActivity {

    private MatHelper _matHelper;
    private OpenCvHandler _openCvHandler;
    private GeneralUtils _generalUtils;
    /**
     * Request code matched in onActivityResult for the image chooser.
     */
    public static final int PICKED_IMAGES_REQUEST_CODE = 5;
    public static final int MULTIPLE_IMAGES_ACTIVITY_REQUEST_CODE = 4;
    private PermissionManager _permissionsManager;
    /**
     * Picked images in selection order; duplicates are kept.
     */
    private ArrayList<ImageDetails> _images = new ArrayList<>();
    private Button _loadButton;
    private Button _clearButton;
    private TextView _imagesListViewTxt;
    private Button _applyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiple_images);
        initControls();
        _permissionsManager = new PermissionManager(this);
        _openCvHandler = new OpenCvHandler();
        _matHelper = new MatHelper();
        _generalUtils = new GeneralUtils(this);
    }

    private void initControls() {
        _imagesListViewTxt = findViewById(R.id.selected_multiple_image_txt);

        _loadButton = findViewById(R.id.load_multiple_images_button);
        _loadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Ensure that necessary permissions are provided
                if (!_permissionsManager.checkPermissions()) {
                    Toast.makeText(getApplicationContext(), "Please provide necessary permissions", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    // Lets the chooser return several images, which then arrive as ClipData.
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, "Select Photos"), PICKED_IMAGES_REQUEST_CODE);
                    Toast.makeText(
                            getApplicationContext(),
                            "Touch and HOLD to pick multiple",
                            Toast.LENGTH_LONG
                    ).show();
                }
            }
        });

        _clearButton = findViewById(R.id.load_multiple_images_clear_button);
        _clearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                _images = new ArrayList<>();
                _imagesListViewTxt.setText("");
            }
        });

        _applyButton = findViewById(R.id.multiple_images_apply_button);
        _applyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                applyNegative();
            }
        });
    }

    /**
     * Only shows a toast when no images are chosen; otherwise it processes them off the UI thread.
     */
    private void applyNegative() {
        if(_images.size() == 0) {
            Toast.makeText(
                    getApplicationContext(),
                    "Please choose images",
                    Toast.LENGTH_LONG
            ).show();

            return;
        }

        _generalUtils.showLoadingProgress("Negating...", "processing images");
        ContentResolver resolver = this.getContentResolver();

        new Thread(new Runnable() {
            public void run() {
                try {
                    int numberOfSaved = 0;
                    try {
                        // Each image's Mat and bitmaps are released before the next is decoded, so
                        // buffers from earlier images do not pile up.
                        for(ImageDetails image : _images) {
                            Bitmap inputBmp = MediaStore.Images.Media.getBitmap(resolver, image.uri);
                            Bitmap rotated = rotateIfNeeded(inputBmp, image.uri);
                            Mat matRGB = _openCvHandler.getMatFromBmp(rotated);
                            _matHelper.setMatNegative(matRGB, null);
                            Bitmap outputBmp = _openCvHandler.getBmpFromMat(matRGB);
                            SavePhotoUtils.SaveImage(outputBmp, getApplicationContext(), image.name);
                            matRGB.release();
                            outputBmp.recycle();
                            rotated.recycle();
                            inputBmp.recycle();
                            numberOfSaved++;
                        }

                        // The count equals the list size only when the loop ran to the end; an
                        // exception jumps past this check.
                        if(numberOfSaved == _images.size()) {
                            showToastOnUiThread("Done saving " + _images.size()
                                    + " negative photos to your gallery!");
                        }
                    } catch (IOException e) {
                        // An IOException stops the batch; images already saved stay saved, and the
                        // message is shown.
                        showToastOnUiThread(e.getMessage());
                        e.printStackTrace();
                    } catch (OutOfMemoryError e) {
                        // Out-of-memory is caught so the worker ends with a toast rather than
                        // dying.
                        showToastOnUiThread("Out of memory error, choose less images");
                    }
                } finally {
                    // Runs on every outcome, so the loading dialog never stays up.
                    _generalUtils.dismissDialogsIfCurrentlyShown();
                }
            }
        }).start();
    }

    /**
     * Reads the EXIF orientation from a new stream on the same URI and rotates by 90, 180 or 270
     * degrees; any other value uses an identity matrix, and any failure returns the original
     * bitmap.
     */
    private Bitmap rotateIfNeeded(Bitmap original, Uri photoUri) {
        Bitmap rotatedBitmap = original;
        try {
            InputStream in = null;
            int orientation = -1;
            try {
                in = getContentResolver().openInputStream(photoUri);
                ExifInterface ei = new ExifInterface(in);
                // Defaults to normal when the tag is missing.
                orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
                return rotatedBitmap;
            } finally {
                if(in != null) {
                    in.close();
                }
            }

            if(orientation == -1) {
                return rotatedBitmap;
            }

            Matrix matrix = new Matrix();
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            }
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            }
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }

            // Filtering is on, so rotated pixels are smoothed.
            rotatedBitmap = Bitmap.createBitmap(original, 0, 0, original.getWidth(),
                    original.getHeight(), matrix, true);
        } catch(Exception ex) {

        }

        return rotatedBitmap;
    }

    private void showToastOnUiThread(String message) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(
                        getApplicationContext(),
                        message,
                        Toast.LENGTH_LONG
                ).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks are ignored, leaving the list as it was.
        if (resultCode != RESULT_OK) return;

        if(requestCode == PICKED_IMAGES_REQUEST_CODE) {
            addSelectedImagesFromIntent(data);
        }
    }

    /**
     * A single pick comes back in getData and a multiple pick in ClipData; both paths append, then
     * redraw the whole list.
     */
    private void addSelectedImagesFromIntent(Intent data) {
        ClipData clipData = data.getClipData();
        if (clipData == null) {
            addUriToImagesArray(data.getData());
        } else { // handle multi-selection
            for (int i = 0; i < clipData.getItemCount(); i++) {
                addUriToImagesArray(clipData.getItemAt(i).getUri());
            }
        }

        showInList(_images);
    }

    private void addUriToImagesArray(Uri selectedImgUri) {
        ImageDetails imageDetails = new ImageDetails();
        imageDetails.uri = selectedImgUri;
        String name = getFileNameFromUri(selectedImgUri);
        // A failed name lookup falls back to the full URI string, so every entry has a name for
        // display and saving.
        if(name == null) {
            imageDetails.name = selectedImgUri.toString();
        } else {
            imageDetails.name = name;
        }

        _images.add(imageDetails);
    }

    /**
     * Rebuilds the text from scratch, one name per line.
     */
    private void showInList(ArrayList<ImageDetails> images) {
        _imagesListViewTxt.setText("");
        for (ImageDetails img : images) {
            _imagesListViewTxt.setText(_imagesListViewTxt.getText() + img.name + "\n");
        }
    }

    /**
     * For content URIs it uses the provider's display name; otherwise, or when that is absent, it
     * takes the text after the last slash of the path, so "/storage/pics/a.jpg" gives "a.jpg". Any
     * exception yields null.
     */
    public String getFileNameFromUri(Uri uri) {
        try {
            String result = null;
            if (uri.getScheme().equals("content")) {
                try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                }
            }
            // Fall back to the last segment of the path
            if (result == null) {
                result = uri.getPath();
                int cut = result.lastIndexOf('/');
                if (cut != -1) {
                    result = result.substring(cut + 1);
                }
            }
            return result;
        } catch (Exception ex) {
            return null;
        }
    }
}
