/*
 * Holds a plus code string and forwards the latest sink onward.
 */
package Lanrodor.pluscode;

public interface PlusCodeSink {
    void setMpluscode(String mpluscode);
    String getMpluscode();
    void forward(PlusCodeSink last);
}
