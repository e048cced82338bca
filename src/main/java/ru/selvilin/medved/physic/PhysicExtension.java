package ru.selvilin.medved.physic;

/**
* класс необходим для обновления физики и систем наследуемых от PhysicActor
*/
@SuppressWarnings("ALL")
public class PhysicExtension {
    private boolean resetFlag;
    /**
     * физический шаг
     */
    public static final float STEP = 0.02f;//физическая константа, интегрирование идет с таким шагом
    private float accumulator = 0.0f;//аккумулятор накопления времени
    /**
     * количество физических апдейтов в текущем кадре
     */
    public static int physicJustUpdated;
    /**
     * количество физических апдейтов в предыдущем кадре
     */
    public static int physicLastFrameUpdated;
    /**
     * интерполяция физики
     */
    public static float physicInterpolation;
    /**
     * время прошедшее с предыдущего апдейта
     */
    public static float delta;

    /**
     * текущее реальное время
     */
    public static long curTime;//текущее время, для определения кадрового дельта тайма
    /**
     * реальное время прошедшее с момента запуска приложения
     */
    public static int gameTime;

    public PhysicExtension(){
        physicJustUpdated = 0;
        physicLastFrameUpdated = 0;
        delta = 0;
        curTime = System.currentTimeMillis();
        gameTime = 0;
    }

    /**
     * перезагружет счетчик физического времени
     */
    public void reset(){
        // Applied on the next update, so the frame after a long pause simulates exactly one step
        // instead of catching up.
        resetFlag = true;
    }

    /**
     * производит обновления состояния физического времени, идет подсчет количества апдейтов и их необходимости
     */
    public void update(){
        physicLastFrameUpdated = physicJustUpdated;

        long tempTime = curTime;
        curTime = System.currentTimeMillis();
        // Milliseconds since the previous update; the first call measures from construction.
        int deltaMs = (int)(curTime - tempTime);
        gameTime += deltaMs;

        //счет физических апдейтов
        if (resetFlag){
            resetFlag = false;
            accumulator = 0f;
            // After a reset exactly one physics step runs and the leftover time is dropped.
            physicJustUpdated = 1;
        }else{
            delta = deltaMs * 0.001f;
            // Capping at 0.1 s limits a slow frame to 5 steps at STEP 0.02.
            accumulator += Math.min(delta, 0.1f);//длинный кадр ограничивается, чтобы не накопить слишком много апдейтов
            physicJustUpdated = 0;

            // Example: 0.05 s of accumulated time gives 2 steps and leaves 0.01, so the
            // interpolation is 0.5.
            while (accumulator >= STEP){
                accumulator -= STEP;
                physicJustUpdated++;
            }
        }

        //счет интерполяции
        physicInterpolation = accumulator / STEP;
    }
}
