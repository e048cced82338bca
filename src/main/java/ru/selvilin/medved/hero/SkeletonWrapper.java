/*
 * Drives the bear's Spine skeleton: the constructor loads skeleton data, looks up animations and
 * bones and registers a listener that forwards step and weaponChange events to the delegate. Each
 * frame update() advances the AnimationState, then layers an aiming pose chosen by angle and any
 * reload or weapon-change animation it times itself, runs the dodge timer, and finally sets flip,
 * position and world transforms. The play methods set tracks and start those timers, while the
 * accessors expose timer state and bone positions relative to the skeleton. setAimingAnimation()
 * must be called before the first update(), and setChangeWeaponAnimation() before
 * playChangeWeaponAnimation().
 */
package ru.selvilin.medved.hero;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.Skin;

import ru.selvilin.medved.ResourceManager;
import ru.selvilin.medved.ZimUtils;
import ru.selvilin.medved.screens.gamescreen.GameStage;

/**  Обёртка скелета, управляет анимациями  */
public class SkeletonWrapper implements Disposable {

    public interface SkeletonEventsDelegate{
        void gotEvent(SkeletonEventType eventType);
    }

    /** События скелета, передаваемые делегату */
    public enum SkeletonEventType{
        /**
         * Step and WeaponChange come from Spine events; the other three are raised by update()
         * when its own timers run out.
         */
        Step,
        WeaponChange,                           // Необходимо сменить текстуру оружия
        WeaponChangeAnimationEnded,
        WeaponReloadAnimationEnded,
        DodgeEnded
    }

    public enum WeaponSlot{

        /**
         * Each value is a Spine slot name passed to setAttachment.
         */
        Main("Weapon"),             // Основное оружие
        Backpack("SecondWeapon"),   // Висит за спиной
        Pants("SecondPistol");      // Прицеплен к поясу

        public final String value;

        WeaponSlot(String value) {
            this.value = value;
        }
    }

    private SkeletonRenderer renderer;
    private Skeleton skeleton;

    private Animation  deathAnimation,
                       dodgeAnimation,
                       reloadAnimation,
                       aimingRifleAnimation,
                       aimingPistolAnimation,
                       idleAnimation,
                       runAnimation,
                       runBackwardAnimation,
                       changeRifleAnimation,          // Анимация смены автоматического оружия
                       changePistolAnimation;         // Анимация смены пистолета

    /**
     * Scrubbed by the aiming angle rather than played over time.
     */
    private Animation curAimingAnimation;              // Анимация прицеливания
    private Animation curChangeAnimation;              // Анимация смены оружия

    /** Состояние треков анимации. О событиях анимации уведомляет слушателя */
    private AnimationState animationState;

    private Bone shotBone;
    private Bone shellBone;

    /** null == анимация не играет */
    private Float reloadTime = null;
    /** null == анимация не играет */
    private Float changeTime = null;

    /** true - играет анимация смерти, флаг больше не сбрасывается */
    private boolean deathAminationPlaying = false;


    /** Время анимации уклонения. null == не играет */
    private Float dodgeTime = null;
    /** Через это количество секунд уклонение считается законченным */
    private final float DODGE_TIME;
    // Запас времени до конца анимации уклонения
    private final float dodgeFlipDelay = 0.1f;

    private SkeletonEventsDelegate delegate;


    public SkeletonWrapper(SkeletonEventsDelegate delegate) {
        renderer = new SkeletonRenderer();
        TextureAtlas atlas = ResourceManager.getHeroAtlas();
        SkeletonJson json = new SkeletonJson(atlas); // This loads skeleton JSON data, which is stateless.
        // Scales skeleton coordinates by the screen-to-world factor, so bone positions come out in
        // world units.
        json.setScale(GameStage.SCREEN_TO_WORLD);
        SkeletonData skeletonData = json.readSkeletonData(Gdx.files.internal("enemies/bear.json"));
        skeleton = new Skeleton(skeletonData); // Skeleton holds skeleton state (bone positions, slot attachments, etc).

        deathAnimation = skeletonData.findAnimation("death");
        dodgeAnimation = skeletonData.findAnimation("dodge");
        reloadAnimation = skeletonData.findAnimation("reload");
        aimingRifleAnimation = skeletonData.findAnimation("aiming");
        aimingPistolAnimation = skeletonData.findAnimation("aimingPistols");
        idleAnimation = skeletonData.findAnimation("idle");
        runAnimation = skeletonData.findAnimation("run");
        runBackwardAnimation = skeletonData.findAnimation("runBack");
        changeRifleAnimation = skeletonData.findAnimation("weaponChange");
        changePistolAnimation = skeletonData.findAnimation("pistolChange");

        // Specify mixes between animations.
        AnimationStateData animationStateData = new AnimationStateData(skeletonData);
        animationState = new AnimationState(animationStateData);
        // Every switch on a track blends over 0.1 s, as no specific mixes are set.
        animationStateData.setDefaultMix(0.1f);

        shotBone = skeleton.findBone("ShotSpot");
        // The shell ejection point is taken from the weapon bone itself.
        shellBone = skeleton.findBone("Weapon");

        Skin skin = skeletonData.findSkin("Bear");
        skeleton.setSkin(skin);

        this.delegate = delegate;
        // Ends the dodge 0.1 s before the animation does; a 0.6 s dodge animation gives 0.5 s.
        DODGE_TIME = dodgeAnimation.getDuration() - dodgeFlipDelay;

        // Отлавливаем события анимации
        animationState.addListener(new AnimationState.AnimationStateAdapter(){
            @Override
            public void event (AnimationState.TrackEntry entry, Event e) {
                // Events are matched by their string form; any other event name is ignored.
                String eventString = e.toString();
                if(eventString.equals("step")) delegate.gotEvent(SkeletonEventType.Step);
                else if(eventString.equals("weaponChange")) delegate.gotEvent(SkeletonEventType.WeaponChange);
            }
        });
    }

    /**  Вызывается каждый кадр. Обновляет скелет  */
    public void update(float delta, float aimingAngle, float positionX, float positionY, boolean flipped) {
        animationState.update(delta);
        // Track poses are applied first so the aiming, reload and change poses below layer on top
        // of them.
        animationState.apply(skeleton);

        // Once dying, only the death track moves the skeleton; timers, flip and position are no
        // longer updated.
        if(deathAminationPlaying){
            // Медведь лежит и помирает
            skeleton.updateWorldTransform();
            return;
        }

        float homoAngle = ZimUtils.vectorAngleToHomoAngle(aimingAngle);
        // The angle is used as the animation time, so each angle selects one frame of the aiming
        // animation, applied at full weight.
        curAimingAnimation.apply(skeleton, homoAngle, homoAngle, true, null, 1, false, false);

        if(dodgeTime != null){
            dodgeTime += delta;
            // DodgeEnded is sent once, on the first frame at or past DODGE_TIME, and the timer is
            // then cleared.
            if(dodgeTime >= DODGE_TIME){
                dodgeTime = null;
                delegate.gotEvent(SkeletonEventType.DodgeEnded);
            }
        }

        if(reloadTime != null){
            // Progress is read before delta is added, so the end is detected on the frame after
            // the time passes the duration.
            float e = reloadTime / reloadAnimation.getDuration();
            // Full weight until the last tenth, then a linear fade: progress 0.95 gives alpha 0.5.
            float alpha = 10 * (1.0f - e);
            if(alpha > 1) alpha = 1;
            reloadTime += delta;
            reloadAnimation.apply(skeleton, reloadTime, reloadTime, true, null, alpha, false, false);
            if(e >= 1){
                // Track 1 holds the same animation from playReloadAnimation; clearing it keeps it
                // from lingering once the manual pass ends.
                animationState.clearTrack(1);
                reloadTime = null;
                delegate.gotEvent(SkeletonEventType.WeaponReloadAnimationEnded);
            }
        }

        if(changeTime != null){
            // Same timing and fade as reload, using whichever change animation was last selected.
            float e = changeTime / curChangeAnimation.getDuration();
            float alpha = 10 * (1.0f - e);
            if(alpha > 1) alpha = 1;
            changeTime += delta;
            curChangeAnimation.apply(skeleton, changeTime, changeTime, true, null, alpha, false, false);
            if(e >= 1){
                animationState.clearTrack(1);
                changeTime = null;
                delegate.gotEvent(SkeletonEventType.WeaponChangeAnimationEnded);
            }
        }


        {
            // Flip and position are set after posing and before the world transform so bone world
            // coordinates reflect them.
            skeleton.setFlipX(flipped);
            skeleton.setPosition(positionX, positionY);
        }

        skeleton.updateWorldTransform();   // Обновляем мировые координаты костей
    }

    /**  Рисует скелет на СУЩЕСТВУЮЩИЙ PolygonSpriteBatch  */
    public void draw(Batch batch, Color color) {
        skeleton.setColor(color);
        // The batch must be a PolygonSpriteBatch, or the cast throws ClassCastException.
        renderer.draw((PolygonSpriteBatch) batch, skeleton);
    }


    /**  В методе update() юудет использоваться установленная инимация  */
    public void setAimingAnimation(boolean isPistol){
        curAimingAnimation = isPistol ? aimingPistolAnimation : aimingRifleAnimation;
    }

    /**  Анимация для следующей смены оружия  */
    public void setChangeWeaponAnimation(boolean pistol) {
        curChangeAnimation = pistol ? changePistolAnimation : changeRifleAnimation;
    }

    public void playReloadAnimation(){
        // Track 1 layers over the movement on track 0; update() also applies the animation itself
        // while reloadTime is set.
        animationState.setAnimation(1, reloadAnimation, false);
        reloadTime = 0f;
    }

    public void playChangeWeaponAnimation() {
        animationState.setAnimation(1, curChangeAnimation, false);
        changeTime = 0f;
    }

    public void playDeathAmimation() {
        // Clearing track 1 stops reload or change layering; their timers stay set, but update() no
        // longer reaches them.
        animationState.setAnimation(0, deathAnimation, false);
        animationState.clearTrack(1);
        deathAminationPlaying = true;
    }

    public void playDodgeAnimation(){
        // Replaces the moving loop on track 0, while the timer drives DodgeEnded.
        animationState.setAnimation(0, dodgeAnimation, false);
        dodgeTime = 0f;
    }

    /** Присоединяет к Скелету оружие или его присутствие */
    public void setWeaponInSlot(WeaponSlot slot, String spineAttachment){
        skeleton.setAttachment(slot.value, spineAttachment);
    }

    /** Обычная анимация, циклическая */
    public void setMovingAnimation(Hero.HeroMovingState heroState){
        // Setting the same state again restarts its loop from the start; any other state leaves
        // track 0 unchanged.
        switch(heroState){
            case IDLE:
                animationState.setAnimation(0, idleAnimation, true);
                break;
            case RUN:
                animationState.setAnimation(0, runAnimation, true);
                break;
            case RUN_BACWARD:
                animationState.setAnimation(0, runBackwardAnimation, true);
                break;
            default:
                break;
        }
    }

    @Override
    public void dispose() {
        // Only the delegate reference is dropped; the renderer and skeleton are left as they are.
        delegate = null;
    }

    ///////////////////////////////      A C C E S S O R Y
    ///////////////////////////////      A C C E S S O R Y
    ///////////////////////////////      A C C E S S O R Y

    public boolean isReloading() { return reloadTime != null; }

    public boolean isChangingWeapon() { return changeTime != null; }

    public boolean isDying() { return deathAminationPlaying; }

    public boolean isDodging(){ return dodgeTime != null; }

    /**
     * Progress from 0 toward 1; call only while isDodging(), because a null dodgeTime throws on
     * unboxing.
     */
    public float getDodgingFactor(){ return dodgeTime / DODGE_TIME; }

    /**
     * Offset of the muzzle bone from the position last given to update(), as of the last world
     * transform.
     */
    public float getShotSpotX(){ return shotBone.getWorldX() - skeleton.getX(); }

    public float getShotSpotY(){ return shotBone.getWorldY() - skeleton.getY(); }

    public float getShellSpotX(){ return shellBone.getWorldX() - skeleton.getX(); }

    public float getShellSpotY(){ return shellBone.getWorldY() - skeleton.getY(); }

}
