/*
 * Owns two Spine skeletons for the boss: a girl form shown first and a monster form switched in by
 * startMutating, with skeleton and animationState pointing at the one being shown. Phase-one
 * actions set a one-shot animation followed by a looping idle, and a listener on the monster state
 * reports ended animations to two delegates, so setDelegates must be called before any of them can
 * end. The listener also drives a SkeletonMixator that overlays a directional pose during strikes,
 * and each update applies the animation, then the overlay, then recomputes world transforms.
 */
package ru.selvilin.medved.enemies.boss;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.attachments.AtlasAttachmentLoader;

import ru.selvilin.medved.ResourceManager;
import ru.selvilin.medved.screens.gamescreen.GameStage;

public class SkeletonWrapper {
    private SkeletonRenderer renderer;

    private Skeleton girlSkeleton;
    private AnimationState girlAnimationState;

    private Skeleton monsterSkeleton;
    private AnimationState monsterAnimationState;
    private Animation mutateAnimation, idlePhase1, hitPhase1, screamPhase1, deathPhase1, rotationPhase1;

    private Skeleton skeleton;
    private AnimationState animationState;

    private SkeletonMutationDelegate delegateMutation;
    private SkeletonPhase1Delegate delegatePhase1;

    private SkeletonMixator mixator = new SkeletonMixator();


    /**
     * The monster skeleton is read through the supplied loader so its region attachments are the
     * physics wrapper's own type, while the girl reads the atlas directly; both are scaled from
     * screen to world units and placed at the same position.
     */
    public SkeletonWrapper(float posX, float posY, SkeletonRenderer renderer, AtlasAttachmentLoader atlasLoader) {
        this.renderer = renderer;
        //Инициализация модельки девушки
        SkeletonJson girlJson = new SkeletonJson(ResourceManager.getBossAtlases()[0]);
        girlJson.setScale(GameStage.SCREEN_TO_WORLD);

        SkeletonData girlsSkeletonData = girlJson.readSkeletonData(Gdx.files.internal("enemies/boss/girl.json"));

        girlSkeleton = new Skeleton(girlsSkeletonData);
        AnimationStateData girlAnimationStateData = new AnimationStateData(girlsSkeletonData);
        girlAnimationState = new AnimationState(girlAnimationStateData);
        girlAnimationState.setAnimation(0, "idle", true);
        girlSkeleton.setPosition(posX, posY);
        girlSkeleton.setColor(new Color(0f, 0f, 0f, 1f));

        //Инициализация модельки монстра
        SkeletonJson monsterJson = new SkeletonJson(atlasLoader);
        monsterJson.setScale(GameStage.SCREEN_TO_WORLD);

        SkeletonData monsterSkeletonData = monsterJson.readSkeletonData(Gdx.files.internal("enemies/boss/bossgirl.json"));

        monsterSkeleton = new Skeleton(monsterSkeletonData);
        AnimationStateData monsterAnimationStateData = new AnimationStateData(monsterSkeletonData);
        // Every transition on the monster state crossfades over 0.3 seconds unless set otherwise.
        monsterAnimationStateData.setDefaultMix(0.3f);
        monsterAnimationState = new AnimationState(monsterAnimationStateData);

        mutateAnimation = monsterSkeletonData.findAnimation("mutate");
        idlePhase1 = monsterSkeletonData.findAnimation("1_idle");
        hitPhase1 = monsterSkeletonData.findAnimation("1_hit");
        screamPhase1 = monsterSkeletonData.findAnimation("1_scream");
        deathPhase1 = monsterSkeletonData.findAnimation("1_death");
        rotationPhase1 = monsterSkeletonData.findAnimation("1_hit_direction");

        monsterSkeleton.setPosition(posX, posY);
        monsterSkeleton.setColor(new Color(0f, 0f, 0f, 1f));

        // The girl form stays active until startMutating swaps both references.
        skeleton = girlSkeleton;
        animationState = girlAnimationState;

        monsterAnimationState.addListener(new AnimationState.AnimationStateListener() {
            @Override
            public void start(AnimationState.TrackEntry entry) {

            }

            @Override
            public void interrupt(AnimationState.TrackEntry entry) {

            }

            // When a hit entry ends, hitEnded is called and the overlay starts fading out; scream,
            // mutate and death entries each notify their own delegate.
            @Override
            public void end(AnimationState.TrackEntry entry) {
                Animation endedAnimation = entry.getAnimation();
                if (endedAnimation == hitPhase1) {
                    delegatePhase1.hitEnded();
                    mixator.stopMix();
                } else if (endedAnimation == screamPhase1)
                    delegatePhase1.screamEnded();
                else if (endedAnimation == mutateAnimation)
                    delegateMutation.mutationEnded();
                else if (endedAnimation == deathPhase1)
                    delegateMutation.deathEndedPhase1();
            }

            @Override
            public void dispose(AnimationState.TrackEntry entry) {

            }

            @Override
            public void complete(AnimationState.TrackEntry entry) {
                // Nothing is queued after the death: clearing its track ends it on its last pose,
                // and that end reports deathEndedPhase1.
                if (entry.getAnimation() == deathPhase1) monsterAnimationState.clearTrack(entry.getTrackIndex());
            }

            @Override
            public void event(AnimationState.TrackEntry entry, Event event) {
                // A hit_direction event keyed in the animation starts fading in the rotation
                // overlay, which the end of the hit animation fades out again.
                if (event.toString().equals("hit_direction")) mixator.startMix();
            }
        });
    }


    /**
     * The overlay is applied after the main animation so it blends over it, and world transforms
     * are updated last so the physic bodies, which read bone world positions, see the final pose.
     */
    public void update(float delta) {
        animationState.update(delta);
        animationState.apply(skeleton);
        mixator.update(delta, skeleton);
        skeleton.updateWorldTransform();
    }

    public void draw(PolygonSpriteBatch batch) {
        renderer.draw(batch, skeleton);
    }

    /**
     * The overlay animation is set here so it exists before any strike; after the swap, mutate
     * plays once and the looping idle is queued to follow it.
     */
    public void startMutating() {
        mixator.setMixAnimation(rotationPhase1);
        skeleton = monsterSkeleton;
        animationState = monsterAnimationState;
        animationState.setAnimation(0, mutateAnimation, false);
        animationState.addAnimation(0, idlePhase1, true, 0f);
    }

    /**
     * Replaces the current animation on track 0, with no idle queued after it.
     */
    public void startDeathPhase1() {
        animationState.setAnimation(0, deathPhase1, false);
    }

    public void makeStrikePhase1(float angle) {
        // Maps the neck-to-target angle, in degrees as given by Vector2.angle, to the overlay's
        // sample time: 90° gives 1, 180° gives 0.5, 270° gives 0, and 300° gives -0.17, clamped to
        // 0.
        float homoFactor = MathUtils.clamp(1 - (angle - 90f) / 180f, 0f, 1f);
        mixator.setRatioPoint(homoFactor);
        animationState.setAnimation(0, hitPhase1, false);
        animationState.addAnimation(0, idlePhase1, true, 0f);
    }

    /**
     * Scream plays once, then idle loops; the scream's end reports screamEnded to the phase-one
     * delegate.
     */
    public void makeScreamPhase1() {
        animationState.setAnimation(0, screamPhase1, false);
        animationState.addAnimation(0, idlePhase1, true, 0f);
    }

    public void setDelegates(SkeletonMutationDelegate delegateMutation, SkeletonPhase1Delegate delegatePhase1) {
        this.delegateMutation = delegateMutation;
        this.delegatePhase1 = delegatePhase1;
    }

    /**
     * The phase-one strategy uses this bone as the origin for aiming strikes.
     */
    public Bone getNeckBaseBone() {
        return monsterSkeleton.findBone("Neck01");
    }

    public Skeleton getMonsterSkeleton() {
        return monsterSkeleton;
    }

    public static interface SkeletonMutationDelegate {
        void mutationEnded();
        void deathEndedPhase1();
    }

    public static interface SkeletonPhase1Delegate {
        void screamEnded();
        void hitEnded();
    }
}
