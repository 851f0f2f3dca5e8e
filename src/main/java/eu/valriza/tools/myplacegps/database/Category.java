/*
 * A category record holding a name, a millisecond date and a position, with the row id inherited
 * from Entity; a fresh object has id 0, which SqlPlaceStore treats as not yet inserted.
 */
package eu.valriza.tools.myplacegps.database;

public class Category extends Entity
{

    private String name;
    private long date;
    private long position;

    public Category()
    {
    }

    /**
     * DbHelper seeds categories through this constructor with id 0, so the real row id comes from
     * the insert.
     */
    public Category(long id, String name, long date, long position)
    {
        this.id = id;
        this.name = name;
        this.date = date;
        this.position = position;
    }

    public void setName(String name)
    {
        this.name = name;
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

    public void setPosition(long position)
    {
        this.position = position;
    }

    public long getPosition()
    {
        return this.position;
    }


}
