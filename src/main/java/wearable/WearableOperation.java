package wearable;

import result.OperationResult;

/**
 * Abstract base that fixes the client type to WearableClient and bounds the result type by
 * OperationResult for its subclasses.
 */
abstract class WearableOperation<R extends OperationResult> extends com.google.android.gms.common.api.internal.b_2<R, WearableClient>
{
    public WearableOperation(final com.google.android.gms.common.api.c_2 apiClient) {
        super(com.google.android.gms.wearable.g_2.f, apiClient);
    }
}
