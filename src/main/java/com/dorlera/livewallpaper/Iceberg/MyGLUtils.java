/*
 * Loads drawable resources or bitmaps into OpenGL ES 1.x textures that use linear filtering,
 * repeat wrapping and modulate blending. When filter is set, a decoded resource is first rescaled
 * to the nearest power of two in each dimension. When it is not, the texture gets a vertically
 * flipped crop rectangle for the draw-texture extension instead. Each loader returns the new
 * texture name, or 0 when the bitmap is null, and logs GL errors rather than throwing.
 */
package com.dorlera.livewallpaper.Iceberg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;
import android.util.Log;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public class MyGLUtils{

    /**
     * Shared decode options, passed unchanged to every decodeResource call in this class.
     */
    private static BitmapFactory.Options sBitmapOptions = new BitmapFactory.Options();
    /** 
     * Scales the bitmap and recycles the original.
     * 
     * @param bmpOrg source Bitmap, recycled afterwards
     * @param newWidth target width
     * @param newHeight target height
     * @param b whether to filter while scaling
     * @return the scaled Bitmap
     */
    public static Bitmap resizedBitmap(Bitmap bmpOrg,   int newWidth, int newHeight,boolean b) {   

        Bitmap result=Bitmap.createScaledBitmap(bmpOrg, newWidth, newHeight, b);
        // The source is unusable after recycle, so callers must keep only the returned bitmap.
        bmpOrg.recycle();
        return  result;
    } 
    /**
     * Decodes the resource, optionally rescales it, uploads it to a new texture and recycles the
     * bitmap; texture[0] stays 0 if decoding failed.
     */
    public static int LoadTexture(GL10 gl10,Context ctx , int resourceid,boolean filter){
        GL11 gl=(GL11)gl10;
        int texture[]=new int[1];

        Bitmap bitmap=BitmapFactory.decodeResource(ctx.getResources(), resourceid,sBitmapOptions);

        // The rectangle starts at the bottom row with a negative height, so it covers the whole
        // image upside down. It is sized before any rescale, which holds because it is only
        // applied when filter is false and no rescale happens.
        final int[] cropRect = bitmap == null ? null : new int[] {
                0, bitmap.getHeight(),bitmap.getWidth(),-bitmap.getHeight()
        };

        // 如果图片尺寸不为2的幂，进行一次缩放
        if(filter&&bitmap!=null){
            int bw = bitmap.getWidth();
            int bh = bitmap.getHeight();
            int mw = Integer.highestOneBit(bw);
            int mh = Integer.highestOneBit(bh);
            // Rounds to the nearer power of two, with ties going down: width 300 gives 256 because
            // 44 is not more than 212, while 400 gives 512 because 144 exceeds 112.
            if ((bw - mw) > ((mw << 1) - bw)) {
                mw <<= 1;
            }
            if ((bh - mh) > ((mh << 1) - bh)) {
                mh <<= 1;
            }
            if ((mw != bw) || (mh != bh)) {
                bitmap = resizedBitmap(bitmap, mw, mh, true);
            }
        }
        if(bitmap!=null){
            // The parameter calls and texImage2D below act on whichever texture is bound, so
            // binding must come first.
            gl.glGenTextures(1,texture,0);
            gl.glBindTexture(GL10.GL_TEXTURE_2D,texture[0]);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_LINEAR);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);
            gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,GL10.GL_REPEAT);
            gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,GL10.GL_REPEAT);
            gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,GL10.GL_MODULATE);
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0,bitmap,0);
            
            if(!filter){
                gl.glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, cropRect, 0);    
            }
            // Read after the upload and the crop so that failures in either are seen; an
            // out-of-memory error is logged by both checks.
            int error=gl.glGetError();
            bitmap.recycle();

            if(error==GL10.GL_OUT_OF_MEMORY){
                Log.e("IcebergPaperService","Texture creation : out of memory");
            }
            if(error!=0){
                Log.e("IcebergPaperService","Texture creation fail, glError "+error);
            }
        }else{
            Log.e("IcebergPaperService","bitmap is null ");
        }
        return texture[0];        
    }
    /**
     * Same upload without decoding, rescaling or recycling: the caller keeps ownership of the
     * bitmap and must size it itself.
     */
    public static int LoadTexture(GL10 gl10,Bitmap bitmap,boolean filter){
        GL11 gl=(GL11)gl10;
        int texture[]=new int[1];

        final int[] cropRect = bitmap == null ? null : new int[] {
                0, bitmap.getHeight(),bitmap.getWidth(),-bitmap.getHeight()
        };
        if(bitmap!=null){
            gl.glGenTextures(1,texture,0);
            gl.glBindTexture(GL10.GL_TEXTURE_2D,texture[0]);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_LINEAR);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);
            gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,GL10.GL_REPEAT);
            gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,GL10.GL_REPEAT);
            gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,GL10.GL_MODULATE);
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0,bitmap,0);
            if(!filter){
                gl.glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, cropRect, 0);    
            }
            int error=gl.glGetError();
            if(error==GL10.GL_OUT_OF_MEMORY){
                Log.e("IcebergPaperService","Texture creation : out of memory");
            }
            if(error!=0){
                Log.e("IcebergPaperService","Texture creation fail, glError "+error);
            }
        }else{
            Log.e("IcebergPaperService","bitmap is null ");
        }
        return texture[0];        
    }
    /**
     * Decodes and rescales exactly as LoadTexture does, without uploading; the caller owns the
     * result, which is null if decoding failed.
     */
    public static Bitmap loadBitmap(Context ctx , int resourceid,boolean filter){
        Bitmap bitmap=BitmapFactory.decodeResource(ctx.getResources(), resourceid,sBitmapOptions);

        // 如果图片尺寸不为2的幂，进行一次缩放
        if(filter&&bitmap!=null){
            int bw = bitmap.getWidth();
            int bh = bitmap.getHeight();
            int mw = Integer.highestOneBit(bw);
            int mh = Integer.highestOneBit(bh);
            if ((bw - mw) > ((mw << 1) - bw)) {
                mw <<= 1;
            }
            if ((bh - mh) > ((mh << 1) - bh)) {
                mh <<= 1;
            }
            if ((mw != bw) || (mh != bh)) {
                bitmap = resizedBitmap(bitmap, mw, mh, true);
            }
        }

        return  bitmap;    
    }

}
