/*
 * Reads a Tiled file that pairs each unit's collider shape with a reference point, then builds
 * Box2D shapes placed relative to that point. parse() must run first: it matches objects by name
 * across a "colliders" group and a "centers" group, storing pixel data in one Entity per name.
 * getShape() then converts that entity to world units, flips the Y axis from Tiled's downward
 * axis, and returns a new circle or box. Each call allocates a native shape that the caller must
 * dispose.
 */
package ru.selvilin.medved.terrain;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.SerializationException;
import com.badlogic.gdx.utils.XmlReader;

import ru.selvilin.medved.screens.gamescreen.GameStage;

public class UnitsColliderParser {
    /**
     * Raw pixel values in Tiled coordinates, where Y grows downward. Fields for a layer that has
     * no object of this name stay at zero.
     */
    private class Entity{
        float colliderX;
        float colliderY;
        float width;
        float height;
        float pointX;
        float pointY;
        /**
         * Name of the object's first child element: Tiled marks ellipses with an ellipse child,
         * and plain rectangles have none.
         */
        String type; // "rectangle" или "ellipse"
    }

    private ObjectMap<String, Entity> hashMap = new ObjectMap<>();

    public void parse(){
        XmlReader xmlReader = new XmlReader();
        XmlReader.Element root;
        try {
            root = xmlReader.parse(Gdx.files.internal("tiled/unitcolliders.tmx"));
        } catch (SerializationException e) {
            throw new RuntimeException(e.getMessage());
        }
        XmlReader.Element colliderLayer;
        XmlReader.Element pointsLayer;
        Array<XmlReader.Element> objectGroups = root.getChildrenByName("objectgroup");
        // Only the first two object groups are examined; having fewer than two makes Array.get
        // throw.
        String groupA = objectGroups.get(0).getAttribute("name");
        String groupB = objectGroups.get(1).getAttribute("name");
        if(groupA.equals("colliders") && groupB.equals("centers")){
            colliderLayer = objectGroups.get(0);
            pointsLayer = objectGroups.get(1);
        }else
        if(groupA.equals("centers") && groupB.equals("colliders")){
            colliderLayer = objectGroups.get(1);
            pointsLayer = objectGroups.get(0);
        }else {
            throw new RuntimeException("названия слёв не подходят");
        }

        //parse declarations
        {
            Array<XmlReader.Element> objects = colliderLayer.getChildrenByName("object");
            for (XmlReader.Element object : objects) {
                String name = object.getAttribute("name");
                boolean needCreate = false;
                // Objects with the same name share one Entity across both groups; a repeated name
                // within one group overwrites the earlier values.
                Entity entity = hashMap.get(name);
                if (entity == null) {
                    entity = new Entity();
                    needCreate = true;
                }
                entity.colliderX = object.getFloat("x", 0f);
                entity.colliderY = object.getFloat("y", 0f);
                entity.width = object.getFloat("width", 0f);
                entity.height = object.getFloat("height", 0f);
                if (object.getChildCount() == 0)
                    entity.type = "rectangle";
                else
                    entity.type = object.getChild(0).getName();// "rectangle" или "ellipse"
                if (needCreate)
                    hashMap.put(name, entity);
            }
        }
        {
            Array<XmlReader.Element> objects = pointsLayer.getChildrenByName("object");
            for (XmlReader.Element object : objects) {
                String name = object.getAttribute("name");
                boolean needCreate = false;
                Entity entity = hashMap.get(name);
                if (entity == null) {
                    entity = new Entity();
                    needCreate = true;
                }

                float x = object.getFloat("x", 0f);
                float y = object.getFloat("y", 0f);
                float width = object.getFloat("width", 0f);
                float height = object.getFloat("height", 0f);

                // The reference point is the centre of the marker object, so a zero-size point
                // object yields its own coordinates.
                entity.pointX = x + width *0.5f;
                entity.pointY = y + height * 0.5f;

                if (needCreate)
                    hashMap.put(name, entity);
            }
        }
    }

    /**
     * The name must have been loaded by parse(); otherwise the entity is null and this throws.
     */
    public Shape getShape(String unitType){
        Entity entity = hashMap.get(unitType);
        float width = entity.width * GameStage.SCREEN_TO_WORLD;
        float height = entity.height * GameStage.SCREEN_TO_WORLD;
        // The offset runs from the reference point to the collider centre. The Y terms are
        // reversed and half the height is subtracted because Tiled's Y points down while world Y
        // points up. Example with a point at (100, 100) and a 32 by 40 box at (84, 60): X gives
        // -0.25 + 0.25 = 0 and Y gives 0.625 - 0.3125 = 0.3125, so the box sits 20 pixels above
        // the point.
        float colliderCenterX = (entity.colliderX - entity.pointX) * GameStage.SCREEN_TO_WORLD + width * 0.5f;
        float colliderCenterY = (entity.pointY - entity.colliderY)* GameStage.SCREEN_TO_WORLD - height * 0.5f;
        Vector2 pos = new Vector2(colliderCenterX, colliderCenterY);
        Shape shape;
        if(entity.type.equals("ellipse")){
            CircleShape circleShape = new CircleShape();
            // Same averaging as the terrain colliders: the mean of the half-width and the
            // half-height.
            float averageRadius = (width + height) * 0.25f;
            circleShape.setRadius(averageRadius);
            circleShape.setPosition(pos);
            shape = circleShape;
        }else if (entity.type.equals("rectangle")){
            PolygonShape polygonShape = new PolygonShape();
            // The box is centred on pos within the body's local frame, with no rotation.
            polygonShape.setAsBox(width * 0.5f, height * 0.5f, pos, 0f);
            shape = polygonShape;
        }else {
            throw new RuntimeException("форма не определена:" + entity.type);
        }
        return shape;
    }
}
