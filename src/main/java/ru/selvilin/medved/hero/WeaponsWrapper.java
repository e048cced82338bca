/*
 * Holds the hero's weapon slots and turns shoot, reload, swap and ammo pickup requests into
 * changes to magazine and reserve counts, plus bullets, effects and HUD updates. The slots are
 * main, pants, back and picked. The active weapon is the picked one when set, otherwise main, and
 * swapWeapons and setPickedWeapon recompute it. update must run every frame: it counts down the
 * shot cooldown and keeps the muzzle at the given position and angle, and shootPressed reads that
 * muzzle to place bullets. Whenever the active weapon or its counts change, the HUD is refreshed
 * through BulletsHUD's static methods.
 */
package ru.selvilin.medved.hero;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import ru.selvilin.medved.CameraController;
import ru.selvilin.medved.MusicManager;
import ru.selvilin.medved.Particles;
import ru.selvilin.medved.ResourceManager;
import ru.selvilin.medved.hud.BulletsHUD;
import ru.selvilin.medved.inputcontroller.InputController;
import ru.selvilin.medved.physic.PhysicUtils;
import ru.selvilin.medved.screens.gamescreen.GameStage;
import ru.selvilin.medved.terrain.layers.Ammo;

//обертка для тех частей игры, которые хотят оперировать пушками

public class WeaponsWrapper
{
    /**
     * Seconds left until the next shot is allowed. It starts at zero, so the first shot fires at
     * once.
     */
    private float timeToShoot;
    private Vector2 cachedVector = new Vector2(); //Для  временного кеширования каждый кадр
    private Muzzle muzzle = new Muzzle(Muzzle.MuzzleAppearance.Main);

    private Weapon mainWeapon;
    private Weapon pantsWeapon;
    private Weapon backWeapon;
    /**
     * Set through setPickedWeapon; while it is non-null it overrides main as the active weapon.
     */
    private Weapon pickedWeapon;
    /**
     * The weapon that shooting, reloading and the HUD work on; it is always either pickedWeapon or
     * mainWeapon.
     */
    private Weapon activeWeapon;

    private Bullet.BulletParams bulletParams;

    public WeaponsWrapper()
    {
        WeaponryDescriptor wd = ResourceManager.getWeaponryDescriptor();
        mainWeapon = new Weapon(wd.ak47Descriptor);
        pantsWeapon = new Weapon(wd.pistolDescriptor);
        backWeapon = null;
        pickedWeapon = null;
        // The hero starts with the rifle in main, the pistol in pants, and nothing on the back or
        // picked.
        activeWeapon = mainWeapon;

// filling bullet params
        bulletParams = new Bullet.BulletParams();
        bulletParams.world = GameStage.world;
        bulletParams.mask = PhysicUtils.BLOCK_HEROBULLET_MASK;
        bulletParams.velocity = 20;
        bulletParams.appearance = Bullet.BulletApperance.Main;
    }

    public void update(float muzzlePosX, float muzzlePosY, float aimingAngle, float delta)
    {
// decrease delay time to shoot
        timeToShoot -= delta;
// update muzzle flashes
        muzzle.setRotation(aimingAngle);
        muzzle.setPosition(muzzlePosX, muzzlePosY);
        muzzle.act(delta);
    }

    public void draw(Batch batch, float parentAlpha)
    {
        muzzle.draw(batch, parentAlpha);
    }

    public boolean shootPressed(float shellX, float shellY) //true, если вышли за пределы боезапаса
    {
        boolean outOfAmmo = false;
        // A shot happens only once the cooldown is zero or below; during the cooldown the call
        // does nothing and returns false.
        if (!(timeToShoot > 0))
        {
            // An empty magazine reports out-of-ammo without restarting the cooldown.
            if (activeWeapon.bulletsMazagineAmount <=0)
                outOfAmmo = true;
            else
            {
                // Restarting the cooldown before anything else limits the fire rate: the next shot
                // waits getShootDelay seconds of update deltas.
                timeToShoot = activeWeapon.getShootDelay();
                activeWeapon.bulletsMazagineAmount--;
// spawn shell
                Particles.spawnShell(shellX, shellY);
// display muzzle flash
                muzzle.flash();
// impact camera
                InputController.instance.getAimingDirection(cachedVector);
                // nor normalizes the aiming vector in place, so the shake direction has unit
                // length however far the aim points.
                CameraController.shake(cachedVector.nor());
// generate bullet
                Bullet bullet = Bullet.pool.obtain();
                // Gives a uniform offset centred on the aim: with spread s it lies in [-s/2, s/2].
                // For example, s = 10 and a roll of 7 add 7 - 5 = +2 to the muzzle rotation.
                float randomSpread = MathUtils.random(activeWeapon.getBulletSpread()) - activeWeapon.getBulletSpread() * 0.5f;
                bulletParams.setPosition(muzzle.getX(), muzzle.getY(), muzzle.getRotation() + randomSpread);
                // bulletParams is shared across shots: position, angle and damage are rewritten on
                // each shot, and the rest keeps the values set in the constructor.
                bulletParams.damage = activeWeapon.getDamage();
                bullet.init(bulletParams);
// add bullet to the scene
                GameStage.instance.addActorToUnsorted(bullet);
// update HUD and play shoot sound
                BulletsHUD.setAmount(activeWeapon.bulletsMazagineAmount, activeWeapon.outBulletsAmount);
            MusicManager.play(activeWeapon.getShootSound());
            }
        }
        return outOfAmmo;
    }

    public void swapWeapons()
    {
        Weapon weaponBuf = mainWeapon;
        // With a pistol in hand, the back weapon returns to main and the pistol goes to pants.
        // Otherwise the pistol comes to main and the old main goes to the back, and the other of
        // pants and back is left null.
        if (mainWeapon.isPistol())
        {
            mainWeapon = backWeapon;
            pantsWeapon = weaponBuf;
            backWeapon = null;
        }
        else
        {
            mainWeapon = pantsWeapon;
            backWeapon = weaponBuf;
            pantsWeapon = null;
        }
        // A picked weapon stays active across swaps, so the swap then only rearranges the slots.
        activeWeapon = pickedWeapon == null ? mainWeapon : pickedWeapon;
        BulletsHUD.setWeaponImage(activeWeapon);
        BulletsHUD.setAmount(activeWeapon.bulletsMazagineAmount, activeWeapon.outBulletsAmount);
    }

    public void appendAmmo(Ammo.AmmoType type)
    {
        // Ammo goes to the first matching weapon in the order picked, main, back, pants. Only
        // picked or main can be active, so only those branches refresh the HUD. A type that
        // matches no held weapon raises RuntimeException.
        if (pickedWeapon != null && pickedWeapon.getAmmoType() == type)
        {
            pickedWeapon.outBulletsAmount += type.amount;
            if (activeWeapon == pickedWeapon)
                BulletsHUD.setAmount(pickedWeapon.bulletsMazagineAmount, pickedWeapon.outBulletsAmount);
        }
        else
        if (mainWeapon.getAmmoType() == type)
        {
            mainWeapon.outBulletsAmount += type.amount;
            if (activeWeapon == mainWeapon)
                BulletsHUD.setAmount(mainWeapon.bulletsMazagineAmount, mainWeapon.outBulletsAmount);
        }
        else
        if (backWeapon != null && backWeapon.getAmmoType() == type)
        {
            backWeapon.outBulletsAmount += type.amount;
        }
        else
        if (pantsWeapon != null && pantsWeapon.getAmmoType() == type)
        {
            pantsWeapon.outBulletsAmount += type.amount;
        }
        else
        throw new RuntimeException("WeaponsWparrer: this should never happen");
    }

    public void playReloadSound()
    {
        MusicManager.play(activeWeapon.getReloadSound());
    }

    public void reload()
    {
        // Moves as many rounds as fit from reserve into the magazine. Example: size 30 with 12
        // loaded and 10 in reserve gives min(18, 10) = 10, ending at 22 loaded and 0 in reserve.
        int buf = activeWeapon.getMagazineSize() - activeWeapon.bulletsMazagineAmount;
        buf = Math.min(buf, activeWeapon.outBulletsAmount);
        activeWeapon.bulletsMazagineAmount += buf;
        activeWeapon.outBulletsAmount -= buf;
        BulletsHUD.setAmount(activeWeapon.bulletsMazagineAmount, activeWeapon.outBulletsAmount);
    }

    public boolean canBeReloaded()
    {
        // True only when reload would change something: there is reserve ammo and the magazine is
        // not full.
        return activeWeapon.outBulletsAmount > 0 && activeWeapon.bulletsMazagineAmount < activeWeapon.getMagazineSize();
    }

    public void setPickedWeapon(Weapon weapon)
    {
        pickedWeapon = weapon;
        activeWeapon = pickedWeapon == null ? mainWeapon : pickedWeapon;
        // Restarting the cooldown means a newly active weapon cannot fire until its own shot delay
        // has passed.
        timeToShoot = activeWeapon.getShootDelay();
        BulletsHUD.setWeaponImage(activeWeapon);
        BulletsHUD.setAmount(activeWeapon.bulletsMazagineAmount, activeWeapon.outBulletsAmount);
    }

    public Weapon getPickedWeapon()
    {
        return pickedWeapon;
    }

    public Weapon getMainWeapon()
    {
        return mainWeapon;
    }

    public Weapon getBackWeapon()
    {
        return backWeapon;
    }

    public Weapon getPantsWeapon()
    {
        return pantsWeapon;
    }
}
