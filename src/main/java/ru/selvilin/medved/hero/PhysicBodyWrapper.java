package ru.selvilin.medved.hero;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Shape;

import ru.selvilin.medved.physic.PhysicUtils;
import ru.selvilin.medved.screens.gamescreen.GameStage;

/**  Обёртка для физических элементов  */
public class PhysicBodyWrapper {

    private Body body;

    /** Если установлена, то {@link #body} всегда на месте */
    private Vector2 lockedPosition;
    private Fixture fixture;  // Нужна для переключения коллизий уклонения


    public PhysicBodyWrapper(Vector2 initPosition, Shape shape, Object userData){
        // Body
        {
            BodyDef bodyDef = new BodyDef();
            bodyDef.type = BodyDef.BodyType.DynamicBody;
            bodyDef.position.set(initPosition);
            bodyDef.fixedRotation = true;           // Поворот не нужен
            bodyDef.allowSleep = false;
            // A dynamic body that never sleeps, so velocities set every physics step always take
            // effect.
            body = GameStage.world.createBody(bodyDef);
        }

        // Fixture (shape)
        {
            FixtureDef fixtureDef = new FixtureDef();
            fixtureDef.shape = shape;
            fixtureDef.density = 1f;

            // Уклонение использует маски
            fixtureDef.filter.categoryBits = PhysicUtils.HERO_MASK;
            // setDodgeMask relies on this mask.
            fixtureDef.filter.maskBits = PhysicUtils.BLOCK_HERO_MASK;

            fixture = body.createFixture(fixtureDef);
            fixture.setUserData(userData);
        }

        // The shape is disposed here, so callers must pass a fresh shape and must not reuse it.
        shape.dispose();
    }

    /**  Вызывается 1 раз за физический кадр  */
    public void fixedUpdate(Vector2 velocity){
        // While locked, velocity is ignored and the body is put back at the stored position every
        // step, with rotation 0.
        if(lockedPosition == null)
            body.setLinearVelocity(velocity);
        else
            body.setTransform(lockedPosition, 0);
    }

    /**  Запоминает текущую позицию тела. Дальше тело удерживается на ней.  */
    public void lockPosition(){
        lockedPosition = body.getPosition().cpy();
    }

    /** Получить координаты для отрисовки */
    public Vector2 getPhysicPosition(){
        // This is the body's own vector, not a copy, so callers must not modify it.
        return body.getPosition();
    }

    /**  Включает или выключает маску 16го бита. При его включении коллизии не происходит  */
    public void setDodgeMask(boolean dodge){
        Filter filter = fixture.getFilterData();
        // While dodging the body passes through bullets; false restores the full mask.
        filter.maskBits = dodge ? PhysicUtils.BLOCK_HERO_DODGE_MASK : PhysicUtils.BLOCK_HERO_MASK;
        fixture.setFilterData(filter);
    }
}
