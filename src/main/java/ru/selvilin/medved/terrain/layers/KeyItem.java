/*
 * A key pickup, taken on first reach, that unlocks the one Door it was built for and plays the key
 * sound.
 */
package ru.selvilin.medved.terrain.layers;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

import ru.selvilin.medved.MusicManager;
import ru.selvilin.medved.terrain.DoorDescParser;

/**
 * A key to open particular door
 */

public class KeyItem extends Item {

    private Door door;

    public KeyItem(Vector2 position, Actor target, Door door, DoorDescParser.DoorType type) {
        super(position, target, type.keyRegionName);
        this.door = door;
    }

    @Override
    protected void onItemEntered() {
        // Taking the key only unlocks; the door opens on the hero's next sensor contact.
        super.onItemTaken();
        door.unlock();
        MusicManager.play(MusicManager.SFX.KeyPickup);
    }
}
