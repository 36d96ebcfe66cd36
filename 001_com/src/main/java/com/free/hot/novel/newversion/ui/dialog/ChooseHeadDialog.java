/*
 * Avatar-source chooser built from its own layout. The camera and album buttons start the matching
 * app for a result on the Activity passed in, under the public request codes. The host's
 * onActivityResult then receives the photo. Only the cancel button closes the dialog by itself.
 */
package com.free.hot.novel.newversion.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;

import com.free.hot.novel.R;

/**
 * Lets the user choose where a new avatar comes from: the camera or the photo album. The choice
 * starts that app for a result on the host Activity (request {@link #REQUEST_CAMERA} or
 * {@link #REQUEST_ALBUM}); the dialog stays up until the host dismisses it, cancel closes it.
 */
public class ChooseHeadDialog extends Dialog {

    /**
     * The host Activity compares these in onActivityResult to tell which source answered.
     */
    public static final int REQUEST_CAMERA = 201;
    public static final int REQUEST_ALBUM = 202;

    /**
     * The context must be an Activity; the camera and album are started for a result on it.
     */
    public ChooseHeadDialog(final Context context) {
        super(context, R.style.CustomDialog);
        // Inflated without a parent and then set as the dialog's content.
        View view = LayoutInflater.from(context).inflate(R.layout.nv_dialog_choose_head, null);
        setContentView(view);
        view.findViewById(R.id.head_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) context).startActivityForResult(
                        new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
            }
        });
        view.findViewById(R.id.head_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                ((Activity) context).startActivityForResult(intent, REQUEST_ALBUM);
            }
        });
        view.findViewById(R.id.head_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog. No request is started.
                dismiss();
            }
        });
    }
}
