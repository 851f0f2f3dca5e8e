/*
 * Base class holding the numeric row id shared by Category and MyPlace.
 */
package eu.valriza.tools.myplacegps.database;

public class Entity
{

    protected long id;


    public long getId()
    {
        return this.id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

}
