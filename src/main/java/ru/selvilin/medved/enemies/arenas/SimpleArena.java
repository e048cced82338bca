/*
 * Arena that spawns its entire enemy list at once on first contact with the hero, then drops its
 * body and clears its list.
 */
package ru.selvilin.medved.enemies.arenas;

import com.badlogic.gdx.physics.box2d.Fixture;

import ru.selvilin.medved.enemies.EnemyController;
import ru.selvilin.medved.terrain.ArenaDesc;

public class SimpleArena extends Arena {
    public SimpleArena(ArenaDesc arenaDesc) {
        // No controller is stored; onContact uses EnemyController.instance instead.
        super(arenaDesc, null);
    }

    @Override
    public void onContact(Fixture fixture, Fixture other) {
        EnemyController.instance.spawnEnemy(enemiesToSpawn);
        removeBody();
        // unset references; those would not be used anymore
        enemiesToSpawn.clear();
        enemiesToSpawn = null;
    }
}
