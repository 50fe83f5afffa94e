/*
 * Declares an empty class with no fields or methods.
 */
package com.torsania.easystar.bean;

public class BusExitBean {
}
