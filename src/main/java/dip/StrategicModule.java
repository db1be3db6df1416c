/*
 * Declares an empty public class in package dip with no fields or methods.
 */
package dip;

public class StrategicModule {
}
