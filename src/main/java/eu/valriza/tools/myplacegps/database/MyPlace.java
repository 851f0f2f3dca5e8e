/*
 * A saved place: its category id, name, date, latitude, longitude, an info text and a sort order,
 * with the row id from Entity. It is a plain holder; values are stored as given, with no range
 * checks on the coordinates.
 */
package eu.valriza.tools.myplacegps.database;

public class MyPlace extends Entity
{

    /**
     * Meant to hold the _id of a ca row, since the mp table's ca_id column references ca(_id).
     */
    private long categoryId;
    private String name;
    private long date;
    private double latitude;
    private double longitude;
    private String info;
    private long sortOrder;

    public MyPlace()
    {
    }

    /**
     * Arguments follow field order; an id of 0 makes SqlPlaceStore.saveMyPlace insert rather than
     * update.
     */
    public MyPlace(long id, long categoryId, String name, long date, double latitude, double longitude, String info, long sortOrder)
    {
        this.id = id;
        this.categoryId = categoryId;
        this.name = name;
        this.date = date;
        this.latitude = latitude;
        this.longitude = longitude;
        this.info = info;
        this.sortOrder = sortOrder;
    }


    public void setLatitude(double latitude)
    {
        this.latitude = latitude;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public long getCategoryId()
    {
        return this.categoryId;
    }

    public void setLongitude(double longitude)
    {
        this.longitude = longitude;
    }

    public void setCategoryId(long categoryId)
    {
        this.categoryId = categoryId;
    }

    public void setInfo(String info)
    {
        this.info = info;
    }

    public String getName()
    {
        return this.name;
    }

    public void setDate(long date)
    {
        this.date = date;
    }

    public long getDate()
    {
        return this.date;
    }

    public void setSortOrder(long sortOrder)
    {
        this.sortOrder = sortOrder;
    }

    public double getLatitude()
    {
        return this.latitude;
    }

    public double getLongitude()
    {
        return this.longitude;
    }

    public String getInfo()
    {
        return this.info;
    }

    public long getSortOrder()
    {
        return this.sortOrder;
    }


}
