/*
 * Gives each thread its own 1024-char buffer, created on the first get.
 */
package Lanrodor.text;

final class CharBufferFactory extends ThreadLocal {

    /** Create a buffer. */
    protected char[] createBuffer() {
        return new char[1024];
    }

    /** {@inheritDoc} */
    @Override
    protected Object initialValue() {
        return createBuffer();
    }

}
