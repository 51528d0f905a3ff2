/*
 * The constructor does all the work: it builds a vertical layout with a title TextView above an
 * ImageView for one list entry and puts it in a Dialog without a title bar. Picasso loads the
 * picture asynchronously, so the dialog can appear before the image does. show() only displays the
 * dialog that was already prepared.
 */
package com.quanotor.Helper.ImageDialogViewHelper;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanotor.Helper.ImageDialogViewHelper.Objects.Image;
import com.squareup.picasso.Picasso;

import java.util.List;

/** A dialog that shows one image of a list, loaded from its url, under its title. */
public class ImageDialogViewHelper {
    Dialog dialog;

    public ImageDialogViewHelper(Context context, List<Image> images, int index) {
        // index must lie within the list, or get throws before any view is built.
        Image image = images.get(index);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setText(image.getTitle());
        ImageView picture = new ImageView(context);
        // Keeps the picture's aspect ratio when it is scaled to fit.
        picture.setAdjustViewBounds(true);
        picture.setContentDescription(image.getDescription());
        layout.addView(title);
        layout.addView(picture);
        Picasso.get().load(image.getUrl()).into(picture);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
    }

    public void show() {
        dialog.show();
    }
}
