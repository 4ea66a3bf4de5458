/*
 * Declares a public class with no fields or methods, so it has only the implicit no-argument
 * constructor.
 */
package apex10;

public class TextureMap
{
}
