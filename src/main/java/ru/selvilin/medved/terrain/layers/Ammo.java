/*
 * Ammo pickup taken as soon as the target comes within reach: it removes itself, plays the pickup
 * sound and passes its AmmoType to the target, which must be a Hero.
 */
package ru.selvilin.medved.terrain.layers;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

import ru.selvilin.medved.MusicManager;
import ru.selvilin.medved.hero.Hero;

/**
 * Dropped ammo
 */

public class Ammo extends Item {

    /**
     * Each type names its atlas region and a public amount: 8 for Pistol, 30 for SMG.
     */
    public enum AmmoType {
        Pistol("ammo_pistol", 8),
        SMG("ammo_smg", 30);

        private final String regionName;
        public final int amount;

        AmmoType(final String regionName, final int amount) {
            this.regionName = regionName;
            this.amount = amount;
        }
    }

    private AmmoType type;

    public Ammo(Vector2 position, Actor target, AmmoType type) {
        super(position, target, type.regionName);
        this.type = type;
    }

    @Override
    protected void onItemEntered() {
        super.onItemTaken();
        MusicManager.play(MusicManager.SFX.AmmoPickup);
        ((Hero)target).pickedAmmo(type);
    }
}
