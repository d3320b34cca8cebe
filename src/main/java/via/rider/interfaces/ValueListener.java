/*
 * Receives either a selected Integer, or a year and a month as strings.
 */
package via.rider.interfaces;

public interface ValueListener {
    void onIntegerSelected(Integer i);

    void onValuesSelected(String year, String month);
}
