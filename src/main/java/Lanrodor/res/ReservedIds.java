/*
 * Empty final class with no fields or methods.
 */
package Lanrodor.res;

public final class ReservedIds {
}
