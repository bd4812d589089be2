package com.quadavel.universal.media;

import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.luck.picture.lib.engine.CropFileEngine;
import com.yalantis.ucrop.UCrop;

import java.util.ArrayList;

/**
 * PictureSelector crop engine: crops the picked picture with UCrop, which returns the cropped
 * file to PictureSelector as the media's cut path.
 */
public class CustomCropEngine implements CropFileEngine {

    public static CustomCropEngine newInstance() {
        return new CustomCropEngine();
    }

    @Override
    public void onStartCrop(Fragment fragment, Uri srcUri, Uri destinationUri, ArrayList<String> dataSource, int requestCode) {
        UCrop uCrop = UCrop.of(srcUri, destinationUri);
        // UCrop decodes the source picture through Glide via CustomUCropEngine.
        uCrop.setImageEngine(CustomUCropEngine.newInstance());
        fragment.startActivityForResult(uCrop.getIntent(fragment.requireContext()), requestCode);
    }
}
