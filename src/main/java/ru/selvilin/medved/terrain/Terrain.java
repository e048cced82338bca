/*
 * Loads a level's Tiled map, turns its collision data into static Box2D bodies in the shared
 * GameStage.world, and draws the map in two passes around the rest of the scene. The constructor
 * does all the work at once: it builds circle bodies for flagged tiles and for shapes on the
 * "collisions" layer, then reads the "enemies", "objects" and "lights" layers and the map
 * properties into the caller's TerrainData. It disposes its temporary shapes and keeps only the
 * map and renderer, which dispose() releases. Rendering must start with drawBottomLayers, which
 * sets the camera view that drawTopLayers reuses.
 */
package ru.selvilin.medved.terrain;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.objects.EllipseMapObject;
import com.badlogic.gdx.maps.objects.PolygonMapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.math.Ellipse;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectSet;

import ru.selvilin.medved.ZimUtils;
import ru.selvilin.medved.enemies.shareddata.EnemyGlobalSharedData;
import ru.selvilin.medved.physic.PhysicUtils;
import ru.selvilin.medved.screens.gamescreen.GameStage;

public class Terrain implements Disposable {

    /**
     * Output record that the Terrain constructor fills in from the map; the caller passes an
     * instance in and reads the results after construction.
     */
    public static class TerrainData {
        public Array<ArenaDesc> arenasDescs;
        public ObjectSet<EnemyGlobalSharedData.EnemyType> enemiesSet;
        public Array<ItemsParser.ItemDesc> items;
        public Vector2 bossPosition;
        public Vector2 heroPosition;

        public Array<DoorDescParser.DoorDesc> doors;
        public Array<Rectangle> events;
        public Array<LightDesc> lights;
        public int width;
        public int height;
        public Color ambientColor;
        public boolean rain;
    }

    private TiledMap map;
    private OrthogonalTiledMapRenderer renderer;

    /**
     * Indices into the map's layer list, so the map must be authored with its ground layers first
     * and its overhead layers at positions 3 to 5.
     */
    private int[] bottomLayers;
    private int[] topLayers;

    /**
     * GameStage.world must already exist, because every collider is added to it here as a static
     * body.
     */
    public Terrain(Batch batch, TerrainData terrainData, int levelNumber) {

        // These definitions and shapes are reused for every body below; Box2D copies the shape
        // into each fixture when it is created, so changing or disposing them afterwards does not
        // affect bodies already made.
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.StaticBody;

        PolygonShape rectShape = new PolygonShape();
        CircleShape circleShape = new CircleShape();
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.filter.categoryBits = PhysicUtils.WALL_MASK;
        // Under Box2D filtering, two fixtures touch only if each one's category bits match the
        // other's mask bits.
        fixtureDef.filter.maskBits = PhysicUtils.BLOCK_WALL_MASK;
        fixtureDef.friction = 0f;

        TmxMapLoader.Parameters params = new TmxMapLoader.Parameters();
        params.textureMagFilter = Texture.TextureFilter.Linear;
        params.textureMinFilter = Texture.TextureFilter.Linear;
        TmxMapLoader loader = new TmxMapLoader();
        map = loader.load(ZimUtils.getMapName(levelNumber), params);
        // 64 map pixels become one world unit; every pixel value read from
        // the map below is scaled by the same factor to stay aligned with rendering.
        renderer = new OrthogonalTiledMapRenderer(map, GameStage.SCREEN_TO_WORLD, batch);

        bottomLayers = new int[]{0, 1, 2};
        topLayers = new int[]{3, 4, 5};

        // круглые коллайдеры для тайлов со свойством collision
        for (MapLayer layer : map.getLayers()) {
            // Tile positions are cell indices, so the offsets and radius read from tile properties
            // are fractions of a cell rather than pixels.
            if (layer instanceof TiledMapTileLayer) {
                TiledMapTileLayer tileLayer = (TiledMapTileLayer) layer;
                int width = tileLayer.getWidth();
                int height = tileLayer.getHeight();
                for (int x = 0; x < width; x++)
                    for (int y = 0; y < height; y++) {
                        TiledMapTileLayer.Cell cell = tileLayer.getCell(x, y);
                        // Empty cells are null and are skipped.
                        if (cell == null) continue;
                        MapProperties properties = cell.getTile().getProperties();
                        if (properties.get("collision") != null) { // tile has collision in properties

                            // Only the presence of "collision" matters; without overrides a tile
                            // gets a circle of radius 0.25 centred in its cell, so cell (3, 5)
                            // gets a body at (3.5, 5.5).
                            float radius = getPropertiesFloat(properties, 1f / 4, "radius");
                            circleShape.setRadius(radius);

                            // Offsets are measured from the cell's lower-left corner.
                            float xDisp = getPropertiesFloat(properties, 1f / 2, "x");
                            float yDisp = getPropertiesFloat(properties, 1f / 2, "y");

                            bodyDef.position.set(x + xDisp, y + yDisp);
                            Body body = GameStage.world.createBody(bodyDef);

                            fixtureDef.shape = circleShape;
                            body.createFixture(fixtureDef);
                        }
                    }
            }
        }

        // all collisions in collisions layer

        MapLayer collidersLayer = map.getLayers().get("collisions");
        // The collisions layer is optional; every other layer read below must exist.
        if (collidersLayer != null) {
            for (MapObject colliderObject : collidersLayer.getObjects()) {

                if (colliderObject instanceof EllipseMapObject) {

                    Ellipse ellipse = ((EllipseMapObject) colliderObject).getEllipse();
                    // The radius is the mean of the two half-axes, so a 64 by 128 pixel ellipse
                    // becomes a circle of 48 pixels, which is 0.75 world units.
                    float radius = (ellipse.width + ellipse.height) * 1f / 4 * GameStage.SCREEN_TO_WORLD;

                    circleShape.setRadius(radius);
                    // The centre is placed one radius from the lower-left corner, which is the
                    // true centre only when width equals height.
                    bodyDef.position
                            .set(ellipse.x * GameStage.SCREEN_TO_WORLD + radius, ellipse.y * GameStage.SCREEN_TO_WORLD + radius);
                    Body body = GameStage.world.createBody(bodyDef);
                    fixtureDef.shape = circleShape;
                    body.createFixture(fixtureDef);

                } else

                    if (colliderObject instanceof RectangleMapObject) {

                        Rectangle rect = ((RectangleMapObject) colliderObject).getRectangle();

                        // The rectangle is changed in place, and the order matters: width and
                        // height are scaled first because the X and Y lines use the scaled sizes.
                        // A 64 by 128 pixel box at (128, 64) ends up with size 1 by 2 and centre
                        // (2.5, 2).
                        rect.setWidth(rect.width * GameStage.SCREEN_TO_WORLD);
                        rect.setHeight(rect.height * GameStage.SCREEN_TO_WORLD);
                        rect.setX(rect.x * GameStage.SCREEN_TO_WORLD + rect.width * 1f / 2);
                        rect.setY(rect.y * GameStage.SCREEN_TO_WORLD + rect.height * 1f / 2);
                        bodyDef.position.set(rect.x, rect.y);
                        Body body = GameStage.world.createBody(bodyDef);
                        // setAsBox takes half extents around the body's position, which is why the
                        // position above was moved to the centre.
                        rectShape.setAsBox(rect.width * 1f / 2, rect.height * 1f / 2);

                        fixtureDef.shape = rectShape;
                        body.createFixture(fixtureDef);

                    } else

                        if (colliderObject instanceof PolygonMapObject) {
                            Polygon polygon = ((PolygonMapObject) colliderObject).getPolygon();

                            // Vertices are local to the polygon's origin, so they are scaled in
                            // place while the origin becomes the body position. Box2D polygons
                            // accept at most eight vertices and must be convex.
                            float[] vertices = polygon.getVertices();
                            for (int i = 0; i < vertices.length; i++) {
                                vertices[i] *= GameStage.SCREEN_TO_WORLD;
                            }

                            bodyDef.position.set(polygon.getX() * GameStage.SCREEN_TO_WORLD, polygon.getY() * GameStage.SCREEN_TO_WORLD);

                            Body body = GameStage.world.createBody(bodyDef);

                            rectShape.set(vertices);

                            fixtureDef.shape = rectShape;
                            body.createFixture(fixtureDef);
                        }

            }
        }

        // Safe to free here because every fixture already holds its own copy of the shape data.
        rectShape.dispose();
        circleShape.dispose();


        ArenaDesc.ArenaDescParser arenaDescParser = new ArenaDesc.ArenaDescParser();
        ObjectsLayerParser objectsLayerParser = new ObjectsLayerParser(map.getLayers().get("objects"));

        // Each object is dispatched by its name; arenas and enemies are collected by the arena
        // parser and assigned to arenas when end() is called below.
        for (MapObject mapObject : map.getLayers().get("enemies").getObjects()) {
            String objectName = mapObject.getName();
            if (objectName.equals("arena")) arenaDescParser.appendArenaObject(mapObject);
            else
                if (objectName.equals("shrimp")) arenaDescParser.appendEnemyObject(mapObject, EnemyGlobalSharedData.EnemyType.Shrimp);
                else
                    if (objectName.equals("hazard")) arenaDescParser.appendEnemyObject(mapObject, EnemyGlobalSharedData.EnemyType.Hazard);
                    else
                        if (objectName.equals("security")) arenaDescParser.appendEnemyObject(mapObject, EnemyGlobalSharedData.EnemyType.Security);
                        else
                            if (objectName.equals("boss")) {
                                // A new vector is created for every boss object, so if the map has
                                // more than one, the last one wins.
                                terrainData.bossPosition = new Vector2();
                                mapObjectToPosition(mapObject, terrainData.bossPosition);
                            }
                            else
                                System.out.println("WARNING: unknown object named: " + objectName);

        }

        //getting the terrain data

        terrainData.heroPosition = objectsLayerParser.getHeroPosition();
        terrainData.events = objectsLayerParser.getEvents();

        terrainData.arenasDescs = arenaDescParser.end();
        terrainData.enemiesSet = arenaDescParser.getEnemiesSet();
        terrainData.doors = objectsLayerParser.getDoors();
        terrainData.items = objectsLayerParser.getItems();

        terrainData.lights = LightDesc.createLightsFromMapLayer(map.getLayers().get("lights"), map);

        MapProperties properties = map.getProperties();
        // Only the presence of the property counts; any value turns rain on.
        terrainData.rain = properties.get("precipitations") != null;
        // TmxMapLoader stores these map attributes as Integer tile counts, so the casts match what
        // it produces.
        terrainData.width = (Integer) properties.get("width");
        terrainData.height = (Integer) properties.get("height");

        // Parsed as a hex colour; if the property is absent, the ambient light falls back to
        // opaque white.
        String ambientColorString = (String) properties.get("ambient");
        Color ambientColor = null;
        if (ambientColorString != null)
            ambientColor = Color.valueOf(ambientColorString);
        if (ambientColor == null) ambientColor = new Color(1, 1, 1, 1);
        terrainData.ambientColor = ambientColor;
    }

    /**
     * The object must be a RectangleMapObject or the cast fails. It gives the rectangle's
     * lower-left corner, not its centre, writes it into out in world units, and returns out for
     * chaining.
     */
    public static Vector2 mapObjectToPosition(MapObject mapObject, Vector2 out) {
        RectangleMapObject rectangleMapObject = (RectangleMapObject) mapObject;
        rectangleMapObject.getRectangle().getPosition(out);
        out.scl(GameStage.SCREEN_TO_WORLD);
        return out;
    }

    /**
     * Tile properties entered as plain text arrive as Strings and are parsed; any other type, or a
     * missing key, leaves the default. A non-numeric string throws NumberFormatException.
     */
    private float getPropertiesFloat(MapProperties properties, float defaultValue, String key) {
        Object object = properties.get(key);
        if (object instanceof String) {
            defaultValue = Float.parseFloat((String) object);
        }
        return defaultValue;
    }

    /**
     * Sets the camera view that drawTopLayers also relies on, so it must be called first in each
     * frame.
     */
    public void drawBottomLayers(OrthographicCamera camera) {
        renderer.setView(camera);
        renderer.render(bottomLayers);
    }

    /**
     * No setView here; the view from the last drawBottomLayers call is reused.
     */
    public void drawTopLayers() {
        renderer.render(topLayers);
    }

    @Override
    public void dispose() {
        // The map owns the textures its loader created, so disposing it releases them.
        renderer.dispose();
        map.dispose();
    }
}
