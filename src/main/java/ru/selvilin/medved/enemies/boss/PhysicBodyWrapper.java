/*
 * Builds and maintains the boss's Box2D collision bodies from its Spine monster skeleton.
 * loadResources supplies a loader that turns every region attachment into a Box2dAttachment, so
 * once the skeleton is read with it, generateBodies can give each configured slot a static circle
 * body and remember its bone. Each update then moves every listed body to its bone's world
 * position and rotation. One shared filter switches all bodies between colliding and passing
 * through, the BossTie attachment serves as the damageable weak point, and slots listed for phase
 * one can be flagged for removal when it ends.
 */
package ru.selvilin.medved.enemies.boss;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.AtlasAttachmentLoader;
import com.esotericsoftware.spine.attachments.RegionAttachment;

import ru.selvilin.medved.ResourceManager;
import ru.selvilin.medved.physic.PhysicUtils;
import ru.selvilin.medved.screens.gamescreen.GameStage;

public class PhysicBodyWrapper {
    private PhysicUtils.Destructable destructable;

    private Box2dAttachment headWeakPoint;

    private Vector2 cachedVector = new Vector2();
    private Filter filterDataCache;

    private Array<Box2dAttachment> attachs = new Array<>(false, 16);
    private Array<Box2dAttachment> attachsToRemovePhase1 = new Array<>();


    /**
     * Must be called before the monster skeleton is read, since only skeletons loaded through the
     * returned loader contain Box2dAttachment instances.
     */
    public AtlasAttachmentLoader loadResources() {
        TextureAtlas atlas = ResourceManager.getBossAtlases()[1];

        AtlasAttachmentLoader atlasLoader = new AtlasAttachmentLoader(atlas) {
            @Override
            public RegionAttachment newRegionAttachment(Skin skin, String name, String path) {
                Box2dAttachment attachment = new Box2dAttachment(name);
                TextureAtlas.AtlasRegion region = atlas.findRegion(path);
                if (region == null) throw new RuntimeException("Region not found in atlas: " + attachment);
                attachment.setRegion(region);
                return attachment;
            }
        };

        return atlasLoader;
    }


    /**
     * json is the colliders section: one entry per slot name plus destroy_after_phase1. Slots
     * whose attachment is not a Box2dAttachment, or that have no entry, get no body.
     */
    public void generateBodies(Skeleton skeleton, PhysicUtils.Destructable destructable, JsonValue json) {
        this.destructable = destructable;

        Array<String> removeAttachsArray = new Array<String>(json.get("destroy_after_phase1").asStringArray());
        CircleShape shape = new CircleShape();
        filterDataCache = new Filter();

        // Mask 0: bodies start colliding with nothing until setTransparent(false).
        filterDataCache.categoryBits = PhysicUtils.ENEMY_MASK;
        filterDataCache.maskBits = 0;

        for (Slot slot: skeleton.getSlots()) {
            if (slot.getAttachment() instanceof Box2dAttachment) {
                Box2dAttachment attachment = (Box2dAttachment) slot.getAttachment();
                if (!json.has(slot.toString())) continue;

                JsonValue jsonValue = json.get(slot.toString());
                float size ;
                // Without an explicit radius, the radius is half the mean of width and height
                // times the mean scale: width 2, height 2 and scales 1 give (2+2)×0.125×(1+1) = 1.
                if (jsonValue.has("radius")) size = jsonValue.getFloat("radius");
                else size = (attachment.getWidth() + attachment.getHeight()) * 0.125f *
                        (attachment.getScaleX() + attachment.getScaleY());

                float xDisplacement = jsonValue.getFloat("x", 0);
                float yDisplacement = jsonValue.getFloat("y", 0);
                // The circle is offset in body space by the attachment's own offset from its bone
                // plus the configured displacement, so with the body placed at the bone it sits
                // over the drawn region.
                shape.setPosition(cachedVector.set(attachment.getX() + xDisplacement, attachment.getY() + yDisplacement));
                shape.setRadius(size);

                BodyDef boxBodyDef = new BodyDef();
                // Static bodies are not moved by the simulation; update places them with
                // setTransform each frame.
                boxBodyDef.type = BodyDef.BodyType.StaticBody;

                attachment.bone = slot.getBone();
                attachment.body = GameStage.world.createBody(boxBodyDef);
                // The single CircleShape is reconfigured for each fixture and disposed only once
                // all fixtures exist.
                attachment.fixture = attachment.body.createFixture(shape, 1f);
                attachment.fixture.setFilterData(filterDataCache);
                attachs.add(attachment);

                //Если боди боса должен исчезнуть по завершении фазы 1, добавляем его в специальный список
                if (removeAttachsArray.contains(slot.toString(), false)) attachsToRemovePhase1.add(attachment);
            }
        }

        shape.dispose();
        // The weak point is whatever attachment the BossTie slot holds at this moment;
        // setInvincible and getWeakPointPosition use its fixture and body.
        headWeakPoint = (Box2dAttachment) skeleton.findSlot("BossTie").getAttachment();
    }

    /**
     * Must run after the skeleton's world transform is updated in the same frame, which Boss.act
     * ensures by updating the skeleton first.
     */
    public void update(float delta) {
        for (Box2dAttachment attachment: attachs) {
            // Bone world coordinates already include the skeleton position; degrees become radians
            // (π/180).
            attachment.body.setTransform(attachment.bone.getWorldX(), attachment.bone.getWorldY(),
                    attachment.bone.getWorldRotationX() * MathUtils.degreesToRadians);
        }
    }

    public void setTransparent(boolean transparent) {
        // ENEMY_PART lets the bodies collide with bullets and light; mask 0 makes them pass
        // through everything.
        filterDataCache.maskBits = transparent ? 0 : PhysicUtils.ENEMY_PART;
        for (Box2dAttachment attachment: attachs)
            attachment.fixture.setFilterData(filterDataCache);
    }

    /**
     * While invincible the head fixture carries null user data; otherwise it carries the
     * destructable passed to generateBodies, which is the phase-one strategy.
     */
    public void setInvincible(boolean invincible) {
        headWeakPoint.fixture.setUserData(invincible ? null : destructable);
    }

    /**
     * Converts the head circle's local centre into world coordinates through its body and writes
     * it into out, which is also returned.
     */
    public Vector2 getWeakPointPosition(Vector2 out) {
        cachedVector.set(((CircleShape) headWeakPoint.fixture.getShape()).getPosition());
        cachedVector.set(headWeakPoint.body.getWorldPoint(cachedVector));
        return out.set(cachedVector);
    }

    /**
     * Only bodies listed under destroy_after_phase1 are affected; dropping them from attachs stops
     * update from moving them and setTransparent from changing their filter.
     */
    public void removeBodiesPhase1() {
        for (Box2dAttachment attachment: attachsToRemovePhase1) {
            attachment.body.setUserData(true);//Помечаем боди на удаление
            attachs.removeValue(attachment, true);
        }
    }


    private static class Box2dAttachment extends RegionAttachment {
        public Body body;
        public Bone bone;
        public Fixture fixture;

        public Box2dAttachment(String name) {
            super(name);
        }
    }
}
