package com.belbetor.numberlearninggame;

/**
 * One cell of the step map: the step number, its planet image, the star or lock image over it
 * (0 for none) and whether the step is locked.
 */
public class StepItemClass {
    private int id;
    private int backgroundImage;
    private int foregroundImage;
    private boolean lock;

    /**
     * The fields are set only here and there are no setters, so changing a cell means building a
     * new one.
     */
    public StepItemClass(int id, int backgroundImage, int foregroundImage, boolean lock) {
        this.id = id;
        this.backgroundImage = backgroundImage;
        this.foregroundImage = foregroundImage;
        this.lock = lock;
    }

    public int getId() {
        return id;
    }

    public int getBackgroundImage() {
        return backgroundImage;
    }

    public int getForegroundImage() {
        return foregroundImage;
    }

    public boolean isLock() {
        return lock;
    }
}
