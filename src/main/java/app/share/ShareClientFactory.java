/*
 * Zero-argument Kotlin function passed to a lazy holder; each invoke creates a new
 * SingleThreadExecutor, and super(0) declares that arity.
 */
package app.share;

import app.callbacktask.SingleThreadExecutor;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ShareClientFactory extends Lambda<SingleThreadExecutor> implements Function0<SingleThreadExecutor> {

  public static final ShareClientFactory INSTANCE = new ShareClientFactory();

  @Override
  public final SingleThreadExecutor invoke() {
    return new SingleThreadExecutor();
  }

  ShareClientFactory() {
    super(0);
  }
}
