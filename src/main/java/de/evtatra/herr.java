/*
 * Declares an empty package-private class with no fields or methods.
 */
package de.evtatra;

class herr{}
