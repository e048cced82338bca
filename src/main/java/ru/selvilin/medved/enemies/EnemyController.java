/*
 * Owns enemy spawning for a level. The constructor stores itself in a static field and prefills
 * object pools for each enemy type in the given set. It also builds arenas from their descriptors
 * and adds the boss when a position is given. Spawn requests are only queued. act later takes them
 * off the queue, at most one per physics step of the last frame, initialises a pooled enemy and
 * adds it to the sorted stage. Enemies return themselves through the static pool methods, so those
 * need a live controller. act also ticks the registered arenas until each reports that it is done.
 */
package ru.selvilin.medved.enemies;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.Pool;

import ru.selvilin.medved.enemies.arenas.Arena;
import ru.selvilin.medved.enemies.arenas.SimpleArena;
import ru.selvilin.medved.enemies.arenas.TimerArena;
import ru.selvilin.medved.enemies.boss.Boss;
import ru.selvilin.medved.enemies.security.Security;
import ru.selvilin.medved.enemies.shareddata.EnemyGlobalSharedData;
import ru.selvilin.medved.physic.PhysicExtension;
import ru.selvilin.medved.physic.PhysicUtils;
import ru.selvilin.medved.screens.gamescreen.GameStage;
import ru.selvilin.medved.terrain.ArenaDesc;
import ru.selvilin.medved.terrain.ArenaDesc.EnemyDesc;
import ru.selvilin.medved.terrain.UnitsColliderParser;

public class EnemyController extends Actor implements Disposable {
    public static EnemyController instance;

    /**
     * Each pool creates a new enemy on demand when it is empty; the constructor prefills them so
     * the first spawns reuse objects.
     */
    private Pool<Shrimp> shrimpPool = new Pool<Shrimp>() {
        @Override
        protected Shrimp newObject() {
            return new Shrimp(enemySharedData);
        }
    };
    private Pool<Hazard> hazardPool = new Pool<Hazard>() {
        @Override
        protected Hazard newObject() {
            return new Hazard(enemySharedData);
        }
    };
    private Pool<Maggot> maggotPool = new Pool<Maggot>() {
        @Override
        protected Maggot newObject() {
            return new Maggot(enemySharedData);
        }
    };
    private Pool<Security> securityPool = new Pool<Security>() {
        @Override
        protected Security newObject() {
            return new Security(enemySharedData);
        }
    };
    /**
     * Unordered array: removing an index moves the last element into the freed slot.
     */
    private Array<Arena> arenasToUpdate = new Array<Arena>(false, 8);
    private PhysicUtils.Target target;
    private Array<EnemyDesc> enemiesToSpawn;
    private EnemyGlobalSharedData enemySharedData;

    public EnemyController(PhysicUtils.Target target, Array<ArenaDesc> arenasDescs,
                           UnitsColliderParser colliderParser, ObjectSet<EnemyGlobalSharedData.EnemyType> enemiesSet,
                           Vector2 bossPosition) {
        instance = this;
        this.target = target;
        // Unordered queue of descriptors; act takes from the end, so the last one queued is
        // spawned first.
        enemiesToSpawn = new Array<EnemyDesc>(false, 16);

        if (target == null) {
            // Fails at construction rather than later, since every spawned enemy receives this
            // target in init.
            throw new RuntimeException("в контроллер передан пустой target");
        }

        // Built after the null check; the pool factories above read this field only when they
        // create an object, so they work once it is set.
        enemySharedData = new EnemyGlobalSharedData(colliderParser, enemiesSet);

        int i;
        if (enemiesSet.contains(EnemyGlobalSharedData.EnemyType.Shrimp)) {
            for (i = 0; i < 20; i++) {
                Shrimp shrimp = new Shrimp(enemySharedData);
                shrimpPool.free(shrimp);
            }
        }

        if (enemiesSet.contains(EnemyGlobalSharedData.EnemyType.Hazard)) {
            for (i = 0; i < 10; i++) {
                Hazard hazard = new Hazard(enemySharedData);
                hazardPool.free(hazard);
            }

            // Maggots are prefilled together with hazards because a hazard's explosion queues
            // three maggots.
            for (i = 0; i < 20; i++) {
                Maggot maggot = new Maggot(enemySharedData);
                maggotPool.free(maggot);
            }
        }

        if (enemiesSet.contains(EnemyGlobalSharedData.EnemyType.Security)) {
            for (i = 0; i < 5; i++) {
                Security security = new Security(enemySharedData);
                securityPool.free(security);
            }
        }

        if (arenasDescs.size > 0) {
            // Arena.init and Arena.dispose bracket the construction of all arenas; neither runs
            // when there are no arena descriptors.
            Arena.init();

            for (ArenaDesc desc : arenasDescs) {
                switch (desc.type) {
                    case Simple:
                        // The new arena object is not kept here; it is updated only if something
                        // passes it to appendArena.
                        new SimpleArena(desc);
                        break;
                    case Timer:
                        new TimerArena(desc, this);
                        break;
                }
            }

            Arena.dispose();
        }

        // The boss is created directly, without the pools or the spawn queue.
        if (bossPosition != null) {
            Boss boss = new Boss(target, bossPosition.x, bossPosition.y, enemySharedData);
            GameStage.instance.addActorToSorted(boss);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // The loop count is the number of physics steps run in the last frame, so spawning is
        // paced by physics: three steps take up to three descriptors, and zero steps spawn nothing
        // this frame.
        for (int i = 0; i < PhysicExtension.physicLastFrameUpdated; i++) {
            if (enemiesToSpawn.size > 0) {
                EnemyDesc enemyDesc = enemiesToSpawn.removeIndex(enemiesToSpawn.size - 1);
                Enemy enemy = null;

                switch (enemyDesc.type) {
                    case Shrimp:
                        enemy = shrimpPool.obtain();
                        break;
                    case Hazard:
                        enemy = hazardPool.obtain();
                        break;
                    case Maggot:
                        enemy = maggotPool.obtain();
                        break;
                    case Security:
                        enemy = securityPool.obtain();
                        break;
                }

                // init runs before the enemy joins the stage, so it already has a body and a state
                // when its first act runs.
                enemy.init(enemyDesc.position.x,enemyDesc.position.y, enemyDesc.appearAnimation, target);
                ((GameStage) getStage()).addActorToSorted(enemy);
                // The descriptor returns to its pool right after use, so a caller must not touch a
                // descriptor after queueing it.
                EnemyDesc.free(enemyDesc);
            }
        }

        // Iterating backwards keeps removal correct: the element moved into a freed slot comes
        // from the end, which was already visited.
        for (int i = arenasToUpdate.size - 1; i >= 0; i--) {
            if (arenasToUpdate.get(i).update(delta)) {
                arenasToUpdate.removeIndex(i);
            }
        }
    }

    public void appendArena(Arena arena) {
        arenasToUpdate.add(arena);
    }

    @Override
    public void dispose() {
        enemySharedData.dispose();
        // After this, the static pool methods have no controller to reach.
        instance = null;
    }

    public static void poolShrimp(Shrimp enemy) {
        instance.shrimpPool.free(enemy);
    }

    public static void poolHazard(Hazard enemy) {
        instance.hazardPool.free(enemy);
    }

    public static void poolMaggot(Maggot enemy) {
        instance.maggotPool.free(enemy);
    }

    public static void poolSecurity(Security enemy) {
        instance.securityPool.free(enemy);
    }

    /**
     * Adds all descriptors to the queue; the array itself is not kept.
     */
    public void spawnEnemy(Array<EnemyDesc> enemies) {
        enemiesToSpawn.addAll(enemies);
    }

    public void spawnEnemy(EnemyDesc enemy) {
        enemiesToSpawn.add(enemy);
    }

    /**
     * Obtains a pooled descriptor; spawning waits for the next act, so an enemy can request spawns
     * from inside its own update, as a bursting hazard does.
     */
    public void spawnEnemy(float positionX, float positionY, String appearAnimation, EnemyGlobalSharedData.EnemyType type) {
        EnemyDesc desc = EnemyDesc.obtain(positionX, positionY, appearAnimation, type);
        enemiesToSpawn.add(desc);
    }
}
