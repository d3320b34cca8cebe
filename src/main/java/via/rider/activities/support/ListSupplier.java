/*
 * Wraps a fixed List so it can be handed out through the Supplier interface's get method.
 */
package via.rider.activities.support;

import java.util.List;

import via.rider.infra.utils.Supplier;

public final class ListSupplier implements Supplier {
  public final List items;

  public ListSupplier(List items) {
    this.items = items;
  }

  @Override
  public final Object get() {
    return items;
  }
}
