/*
 * Collects doors and their keys from map objects and joins them. Keys are stored by the value of
 * their "door" property and doors by their own "id", and calculateResult attaches to each door the
 * key whose "door" property matches. A door's position is its rectangle corner scaled by
 * SCREEN_TO_WORLD and truncated to ints; its orientation comes from the rectangle's proportions.
 * calculateResult clears the key map and the ID list, so it should run once, after every addKey
 * and addDoor call.
 */
package ru.selvilin.medved.terrain;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

import ru.selvilin.medved.screens.gamescreen.GameStage;

public class DoorDescParser {

    public enum DoorType {

        /**
         * Each door type pairs the region name for its door with the region name for its matching
         * key.
         */
        labRed("labDoorRed", "labKeyRed"),
        labBlue("labDoorBlue", "labKeyBlue"),
        labGreen("labDoorGreen", "labKeyGreen");

        public String doorRegionName;
        public String keyRegionName;

        DoorType(String doorRegionName, String keyRegionName) {
            this.doorRegionName = doorRegionName;
            this.keyRegionName = keyRegionName;
        }
    }

    public static class KeyDesc {
        public Vector2 position;

        public KeyDesc(Vector2 position) {
            this.position = position;
        }
    }

    public static class DoorDesc {
        public int xPos, yPos;
        public boolean horizontal;
        public KeyDesc keyDesc;
        public DoorType type;

        public DoorDesc(int xPos, int yPos) {
            this.xPos = xPos;
            this.yPos = yPos;
        }
    }

    private Array<DoorDesc> doorsDesc = new Array<DoorDesc>();
    private ObjectMap<String, KeyDesc> keysDesc = new ObjectMap<String, KeyDesc>();
    private Array<String> doorsIDs = new Array<String>();

    public void addKey(MapObject mapObject) {
        Vector2 keyPosition = new Vector2();
        Terrain.mapObjectToPosition(mapObject, keyPosition);

        String doorID = mapObject.getProperties().get("door").toString();

        // A second key naming the same door replaces the earlier one.
        keysDesc.put(doorID, new KeyDesc(keyPosition));
    }

    public void addDoor(MapObject mapObject) {

        RectangleMapObject rectangleMapObject = (RectangleMapObject) mapObject;

        Vector2 position = new Vector2();

        Rectangle rect = rectangleMapObject.getRectangle();
        rect.getPosition(position);
        // map units to blocks (1/64)
        position.scl(GameStage.SCREEN_TO_WORLD);

        MapProperties properties = mapObject.getProperties();

        String doorID = properties.get("id").toString();
        // Casting truncates toward zero, so a corner at 2.9 becomes 2.
        DoorDesc result = new DoorDesc((int)position.x, (int)position.y);

        // A square rectangle counts as vertical.
        result.horizontal = rect.width>rect.height;

        String type = properties.get("type").toString();
        // The type property must match a constant name exactly, such as labRed; otherwise valueOf
        // throws IllegalArgumentException.
        result.type = DoorType.valueOf(type);

        doorsDesc.add(result);
        doorsIDs.add(doorID);
    }

    public Array<DoorDesc> calculateResult() {
        // A mismatch is only printed; doors without a key are still returned, with a null keyDesc.
        if (doorsDesc.size!=keysDesc.size) {
            System.out.println("ERROR: doors amount - " + doorsDesc.size + ", keys amount - " + keysDesc.size);
        }

        for (int i = 0; i < doorsDesc.size; i++) {
            DoorDesc doorDesc = doorsDesc.get(i);
            doorDesc.keyDesc = keysDesc.get(doorsIDs.get(i));
            if (doorDesc.keyDesc==null) {
                System.out.println("ERROR: key for door " + doorsIDs.get(i) + " not found");
            }
        }

        keysDesc.clear();
        doorsIDs.clear();

        return doorsDesc;
    }

}
