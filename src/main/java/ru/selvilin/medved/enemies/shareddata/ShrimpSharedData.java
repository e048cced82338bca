/*
 * Loads the mutant skeleton and keeps direct references to the animations and skins the shrimp
 * enemy plays, so enemy instances can share them instead of looking them up by name. The
 * constructor is private, so create is the only way in. create reads the binary skeleton and
 * builds mix data that crossfades any two animations over 0.1 seconds. It then passes both to the
 * parent with the fixture and descriptor. Most actions come in a normal and a mutated form.
 */
package ru.selvilin.medved.enemies.shareddata;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Skin;

import ru.selvilin.medved.enemies.UnitsDescriptor;

public class ShrimpSharedData extends EnemyGlobalSharedData.EnemyLocalSharedData {
    public final Animation shrimpRunAnimation;
    public final Animation shrimpRunAnimationM;
    public final Animation shrimpAttackAnimation;
    public final Animation shrimpAttackAnimationM;
    public final Animation shrimpMutateAnimation;
    public final Array<Animation> shrimpDeathAnimations;
    public final Array<Animation> shrimpDeathAnimationsM;
    public final Array<Skin> shrimpSkins;

    private ShrimpSharedData(SkeletonData skeletonData, FixtureDef fixtureDef, AnimationStateData animationData, UnitsDescriptor.EnemyDescriptor classDescriptor) {
        super(skeletonData, fixtureDef, animationData, classDescriptor);

        // findAnimation returns null for a name the skeleton lacks, so a renamed animation turns
        // up later as a null field rather than failing here.
        shrimpRunAnimation = skeletonData.findAnimation("run");
        shrimpRunAnimationM = skeletonData.findAnimation("runMutated");


        shrimpAttackAnimation = skeletonData.findAnimation("attack");
        shrimpAttackAnimationM = skeletonData.findAnimation("attackMutated");

        shrimpMutateAnimation = skeletonData.findAnimation("mutation");

        // The three death animations and their mutated counterparts are added in the same order,
        // so index i in one array pairs with index i in the other.
        shrimpDeathAnimations = new Array<Animation>();
        shrimpDeathAnimations.add(skeletonData.findAnimation("death"));
        shrimpDeathAnimations.add(skeletonData.findAnimation("death2"));
        shrimpDeathAnimations.add(skeletonData.findAnimation("death3"));

        shrimpDeathAnimationsM = new Array<Animation>();
        shrimpDeathAnimationsM.add(skeletonData.findAnimation("deathMutated"));
        shrimpDeathAnimationsM.add(skeletonData.findAnimation("deathMutated2"));
        shrimpDeathAnimationsM.add(skeletonData.findAnimation("deathMutated3"));

		shrimpSkins = skeletonData.getSkins();
		// Array.removeIndex throws IndexOutOfBoundsException if the skeleton has no skins at all.
		shrimpSkins.removeIndex(0);//remove base skin


    }

    public static ShrimpSharedData create(SkeletonBinary binary, FixtureDef fixtureDef, UnitsDescriptor.EnemyDescriptor classDescriptor) {
        SkeletonData sd = binary.readSkeletonData(Gdx.files.internal("enemies/mutant.skel"));
        AnimationStateData animationData = new AnimationStateData(sd);
        animationData.setDefaultMix(0.1f);
        return new ShrimpSharedData(sd, fixtureDef, animationData, classDescriptor);
    }
}
