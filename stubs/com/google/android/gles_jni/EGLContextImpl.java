/* Stand-in for android-all's EGLContextImpl (EGL10's EGL_NO_CONTEXT) without its GLImpl, which needs natives Robolectric lacks. */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
    long mEGLContext;

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    @Override
    public GL getGL() {
        // Null in this stub, unlike Android's, which returns its GLImpl.
        return null;
    }
}
