/*
 * Copies the text of a changed TextField into the dialog's typed name on every change event;
 * changes fired by actors of other types are ignored.
 */
package com.zalrovan.seabattle.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

public final class TextChangeListener extends ChangeListener {
    final FileChooserDialog dialog;

    TextChangeListener(FileChooserDialog fileChooserDialog) {
        this.dialog = fileChooserDialog;
    }

    @Override
    public void changed(ChangeEvent event, Actor actor) {
        TextField txtActor = null;
        if (actor instanceof TextField) {
            txtActor = (TextField) actor;
        }
        if (txtActor != null) {
            this.dialog.setTypedName(txtActor.getText());
        }
    }
}
