/*
 * Lets an object expose a Double amount and forward a source onward.
 */
package Lanrodor.pluscode;

public interface AmountSource {
    abstract public void forward(AmountSource last);
    abstract public Double getAmount();
}
