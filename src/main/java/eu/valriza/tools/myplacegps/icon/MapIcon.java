/*
 * Describes a map icon by an index and three resource ids, plus a Drawable, and can travel through
 * a Parcel. Only the four ints are written and read back, in the same order, so an icon rebuilt
 * from a parcel has a null icon field. toString gives the index as decimal text.
 */
package eu.valriza.tools.myplacegps.icon;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import eu.valriza.tools.myplacegps.tools.AppUtils;

public class MapIcon implements Parcelable {

    public int index;
    public int nameResId;
    public int imageResId;
    public int packageResId;
    public Drawable icon;

    public MapIcon(int index, int nameResId, int imageResId, int packageResId, Drawable icon) {
        this.index = index;
        this.nameResId = nameResId;
        this.imageResId = imageResId;
        this.packageResId = packageResId;
        this.icon = icon;
    }


    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other misaligns every field.
     */
    private MapIcon(Parcel parcel) {
        index  = parcel.readInt();
        nameResId = parcel.readInt();
        imageResId = parcel.readInt();
        packageResId = parcel.readInt();
    }

    public static final Parcelable.Creator<MapIcon> CREATOR = new Parcelable.Creator<MapIcon>() {
        @Override
        public MapIcon createFromParcel(Parcel parcel) {
            return new MapIcon(parcel);
        }

        @Override
        public MapIcon[] newArray(int size) {
            return new MapIcon[size];
        }
    };

    @Override
    public String toString() {
        return AppUtils.intToString(this.index);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.index);
        parcel.writeInt(this.nameResId);
        parcel.writeInt(this.imageResId);
        parcel.writeInt(this.packageResId);
    }
}
