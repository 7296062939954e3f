// Stand-in for the Telegram client's TLObject: the base type of every request and answer passed to
// ConnectionsManager.
package org.telegram.tgnet;

public class TLObject {
}
