/*
 * A single-method contract, so any curve can be passed as a lambda or a method reference.
 */
package color.curves;

/**
 * A transfer function of a colour space: takes one channel value and returns it encoded (OETF) or
 * decoded (EOTF). The curves in this package implement it.
 */
public interface PlayerRenderingStartListener {
    double transfer(double d);
}
