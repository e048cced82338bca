/*
 * A medkit pickup offered to the Hero on every tick in range and removed only once pickedMedkit
 * returns true.
 */
package ru.selvilin.medved.terrain.layers;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

import ru.selvilin.medved.MusicManager;
import ru.selvilin.medved.hero.Hero;

/**
 * Dropped medkits
 */

public class Medkit extends Item {

    public Medkit(Vector2 position, Actor target) {
        super(position, target, "firstaid");
    }

    @Override
    protected void insideItemTick() {
        // While false, the kit stays and is offered again next frame.
        if (((Hero)target).pickedMedkit()) {
            MusicManager.play(MusicManager.SFX.AmmoPickup);
            super.onItemTaken();
        }
    }
}
