package app.share;

import app.callbacktask.SingleThreadExecutor;
import xj.a_2;
import app.util.m_2;

/**
 * Supplies the single-thread executor that ShareHelper builds share intents on.
 */
final class ShareClientFactory extends m_2<SingleThreadExecutor> implements a_2<SingleThreadExecutor> {

  public static final ShareClientFactory INSTANCE = new ShareClientFactory();

  @Override
  public final SingleThreadExecutor a() {
    // Each call creates a new executor.
    return new SingleThreadExecutor();
  }

  ShareClientFactory() {
    super(0);
  }
}
