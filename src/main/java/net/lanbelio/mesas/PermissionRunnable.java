/*
 * Callback run with the seller authorized to perform an action.
 */
package net.lanbelio.mesas;

import net.lanbelio.mesas.models.Vendedor;

public interface PermissionRunnable {
    void run(Vendedor vendedor);
}
