/*
 * Turns each FileEntry into a table row for the dialog's list: the name on the left, the
 * last-modified date on the right in a faded small font, and a trash image when the dialog is
 * deletable. Selection is shown by swapping the row background.
 */
package com.zalrovan.seabattle.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.kotcrab.vis.ui.util.adapter.ArrayAdapter;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;

public final class FileEntryAdapter extends ArrayAdapter<FileChooserDialog.FileEntry, VisTable> {
    final FileChooserDialog dialog;

    /**
     * files is the backing array that loadDirectory clears and refills through this adapter.
     */
    FileEntryAdapter(final FileChooserDialog dialog, final Array<FileChooserDialog.FileEntry> files) {
        super(files);
        this.dialog = dialog;
    }

    @Override
    protected VisTable createView(FileChooserDialog.FileEntry it) {
        VisTable view = new VisTable();
        view.defaults().padLeft(10.0F).padRight(10.0F);
        view.left();
        VisLabel name = new VisLabel(it != null ? it.getName() : null);
        view.add(name).left().growX().fill();
        String dateString = it != null ? FileChooserDialog.FileEntry.formatLastModifiedDefault(it, (String) null, 1, (Object) null) : null;
        // Copying the skin's default style keeps the font and alpha changes off the shared style
        // other labels use.
        Label.LabelStyle labelStyle = new Label.LabelStyle(this.dialog.getAssets().getSkin().get(Label.LabelStyle.class));
        labelStyle.font = this.dialog.getAssets().getSkin().getFont("buttons-small");
        labelStyle.fontColor.a = 0.5F;
        VisLabel dateLabel = new VisLabel(dateString, labelStyle);
        view.add(dateLabel).right();
        // Read as each row is created, so toggling deletable shows up on the next refresh.
        if (this.dialog.isDeletable()) {
            VisImage deleteBtn = new VisImage("trash");
            deleteBtn.setScaling(Scaling.fit);
            // Touching the image reports this row's file to the dialog's fileSelectedCallback.
            deleteBtn.addListener(new FileSelectListener(this.dialog, it));
            view.add(deleteBtn).maxHeight(45.0F).maxWidth(45.0F).fillY().right();
        }

        view.padTop(10.0F);
        view.padBottom(10.0F);
        return view;
    }

    @Override
    protected void deselectView(VisTable it) {
        if (it != null) {
            it.setBackground((Drawable) null);
        }

    }

    @Override
    protected void selectView(VisTable it) {
        if (it != null) {
            // Uses the skin drawable named selection; deselectView removes it with a null
            // background.
            it.setBackground("selection");
        }

    }
}
