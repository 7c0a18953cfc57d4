/*
 * Reports one list row's file to the dialog's file-selected callback when its actor, the trash
 * image in FileEntryAdapter rows, is touched, and does nothing while no callback is set.
 */
package com.zalrovan.seabattle.ui;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class FileSelectListener extends InputListener {
    final FileChooserDialog dialog;
    final FileChooserDialog.FileEntry entry;

    FileSelectListener(final FileChooserDialog dialog, final FileChooserDialog.FileEntry entry) {
        this.dialog = dialog;
        this.entry = entry;
    }

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        // The callback is read at touch time, so later setFileSelectedCallback calls still apply.
        Function1<FileHandle, Unit> fileSelected = this.dialog.getFileSelectedCallback();
        if (fileSelected != null) {
            FileChooserDialog.FileEntry selected = this.entry;
            fileSelected.invoke(selected != null ? selected.getFile() : null);
        }

        // InputListener's default touchDown returns false, so this listener gets no touchUp or
        // drag for the touch.
        return super.touchDown(event, x, y, pointer, button);
    }
}
