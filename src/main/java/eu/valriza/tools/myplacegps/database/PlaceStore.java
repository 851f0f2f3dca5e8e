/*
 * Storage contract for categories and places: lookup by id or by name, listing by a details code
 * array, saving that returns an id, and deletion, including a bulk deletion of places by details.
 */
package eu.valriza.tools.myplacegps.database;

import java.util.List;

public interface PlaceStore
{

    Category getCategory(long id);
    Category getCategoryByName(String name);
    List<Category> listCategories(String[] details);
    long saveCategory(Category category);
    void deleteCategory(Category category);

    MyPlace getMyPlace(long id);
    MyPlace getMyPlaceByName(String name);
    List<MyPlace> listMyPlaces(String[] details);
    long saveMyPlace(MyPlace myPlace);
    void deleteMyPlace(MyPlace myPlace);
    void deleteMyPlaces(String[] details);

}
