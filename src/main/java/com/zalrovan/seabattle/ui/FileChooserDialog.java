/*
 * Shows a modal file chooser: a scrollable list of one directory's entries, optionally followed by
 * a name field, with OK and Cancel buttons. Builder collects the directory, filter, labels,
 * callbacks and autosave flag. The constructor creates the widgets and copies those settings, but
 * the table is filled only when pack() first finds layout invalid, and that step loads the
 * directory. loadDirectory lists the current directory through the filter, puts directories first
 * and swaps the adapter's contents. Clicking a file copies its name into typedName and the name
 * field, and getTargetFile joins that name onto the current directory path.
 */
package com.zalrovan.seabattle.ui;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Array;
import com.zalrovan.seabattle.util.Assets;
import com.kotcrab.vis.ui.util.adapter.AbstractListAdapter;
import com.kotcrab.vis.ui.util.adapter.ArrayAdapter;
import com.kotcrab.vis.ui.util.adapter.ListAdapter;
import com.kotcrab.vis.ui.widget.ListView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public final class FileChooserDialog extends AnimatedDialog {

    public static final Companion companion = new Companion(null);
    private static final Comparator<FileEntry> sorter = (o1, o2) -> compareEntries(o1, o2);

    private final TextField nameField;
    private final TextButton okButton;
    private final TextButton cancelButton;
    private ListView<FileEntry> fileList;
    private FileHandle currentDir;
    private boolean deletable;
    /**
     * Field initializers run before the constructor body, which replaces fileFilter and
     * booleanCallback with the builder's values, so these defaults hold only during construction.
     */
    private FileFilter fileFilter = file -> acceptAll(file);
    private Function1<? super Boolean, Unit> booleanCallback = NoOpBooleanHandler.INSTANCE;
    /**
     * Name picked or typed by the user, relative to currentDir; null until set, and read by
     * getTargetFile.
     */
    private String typedName;
    private ResultCallback resultCallback;
    /**
     * When true the name field is laid out under the list, prefilled and focused on show; when
     * false the field is never added to the table.
     */
    private boolean autosaveEnabled;
    /**
     * Called by each row's trash-image listener; while null, touches on that image report nothing.
     */
    private Function1<? super FileHandle, Unit> fileSelectedCallback;

    private FileChooserDialog(FileChooserDialog.Builder builder) {
        super(builder);

        this.getContentTable().top().left();
        this.nameField = new TextField("", this.getAssets().getSkin());
        // Lets setText calls, such as the prefill in layoutContent and the click handler below,
        // fire change events as user typing does.
        this.nameField.setProgrammaticChangeEvents(true);
        // Runs for typed keys, keeping typedName in step with what the user enters.
        this.nameField.setTextFieldListener((eventFx, c) -> {
            this.setTypedName(eventFx.getText());
        });
        this.nameField.addListener(new FocusChangeListener(this));
        this.nameField.addListener(new TextChangeListener(this));
        this.okButton = new TextButton(this.getAssets().getI18n().get("ok"), this.getAssets().getSkin().get("buttons", TextButton.TextButtonStyle.class));
        // The result carries the button type and a flag, true for confirm and false for cancel,
        // back to AnimatedDialog.
        this.button(this.okButton, new AnimatedDialog.Result(AnimatedDialog.ButtonType.CONFIRM, true));
        this.cancelButton = new TextButton(this.getAssets().getI18n().get("cancel"), this.getAssets().getSkin().get("buttons", TextButton.TextButtonStyle.class));
        this.button(this.cancelButton, new AnimatedDialog.Result(AnimatedDialog.ButtonType.CANCEL, false));
        // The backing array starts empty; loadDirectory later replaces its contents through the
        // adapter.
        final Array<FileEntry> files = new Array<>();
        final FileEntryAdapter entryAdapter = new FileEntryAdapter(this, files);
        // SINGLE mode keeps at most one row highlighted, drawn by FileEntryAdapter.selectView.
        entryAdapter.setSelectionMode(AbstractListAdapter.SelectionMode.SINGLE);
        final ListView list = new ListView<FileEntry>((ListAdapter<FileEntry>) entryAdapter);
        list.getScrollPane().setFlickScroll(true);
        list.setItemClickListener((ListView.ItemClickListener<FileEntry>) entry -> {
            this.scheduleClickSound();
            // Directory clicks only play the sound; they neither change typedName nor open the
            // directory.
            if (!entry.getFile().isDirectory()) {
                this.setTypedName(entry.getFile().name());
                this.nameField.setText(this.getTypedName());
                // Focus and caret moves need a stage, so they are skipped while the field is not
                // shown, for example when autosave is off and the field was never added.
                if (this.nameField.getStage() != null) {
                    this.nameField.getStage().setKeyboardFocus(this.nameField);
                    this.nameField.setCursorPosition(this.nameField.getText().length());
                }
            }

        });
        this.fileList = list;
        this.okButton.setText(builder.getOkText());
        this.cancelButton.setText(builder.getCancelText());
        this.okButton.setText(builder.getOkText());
        // Settings are copied once here, so later changes to the builder do not reach an existing
        // dialog.
        this.fileFilter = builder.getFileFilter();
        this.autosaveEnabled = builder.isAutosaveEnabled();
        this.resultCallback = builder.getResultCallback();
        // Only stored here; the listing is not read until pack triggers layoutContent.
        this.currentDir = builder.getBaseDir();
        this.booleanCallback = builder.getBooleanCallback();
    }

    /**
     * Entry point used by Builder.build; the marker is ignored and only separates this signature
     * from the private one.
     */
    public FileChooserDialog(Builder builder, DefaultConstructorMarker marker) {
        this(builder);
    }

    /**
     * Static accessor returning the boolean callback stored on the given dialog.
     */
    public static final Function1 booleanCallbackOf(FileChooserDialog dialog) {
        return dialog.booleanCallback;
    }

    /**
     * Rebuilds the list for dir and makes it the current directory, so refresh and getTargetFile
     * use it afterwards.
     */
    private final void loadDirectory(FileHandle dir) {
        this.currentDir = dir;
        Array<FileEntry> entries = new Array<>();
        // Each File is passed to fileFilter, and only accepted handles come back.
        FileHandle[] handles = dir.list(fileFilter);

        int index = 0;
        int size = handles.length;
        while (index < size) {
            FileHandle handle = handles[index];
            index++;
            entries.add(new FileEntry(handle));
        }

        // Sorted before reaching the adapter, so rows are created in display order.
        entries.sort(sorter);
        ListAdapter object = this.fileList.getAdapter();
        // The constructor sets a FileEntryAdapter, which is an ArrayAdapter; any other adapter
        // would leave the list unchanged.
        if (!(object instanceof ArrayAdapter)) {
            object = null;
        }

        ArrayAdapter adapter = (ArrayAdapter) object;
        if (adapter != null) {
            // Clearing and re-adding replaces every row; the selection is then emptied so no entry
            // stays highlighted from the previous listing.
            adapter.clear();
            adapter.addAll(entries);
            Array selection = adapter.getSelection();
            if (selection != null) {
                selection.clear();
            }
        }

    }

    /**
     * Fills the content table with the list row, the optional name-field row and the button
     * padding, then loads the directory; pack calls it while layout is invalid.
     */
    private final void layoutContent() {
        this.getContentTable().defaults().padTop(10.0F);
        // The list takes the name field's height when the field is hidden
        this.getContentTable().add(this.fileList.getMainTable()).width(this.getMaxWidth() - this.getPadLeft() - this.getPadRight()).height(this.nameField.getPrefHeight() * (float) (this.autosaveEnabled ? 0 : 1) + 300.0F).row();
        if (this.autosaveEnabled) {
            this.getContentTable().row();
            this.getContentTable().add(this.nameField).fillX().expandX().row();
            // The prefill goes through the change-event path enabled in the constructor; selectAll
            // lets the first keystroke replace it.
            this.nameField.setText("autosave");
            this.nameField.selectAll();
        }

        this.getButtonTable().padTop(20.0F);
        // Loading last makes the listing reflect currentDir as the builder set it.
        this.loadDirectory(this.currentDir);
    }

    public final ResultCallback getResultCallback() {
        return this.resultCallback;
    }

    public final boolean isAutosaveEnabled() {
        return this.autosaveEnabled;
    }

    public final FileHandle getTargetFile() {
        // Example: currentDir /saves with typedName game1 gives /saves/game1; with typedName null
        // or empty the path ends in the separator and names the directory itself.
        String location = this.currentDir.file().getAbsolutePath() + File.separatorChar;
        if (this.typedName != null && this.typedName.length() != 0) {
            location = location + this.typedName;
        }

        return new FileHandle(location);
    }

    protected final String getTypedName() {
        return this.typedName;
    }

    public final boolean isDeletable() {
        return this.deletable;
    }

    public final Function1<FileHandle, Unit> getFileSelectedCallback() {
        return (Function1<FileHandle, Unit>) this.fileSelectedCallback;
    }

    public final void setResultCallback(ResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    protected final void setTypedName(String typedName) {
        this.typedName = typedName;
    }

    public final void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    public final void setFileSelectedCallback(Function1<? super FileHandle, Unit> fileSelectedCallback) {
        this.fileSelectedCallback = fileSelectedCallback;
    }

    @Override
    public void pack() {
        // layoutContent runs only when layout is invalid; super.pack then sizes the dialog around
        // the filled tables.
        if (this.needsLayout()) {
            this.layoutContent();
        }

        super.pack();
    }

    /**
     * Re-lists the current directory, picking up files added or removed since the last listing and
     * clearing the selection.
     */
    public final void refresh() {
        this.loadDirectory(this.currentDir);
    }

    @Override
    public Dialog show(Stage stage, Action action) {
        // Focus is set after super.show, since the dialog must be on a stage before getStage can
        // return one.
        Dialog result = super.show(stage, action);
        if (this.isAutosaveEnabled()) {
            this.getStage().setKeyboardFocus(this.nameField);
        }

        return result;
    }

    // Directories are sorted before files
    private static final int compareEntries(FileChooserDialog.FileEntry o1, FileChooserDialog.FileEntry o2) {
        if (o1.getFile().isDirectory() && !o2.getFile().isDirectory()) {
            return -1;
        } else if (o1.getFile().isDirectory() && o2.getFile().isDirectory()) {
            return 0;
        } else {
            // Example: a file against a directory returns 1, while two files or two directories
            // return 0; names are never compared, so order within each group is whatever the sort
            // leaves.
            return o1.getFile().isDirectory() || o2.getFile().isDirectory() ? 1 : 0;
        }
    }

    /**
     * Default filter that accepts every file.
     */
    private static final boolean acceptAll(File file) {
        return true;
    }

    /**
     * Holds the settings the dialog copies in its constructor; baseDir and fileFilter are set only
     * in the Builder constructor, the others through setters.
     */
    public static final class Builder extends AnimatedDialog.Builder {
        private final FileHandle baseDir;
        private String okText;
        private String cancelText;
        private ResultCallback resultCallback;
        private boolean autosaveEnabled;
        private FileFilter fileFilter;
        private Function1<? super Boolean, Unit> booleanCallback;

        @Override
        public FileChooserDialog build() {
            // Passes a null marker to the public constructor, which delegates to the private one.
            return new FileChooserDialog(this, null);
        }

        public final FileHandle getBaseDir() {
            return this.baseDir;
        }

        public final String getCancelText() {
            return this.cancelText;
        }

        public final ResultCallback getResultCallback() {
            return this.resultCallback;
        }

        public final boolean isAutosaveEnabled() {
            return this.autosaveEnabled;
        }

        public final FileFilter getFileFilter() {
            return this.fileFilter;
        }

        public final String getOkText() {
            return this.okText;
        }

        public final Function1<Boolean, Unit> getBooleanCallback() {
            return (Function1<Boolean, Unit>) this.booleanCallback;
        }

        public final void setResultCallback(ResultCallback resultCallback) {
            this.resultCallback = resultCallback;
        }

        public final void setAutosaveEnabled(boolean autosaveEnabled) {
            this.autosaveEnabled = autosaveEnabled;
        }

        private static final boolean acceptAll(File file) {
            return true;
        }

        public final void setOkText(String okText) {
            this.okText = okText;
        }

        public final void setBooleanCallback(Function1<? super Boolean, Unit> booleanCallback) {
            this.booleanCallback = booleanCallback;
        }

        /**
         * Defaults are an accept-all filter, button labels from the i18n keys ok and cancel,
         * DefaultBooleanHandler, autosave off and no result callback.
         */
        public Builder(Assets assets, float maxWidth, float maxHeight, FileHandle baseDir) {
            super(assets, maxWidth, maxHeight);
            this.baseDir = baseDir;
            this.fileFilter = file -> acceptAll(file);
            this.okText = assets.getI18n().get("ok");
            this.cancelText = assets.getI18n().get("cancel");
            this.booleanCallback = DefaultBooleanHandler.INSTANCE;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Row model for the list: a handle plus the name shown, taken from the handle's file name at
     * construction.
     */
    public static final class FileEntry {
        public FileHandle file;
        public String name;

        public FileEntry(final FileHandle file) {
            String fileName = file.name();
            this.init(fileName, file);
        }

        public final void init(String name, FileHandle file) {
            this.setName(name);
            this.setFile(file);
        }

        public final FileHandle getFile() {
            return this.file;
        }

        public final void setFile(FileHandle file) {
            this.file = file;
        }

        public final String getName() {
            return this.name;
        }

        public final void setName(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return this.getName();
        }

        /**
         * Returns null when the file reports a modification time of 0, as for a missing file;
         * otherwise formats the time with a fresh SimpleDateFormat for pattern in the default time
         * zone.
         */
        public final String formatLastModified(String pattern) {
            Number lastModified = this.getFile().lastModified();
            Number it;
            if ((lastModified.longValue() != 0L ? 1 : 0) == 0) {
                it = (Number) null;
            } else {
                it = lastModified;
            }

            return it != null ? (new SimpleDateFormat(pattern)).format(new Date(it.longValue())) : null;
        }

        // Bit 1 of mask selects the default date pattern
        public static String formatLastModifiedDefault(FileChooserDialog.FileEntry entry, String pattern, int mask, Object marker) {
            // The marker is unused; FileEntryAdapter passes mask 1 with a null pattern, which
            // becomes dd/MM/yyyy HH:mm:ss before formatting.
            if ((mask & 1) != 0) {
                pattern = "dd/MM/yyyy HH:mm:ss";
            }

            return entry.formatLastModified(pattern);
        }
    }

    /**
     * Receives a change flag and the chosen file and returns a boolean; the dialog stores it and
     * exposes it through getResultCallback.
     */
    public static interface ResultCallback {
        boolean invoke(boolean change, FileHandle file);
    }
}
