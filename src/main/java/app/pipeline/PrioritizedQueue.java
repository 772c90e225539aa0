/*
 * Adds five priority levels, LOW 0 through CRITICAL 4, and setPriority.
 */
package app.pipeline;

public interface PrioritizedQueue<T> extends BaseQueue<T>{

    int LOW = 0;
    int NORMAL = 1;
    int HIGH = 2;
    int URGENT = 3;
    int CRITICAL = 4;
    
    int setPriority(int priority);
}
