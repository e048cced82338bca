/*
 * Loads the assets that all enemies of a type share: a Spine skeleton, a mix table, a collider
 * fixture and a descriptor, plus one renderer and one dynamic body definition for all types. The
 * constructor loads data only for types in the given set, and Hazard in the set also loads maggot
 * data. Each type's create receives its FixtureDef before the collider shape is assigned, and the
 * shape is set on that same object right after. dispose frees only the fixture shapes of the types
 * that were loaded. Shrimp skeletons are read from binary and the others from JSON.
 */
package ru.selvilin.medved.enemies.shareddata;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectSet;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;

import ru.selvilin.medved.ResourceManager;
import ru.selvilin.medved.enemies.UnitsDescriptor;
import ru.selvilin.medved.physic.PhysicUtils;
import ru.selvilin.medved.screens.gamescreen.GameStage;
import ru.selvilin.medved.terrain.UnitsColliderParser;

public class EnemyGlobalSharedData implements Disposable {

    public enum EnemyType {
        Shrimp,
        Hazard,
        Maggot,
        Security
    }

    /**
     * Base of the per-type data holders; every field is final and set once by the subclass create
     * methods.
     */
    public static class EnemyLocalSharedData {
        public final SkeletonData skeletonData;
        public final FixtureDef fixtureDef;
        public final AnimationStateData animationStateData;
        public final UnitsDescriptor.EnemyDescriptor descriptor;

        public EnemyLocalSharedData(SkeletonData skeletonData, FixtureDef fixtureDef, AnimationStateData animationStateData, UnitsDescriptor.EnemyDescriptor descriptor) {
            this.skeletonData = skeletonData;
            this.fixtureDef = fixtureDef;
            this.animationStateData = animationStateData;

            this.descriptor = descriptor;
        }

        /**
         * Requires fixtureDef.shape to be set, as the outer constructor does right after create.
         */
        public void dispose() {
            fixtureDef.shape.dispose();
        }
    }

    /**
     * Each stays null unless the constructor loaded that type; Security reads securityData in its
     * constructor.
     */
    public EnemyLocalSharedData shrimpData = null;
    public EnemyLocalSharedData hazardData = null;
    public EnemyLocalSharedData maggotData = null;
    public EnemyLocalSharedData securityData = null;

    public SkeletonRenderer renderer;
    public BodyDef bodyDef;

    public EnemyGlobalSharedData(UnitsColliderParser colliderParser, ObjectSet<EnemyType> enemiesSet) {

        renderer = new SkeletonRenderer();

        bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        // fixedRotation keeps bodies from rotating, and a linearDamping of 10 slows a body quickly
        // once its velocity stops being set.
        bodyDef.fixedRotation = true;
        bodyDef.linearDamping = 10f;

        // An empty set loads no atlas and leaves every data field null.
        if (enemiesSet.size > 0) {

            TextureAtlas textureAtlas = ResourceManager.getEnemyAtlas();

            SkeletonJson skeletonJson = new SkeletonJson(textureAtlas);
            // Scales skeleton units down by 64 into world units.
            skeletonJson.setScale(GameStage.SCREEN_TO_WORLD);

            SkeletonBinary skeletonBinary = new SkeletonBinary(textureAtlas);
            // The binary reader gets the same scale as the JSON reader.
            skeletonBinary.setScale(GameStage.SCREEN_TO_WORLD);

            UnitsDescriptor unitsDescriptor = ResourceManager.getUnitsDescriptor();

            if (enemiesSet.contains(EnemyType.Hazard)) {
                FixtureDef fixtureDef = createStandardEnemyFixture();
                hazardData = HazardSharedData.create(skeletonJson, fixtureDef, unitsDescriptor.hazardDescriptor);
                // Setting the shape after create still works because the holder stores this same
                // FixtureDef reference.
                fixtureDef.shape = colliderParser.getShape("hazard");

                // Maggot data is loaded only through the Hazard check; no Maggot check exists
                // here, so Maggot alone in the set loads nothing.
                fixtureDef = createStandardEnemyFixture();
                maggotData = MaggotSharedData.create(skeletonJson, fixtureDef, unitsDescriptor.maggotDescriptor);
                fixtureDef.shape = colliderParser.getShape("maggot");
            }
            if (enemiesSet.contains(EnemyType.Security)) {
                FixtureDef fixtureDef = createStandardEnemyFixture();
                securityData = SecuritySharedData.create(skeletonJson, fixtureDef, unitsDescriptor.securityDescriptor);
                fixtureDef.shape = colliderParser.getShape("security");
            }
            if (enemiesSet.contains(EnemyType.Shrimp)) {
                FixtureDef fixtureDef = createStandardEnemyFixture();
                shrimpData = ShrimpSharedData.create(skeletonBinary, fixtureDef, unitsDescriptor.shrimpDescriptor);
                fixtureDef.shape = colliderParser.getShape("shrimp");
            }
        }
    }

    private FixtureDef createStandardEnemyFixture() {
        // Each type gets its own FixtureDef with zero friction and density 1, in the enemy
        // category, colliding only with BLOCK_ENEMY_MASK.
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.friction = 0.0f;
        fixtureDef.density = 1.0f;
        fixtureDef.filter.categoryBits = PhysicUtils.ENEMY_MASK;
        fixtureDef.filter.maskBits = PhysicUtils.BLOCK_ENEMY_MASK;
        return fixtureDef;
    }

    @Override
    public void dispose() {
        // dispose fixture def
        if (shrimpData != null)
            shrimpData.dispose();

        // The null checks skip types that were never loaded.
        if (hazardData != null)
            hazardData.dispose();

        if (maggotData != null)
            maggotData.dispose();

        if (securityData != null)
            securityData.dispose();
    }

}
