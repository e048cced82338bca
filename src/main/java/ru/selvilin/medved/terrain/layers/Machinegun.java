/*
 * A weapon pickup that shows an action hint while the target is within reach and, on each tick in
 * range, offers its Weapon to the Hero until pickedWeapon accepts it; then it plays the pickup
 * sound, removes itself and swaps the hint for a delayed one.
 */
package ru.selvilin.medved.terrain.layers;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

import ru.selvilin.medved.MusicManager;
import ru.selvilin.medved.ResourceManager;
import ru.selvilin.medved.hero.Hero;
import ru.selvilin.medved.hero.Weapon;
import ru.selvilin.medved.hero.WeaponryDescriptor;
import ru.selvilin.medved.terrain.layers.hints.Hint;
import ru.selvilin.medved.terrain.layers.hints.HintsLayer;

/**
 * Dropped machinegun
 */

public class Machinegun extends Item {

    private Weapon weapon;
    private Hint hint;
    /**
     * Hints sit one unit above the item's corner.
     */
    private final float height = 1f;

    public Machinegun(final float posX, final float posY, Actor target, Weapon weapon) {
        super(posX, posY, target, "gatling");
        this.weapon = weapon;
    }

    /**
     * Builds a fresh Weapon from the machinegun descriptor; the other constructor takes an
     * existing one.
     */
    public Machinegun(Vector2 position, Actor target) {
        super(position, target, "gatling");
        WeaponryDescriptor wd = ResourceManager.getWeaponryDescriptor();
        this.weapon = new Weapon(wd.machinegunDescriptor);
    }

    @Override
    protected void insideItemTick() {
        // A false result leaves the item and its hint in place for the next tick.
        if (((Hero)target).pickedWeapon(weapon)) {
            MusicManager.play(MusicManager.SFX.AmmoPickup);
            super.onItemTaken();
            HintsLayer.instance.removeHint(hint);
            HintsLayer.instance.setDelayedHint(getX(), getY() + height, HintsLayer.HintType.ActionP, null, 0.5f);
            hint = null;
        }
    }

    @Override
    protected void onItemEntered() {
        hint = HintsLayer.instance.setHint(getX(), getY() + height, HintsLayer.HintType.Action, null);
    }

    @Override
    protected void onItemExited() {
        HintsLayer.instance.removeHint(hint);
        hint = null;
    }
}
