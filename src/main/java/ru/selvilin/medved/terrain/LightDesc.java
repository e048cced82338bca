/*
 * Builds light descriptions from the objects of a Tiled map layer. Polyline objects become cone
 * lights: the apex, direction, half-angle and radius come from three vertices. Every other object
 * is cast to an ellipse and becomes a round light. Both kinds then read optional properties for
 * colour, ray count, a blinking tile, blink intervals and shadow mode, and the results are
 * returned in layer order.
 */
package ru.selvilin.medved.terrain;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapObjects;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.objects.EllipseMapObject;
import com.badlogic.gdx.maps.objects.PolylineMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.tiles.AnimatedTiledMapTile;
import com.badlogic.gdx.math.Ellipse;
import com.badlogic.gdx.math.Polyline;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import ru.selvilin.medved.ZimUtils;
import ru.selvilin.medved.lights.LightController;
import ru.selvilin.medved.screens.gamescreen.GameStage;

public class LightDesc {

    public static class ConeLightParams {
        public float direction;
        public float coneAngle;

        public ConeLightParams(float direction, float coneAngle) {
            this.direction = direction;
            this.coneAngle = coneAngle;
        }
    }

    public Vector2 position;
    public float radius;
    public int raysAmount;
    public Color color;
    public AnimatedTiledMapTile tile;
    /**
     * Integers parsed from the space-separated "blinking" property; null when it is absent.
     */
    public int[] blinkIntervals;
    public LightController.LightShadow shadowType;
    public ConeLightParams coneParams;

    public LightDesc(Vector2 position, float radius, int raysAmount, LightController.LightShadow shadowType, Color color) {
        this.shadowType = shadowType;
        this.raysAmount = raysAmount;
        this.position = position;
        this.radius = radius;
        this.color = color;
        this.tile = null;
        this.blinkIntervals = null;
    }

    public static Array<LightDesc> createLightsFromMapLayer(MapLayer lightsLayer, TiledMap map) {
        MapObjects lightObjects = lightsLayer.getObjects();
        Array<LightDesc> resultArray = new Array<LightDesc>();

        for(MapObject object : lightObjects) {
            float radius;
            Vector2 position;
            int raysAmountDefault;
            ConeLightParams coneParams = null;

            if (object instanceof PolylineMapObject) {
                // cone light: the middle vertex is the apex, the outer ones mark the cone edges
                Polyline polyline = ((PolylineMapObject) object).getPolyline();
                // Needs at least three vertices (six floats); only the first three are read.
                float[] vertices = polyline.getTransformedVertices();

                Vector2 v1 = ZimUtils.vectorPool.obtain();
                // v1 and v2 run from the apex (the second vertex) to the first and third vertices,
                // scaled to world units.
                v1.set(vertices[0]-vertices[2], vertices[1]-vertices[3]);
                v1.scl(GameStage.SCREEN_TO_WORLD);

                Vector2 v2 = ZimUtils.vectorPool.obtain();
                v2.set(vertices[4]-vertices[2], vertices[5]-vertices[3]);
                v2.scl(GameStage.SCREEN_TO_WORLD);

                position = new Vector2(vertices[2], vertices[3]);
                position.scl(GameStage.SCREEN_TO_WORLD);

                // v2.angle(v1) is the signed angle between the two edges in degrees, so half its
                // absolute value is the half-width of the cone; edges at 0 and 90 degrees give a
                // coneAngle of 45. The radius averages the two edge lengths, so edges of 3 and 5
                // give 4.
                float coneAngle = Math.abs(v2.angle(v1))*0.5f;
                radius = (v1.len()+v2.len())*0.5f;

                // The no-argument angle() returns degrees from 0 to 360, measured from the
                // positive x axis.
                float a1 = v1.angle();
                float a2 = v2.angle();

                // If the two edges are over 180 degrees apart, shifting the larger by 360 keeps the
                // midpoint inside the cone, for example 350 and 10 give a direction of 0 rather
                // than 180.
                float max = Math.max(a1, a2);
                float min = Math.min(a1, a2);
                if ((max-min)>180) {
                    max -= 360;
                }

                float mid = (max+min)*0.5f;

                coneParams = new ConeLightParams(mid, coneAngle);
                raysAmountDefault = 4;

                ZimUtils.vectorPool.free(v1);
                ZimUtils.vectorPool.free(v2);
            } else {
                // Any object that is not a polyline must be an ellipse, or the cast throws
                // ClassCastException.
                EllipseMapObject ellipseMapObject = (EllipseMapObject) object;
                Ellipse ellipse = ellipseMapObject.getEllipse();

                // Adding width and height and taking a quarter gives the mean radius: a 128 by 64
                // ellipse gives 48 map units before scaling.
                radius = (ellipse.width + ellipse.height) * 0.25f;
                position = new Vector2(ellipse.x + ellipse.width * 0.5f, ellipse.y + ellipse.height * 0.5f);
                position.scl(GameStage.SCREEN_TO_WORLD);
                radius *= GameStage.SCREEN_TO_WORLD;
                raysAmountDefault = 8;
            }

            MapProperties properties = object.getProperties();

            Color color = null;

            Object colorObject = properties.get("color");
            if (colorObject != null) {
                // Color.valueOf parses a hex colour string; without the property the colour stays
                // null.
                color = Color.valueOf(colorObject.toString());
            }

            int raysAmount = raysAmountDefault;
            Object raysAmountObject = properties.get("raysamount");
            if (raysAmountObject!=null) {
                raysAmount = Integer.parseInt(raysAmountObject.toString());
            }

            AnimatedTiledMapTile tile = null;
            Object tileObject = properties.get("blinktile");
            if (tileObject!=null) {
                // The property is offset by one before the lookup, so blinktile 5 fetches tile id
                // 6; that tile must be animated, or the cast throws.
                int tileNumber = Integer.parseInt(tileObject.toString()) + 1;
                tile = (AnimatedTiledMapTile) map.getTileSets().getTile(tileNumber);
            }

            int[] blinkIntervals = null;
            Object intervalsObject = properties.get("blinking");
            if (intervalsObject!=null) {
                // Intervals are separated by single spaces, so "100 200" gives {100, 200}; any
                // non-numeric piece makes parseInt throw.
                String[] stringIntervals = intervalsObject.toString().split(" ");
                blinkIntervals = new int[stringIntervals.length];
                for(int i = 0; i< stringIntervals.length; i++) {
                    blinkIntervals[i] = Integer.parseInt(stringIntervals[i]);
                }
            }

            // Only the exact strings "dynamic" and "static" turn shadows on; any other value
            // leaves them Off.
            LightController.LightShadow shadowType = LightController.LightShadow.Off;
            Object shadowObject = properties.get("shadows");
            if (shadowObject!=null) {
                String shadowTypeString = shadowObject.toString();

                if (shadowTypeString.equals("dynamic")) {
                    shadowType = LightController.LightShadow.Dynamic;
                } else if (shadowTypeString.equals("static")) {
                    shadowType = LightController.LightShadow.Static;
                }
            }

            LightDesc result = new LightDesc(position, radius, raysAmount, shadowType, color);

            result.tile = tile;
            result.blinkIntervals = blinkIntervals;
            result.coneParams = coneParams;

            resultArray.add(result);
        }

        return resultArray;
    }

}
