/*
 * Makes a guard wander when it cannot see its target, switching between idling for a random 2 to 3
 * seconds and walking toward a random point 3 to 7 units away. Before walking, it casts a ray
 * toward the point. A hit 2 units or more away shortens the walk to the hit point; a nearer hit
 * makes the guard wait 0.5 s and pick again. While walking, update sets the body velocity toward
 * the point at sec.velocity each step, and the guard stops within 1 unit. movingFlag selects the
 * phase, and onStart always resets to idle.
 */
package ru.selvilin.medved.enemies.security;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import ru.selvilin.medved.physic.PhysicUtils;

public class ProwlStrategy implements Security.SecStrategy {

    private boolean movingFlag = false;
    private Vector2 movePoint = new Vector2();
    private float idleTime;
    private Vector2 velocity = new Vector2();
    private Vector2 cachedVector = new Vector2();

    private Security sec;

    public ProwlStrategy(Security sec) {
        this.sec = sec;
    }

    @Override
    public void onStart() {
        sec.animationState.setAnimation(0, sec.sharedData.securityIdleAnimation, true);
        idleTime = randIdleTime();
        movingFlag = false;
    }

    @Override
    public void update(float delta) {
        if (!movingFlag) {
            //idle
            idleTime -= delta;
            if (idleTime <= 0) {
                //find move point
                float angle = MathUtils.random(360f);
                float dist = MathUtils.random(3f, 7f);

                float x = MathUtils.cosDeg(angle);
                float y = MathUtils.sinDeg(angle);
                // Example: an angle of 90 and a dist of 5 give an offset of (0, 5), so the point
                // lies 5 units straight above the guard.
                movePoint.set(x, y).scl(dist).add(sec.getX(), sec.getY());

                boolean canMove = true;

                if (PhysicUtils.rayCast(sec.getX(), sec.getY(), movePoint.x, movePoint.y, false)) {
                    PhysicUtils.getLastRaycastPoint(cachedVector);
                    // Subtracting leaves cachedVector holding the offset from the guard to the hit
                    // point, which the next branch adds back; distToObj is squared.
                    float distToObj = cachedVector.sub(sec.getX(), sec.getY()).len2();

                    // Because the distance is squared, 4 means 2 units.
                    if (distToObj >= 4) {
                        //weve found first obstacle, move point is here
                        movePoint.set(cachedVector).add(sec.getX(), sec.getY());
                    } else {
                        //obstacle too close
                        canMove = false;
                    }
                }
                if (canMove) {
                    movingFlag = true;
                    sec.animationState.setAnimation(0, sec.sharedData.securityWalkAnimation, true);
                    // The guard faces right when the chosen direction has a positive x.
                    sec.skeleton.setFlipX(x > 0);
                } else {
                    // After a blocked pick the guard retries after 0.5 s instead of a full random
                    // idle.
                    idleTime = 0.5f;
                }
            }
        } else {
            //move to move point
            cachedVector.set(movePoint);
            cachedVector.sub(sec.getX(), sec.getY());
            float sqDist = cachedVector.len2();
            // The squared distance is compared with 1, so the guard stops within 1 unit of the
            // point.
            if (sqDist <= 1) {
                movingFlag = false;
                idleTime = randIdleTime();
                sec.animationState.setAnimation(0, sec.sharedData.securityIdleAnimation, true);
                sec.body.setLinearVelocity(Vector2.Zero);
            } else {
                //still move
                //set velocity
                velocity.set(cachedVector).nor().scl(sec.velocity);
                // Normalizing before scaling keeps the speed at sec.velocity at any distance from
                // the point.
                sec.body.setLinearVelocity(velocity);
            }
        }
    }

    private float randIdleTime() {
        // The result falls between 2 and 3 seconds.
        return MathUtils.random(2f, 3f);
    }
}
