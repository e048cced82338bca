/*
 * Describes combat arenas read from map objects: each ArenaDesc carries its area, a type and, for
 * Timer arenas, a period, plus the enemies that belong to it. ArenaDescParser collects arena
 * rectangles and enemy objects in any order. It groups enemies under the arena name given by their
 * "arena" property. end then links each arena to the group whose key equals that arena's "id"
 * property. EnemyDesc objects come from a shared pool, so a freed EnemyDesc may be handed out
 * again by a later obtain.
 */
package ru.selvilin.medved.terrain;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Shape2D;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.Pool;

import ru.selvilin.medved.ZimUtils;
import ru.selvilin.medved.enemies.shareddata.EnemyGlobalSharedData;
import ru.selvilin.medved.screens.gamescreen.GameStage;

public class ArenaDesc {

    public static class EnemyDesc {

        public EnemyGlobalSharedData.EnemyType type;
        public Vector2 position;
        public String appearAnimation;

        /**
         * Pool created with initial capacity 8 that keeps at most 16 freed objects; obtain reuses
         * a freed instance when one is available.
         */
        private static Pool<EnemyDesc> pool = new Pool<EnemyDesc>(8, 16) {
            @Override
            protected EnemyDesc newObject() {
                return new EnemyDesc();
            }
        };

        public static EnemyDesc obtain(float posX, float posY, String appearAnimation, EnemyGlobalSharedData.EnemyType type) {
            EnemyDesc result = pool.obtain();
            // A fresh Vector2 is allocated on each obtain, so a reused EnemyDesc never shares its
            // position with its previous user.
            result.position = new Vector2().set(posX, posY);
            result.appearAnimation = appearAnimation;
            result.type = type;
            return result;
        }

        public static void free(EnemyDesc enemyDesc) {
            pool.free(enemyDesc);
        }
    }

    public enum ArenaType {
        Simple,
        Timer,
        Killing
    }

    public Array<EnemyDesc> enemies;
    public final Shape2D shape;
    public final ArenaType type;
    /**
     * The parser stores the Timer period here as a Float, and null for other arena types.
     */
    public Object data;

    public ArenaDesc(Shape2D shape, ArenaType type, Object data) {
        this.shape = shape;
        this.type = type;
        this.data = data;
    }

    public static class ArenaDescParser {

        private ObjectSet<EnemyGlobalSharedData.EnemyType> enemiesSet = new ObjectSet<EnemyGlobalSharedData.EnemyType>();
        private Array<ArenaDesc> arenas = new Array<ArenaDesc>();
        private ObjectMap<String, Array<EnemyDesc>> enemiesMap = new ObjectMap<String, Array<EnemyDesc>>();
        private Array<String> arenasNames = new Array<String>();

        public void appendArenaObject(MapObject object) {
            MapProperties properties = object.getProperties();

            // The cast requires every arena object to be a rectangle; any other shape throws
            // ClassCastException. The rectangle is changed in place, so the map object itself ends
            // up holding the converted values.
            RectangleMapObject rectangleMapObject = (RectangleMapObject) object;
            Rectangle rect = rectangleMapObject.getRectangle();
            // center the rectangle and scale map units down to blocks (1/64)
            rect.x += rect.width * 0.5f;
            rect.y += rect.height * 0.5f;
            // A rectangle at x 128, width 64 becomes centre 160, then x 2.5 and width 1 in blocks.
            rect.x *= GameStage.SCREEN_TO_WORLD;
            rect.y *= GameStage.SCREEN_TO_WORLD;
            rect.width *= GameStage.SCREEN_TO_WORLD;
            rect.height *= GameStage.SCREEN_TO_WORLD;

            ArenaType type = ArenaType.Simple;

            Object typeObject = properties.get("type");
            if (typeObject != null) {
                String notCapitalized = (String) typeObject;
                // Only the first letter is upper-cased, so "timer" becomes "Timer"; a name that
                // matches no constant makes valueOf throw IllegalArgumentException.
                String capitalized = notCapitalized.substring(0, 1).toUpperCase() + notCapitalized.substring(1);
                type = ArenaType.valueOf(capitalized);
            }

            Float period = null;

            // Timer arenas get a period of 1.0 when no "period" property is given; other types
            // keep null.
            if (type == ArenaType.Timer) {
                period = 1.0f;

                Object periodObject = properties.get("period");
                if (periodObject != null) {
                    period = Float.parseFloat((String) periodObject);
                }
            }

            arenas.add(new ArenaDesc(rect, type, period));
            // Names are stored in the same order as arenas so that end can pair them by index.
            arenasNames.add((String) properties.get("id"));
        }

        public void appendEnemyObject(MapObject object, EnemyGlobalSharedData.EnemyType type) {
            enemiesSet.add(type);

            // The pooled vector is only a scratch holder; its coordinates are copied into each
            // EnemyDesc before it goes back to the pool.
            Vector2 position = ZimUtils.vectorPool.obtain();
            Terrain.mapObjectToPosition(object, position);

            MapProperties objectProperties = object.getProperties();

            String arenaName = (String) objectProperties.get("arena");

            Object amountObject = objectProperties.get("amount");
            // An amount of 3 adds three EnemyDesc entries at the same position with the same
            // animation.
            int amount = 1;
            if (amountObject != null) {
                amount = Integer.parseInt(amountObject.toString());
            }

            Array<EnemyDesc> enemiesVectors = enemiesMap.get(arenaName);
            if (enemiesVectors == null) {
                enemiesVectors = new Array<EnemyDesc>();
                enemiesMap.put(arenaName, enemiesVectors);
            }

            String appearAnimation = null;
            Object animationObject = objectProperties.get("animation");
            if (animationObject != null) {
                appearAnimation = (String) animationObject;
            }

            for (int i = 0; i < amount; i++) {
                EnemyDesc enemyDesc = EnemyDesc.obtain(position.x, position.y, appearAnimation, type);
                enemiesVectors.add(enemyDesc);
            }

            ZimUtils.vectorPool.free(position);
        }

        public Array<ArenaDesc> end() {

            // A count mismatch is only printed; linking still goes ahead, and an arena whose id
            // has no enemy group gets null for enemies.
            if (arenas.size != enemiesMap.size) {
                System.out.println("ERROR: different amount of arenas and enemies' arens");
                System.out.println(arenas.size + " " + enemiesMap.size);
                System.out.println(arenasNames);
            }

            for(int i = 0; i < arenas.size; i++) {
                // Each arena receives the same Array object stored in enemiesMap, not a copy.
                arenas.get(i).enemies = enemiesMap.get(arenasNames.get(i));
            }

            return arenas;
        }

        public ObjectSet<EnemyGlobalSharedData.EnemyType> getEnemiesSet() {
            return enemiesSet;
        }
    }

}
