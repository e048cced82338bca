/*
 * Builds the maggot enemy's shared data. create reads enemies/maggot.json with the given reader,
 * so that reader's scale applies, and sets up a mix table with a 0.1 s default crossfade. The
 * private constructor looks up the run and death animations once, so every maggot reuses them.
 * Spine's findAnimation returns null when a name is missing.
 */
package ru.selvilin.medved.enemies.shareddata;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;

import ru.selvilin.medved.enemies.UnitsDescriptor;

public class MaggotSharedData extends EnemyGlobalSharedData.EnemyLocalSharedData {
    public final Animation maggotRunAnimation;
    public final Animation maggotDeathAnimation;

    /**
     * Private, so instances are built only through create.
     */
    private MaggotSharedData(SkeletonData skeletonData, FixtureDef fixtureDef, AnimationStateData animationStateData, UnitsDescriptor.EnemyDescriptor descriptor) {
        super(skeletonData, fixtureDef, animationStateData, descriptor);
        maggotRunAnimation = skeletonData.findAnimation("run");
        maggotDeathAnimation = skeletonData.findAnimation("death");
    }

    public static MaggotSharedData create(SkeletonJson skeletonJson, FixtureDef fixtureDef, UnitsDescriptor.EnemyDescriptor descriptor) {
        SkeletonData skeletonData = skeletonJson.readSkeletonData(Gdx.files.internal("enemies/maggot.json"));
        AnimationStateData animationStateData = new AnimationStateData(skeletonData);
        // Any switch between two animations blends over 0.1 s unless a pair is given its own mix.
        animationStateData.setDefaultMix(0.1f);
        return new MaggotSharedData(skeletonData, fixtureDef, animationStateData, descriptor);
    }

}
