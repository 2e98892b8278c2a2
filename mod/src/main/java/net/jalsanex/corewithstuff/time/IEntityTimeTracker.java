/*
 * Lets an implementing entity read and replace a float tick accumulator.
 */
package net.jalsanex.corewithstuff.time;

public interface IEntityTimeTracker {
    float cws$getTickAccumulator();
    void cws$setTickAccumulator(float accumulator);
}
