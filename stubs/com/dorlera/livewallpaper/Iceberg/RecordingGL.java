/*
 * Stand-in for the device's OpenGL ES 1 (GL10 and GL11), which Robolectric does not have. One
 * java.lang.reflect.Proxy records each call with its arguments, hands out fresh texture names from
 * glGenTextures, answers glGetError with 0 and keeps, for each glDrawElements, the texture bound,
 * whether blending was on, the red of the colour set and where it was moved to (the sum of the
 * glTranslatef calls since the last glPushMatrix, rotations left out). It draws nothing.
 */
package com.dorlera.livewallpaper.Iceberg;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class RecordingGL implements InvocationHandler {
    /** One glDrawElements call. */
    public static class Draw {
        public int texture;
        public int quads;
        public boolean blend;
        public float red, x, y;
    }

    public final GL11 gl = (GL11) Proxy.newProxyInstance(GL11.class.getClassLoader(),
            new Class<?>[] { GL11.class }, this);
    public final List<String> names = new ArrayList<String>();
    public final List<Object[]> args = new ArrayList<Object[]>();
    public final List<Draw> draws = new ArrayList<Draw>();
    private int mNextTexture = 1;
    private int mBound = 0;
    private boolean mBlend = false;
    private float mRed, mX, mY;

    public Object invoke(Object proxy, Method method, Object[] a) throws Throwable {
        if (method.getDeclaringClass() == Object.class) {
            return method.invoke(this, a);
        }
        String name = method.getName();
        if (name.equals("glGenTextures")) {
            int[] textures = (int[]) a[1];
            for (int i = 0; i < (Integer) a[0]; i++) {
                textures[(Integer) a[2] + i] = mNextTexture++;
            }
        } else if (name.equals("glBindTexture")) {
            mBound = (Integer) a[1];
        } else if ((name.equals("glEnable") || name.equals("glDisable"))
                && (Integer) a[0] == GL10.GL_BLEND) {
            mBlend = name.equals("glEnable");
        } else if (name.equals("glColor4f")) {
            mRed = (Float) a[0];
        } else if (name.equals("glPushMatrix")) {
            mX = mY = 0;
        } else if (name.equals("glTranslatef")) {
            mX += (Float) a[0];
            mY += (Float) a[1];
        } else if (name.equals("glDrawElements")) {
            Draw draw = new Draw();
            draw.texture = mBound;
            draw.quads = (Integer) a[1] / 6;
            draw.blend = mBlend;
            draw.red = mRed;
            draw.x = mX;
            draw.y = mY;
            draws.add(draw);
        }
        Object[] copy = a == null ? new Object[0] : a.clone();
        for (int i = 0; i < copy.length; i++) {
            // GLU hands over one scratch array for every matrix, so arrays are kept as copies.
            if (copy[i] instanceof float[]) copy[i] = ((float[]) copy[i]).clone();
            if (copy[i] instanceof int[]) copy[i] = ((int[]) copy[i]).clone();
        }
        names.add(name);
        args.add(copy);
        Class<?> type = method.getReturnType();
        return type == int.class ? (Object) 0 : type == boolean.class ? (Object) false : null;
    }

    /** The arguments of the last call of that name, or null. */
    public Object[] last(String name) {
        int i = names.lastIndexOf(name);
        return i < 0 ? null : args.get(i);
    }

    /** Quads drawn with each texture since the last clear. */
    public Map<Integer, Integer> quadsByTexture() {
        Map<Integer, Integer> quads = new LinkedHashMap<Integer, Integer>();
        for (Draw draw : draws) {
            quads.merge(draw.texture, draw.quads, Integer::sum);
        }
        return quads;
    }

    public void clear() {
        names.clear();
        args.clear();
        draws.clear();
    }
}
