/*
 * Declares an empty abstract base type with no members.
 */
package core.pelviria.utils;

public abstract class BaseHelper {
}
