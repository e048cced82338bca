package ru.selvilin.medved.hero;

import ru.selvilin.medved.MusicManager;
import ru.selvilin.medved.terrain.layers.Ammo;

/**  Экземпляр оружия с учётом патронов  */
public class Weapon {

    private WeaponryDescriptor.WeaponDescriptor type;

    /** Сколько пуль заряжено */
    public int bulletsMazagineAmount;
    /** Сколько у медведя еще осталось */
    public int outBulletsAmount;


    public Weapon(WeaponryDescriptor.WeaponDescriptor type) {
        this.type = type;
        // A new weapon starts with a full magazine plus its starting reserve, both taken from the
        // descriptor.
        bulletsMazagineAmount = type.magazineSize;
        outBulletsAmount = type.startBulletsAmount;
    }

    public boolean canBeReloaded() {
        // A reload is possible only when there are reserve bullets and the magazine is not full.
        return outBulletsAmount > 0 && bulletsMazagineAmount < type.magazineSize;
    }

    //////////////////////////////////////////////////////////////////////////////////////        С У П Р О    А К С Е С С О Р Ы
    //////////////////////////////////////////////////////////////////////////////////////        С У П Р О    А К С Е С С О Р Ы
    //////////////////////////////////////////////////////////////////////////////////////        С У П Р О    А К С Е С С О Р Ы

    public boolean isPistol() { return type.isPistol; }

    public String getSpineAttachment(){ return type.spineAttachment; }

    public String getDrawableName() { return type.drawableName; }

    public float getDamage() { return type.damage; }

    public float getShootDelay() { return type.shootDelay; }

    public int getMagazineSize() { return type.magazineSize; }

    public float getBulletSpread() { return type.bulletSpread; }

    public Ammo.AmmoType getAmmoType() { return type.ammoType; }

    public MusicManager.SFX getShootSound(){ return type.shootSound; }

    public MusicManager.SFX getReloadSound(){ return type.reloadSound; }

}
