/*
 * Asks for the image-read permission when it is missing, then opens the system picker for any
 * image. The picked uri is turned into a file path by UriPathResolver and handed to MainActivity
 * as "image_uri". This screen is not finished, so it stays beneath the editor.
 */
package com.valratro.fivexdesigns;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fivex.nature.photos.R;
import com.valratro.fivexdesigns.utils.Constants;
import com.valratro.fivexdesigns.utils.UriPathResolver;

/** The start screen: its one button picks a photo, which then opens in the editor. */
public class StartActivity extends BaseActivity {
    /**
     * onActivityResult uses this code to tell the picker's result apart from any other.
     */
    private static final int PICK_REQUEST_CODE = 292;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        findViewById(R.id.btn_open_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasRequiredPermissions()) {
                    openImagePicker();
                } else {
                    // After this request the picker is opened from onRequestPermissionsResult, not
                    // here.
                    requestRequiredPermissions(Constants.PERMISSION_REQUEST_CODE);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The permission is checked again rather than read from grantResults; a denial does
        // nothing, so the button can simply be pressed again.
        if (requestCode == Constants.PERMISSION_REQUEST_CODE && hasRequiredPermissions()) {
            openImagePicker();
        }
    }

    private void openImagePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker brings no data, and a result may carry no uri; both cases are
        // ignored.
        if (requestCode == PICK_REQUEST_CODE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String path = UriPathResolver.getPath(this, data.getData());
            // A uri the resolver can't turn into a path is dropped without telling the user.
            if (path != null) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("image_uri", path);
                startActivity(intent);
            }
        }
    }
}
