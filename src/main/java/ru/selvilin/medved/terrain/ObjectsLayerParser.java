/*
 * Reads a map's objects layer in the constructor and sends each object to a handler chosen by its
 * name. start sets the hero position. key and door go to a DoorDescParser, and medkit, ammo and
 * machinegun go to an ItemsParser. finish adds a converted rectangle to the events list. Names
 * without a handler are printed as errors and skipped. The getters then expose the collected data,
 * and getDoors runs the door-key linking each time it is called.
 */
package ru.selvilin.medved.terrain;

import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapObjects;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

import ru.selvilin.medved.screens.gamescreen.GameStage;

public class ObjectsLayerParser {

    /**
     * Stays at the origin if the layer has no start object; a later start object overwrites an
     * earlier one.
     */
    private Vector2 heroPosition = new Vector2();
    private Array<Rectangle> events = new Array<Rectangle>();
    private ItemsParser itemParser = new ItemsParser();
    private DoorDescParser doorsParser = new DoorDescParser();

    public ObjectsLayerParser(MapLayer objectsLayer) {

        // Fallback for names with no entry in the dispatch map, so an unknown object only prints a
        // message.
        Command errorCommand = new Command() {
            @Override
            public void run(MapObject mapObject) {
                System.out.println("ERROR: there are no objects named " + mapObject.getName());
            }
        };

        Command startObject = new Command() {
            @Override
            public void run(MapObject mapObject) {
                Terrain.mapObjectToPosition(mapObject, heroPosition);
            }
        };

        Command keyObject = new Command() {
            @Override
            public void run(MapObject mapObject) {
                doorsParser.addKey(mapObject);
            }
        };

        Command doorObject = new Command() {
            @Override
            public void run(MapObject mapObject) {
                doorsParser.addDoor(mapObject);
            }
        };

        Command medkitObject = new Command() {
            @Override
            public void run(MapObject mapObject) {
                itemParser.addMedkit(mapObject);
            }
        };

        Command ammoObject = new Command() {
            @Override
            public void run(MapObject mapObject) {
                itemParser.addAmmo(mapObject);
            }
        };

        Command machinegunObject = new Command() {
            @Override
            public void run(MapObject mapObject) {
                itemParser.addWeapon(mapObject);
            }
        };

        Command finishObject = new Command() {
            @Override
            public void run(MapObject mapObject) {
                // Finish objects must be rectangles; as with arenas, the rectangle is changed in
                // place and stored centred and in world units.
                RectangleMapObject rectangleMapObject = (RectangleMapObject) mapObject;
                Rectangle rect = rectangleMapObject.getRectangle();
                // center the rectangle and scale map units down to blocks (1/64)
                rect.x += rect.width * 0.5f;
                rect.y += rect.height * 0.5f;
                rect.x *= GameStage.SCREEN_TO_WORLD;
                rect.y *= GameStage.SCREEN_TO_WORLD;
                rect.width *= GameStage.SCREEN_TO_WORLD;
                rect.height *= GameStage.SCREEN_TO_WORLD;
                events.add(rect);
            }
        };

        ObjectMap<String, Command> map = new ObjectMap<String, Command>();

        map.put("start", startObject);
        map.put("key", keyObject);
        map.put("door", doorObject);
        map.put("medkit", medkitObject);
        map.put("ammo", ammoObject);
        map.put("machinegun", machinegunObject);
        map.put("finish", finishObject);

        MapObjects mapObjects = objectsLayer.getObjects();

        for (MapObject mapObject : mapObjects) {
            // Lookup is by exact, case-sensitive name, and the default argument selects
            // errorCommand when nothing matches.
            map.get(mapObject.getName(), errorCommand).run(mapObject);
        }

    }

    public Vector2 getHeroPosition() {
        return heroPosition;
    }

    public Array<Rectangle> getEvents() {
        return events;
    }

    public Array<DoorDescParser.DoorDesc> getDoors() {
        // calculateResult clears its key and ID lists, so call this only once per parser.
        return doorsParser.calculateResult();
    }

    public Array<ItemsParser.ItemDesc> getItems() {
        return itemParser.getItems();
    }

    private interface Command {
        void run(MapObject mapObject);
    }
}
