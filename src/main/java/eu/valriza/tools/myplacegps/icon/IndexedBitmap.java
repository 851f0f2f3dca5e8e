/*
 * Pairs a Bitmap with an int index in two public mutable fields.
 */
package eu.valriza.tools.myplacegps.icon;

import android.graphics.Bitmap;

public class IndexedBitmap {
    public int index;
    public Bitmap bitmap;

    public IndexedBitmap(int index, Bitmap bitmap) {
        this.index = index;
        this.bitmap = bitmap;
    }
}
