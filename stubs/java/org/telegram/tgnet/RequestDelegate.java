// Stand-in for the Telegram client's RequestDelegate: the callback of ConnectionsManager.sendRequest,
// given either the answer or the error.
package org.telegram.tgnet;

public interface RequestDelegate {
    void run(TLObject response, TLRPC.TL_error error);
}
