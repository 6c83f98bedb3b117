/*
 * Shows the image file at the path passed as "image_uri", with two buttons handled by one onClick.
 * Share wraps the file in a FileProvider content uri and sends it through a chooser. The other
 * button finishes, setting RESULT_OK only when the screen was started with "from_main".
 */
package com.valratro.fivexdesigns;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;

import com.fivex.nature.photos.R;

import java.io.File;

/** Shows the saved picture of "image_uri"; Share sends it on, Home closes this screen and, from the editor, the editor. */
public class ShareActivity extends BaseActivity implements View.OnClickListener {
    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        imagePath = getIntent().getStringExtra("image_uri");
        ((ImageView) findViewById(R.id.img_share)).setImageBitmap(BitmapFactory.decodeFile(imagePath));
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_home).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_share) {
            // The authority must match a FileProvider declared as the package name plus
            // ".fileprovider", and the file must lie in a path it exposes, or getUriForFile throws
            // IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(imagePath));
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // Lets the app that receives the content uri read it without any storage permission of
            // its own.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, getString(R.string.share)));
        } else {
            // Without this extra no result is set, so the caller gets RESULT_CANCELED.
            if (getIntent().getBooleanExtra("from_main", false)) {
                setResult(RESULT_OK);
            }
            finish();
        }
    }
}
