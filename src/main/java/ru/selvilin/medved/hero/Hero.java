/*
 * Player actor that ties together a physics body wrapper, a Spine skeleton wrapper, a weapons
 * wrapper and a colour blinker, all driven by InputController. fixedUpdate sets the body velocity,
 * either from the input direction or from the dodge speed curve. act works out facing and the
 * moving animation. When no reload, swap, dodge or death is playing, it also handles reload, swap,
 * dodge and shoot input, then updates the skeleton and weapons. Skeleton events return through
 * gotEvent to finish swaps, reloads and dodges. onDamage handles blood, blinking, health and
 * death.
 */
package ru.selvilin.medved.hero;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Disposable;

import ru.selvilin.medved.ColorInterpolator;
import ru.selvilin.medved.EventController;
import ru.selvilin.medved.MusicManager;
import ru.selvilin.medved.SuperClass;
import ru.selvilin.medved.VisualEffectsController;
import ru.selvilin.medved.hud.Healthbar;
import ru.selvilin.medved.inputcontroller.InputController;
import ru.selvilin.medved.physic.PhysicActor;
import ru.selvilin.medved.physic.PhysicUtils;
import ru.selvilin.medved.terrain.layers.Ammo;
import ru.selvilin.medved.terrain.layers.Machinegun;
import ru.selvilin.medved.terrain.layers.ObjectsLayer;

public class Hero extends PhysicActor implements SkeletonWrapper.SkeletonEventsDelegate, Disposable, PhysicUtils.Destructable, PhysicUtils.Target, PhysicUtils.Sortable {
    /**
     * Walking speed in world units per second; fixedUpdate normalizes the input first, so diagonal
     * moves are no faster.
     */
    private final float VELOCITY = 3f;
    /**
     * Dodge speed is DODGE_AMP * cos(f*pi/2)^5 + DODGE_END_VELOCITY for dodging factor f.
     */
    private final float DODGE_AMP = 10f;
    private final float DODGE_END_VELOCITY = 2f;
    private HeroMovingState state;
    private Vector2 cachedVector = new Vector2();
    private boolean isMoving = false;
    private boolean isMovingHorizontaly = false;
    private boolean isMovingRight = false;
    private Vector2 movingVector = new Vector2();
    private Vector2 dodgeVector = new Vector2();
    /**
     * Seconds between dodges; act counts dodgeCooldown down and starts a dodge only once it is at
     * or below 0.
     */
    private final float DODGE_COOLDOWN = 1.2f;
    private float dodgeCooldown = 0;
	/**
	 * Facing chosen when a dodge starts and kept for the whole dodge, so moving the aim does not
	 * flip the sprite mid-dodge.
	 */
	private boolean flippedDodge;


    private PhysicBodyWrapper physicBodyWrapper;
    private SkeletonWrapper skeletonWrapper;
    private Vector2 bodyCenterDisp;
    private ColorInterpolator colorInterpolator;
    private WeaponsWrapper weaponsWrapper;
    private EventController eventController;

    public Hero(Vector2 position, Shape shape, HeroData data,EventController logic) {
        super(position.x, position.y);
        // Only circle shapes are accepted; the circle's local centre is copied into bodyCenterDisp
        // for getTargetCenter.
        if (shape instanceof CircleShape)
            bodyCenterDisp = ((CircleShape)shape).getPosition().cpy();
        else
            throw new RuntimeException("non circle shape not supported for hero for now");

        this.physicBodyWrapper = new PhysicBodyWrapper(position, shape, this);
        skeletonWrapper = new SkeletonWrapper(this);
        colorInterpolator = new ColorInterpolator();
        weaponsWrapper = new WeaponsWrapper();
        setBounds(0, 0, 1.203125f, 1.203125f);
        setState(HeroMovingState.IDLE);
        eventController =logic;
        Weapon w = weaponsWrapper.getMainWeapon();
        updateSkeletonWeapons();
        skeletonWrapper.setChangeWeaponAnimation(w.isPistol());
        skeletonWrapper.setMovingAnimation(state);
        // The main weapon is handed back through data so the caller can read it after
        // construction.
        data.weapon = w;
    }

    /**
     * A picked-up weapon takes the hand slot in place of the main weapon; an empty back or pants
     * slot gets a null attachment, which clears the old art.
     */
    private void updateSkeletonWeapons() {
        Weapon active = weaponsWrapper.getPickedWeapon();
        if (active == null)
            active = weaponsWrapper.getMainWeapon();

        Weapon back = weaponsWrapper.getBackWeapon();
        Weapon pants = weaponsWrapper.getPantsWeapon();
        skeletonWrapper.setWeaponInSlot(SkeletonWrapper.WeaponSlot.Main, active.getSpineAttachment());
        skeletonWrapper.setWeaponInSlot(SkeletonWrapper.WeaponSlot.Backpack, back == null ? null : back.getSpineAttachment());
        skeletonWrapper.setWeaponInSlot(SkeletonWrapper.WeaponSlot.Pants, pants == null ? null : pants.getSpineAttachment());
        skeletonWrapper.setAimingAnimation(active.isPistol());
    }

    @Override
    public void gotEvent(SkeletonWrapper.SkeletonEventType event) {
        switch (event) {
            case Step:
                MusicManager.play(MusicManager.SFX.Step);
                break;
            // The actual swap happens at the animation's WeaponChange event, not on the button
            // press, so the visible weapon changes partway through the animation.
            case WeaponChange:
                weaponsWrapper.swapWeapons();
                updateSkeletonWeapons();
                break;
            case WeaponChangeAnimationEnded:
                skeletonWrapper.setChangeWeaponAnimation(weaponsWrapper.getMainWeapon().isPistol());
                break;
            // Ammo is refilled only when the reload animation finishes.
            case WeaponReloadAnimationEnded:
                weaponsWrapper.reload();
                break;
            // Clears the dodge collision mask that act turned on when the dodge began.
            case DodgeEnded:
                physicBodyWrapper.setDodgeMask(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void fixedUpdate() {
        super.fixedUpdate();
        if (skeletonWrapper.isDodging()) {
            float fact = skeletonWrapper.getDodgingFactor();
            // The speed is 12 at f 0, about 3.77 at f 0.5 (0.707^5 is about 0.177) and 2 at f 1. A
            // dodge started with no movement has a zero dodgeVector, which nor leaves at zero, so
            // the hero stays in place.
            float v = (float) Math.pow( MathUtils.cos(fact * MathUtils.PI * 0.5f), 5);
            float velocity = DODGE_AMP * v + DODGE_END_VELOCITY;
            dodgeVector.nor().scl(velocity);
            physicBodyWrapper.fixedUpdate(dodgeVector);
        }
        else {
            InputController.instance.getMovingDirection(movingVector);
            // The flags are read before normalizing; with zero input the velocity is zero, since
            // nor leaves a zero vector unchanged.
            isMovingRight = movingVector.x > 0;
            isMoving = !movingVector.equals(Vector2.Zero);
            isMovingHorizontaly = movingVector.x != 0;
            movingVector.nor().scl(VELOCITY);
            physicBodyWrapper.fixedUpdate(movingVector);
        }
    }


    @Override
    public void act(float delta) {
        super.act(delta);
        InputController.instance.getAimingDirection(cachedVector);
        // heroFlipped is true when the aim points right.
        boolean heroFlipped = skeletonWrapper.isDodging() ? flippedDodge : (cachedVector.x > 0);
        float heroAngle = cachedVector.angle();

        HeroMovingState newState = state;
        if (!(skeletonWrapper.isDodging() || skeletonWrapper.isDying()))
            if (isMoving) {
                // Moving horizontally against the aim, for example right while aiming left,
                // selects RUN_BACWARD.
                if (isMovingHorizontaly && (
                      (!heroFlipped && isMovingRight ||
                       heroFlipped && !isMovingRight)) ) {
                    newState = HeroMovingState.RUN_BACWARD;
                } else
                    newState = HeroMovingState.RUN;
            } else
                newState = HeroMovingState.IDLE;
        else
            newState = null;

        if (newState != this.state)
            setState(newState);


        // While any of these animations plays, reload, swap, dodge and shoot input is ignored.
        boolean actionsBlocked = skeletonWrapper.isReloading() ||
                skeletonWrapper.isChangingWeapon() ||
                skeletonWrapper.isDying() ||
                skeletonWrapper.isDodging();

        if (!actionsBlocked) {
            if (InputController.instance.isJustWeaponReload() && weaponsWrapper.canBeReloaded()) {
                skeletonWrapper.playReloadAnimation();
                weaponsWrapper.playReloadSound();
            }
            if (InputController.instance.isJustWeaponSwapped()) {
                // With no picked weapon, the button starts the swap animation; with one, it drops
                // the picked weapon instead.
                if (weaponsWrapper.getPickedWeapon() == null) {
                    skeletonWrapper.playChangeWeaponAnimation();
                    MusicManager.play(MusicManager.SFX.WeaponChange);
                } else
                    dropPickedWeapon();
            }
            if (InputController.instance.isDodgeJustPressed() && dodgeCooldown <= 0) {
                dodgeCooldown = DODGE_COOLDOWN;
                skeletonWrapper.playDodgeAnimation();
                physicBodyWrapper.setDodgeMask(true);
                // movingVector still holds the scaled direction from the last fixedUpdate; only
                // its direction matters, because fixedUpdate normalizes dodgeVector. The dodge
                // faces its horizontal direction, or the aim when it is purely vertical or has no
                // movement.
                dodgeVector.set(movingVector.x, movingVector.y);
                if (dodgeVector.x != 0)
                    flippedDodge = dodgeVector.x > 0;
                else flippedDodge = cachedVector.x > 0;
            }
            // This runs on every frame the button is held; shootPressed reports whether the
            // magazine was emptied and removed. An empty weapon that cannot be reloaded is
            // dropped, and when no weapon is picked up the drop does nothing.
            if (InputController.instance.isShootPressed()) {
                float x = skeletonWrapper.getShellSpotX() + getX();
                float y = skeletonWrapper.getShellSpotY() + getY();
                boolean magazineRemoved = weaponsWrapper.shootPressed(x, y);
                if (magazineRemoved) {
                    if (weaponsWrapper.canBeReloaded()) {
                        skeletonWrapper.playReloadAnimation();
                        weaponsWrapper.playReloadSound();
                    } else {
                        dropPickedWeapon();
                    }
                }
            }

        }


        // The cooldown can fall below 0; the <= 0 check allows for that.
        if(dodgeCooldown > 0)
            dodgeCooldown -= delta;

        colorInterpolator.update(delta);
        // Weapons update after the skeleton, so they read the shot spot from this frame's pose.
        skeletonWrapper.update(delta, heroAngle, getX(), getY(), heroFlipped);
        weaponsWrapper.update(skeletonWrapper.getShotSpotX() + getX(), skeletonWrapper.getShotSpotY() + getY(), heroAngle, delta);
    }

    private void dropPickedWeapon() {
        Weapon weapon = weaponsWrapper.getPickedWeapon();
        if (weapon != null) {
            weaponsWrapper.setPickedWeapon(null);
            updateSkeletonWeapons();
            // The dropped weapon is placed as a Machinegun item at the hero's position in the
            // objects layer.
            Machinegun machinegun = new Machinegun(getX(), getY(), this, weapon);
            ObjectsLayer.instance.addItem(machinegun);
        }

    }

    @Override
    public void onDamage(float amount, Actor sender, PhysicUtils.DamageType type) {
        // Nothing happens while dodging: no damage, no blood and no sound.
        if (skeletonWrapper.isDodging()) return;
        if (type == PhysicUtils.DamageType.Physic) {
            float x = MathUtils.random(getX() - 0.3f, getX() + 0.3f);
            float y = MathUtils.random(getY() + 0.4f, getY() + 1.0f);
            // Blood appears at a random point within 0.3 units either side and 0.4 to 1.0 units
            // above the hero, aimed from the sender towards the hero. This overwrites
            // cachedVector, which the next act fills with the aim again.
            float angle = cachedVector.set(getX() - sender.getX(), getY() - sender.getY()).angle();
            VisualEffectsController.showBlood(x, y, angle);
        }
        if (!skeletonWrapper.isDying()) {
            colorInterpolator.blink();
            MusicManager.play(MusicManager.SFX.HeroPain);
            // The immortality flag skips health entirely; a true result from substractLife starts
            // the death animation, reports the death and locks the body in place.
            if (!SuperClass.immortality && Healthbar.substractLife(amount)) {
                skeletonWrapper.playDeathAmimation();
                eventController.heroDead();
                physicBodyWrapper.lockPosition();
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The skeleton is tinted with the blink colour, and the weapons are drawn on top.
        skeletonWrapper.draw(batch, colorInterpolator.getColor());
        weaponsWrapper.draw(batch, parentAlpha);
    }

    private void setState(HeroMovingState newState) {
        state = newState;
        if (state != null)
            skeletonWrapper.setMovingAnimation(state);
    }

    public void pickedAmmo(Ammo.AmmoType type) {
        weaponsWrapper.appendAmmo(type);
    }

    /**
     * Returns whether the medkit was used: false at full health, otherwise it adds 20 life.
     */
    public boolean pickedMedkit() {
        if (Healthbar.isLifeFull()) return false;
        Healthbar.addLife(20f);
        return true;
    }

    /**
     * The weapon is taken only on the frame the action button is first pressed; otherwise this
     * returns false and changes nothing.
     */
    public boolean pickedWeapon(Weapon weapon) {
        if (!InputController.instance.isActionJustPressed()) return false;
            weaponsWrapper.setPickedWeapon(weapon);
        updateSkeletonWeapons();
        return true;
    }

    @Override
    public void dispose() {
        skeletonWrapper.dispose();
    }

    @Override
    protected Vector2 getPhysicPosition() {
        return physicBodyWrapper.getPhysicPosition();
    }

    @Override
    public Vector2 getTargetCenter(Vector2 out) {
        // The centre is the actor position offset by the circle's local centre, while
        // getTargetPosition returns the plain actor position.
        return out.set(getX(), getY()).add(bodyCenterDisp);
    }

    @Override
    public Vector2 getTargetPosition(Vector2 out) {
        return out.set(getX(), getY());
    }

    public enum HeroMovingState {
        IDLE,
        RUN,
        RUN_BACWARD
    }

    @Override
    public float getHeightTag() {
        return 0;
    }

    public static class HeroData {
        public Weapon weapon;
    }

}
