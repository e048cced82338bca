/*
 * Builds the guard enemy's shared data. create reads enemies/security.json with the given reader
 * and sets up a mix table with a 0.1 s default crossfade. The private constructor looks up the
 * idle, death, walk and aiming animations once, so every guard reuses them. Spine's findAnimation
 * returns null when a name is missing.
 */
package ru.selvilin.medved.enemies.shareddata;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;

import ru.selvilin.medved.enemies.UnitsDescriptor;

public class SecuritySharedData extends EnemyGlobalSharedData.EnemyLocalSharedData {
    public final Animation securityIdleAnimation;
    public final Animation securityDeathAnimation;
    public final Animation securityWalkAnimation;
    public final Animation securityAimingAnimation;

    /**
     * Private, so instances are built only through create.
     */
    private SecuritySharedData(SkeletonData skeletonData, FixtureDef fixtureDef, AnimationStateData animationStateData, UnitsDescriptor.EnemyDescriptor descriptor) {
        super(skeletonData, fixtureDef, animationStateData, descriptor);

        securityIdleAnimation = skeletonData.findAnimation("idle");
        securityDeathAnimation = skeletonData.findAnimation("death");
        securityWalkAnimation = skeletonData.findAnimation("walk");

        // The aiming animation never goes on a track; Security.setAimingAngle applies it straight
        // to the skeleton to pose the aim.
        securityAimingAnimation = skeletonData.findAnimation("aiming");
    }

    public static SecuritySharedData create(SkeletonJson skeletonJson, FixtureDef fixtureDef, UnitsDescriptor.EnemyDescriptor descriptor) {
        SkeletonData skeletonData = skeletonJson.readSkeletonData(Gdx.files.internal("enemies/security.json"));
        AnimationStateData animationStateData = new AnimationStateData(skeletonData);
        // Track changes such as idle to walk blend over 0.1 s.
        animationStateData.setDefaultMix(0.1f);
        return new SecuritySharedData(skeletonData, fixtureDef, animationStateData, descriptor);
    }

}
