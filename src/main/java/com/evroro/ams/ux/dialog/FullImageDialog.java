/*
 * Shows one image full-screen with change, delete and close controls. Each control closes the
 * dialog, and change and delete then pass the same Image to ImageInterface. onCreateView inflates
 * the layout, finds and wires the three controls in initData, and then loads the image path with
 * Glide, or dismisses at once when no image was given.
 */
package com.evroro.ams.ux.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.evroro.ams.R;
import com.evroro.ams.entities.Image;
import com.evroro.ams.interfaces.ImageInterface;
import com.bumptech.glide.Glide;

public class FullImageDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Plain views that act as buttons; each has this dialog as its click listener.
     */
    private View viewChange, viewDelete, viewClose;
    private ImageView imageView;
    private Image image;
    private ImageInterface imageInterface;

    public FullImageDialog() {
    }

    /**
     * The image and callback are held in fields, so they are lost if the fragment is recreated by
     * the system; the recreated dialog then closes.
     */
    public static FullImageDialog newInstance(Image image, ImageInterface imageInterface) {
        Bundle bundle = new Bundle();
        FullImageDialog fullImageDialog = new FullImageDialog();
        fullImageDialog.setArguments(bundle);
        fullImageDialog.imageInterface = imageInterface;

        fullImageDialog.image = image;
        return fullImageDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.mydialog1);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams windowParams = window.getAttributes();
                windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                windowParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                window.setAttributes(windowParams);
                window.setWindowAnimations(R.style.dialogFragmentAnimation);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_full_image, container, false);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.bg_dialog);
        initData(v);
        // Dismissing without calling setData means Glide is never asked to load from a null image.
        if (image == null) {
            dismiss();
        } else {
            setData();
        }
        return v;
    }

    private void setData() {
        // centerCrop fills the whole ImageView and crops whatever exceeds it, keeping the image's
        // proportions.
        Glide.with(getActivity()).load(image.getImagePath()).centerCrop().into(imageView);
    }

    private void initData(View v) {
        viewChange = v.findViewById(R.id.view_change_image);
        viewDelete = v.findViewById(R.id.view_delete);
        viewDelete.setOnClickListener(this);
        viewClose = v.findViewById(R.id.view_close);
        viewClose.setOnClickListener(this);
        imageView = v.findViewById(R.id.img_image);
        viewChange.setOnClickListener(this);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Every branch dismisses first; change then calls onImageSelected and delete calls
        // onImageDelete with the displayed image, while close only dismisses.
        switch (v.getId()) {
            case R.id.view_change_image:
                dismiss();
                imageInterface.onImageSelected(image);

                break;
            case R.id.view_close:
                dismiss();
                break;
            case R.id.view_delete:
                dismiss();
                imageInterface.onImageDelete(image);
                break;
        }
    }
}
