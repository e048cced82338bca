/*
 * Runs a guard's attack while its target is in sight. onStart switches to the idle animation and
 * stops the body. update re-aims the skeleton at the target every step and counts the shot timer
 * down, and lateUpdate fires a shot once the timer reaches zero. Each shot takes the muzzle bone's
 * world position, aims a pooled bullet from there at the target center, and moves the red muzzle
 * flash to the same point and angle. One bullet params object is built in the constructor and
 * reused for every shot; cachedVector is scratch space shared by update and shoot.
 */
package ru.selvilin.medved.enemies.security;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.Bone;

import ru.selvilin.medved.enemies.UnitsDescriptor;
import ru.selvilin.medved.hero.Bullet;
import ru.selvilin.medved.hero.Muzzle;
import ru.selvilin.medved.physic.PhysicUtils;
import ru.selvilin.medved.screens.gamescreen.GameStage;

public class AttackStrategy implements Security.SecStrategy {

    private Vector2 cachedVector = new Vector2();
    private Bone shootBone;

    private Bullet.BulletParams bulletParams;
    private Security sec;
    private Muzzle muzzle;

    private float shootTime;
    /**
     * Seconds between shots, read from the descriptor; shootTime counts down from this value.
     */
    private float SHOOT_DELAY;

    public AttackStrategy(Security sec) {
        shootBone = sec.skeleton.findBone("muzzle_flash");
        // The cast requires the guard's descriptor to be a ShootingEnemyDescriptor, or
        // construction throws ClassCastException.
        SHOOT_DELAY = ((UnitsDescriptor.ShootingEnemyDescriptor) sec.enemyLocalData.descriptor).shotDelay;

        this.sec = sec;

        muzzle = new Muzzle(Muzzle.MuzzleAppearance.Red);
        bulletParams = new Bullet.BulletParams();
        bulletParams.world = GameStage.world;
        bulletParams.damage = sec.damage;
        bulletParams.mask = PhysicUtils.BLOCK_ENEMYBULLET_MASK;
        bulletParams.velocity = ((UnitsDescriptor.ShootingEnemyDescriptor) sec.enemyLocalData.descriptor).bulletVelocity;
        bulletParams.appearance = Bullet.BulletApperance.Red;
    }

    @Override
    public void onStart() {
        // The animation is reset only if idle is not already playing, so a running idle loop is
        // not restarted; velocity is zeroed only in that branch.
        if (sec.animationState.getCurrent(0).getAnimation() != sec.sharedData.securityIdleAnimation) {
            sec.animationState.setAnimation(0, sec.sharedData.securityIdleAnimation, true);
            sec.body.setLinearVelocity(Vector2.Zero);
        }
        // A zero timer makes the first lateUpdate after entering fire at once.
        shootTime = 0;
    }

    @Override
    public void update(float delta) {
        //aiming
        sec.target.getTargetCenter(cachedVector).sub(sec.getX(), sec.getY() + sec.heightAimDisplacement);
        // The vector runs from the guard's aim point (its position plus heightAimDisplacement
        // upward) to the target center; the skeleton faces right when the target lies to the
        // right.
        sec.skeleton.setFlipX(cachedVector.x > 0);
        // Vector2.angle() gives degrees counterclockwise from +x, the unit setAimingAngle expects.
        sec.setAimingAngle(cachedVector.angle());

        shootTime -= delta;
    }

    public void updateMuzzle(float delta) {
        muzzle.act(delta);
    }

    public void lateUpdate() {
        if (shootTime <= 0) {
            // The timer is reset to the full delay and leftover overshoot is dropped: with a delay
            // of 1 and a timer of -0.02, the next shot comes a full second later.
            shootTime = SHOOT_DELAY;
            shoot();
        }
    }

    public void drawMuzzle(Batch batch) {
        muzzle.draw(batch, 1);
    }

    private void shoot() {
        //muzzle flash
        muzzle.flash();

        //create bullet
        Bullet bullet = Bullet.pool.obtain();

        // Bone world coordinates already include the skeleton position, which follows the actor.
        float pointX = shootBone.getWorldX();
        float pointY = shootBone.getWorldY();
        float bulletAngle;
        // The angle is taken from the muzzle bone rather than the aim point used in update, so the
        // bullet flies straight from the barrel to the target center.
        Vector2 targetCenter = sec.target.getTargetCenter(cachedVector);
        targetCenter.sub(pointX, pointY);
        bulletAngle = targetCenter.angle();

        // The shared params object only gets a new position and angle before each bullet's init.
        bullet.init(bulletParams.setPosition(pointX, pointY, bulletAngle));

        //init muzzle flash
        muzzle.setPosition(pointX, pointY);
        muzzle.setRotation(bulletAngle);

        // Once added to the stage, the bullet runs on its own; the strategy keeps no reference to
        // it.
        GameStage.instance.addActorToUnsorted(bullet);
    }

}
