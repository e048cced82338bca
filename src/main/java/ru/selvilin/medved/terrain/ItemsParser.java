/*
 * Turns map objects into item descriptions. Each add method converts the object's position with
 * Terrain.mapObjectToPosition into a new Vector2 and appends an ItemDesc of a fixed type. getItems
 * returns the list itself, not a copy, in the order the objects were added.
 */
package ru.selvilin.medved.terrain;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class ItemsParser {

    public enum ItemType {
        Medkit, Ammo, MachineGun
    }

    public static class ItemDesc {

        public final ItemType type;
        public final Vector2 position;

        public ItemDesc(ItemType type, Vector2 position) {
            this.type = type;
            this.position = position;
        }
    }

    private Array<ItemDesc> items = new Array<ItemDesc>();

    public void addMedkit(MapObject mapObject) {
        Vector2 position = new Vector2();
        Terrain.mapObjectToPosition(mapObject, position);

        ItemDesc item = new ItemDesc(ItemType.Medkit, position);
        items.add(item);
    }

    public void addAmmo(MapObject mapObject) {
        Vector2 position = new Vector2();
        Terrain.mapObjectToPosition(mapObject, position);

        ItemDesc item = new ItemDesc(ItemType.Ammo, position);
        items.add(item);
    }

    /**
     * Every weapon object becomes a MachineGun item whatever its properties are.
     */
    public void addWeapon(MapObject mapObject) {
        Vector2 position = new Vector2();
        Terrain.mapObjectToPosition(mapObject, position);

        ItemDesc item = new ItemDesc(ItemType.MachineGun, position);
        items.add(item);
    }

    public Array<ItemDesc> getItems() {
        return items;
    }

}
