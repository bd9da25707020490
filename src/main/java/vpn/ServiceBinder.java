/*
 * Abstract Binder subclass that declares no members of its own.
 */
package vpn;

import android.os.Binder;

public abstract class ServiceBinder extends Binder {
}
