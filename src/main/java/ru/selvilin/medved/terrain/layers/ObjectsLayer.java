/*
 * Spatial store for doors, keys and pickups: the terrain is cut into 5x5 quads, each a Group, and
 * every object goes into the quad holding its position. Each frame update acts only the quads
 * overlapping the view plus a one-unit band, and draw then draws that same range, so update must
 * run before draw. A static instance lets other code add items later.
 */
package ru.selvilin.medved.terrain.layers;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

import ru.selvilin.medved.terrain.DoorDescParser;
import ru.selvilin.medved.terrain.ItemsParser;

/**
 * This class is responsible for terrain objects such as doors, keys and items.
 */

public class ObjectsLayer extends Actor implements Disposable {

    public static ObjectsLayer instance;        // single instance

    /**
     * Quad side in world units; positions are divided by it to find a quad.
     */
    private final int size = 5;                 // size of one quad
    private final float bandWidth = 1f;         // band of pre rendering
    private int layersAmountXmunus1;            // last quad index by axis X
    private int layersAmountYmunus1;            // last quad index by axis Y

    private int startIndexX;                    // start index for draw
    private int endIndexX;                      // end index for draw
    private int startIndexY;                    // start index for draw
    private int endIndexY;                      // end index for draw

    private Group[][] regions;

    public ObjectsLayer(final int terrainWidth, final int terrainHeight, Actor target, Array<DoorDescParser.DoorDesc> doors, Array<ItemsParser.ItemDesc> items) {
        instance = this;

        // split the terrain into quads of size 5x5, one group per quad
        final int layersAmountX = terrainWidth / size + 1;
        // The extra quad covers the remainder; a 23-unit width gives 23/5+1 = 5 quads, indices 0
        // to 4.
        final int layersAmountY = terrainHeight / size + 1;

        regions = new Group[layersAmountX][layersAmountY];
        for (int i = 0; i < layersAmountX; i++) {
            for (int j = 0; j < layersAmountY; j++) {
                regions[i][j] = new Group();
                // Transform is off so the groups skip matrix pushes, and their children's
                // positions are used as world positions.
                regions[i][j].setTransform(false);
            }
        }
        layersAmountXmunus1 = layersAmountX - 1;
        layersAmountYmunus1 = layersAmountY - 1;

        // Door statics live only for this loop; they are freed right after the last door is built.
        Door.initStatics();
        // create doors
        for (DoorDescParser.DoorDesc door: doors) {
            //create door instance
            final int layerDoorIndexX = door.xPos / size;
            final int layerDoorIndexY = door.yPos / size;
            Door doorObject = new Door(door.xPos, door.yPos, door.horizontal, door.type);
            regions[layerDoorIndexX][layerDoorIndexY].addActor(doorObject);

            // create key instance
            final Vector2 keyPosition = door.keyDesc.position;
            final int layerKeyIndexX = (int)(keyPosition.x / size);
            final int layerKeyIndexY = (int)(keyPosition.y / size);
            // Each key is bound to the door built just before it and filed under its own
            // position's quad.
            KeyItem key = new KeyItem(keyPosition, target, doorObject, door.type);
            regions[layerKeyIndexX][layerKeyIndexY].addActor(key);
        }
        Door.disposeStatics();

        // create items
        for (ItemsParser.ItemDesc item: items) {
            final int layerIndexX = (int)(item.position.x / size);
            final int layerIndexY = (int)(item.position.y / size);

            Actor actorToAdd = null;
            switch (item.type) {
                case Medkit: actorToAdd = new Medkit(item.position, target); break;
                case Ammo:
                    // Each ammo pickup gets SMG or Pistol with even odds.
                    final Ammo.AmmoType type = MathUtils.randomBoolean() ? Ammo.AmmoType.SMG : Ammo.AmmoType.Pistol;
                    actorToAdd = new Ammo(item.position, target, type);
                    break;
                case MachineGun: actorToAdd = new Machinegun(item.position, target); break;
            }
            regions[layerIndexX][layerIndexY].addActor(actorToAdd);
        }
    }

    public void update(final float delta, final float leftBorder, final float rightBorder, final float bottomBorder, final float topBorder) {
        // Example: a left border of 12.3 and a right border of 20 give start (11.3/5) = 2 and end
        // (21/5) = 4, then both are clamped to the grid.
        this.startIndexX = Math.max(0, (int)((leftBorder - bandWidth) / size));
        this.endIndexX = Math.min(layersAmountXmunus1, (int)((rightBorder + bandWidth) / size));
        this.startIndexY = Math.max(0, (int)((bottomBorder - bandWidth) / size));
        this.endIndexY = Math.min(layersAmountYmunus1, (int)((topBorder + bandWidth) / size));

        // Objects in quads outside this window are not acted, so they freeze until the view
        // returns.
        for (int i = startIndexX; i <= endIndexX; i++) {
            for (int j = startIndexY; j <= endIndexY; j++) {
                regions[i][j].act(delta);
            }
        }
    }

    @Override
    public void draw (final Batch batch, final float parentAlpha) {
        for (int i = startIndexX; i <= endIndexX; i++) {
            for (int j = startIndexY; j <= endIndexY; j++) {
                regions[i][j].draw(batch, parentAlpha);
            }
        }
    }

    // interaction //

    public void addItem(Actor item) {
        // The quad comes from the actor's position at insertion; objects are not refiled if they
        // later move.
        final int layerIndexX = (int)(item.getX() / size);
        final int layerIndexY = (int)(item.getY() / size);
        regions[layerIndexX][layerIndexY].addActor(item);
    }

    @Override
    public void dispose() {
        // Releases the grid and clears the static instance.
        regions =  null;
        ObjectsLayer.instance = null;
    }
}
