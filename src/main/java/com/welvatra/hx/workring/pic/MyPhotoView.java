/*
 * PhotoView subclass whose setImage sets a bitmap and then, when a PhotoViewAttacher is present,
 * calls update so zoom and pan are recomputed for the new image.
 */
package com.welvatra.hx.workring.pic;

import android.content.Context;
import android.graphics.Bitmap;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class MyPhotoView extends PhotoView
{
    public MyPhotoView(Context context)
    {
        super(context);
    }
    public void setImage(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        if(getIPhotoViewImplementation()!=null){
            ((PhotoViewAttacher) getIPhotoViewImplementation()).update();
        }
    }
}
