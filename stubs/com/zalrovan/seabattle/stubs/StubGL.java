/* Stand-in for the GL renderer, which this machine hasn't got: it draws nothing, hands out ids and reports shaders and programs as compiled and linked. */
package com.zalrovan.seabattle.stubs;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GL30;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;
import javax.microedition.khronos.opengles.GL10;

public final class StubGL implements InvocationHandler {
    private final AtomicInteger nextId = new AtomicInteger(1);

    private StubGL() {
    }

    /** A new stand-in; the object returned implements GL20, GL30 and GL10 alike. */
    public static GL20 create() {
        return (GL20) Proxy.newProxyInstance(StubGL.class.getClassLoader(),
                new Class<?>[] {GL30.class, GL10.class}, new StubGL());
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        Class<?> type = method.getReturnType();
        if (method.getDeclaringClass() == Object.class) {
            switch (name) {
                case "equals": return proxy == args[0];
                case "hashCode": return System.identityHashCode(proxy);
                default: return "StubGL";
            }
        }
        if (name.startsWith("glGen") && !name.equals("glGenerateMipmap")
                || name.equals("glCreateShader") || name.equals("glCreateProgram")) {
            if (type == int.class) {
                return nextId.getAndIncrement();
            }
            int n = (Integer) args[0];
            for (int i = 0; i < n; i++) {
                if (args[1] instanceof IntBuffer buffer) {
                    buffer.put(buffer.position() + i, nextId.getAndIncrement());
                } else {
                    ((int[]) args[1])[(Integer) args[2] + i] = nextId.getAndIncrement();
                }
            }
            return null;
        }
        switch (name) {
            case "glGetShaderiv":
            case "glGetProgramiv": {
                int pname = (Integer) args[1];
                // Unlike a driver, this stub answers 1 for every pname other than the active
                // uniform and attribute counts, such as status or log length. Those two counts
                // read 0, so a linked program reports no active uniforms or attributes.
                boolean count = pname == GL20.GL_ACTIVE_UNIFORMS || pname == GL20.GL_ACTIVE_ATTRIBUTES;
                ((IntBuffer) args[2]).put(0, count ? 0 : 1);
                return null;
            }
            case "glGetIntegerv": {
                // This stub returns fixed limits instead of the hardware's: 4096 for sizes, 16 for
                // texture units and vertex attributes, and 0 for any other pname.
                int value = maximum((Integer) args[0]);
                if (args[1] instanceof IntBuffer buffer) {
                    buffer.put(buffer.position(), value);
                } else {
                    ((int[]) args[1])[(Integer) args[2]] = value;
                }
                return null;
            }
            case "glCheckFramebufferStatus":
                return GL20.GL_FRAMEBUFFER_COMPLETE;
            case "glGetString":
                switch ((Integer) args[0]) {
                    case GL20.GL_VERSION: return "OpenGL ES 2.0 stand-in";
                    case GL20.GL_SHADING_LANGUAGE_VERSION: return "OpenGL ES GLSL ES 1.00";
                    case GL20.GL_EXTENSIONS: return "";
                    default: return "StubGL";
                }
            default:
                break;
        }
        if (type == String.class) {
            return "";
        }
        if (type == boolean.class) {
            return false;
        }
        if (type == int.class) {
            return 0;
        }
        if (type == long.class) {
            return 0L;
        }
        if (type == float.class) {
            return 0f;
        }
        return null;
    }

    private static int maximum(int pname) {
        switch (pname) {
            case GL20.GL_MAX_TEXTURE_SIZE:
            case GL20.GL_MAX_RENDERBUFFER_SIZE:
            case GL20.GL_MAX_VIEWPORT_DIMS:
                return 4096;
            case GL20.GL_MAX_TEXTURE_IMAGE_UNITS:
            case GL20.GL_MAX_COMBINED_TEXTURE_IMAGE_UNITS:
            case GL20.GL_MAX_VERTEX_ATTRIBS:
                return 16;
            default:
                return 0;
        }
    }
}
