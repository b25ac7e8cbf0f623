package com.welletec.fatapptrunk;

/**
 * Holds the stages of one-time initialisation; each stage accepts tasks.
 */
public class OneTimeInit {
    public final Stage mStart;
    public final Stage mAsync;
    public final Stage mEnd;

    public interface Stage {
        void addTask(Runnable r);
    }

    /**
     * Each stage decides for itself when and on which thread its tasks run.
     */
    public OneTimeInit(Stage start, Stage async, Stage end) {
        mStart = start;
        mAsync = async;
        mEnd = end;
    }
}
