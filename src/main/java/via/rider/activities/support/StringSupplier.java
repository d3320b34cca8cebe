/*
 * Wraps a fixed String so it can be handed out through the Supplier interface's get method.
 */
package via.rider.activities.support;

import via.rider.infra.utils.Supplier;

public final class StringSupplier implements Supplier {
  public final String value;

  public StringSupplier(String value) {
    this.value = value;
  }

  @Override
  public final Object get() {
    return value;
  }
}
