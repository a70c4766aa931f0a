/*
 * Holds one mutable static int, so any code may reassign the flavor while the app runs.
 */
package io.ubt.alaeat.customer;

/**
 * The build's flavor index, read by Constants: 1 prod, 2 demo, 3 dev, 4 qa. This build is dev.
 */
public class BuildFlavor {
    public static int flavorIndex = 3;
}
