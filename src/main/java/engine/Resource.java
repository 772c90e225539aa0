/*
 * Wraps a held value together with its size and a way to release it.
 */
package engine;

public interface Resource<Z> {
  Z get();

  int getSize();

  /**
   * MainThreadDispatcher calls this on the main thread.
   */
  void recycle();
}
