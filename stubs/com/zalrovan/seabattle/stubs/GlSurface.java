/* Stand-in for the GL surface's render thread: hands libGDX's AndroidGraphics the StubGL renderer and makes the calls GLSurfaceView's thread would. */
package com.zalrovan.seabattle.stubs;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.badlogic.gdx.utils.SharedLibraryLoader;
import java.lang.reflect.Method;
import javax.microedition.khronos.opengles.GL10;

public final class GlSurface {
    private final AndroidGraphics graphics;
    private final GL10 gl;

    private GlSurface(AndroidGraphics graphics, GL10 gl) {
        this.graphics = graphics;
        this.gl = gl;
    }

    /** Loads the desktop natives of gdx and gdx-freetype; call before AndroidFragmentApplication's class loads. */
    public static void loadNatives() {
        GdxNativesLoader.disableNativesLoading = true;
        new SharedLibraryLoader().load("gdx");
        new SharedLibraryLoader().load("gdx-freetype");
    }

    /** Surface created and sized: sets the stand-in as Gdx.gl and Gdx.gl20, then runs the game's create() and resize(). */
    public static GlSurface start(AndroidGraphics graphics, int width, int height) {
        GL20 gl20 = StubGL.create();
        GL10 gl10 = (GL10) gl20;
        graphics.setGL20(gl20);
        // onSurfaceCreated would ask EGL (native, missing under Robolectric) for its context and config;
        // its setupGL part alone reads the version strings into Gdx.graphics.getGLVersion(), gl20 being set already
        try {
            Method setupGL = AndroidGraphics.class.getDeclaredMethod("setupGL", GL10.class);
            setupGL.setAccessible(true);
            setupGL.invoke(graphics, gl10);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        graphics.onSurfaceChanged(gl10, width, height);
        return new GlSurface(graphics, gl10);
    }

    /** One frame: posted runnables, input events and the game's render(). */
    public void frame() {
        graphics.onDrawFrame(gl);
    }
}
