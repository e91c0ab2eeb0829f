package Lanrodor.text;

/**
 * Base class for text converters.
 */
public abstract class Converter {

    /**
     * Convert string.
     * @param text input string to convert.
     * @return output string.
     */
    abstract public String convert(String text);

}
