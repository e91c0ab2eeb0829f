package Lanrodor.text;

/**
 * Factory for char buffer per thread. If you need thread safe
 * buffer, this an option.
 */
final class CharBuffers {

    /** Per-thread buffer holder. */
    private static final ThreadLocal buffers = new CharBufferFactory();

    /**
     * Get character buffer for this thread.
     * @return Buffer associated with the calling thread.
     */
    static char[] getBuffer() {
        // The cast holds because CharBufferFactory.initialValue always supplies a char array; each
        // thread gets its own.
        return (char[]) buffers.get();
    }
}
