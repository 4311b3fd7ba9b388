package io.desarrollar.basebuilder.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.theartofdev.edmodo.cropper.CropImage;

import io.desarrollar.basebuilder.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops a picked layout image wider than 16:9 to the centred 16:9 shape of a game screenshot. Started by
 * gotoCropImageScreen with the image under CropImage.CROP_IMAGE_EXTRA_SOURCE; Done returns
 * RESULT_OK with a CropImage.ActivityResult holding the file:// Uri of the cropped JPEG (in the
 * cache dir) and leaves the bitmap in BaseActivity.mImage; Cancel returns RESULT_CANCELED.
 */
public class CropLayoutActivity extends BaseActivity {

    private static final String TAG = CropLayoutActivity.class.getSimpleName();
    private Uri sourceUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_crop_layout);
        setupToolbar(getString(R.string.cbd_screen_title_crop));
        recordScreenView(TAG);

        sourceUri = getIntent().getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        ((ImageView) findViewById(R.id.iv_ac_crop_layout_image)).setImageURI(sourceUri);

        Button btnDone = (Button) findViewById(R.id.btn_ac_crop_layout_done);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImage();
            }
        });

        Button btnCancel = (Button) findViewById(R.id.btn_ac_crop_layout_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * Keeps the centred 16:9 region of an image wider than 16:9, or the whole image otherwise,
     * writes it as JPEG and finishes with the result. An image that cannot be read or written
     * gives RESULT_CANCELED.
     */
    private void cropImage() {
        try {
            InputStream in = getContentResolver().openInputStream(sourceUri);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int cropWidth = width * 9 > height * 16 ? height * 16 / 9 : width;
            Bitmap cropped = Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, 0, cropWidth, height);

            File file = new File(getCacheDir(), "cropped_layout_" + System.currentTimeMillis() + ".jpg");
            OutputStream out = new FileOutputStream(file);
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            mImage = cropped;

            Intent data = new Intent();
            data.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(Uri.fromFile(file)));
            setResult(RESULT_OK, data);
        } catch (Exception e) {
            Log.e(TAG, "cropImage : failed for " + sourceUri, e);
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
