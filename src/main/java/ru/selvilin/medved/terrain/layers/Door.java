/*
 * A two-leaf door built from a solid Box2D wall body and a round sensor. While locked, touching
 * the sensor shows a hint; once unlocked, a touch starts a 2.3 second slide that parts the leaves
 * by one unit and then removes the actor from its group. Shapes and definitions are shared
 * statics, so initStatics must run before any constructor and disposeStatics after the last one.
 */
package ru.selvilin.medved.terrain.layers;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;

import ru.selvilin.medved.MusicManager;
import ru.selvilin.medved.ResourceManager;
import ru.selvilin.medved.physic.PhysicExtension;
import ru.selvilin.medved.physic.PhysicUtils;
import ru.selvilin.medved.screens.gamescreen.GameStage;
import ru.selvilin.medved.terrain.DoorDescParser;
import ru.selvilin.medved.terrain.layers.hints.Hint;
import ru.selvilin.medved.terrain.layers.hints.HintsLayer;

/**
 * A door that can be opened if player has a key
 */

public class Door extends Actor implements PhysicUtils.Contactable {

    /**
     * Reused for every door: the constructor resets the box size and positions before each
     * createBody/createFixture, and Box2D copies the shape into the fixture, so later changes do
     * not affect earlier doors.
     */
    private static PolygonShape doorGatesShape;
    private static FixtureDef doorGatesFixtureDef;
    private static BodyDef doorGatesBodyDef;
    private static CircleShape doorTriggerShape;
    private static FixtureDef doorTriggerFixtureDef;
    private static BodyDef doorTriggerBodyDef;

    private boolean locked = true;
    private DoorDescParser.DoorType type;

    /**
     * Not added to any stage here; act drives it by hand and its x serves as the opening offset in
     * world units.
     */
    private Actor moveActor;
    private boolean horizontal;

    /**
     * Start positions are the closed bottom-left corners of the leaves; draw uses the current
     * ones.
     */
    private Vector2 leaf0StartPosition;
    private Vector2 leaf1StartPosition;
    private Vector2 leaf0Position;
    private Vector2 leaf1Position;
    private Vector2 leaf0Size;
    private Vector2 leaf1Size;

    private TextureRegion region0;
    private TextureRegion region1;

    private Body gatesBody;
    private Body triggerBody;
    /**
     * Game-clock stamp of the last act or of opening, read as milliseconds by act.
     */
    private int time;
    private Hint hint;

    public Door(final int xPos, final int yPos, final boolean horizontal, DoorDescParser.DoorType type) {
        // init
        this.type = type;
        this.horizontal = horizontal;
        this.moveActor = new Actor();

        // setup
        if (horizontal) {
            // Horizontal door: a 2x1 wall centred on the two-cell span, with the leaves side by
            // side at xPos and xPos+1.
            doorGatesShape.setAsBox(1f, 0.5f);
            doorGatesBodyDef.position.set(xPos + 1f, yPos + 0.5f);
            doorTriggerBodyDef.position.set(xPos + 1f, yPos + 0.5f);
            setPosition(xPos + 1f, yPos + 0.5f);

            region0 = ResourceManager.getItemsAtlas().findRegion(type.doorRegionName);
            // The right leaf reuses the left texture mirrored on x.
            region1 = new TextureRegion(region0);
            region1.flip(true, false);

            leaf0StartPosition = new Vector2(xPos, yPos);
            leaf1StartPosition = new Vector2(xPos + 1f, yPos);

            // Texture pixels become world units at 64 pixels per unit; a 128 px region is 2 units.
            leaf0Size = new Vector2(region0.getRegionWidth() * GameStage.SCREEN_TO_WORLD, region0.getRegionHeight() * GameStage.SCREEN_TO_WORLD);
            leaf1Size = leaf0Size.cpy();

        } else {
            // Vertical door: a 0.6x2.4 wall; both leaves share one start corner and use separate
            // Top and Bottom regions.
            doorGatesShape.setAsBox(0.3f, 1.2f);
            doorGatesBodyDef.position.set(xPos + 0.5f, yPos + 0.45f);
            doorTriggerBodyDef.position.set(xPos + 0.5f, yPos + 0.45f);
            setPosition(xPos + 0.5f, yPos + 1f);

            region0 = ResourceManager.getItemsAtlas().findRegion(type.doorRegionName + "Top");
            region1 = ResourceManager.getItemsAtlas().findRegion(type.doorRegionName + "Bottom");

            leaf0StartPosition = new Vector2(xPos, yPos);
            leaf1StartPosition = new Vector2(xPos, yPos);

            leaf0Size = new Vector2(region0.getRegionWidth() * GameStage.SCREEN_TO_WORLD, region0.getRegionHeight() * GameStage.SCREEN_TO_WORLD);
            leaf1Size = new Vector2(region1.getRegionWidth() * GameStage.SCREEN_TO_WORLD, region1.getRegionHeight() * GameStage.SCREEN_TO_WORLD);
        }

        leaf0Position = leaf0StartPosition.cpy();
        leaf1Position = leaf1StartPosition.cpy();

        // create
        gatesBody = GameStage.world.createBody(doorGatesBodyDef);
        gatesBody.createFixture(doorGatesFixtureDef);
        triggerBody = GameStage.world.createBody(doorTriggerBodyDef);
        final Fixture triggerFixture = triggerBody.createFixture(doorTriggerFixtureDef);
        // The trigger fixture, not the gates, carries the door as its user data.
        triggerFixture.setUserData(this);
    }

    public static void initStatics() {
        doorGatesShape = new PolygonShape();
        doorGatesFixtureDef = new FixtureDef();
        doorGatesFixtureDef.shape = doorGatesShape;
        // Gates are walls; the trigger is a sensor that reacts only to the hero.
        doorGatesFixtureDef.filter.categoryBits = PhysicUtils.WALL_MASK;
        doorGatesFixtureDef.filter.maskBits = PhysicUtils.BLOCK_WALL_MASK;
        doorGatesBodyDef = new BodyDef();
        doorGatesBodyDef.type = BodyDef.BodyType.StaticBody;

        doorTriggerShape = new CircleShape();
        doorTriggerShape.setRadius(2f);
        doorTriggerFixtureDef = new FixtureDef();
        doorTriggerFixtureDef.shape = doorTriggerShape;
        doorTriggerFixtureDef.isSensor = true;
        doorTriggerFixtureDef.filter.categoryBits = PhysicUtils.TRIGGER_MASK;
        doorTriggerFixtureDef.filter.maskBits = PhysicUtils.HERO_MASK;
        doorTriggerBodyDef = new BodyDef();
        doorTriggerBodyDef.type = BodyDef.BodyType.StaticBody;
    }

    /**
     * Frees the native shapes; existing fixtures keep their own copies, so this is done right
     * after all doors are built.
     */
    public static void disposeStatics() {
        doorGatesShape.dispose();       doorGatesShape = null;
        doorGatesBodyDef = null;        doorGatesFixtureDef = null;
        doorTriggerShape.dispose();     doorTriggerShape = null;
        doorTriggerBodyDef = null;      doorTriggerFixtureDef = null;
    }

    @Override
    public void act(float delta) {
        // Delta comes from the game clock rather than the frame delta; for example, a clock going
        // from 5000 to 5016 gives 0.016 s.
        float localDelta = (PhysicExtension.gameTime - time) * 0.001f;
        time = PhysicExtension.gameTime;

        moveActor.act(localDelta);

        // Stays 0 until open starts the action, so closed doors skip the leaf update; with x = 0.4
        // a horizontal door's left leaf sits at xPos-0.4 and the right at xPos+1.4.
        final float unitSize = moveActor.getX();
        if (unitSize > 0) {
            if (horizontal) {
                leaf0Position.set(leaf0StartPosition.x - unitSize, leaf0StartPosition.y);
                leaf1Position.set(leaf1StartPosition.x + unitSize, leaf1StartPosition.y);
            } else {
                leaf0Position.set(leaf0StartPosition.x, leaf0StartPosition.y + unitSize);
                leaf1Position.set(leaf1StartPosition.x, leaf1StartPosition.y - unitSize);
            }

            // An empty action list after movement began means the slide finished, so the door
            // leaves its group.
            if (moveActor.getActions().size == 0) {
                remove();
            }
        }
    }

    @Override
    public void draw(final Batch batch, final float parentAlpha) {
        batch.draw(region0, leaf0Position.x, leaf0Position.y, leaf0Size.x, leaf0Size.y);
        batch.draw(region1, leaf1Position.x, leaf1Position.y, leaf1Size.x, leaf1Size.y);
    }

    private void open() {
        MusicManager.play(MusicManager.SFX.DoorOpen);
        // Moves the helper to x = 1 over 2.3 s with a steep pow5 easing.
        final MoveToAction action = Actions.moveTo(1f, 0f, 2.3f);
        // Resets the stamp so the first act after opening does not count time during which this
        // door was not acted, such as while its quad was outside the view.
        this.time = PhysicExtension.gameTime;
        action.setInterpolation(Interpolation.pow5);
        moveActor.addAction(action);
        gatesBody.setUserData(true);
        triggerBody.setUserData(true);
    }

    // interaction //
    public void unlock() {
        locked = false;
    }

    @Override
    public void onContact(Fixture fixture, Fixture other) {
        // While locked, a hint of this door's kind is placed at the door's centre.
        if (locked) hint = HintsLayer.instance.setHint(getX(), getY(), HintsLayer.HintType.Door, this.type);
        else open();
    }

    @Override
    public void onBreakContact(Fixture fixture, Fixture other) {
        // Removes the hint, if one was set, when the hero leaves the sensor.
        if (hint != null) HintsLayer.instance.removeHint(hint);
        hint = null;
    }
}
